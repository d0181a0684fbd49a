/*
 * Keeps the ads found by the server tasks in public static fields shared across the app. On
 * creation it queues a SearchAdvByIdServer lookup for the intent's "codemelk" extra.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.os.Bundle;

import ssgh.app.amlakyasami.server.SearchAdvByIdServer;

public class SearchAdvActivity extends Activity {

    // Written by GetAdvServer and SearchAdvByIdServer; the lists are parallel by index.
    public static boolean isGetAdvFinish = false;
    /**
     * Total count of matching ads, not the length of the lists: a first page of 4 ads can come
     * with 6.
     */
    public static int AllCount = 0;
    public static String[] listId;
    public static String[] listTitle;
    public static String[] listLink;
    public static String[] listContent;
    public static String[] listType;
    public static String[] listImageUrl;
    public static String[] listStatus;
    public static String[] listDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SearchAdvByIdServer(this, getIntent().getStringExtra("codemelk")).execute();
    }
}
