/*
 * Sends one error report, a function name and a message, as a URL-encoded form POST to a script
 * whose address is built from two string resources. The constructor reads those resources on the
 * calling thread, and doInBackground does the network work. Any failure is swallowed, so the
 * caller never learns whether the report arrived.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ssgh.app.amlakyasami.R;

public class ErrorReportServer extends AsyncTask<Object, Object, Object> {

    private String Link = "";
    private String Func = "";
    private String Message = "";

    int TIMEOUT_VALUE = 10000;

    public ErrorReportServer(Context con, String func, String message) {
        Link = con.getString(R.string.host_root_address) + con.getString(R.string.php_error_report);
        Func = func;
        Message = message;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            String data = URLEncoder.encode("func", "UTF8")
                    + "=" + URLEncoder.encode(Func, "UTF8");
            data += "&" + URLEncoder.encode("message", "UTF8")
                    + "=" + URLEncoder.encode(String.valueOf(Message), "UTF8");

            URLConnection conn = new URL(Link).openConnection();
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Writing output makes an HTTP connection send a POST instead of a GET.
            conn.setDoOutput(true);
            // The platform default charset does no harm here, because URLEncoder leaves only ASCII
            // characters in data.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            // For an HTTP error status getInputStream throws, and the catch below handles it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while (reader.readLine() != null) {
                // The answer is not used; reading it completes the request.
            }
            reader.close();
        } catch (Exception ex) {
            // A failed report is dropped, never reported again.
            Log.w("ErrorReportServer", ex);
        }
        return null;
    }
}
