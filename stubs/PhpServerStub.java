// Stand-in for the app's PHP server: get_adv.php, search_post_by_id.php and error_report.php,
// serving the ads of stubs/ads.tsv (columns as COLUMNS) on the port of host_root_address.
// Run it from the project's root: java stubs/PhpServerStub.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PhpServerStub {

    public static final int PORT = 8087;
    static final int PAGE_SIZE = 4;
    static final String[] COLUMNS = {"id", "category", "title", "link", "content", "status", "type", "imageurl", "date"};

    /** The error reports received, each {func, message}. */
    public final List<String[]> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> ads = new ArrayList<>();
    private final HttpServer server;

    public PhpServerStub() throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/ads.tsv"))) {
            ads.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/get_adv.php", ex -> answer(ex, this::getAdv));
        server.createContext("/search_post_by_id.php", ex -> answer(ex, this::searchById));
        server.createContext("/error_report.php", ex -> answer(ex, this::errorReport));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** page and category (0: all) → that page of the matching ads; not a number: HTTP 400. */
    private String getAdv(Map<String, String> form) {
        int page = Integer.parseInt(form.get("page"));
        int category = Integer.parseInt(form.get("category"));
        List<String[]> matching = new ArrayList<>();
        for (String[] ad : ads) {
            if (category == 0 || Integer.parseInt(ad[1]) == category) {
                matching.add(ad);
            }
        }
        int from = Math.min(page * PAGE_SIZE, matching.size());
        return json("OK", matching.size(), matching.subList(from, Math.min(from + PAGE_SIZE, matching.size())));
    }

    private String searchById(Map<String, String> form) {
        for (String[] ad : ads) {
            if (ad[0].equals(form.get("codemelk"))) {
                return json("OK", 1, List.<String[]>of(ad));
            }
        }
        return json("NOT_FOUND", 0, List.of());
    }

    private String errorReport(Map<String, String> form) {
        reports.add(new String[] {form.get("func"), form.get("message")});
        System.out.println("error report: " + form.get("func") + ": " + form.get("message"));
        return "OK";
    }

    private static String json(String result, int allCount, List<String[]> page) {
        StringBuilder sb = new StringBuilder("{\"result\":\"" + result + "\",\"AllCount\":" + allCount + ",\"adv\":[");
        for (int i = 0; i < page.size(); i++) {
            sb.append(i == 0 ? "{" : ",{");
            for (int c = 0; c < COLUMNS.length; c++) {
                String value = page.get(i)[c].replace("\\", "\\\\").replace("\"", "\\\"");
                sb.append(c == 0 ? "" : ",").append('"').append(COLUMNS[c]).append("\":\"").append(value).append('"');
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    /** Reads the form-encoded POST body, runs the script and sends its answer; a bad value gives 400. */
    private static void answer(HttpExchange ex, Function<Map<String, String>, String> script) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String text;
        try {
            text = script.apply(form);
        } catch (RuntimeException e) {
            status = 400;
            text = e.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new PhpServerStub();
        System.out.println("PHP server stand-in on http://localhost:" + PORT + "/");
    }
}
