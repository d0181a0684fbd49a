/*
 * Looks up ads by a property code on the server and writes the answer into the same static
 * SearchAdvActivity fields that GetAdvServer fills. doInBackground clears isGetAdvFinish, posts
 * the code as the codemelk form value and returns the raw reply. If the request fails, the reply
 * stays "". onPostExecute parses the reply into AdvModel; when result is "OK", it copies the ads
 * into parallel arrays and assigns them, whichever activity is in front. If parsing does not
 * throw, it then sets AllCount and finally isGetAdvFinish.
 */
package ssgh.app.amlakyasami.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SearchAdvActivity;
import ssgh.app.amlakyasami.model.AdvModel;

public class SearchAdvByIdServer extends AsyncTask<Object, Object, Object> {

    private String Link = "";
    /**
     * The property code is used as given and sent URL-encoded in the request body.
     */
    private String MelkId = "";
    /**
     * Starts as "" and is replaced only when a read completes. A failed request therefore returns
     * "" rather than null, so result.toString() in onPostExecute has an object to work on.
     */
    private String res = "";
    private Context context;

    int TIMEOUT_VALUE = 10000;

    public SearchAdvByIdServer(Context con, String melkId) {
        context = con;
	    Link = con.getString(R.string.host_root_address) + con.getString(R.string.php_search_post_by_id);
        MelkId = melkId;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            // Cleared before the request, so code polling SearchAdvActivity sees the search as
            // running until onPostExecute sets the flag again.
            SearchAdvActivity.isGetAdvFinish = false;
            // Send data
            String data = URLEncoder.encode("codemelk", "UTF8").concat("=")
                    .concat(URLEncoder.encode(MelkId, "UTF8"));

            URL url = new URL(Link);
            URLConnection conn = url.openConnection();

            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);

            // Turning on output lets the body be written, which sends an HTTP request as a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn
                    .getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            // The lines are joined without line breaks; this does not change how the JSON parses.
            res = sb.toString();
            reader.close();


        } catch (Exception ex) {
	        // Unlike GetAdvServer, res is not set to null here, so whatever it held is returned;
	        // before any read completes, that is "".
	        reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        return res;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            int i;
            Gson gson = new Gson();

            AdvModel Res = gson.fromJson(result.toString(), AdvModel.class);
            // Only a result of "OK" replaces the lists. Any other value, or no answer (a failed
            // request gives "", parsed as null), sets AllCount to 0 and leaves the previous lists.
            if (Res != null && Res.result.equals("OK")) {
                String[] id = new String[Res.adv.size()];
                String[] title = new String[Res.adv.size()];
                String[] link = new String[Res.adv.size()];
                String[] content = new String[Res.adv.size()];
                String[] status = new String[Res.adv.size()];
                String[] type = new String[Res.adv.size()];
                String[] imageurl = new String[Res.adv.size()];
                String[] date = new String[Res.adv.size()];

                // Index i holds the same ad in each of the eight arrays, and the loop runs once
                // per ad in adv.
                for (i = 0; i < Res.adv.size(); i++) {
                    id[i] = Res.adv.get(i).getId();
                    title[i] = Res.adv.get(i).getTitle();
                    link[i] = Res.adv.get(i).getLink();
                    content[i] = Res.adv.get(i).getContent();
                    type[i] = Res.adv.get(i).getType();
                    status[i] = Res.adv.get(i).getStatus();
                    imageurl[i] = Res.adv.get(i).getImageurl();
                    date[i] = Res.adv.get(i).getDate();

                }

                // Assigned without checking which activity is in front, and every old list is
                // replaced, even by an empty one.
                SearchAdvActivity.listId = id;
                SearchAdvActivity.listTitle = title;
                SearchAdvActivity.listLink = link;
                SearchAdvActivity.listContent = content;
                SearchAdvActivity.listType = type;
                SearchAdvActivity.listImageUrl = imageurl;
                SearchAdvActivity.listStatus = status;
                SearchAdvActivity.listDate = date;
                Log.wtf("dataaa","All Count:" + Res.AllCount);
                SearchAdvActivity.AllCount = Res.AllCount;

            } else
                SearchAdvActivity.AllCount = 0;

            // Set on both branches, after AllCount, so AllCount already holds its new value when
            // the flag becomes true.
            SearchAdvActivity.isGetAdvFinish = true;


        } catch (Exception ex) {
	        reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

	/**
	 * Passes the exception message and the label to a new ErrorReportServer and calls execute on
	 * it.
	 */
	protected void reportError(Exception ex, String func) {
		ErrorReportServer err = new ErrorReportServer(context, func, ex.getMessage());
		err.execute();
	}

}
