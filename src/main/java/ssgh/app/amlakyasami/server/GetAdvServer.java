/*
 * Fetches one page of ads for a category from the server and publishes them into static fields of
 * SearchAdvActivity. doInBackground clears the shared isGetAdvFinish flag, posts the page and
 * category as a form body and returns the raw reply text. onPostExecute parses that text as JSON
 * into AdvModel and splits the ads into parallel arrays, one per field. It assigns those arrays
 * only when MainActivity is the top activity, then sets isGetAdvFinish to true. Exceptions from
 * either step are passed to reportError.
 */
package ssgh.app.amlakyasami.server;

import android.app.ActivityManager;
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
import java.util.List;

import ssgh.app.amlakyasami.MainActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.SearchAdvActivity;
import ssgh.app.amlakyasami.model.AdvModel;

public class GetAdvServer extends AsyncTask<Object, Object, Object> {

    /**
     * Endpoint URL, built in the constructor by joining two string resources: the host root
     * followed by the script path.
     */
    private String Link = "";
    private String res = "";
    /**
     * Both values go into the form body; the page number is turned from an int into text in the
     * constructor, and the category is used as given.
     */
    private String Page = "0";
    private String CatId = "0";
    private Context context;

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    int TIMEOUT_VALUE = 10000;

    public GetAdvServer(Context con, int page, String cat) {
        context = con;
	    Link = con.getString(R.string.host_root_address) + con.getString(R.string.php_get_adv);
        Page = page + "";
        CatId = cat;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            // Cleared on the worker thread before any network step, so code polling the flag sees
            // the request as running until onPostExecute sets it again.
            SearchAdvActivity.isGetAdvFinish = false;
            // Send data
            String data = URLEncoder.encode("page", "UTF8")
                    + "=" + URLEncoder.encode(Page, "UTF8");

            // For page 2 and category "5", the body becomes page=2&category=5.
            data += "&" + URLEncoder.encode("category", "UTF8")
                    + "=" + URLEncoder.encode(CatId, "UTF8");

            URL url = new URL(Link);

            URLConnection conn = url.openConnection();

            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            // Enabling output lets the body be written to the connection; for an HTTP URL this
            // makes the request a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn
                    .getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            // readLine strips line breaks, so a reply spread over several lines is joined into one
            // string; JSON still parses correctly in that form.
            res = sb.toString();
            reader.close();

        } catch (Exception ex) {
	        // The label sent with the error is the class name followed by a line number taken from
	        // the current thread's stack trace.
	        reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            res = null;
        }

        // If any step fails, the result passed on is null, which onPostExecute answers with
        // AllCount 0 and isGetAdvFinish true.
        return res;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            Gson gson = new Gson();
            if (result != null) {
                AdvModel Res = gson.fromJson(result.toString(), AdvModel.class);
                Log.wtf("dataaa", result.toString());
                // The eight arrays share one length, so index i in each describes the same ad; an
                // empty adv list gives empty arrays.
                String[] id = new String[Res.adv.size()];
                String[] title = new String[Res.adv.size()];
                String[] link = new String[Res.adv.size()];
                String[] content = new String[Res.adv.size()];
                String[] status = new String[Res.adv.size()];
                String[] type = new String[Res.adv.size()];
                String[] imageurl = new String[Res.adv.size()];
                String[] date = new String[Res.adv.size()];

                for (int i = 0; i < Res.adv.size(); i++) {
                    id[i] = Res.adv.get(i).getId();
                    title[i] = Res.adv.get(i).getTitle();
                    link[i] = Res.adv.get(i).getLink();
                    content[i] = Res.adv.get(i).getContent();
                    type[i] = Res.adv.get(i).getType();
                    status[i] = Res.adv.get(i).getStatus();
                    imageurl[i] = Res.adv.get(i).getImageurl();
                    date[i] = Res.adv.get(i).getDate();

                }

                // Only publish the results when MainActivity is in the foreground
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                // Inside the app's package, getShortClassName returns the name with a leading dot,
                // such as ".MainActivity". substring(1) removes the dot so the name can be
                // compared with the simple class name.
                String topActivityName = taskInfo.get(0).topActivity.getShortClassName().substring(1);


                // The lists are published only when MainActivity is on top; otherwise nothing is
                // assigned, but isGetAdvFinish is still set so waiting code resumes.
                boolean mainActivityInFront = topActivityName.equals(MainActivity.class.getSimpleName());
                if (mainActivityInFront) {
                    SearchAdvActivity.listId = id;
                    SearchAdvActivity.listTitle = title;
                    SearchAdvActivity.listLink = link;
                    SearchAdvActivity.listContent = content;
                    SearchAdvActivity.listType = type;
                    SearchAdvActivity.listImageUrl = imageurl;
                    SearchAdvActivity.listStatus = status;
                    SearchAdvActivity.listDate = date;
                    Log.wtf("dataaa","All Count3:" + Res.AllCount);
                    SearchAdvActivity.AllCount = Res.AllCount;

                }
                SearchAdvActivity.isGetAdvFinish = true;

            } else {
                SearchAdvActivity.AllCount = 0;
                SearchAdvActivity.isGetAdvFinish = true;
            }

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
