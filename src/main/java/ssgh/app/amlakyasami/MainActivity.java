/*
 * Creating this activity only queues one GetAdvServer task, for page 0 and category "0"; it sets
 * no content view.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.os.Bundle;

import ssgh.app.amlakyasami.server.GetAdvServer;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First page, all categories.
        new GetAdvServer(this, 0, "0").execute();
    }
}
