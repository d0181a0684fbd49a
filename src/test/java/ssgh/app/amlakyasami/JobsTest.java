/*
 * Runs each network job from its real starting point under Robolectric, then checks what lands in
 * SearchAdvActivity's static fields. One server stub is shared by the whole class. Each test first
 * resets those fields to sentinels (AllCount -1, listId the OLD array), so a changed value proves
 * that a task wrote it and assertSame proves that it did not. Every start must be followed by
 * finishTasks before asserting, because the work runs on AsyncTask's serial executor and the
 * results are posted to the main looper.
 */
package ssgh.app.amlakyasami;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ssgh.app.amlakyasami.server.GetAdvServer;
import stubs.PhpServerStub;

/** The three jobs of the app, each from its real start, against the PHP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private static PhpServerStub server;
    /**
     * Sentinel array: assertSame against it shows that no task replaced listId.
     */
    private static final String[] OLD = {"old"};

    @BeforeClass
    public static void startServer() throws Exception {
        // Bound to the stub's fixed port. adByCode stops and replaces it, so the field is
        // reassigned rather than final.
        server = new PhpServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clear() {
        SearchAdvActivity.isGetAdvFinish = false;
        // No task writes -1, so any other value afterwards shows that a task set AllCount.
        SearchAdvActivity.AllCount = -1;
        SearchAdvActivity.listId = OLD;
        server.reports.clear();
    }

    /** Robolectric reports no running tasks: the stand-in task list puts this activity in front. */
    private static void inFront(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Waits for the tasks queued so far on AsyncTask's serial executor, then runs their onPostExecute. */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one job at a time, in order, so this countDown runs only after
        // the work of every task queued before it. Tasks queued later, such as an error report
        // started during a request, need a second call.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Runs the messages waiting on the paused main looper, which include the posted
        // onPostExecute calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsPageIsPublishedWhileMainActivityIsInFront() throws Exception {
        inFront(MainActivity.class);
        // setup() drives onCreate, which queues the GetAdvServer task.
        Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();

        // The stub serves pages of 4, so page 0 holds ids 1 to 4, while AllCount below is 6, the
        // total number of ads in the stub's data.
        assertArrayEquals(new String[] {"1", "2", "3", "4"}, SearchAdvActivity.listId);
        assertEquals("Shop 30 m2, Bazaar", SearchAdvActivity.listTitle[1]);
        // The quotes survive the stub's JSON escaping and the parse on the app side.
        assertEquals("Four bedrooms, \"new\" building", SearchAdvActivity.listContent[2]);
        assertEquals("rent", SearchAdvActivity.listType[3]);
        assertEquals("0", SearchAdvActivity.listStatus[3]);
        assertEquals("http://localhost/img/4.jpg", SearchAdvActivity.listImageUrl[3]);
        assertEquals(6, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);
    }

    @Test
    public void adsPageIsNotPublishedUnderAnotherActivity() throws Exception {
        inFront(SearchAdvActivity.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();

        // With another activity in front nothing is published, yet the finish flag is still set
        // and no error report is sent.
        assertSame(OLD, SearchAdvActivity.listId);
        assertEquals(-1, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void adByCode() throws Exception {
        Robolectric.buildActivity(SearchAdvActivity.class, new Intent().putExtra("codemelk", "5")).setup();
        finishTasks();

        // For a known id the stub answers with that single ad and AllCount 1.
        assertArrayEquals(new String[] {"5"}, SearchAdvActivity.listId);
        assertEquals("Office 120 m2, city centre", SearchAdvActivity.listTitle[0]);
        assertEquals("2026-11-20", SearchAdvActivity.listDate[0]);
        assertEquals("http://localhost/adv/5", SearchAdvActivity.listLink[0]);
        assertEquals(1, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);

        // Reset so the unknown code below can be shown to leave listId untouched.
        SearchAdvActivity.listId = OLD;
        Robolectric.buildActivity(SearchAdvActivity.class, new Intent().putExtra("codemelk", "99")).setup();
        finishTasks();

        // For code 99 the stub answers NOT_FOUND with AllCount 0 and an empty adv list. listId
        // keeps the old array while AllCount becomes 0.
        assertSame(OLD, SearchAdvActivity.listId);
        assertEquals(0, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);

        // Server down: the search still ends, with no ads.
        server.stop();
        // Reset to -1 so the 0 checked below is a fresh write.
        SearchAdvActivity.AllCount = -1;
        Robolectric.buildActivity(SearchAdvActivity.class, new Intent().putExtra("codemelk", "5")).setup();
        finishTasks();
        // Its report, queued meanwhile, fails too, before the next test counts reports.
        finishTasks();
        // Restarted before the asserts, so the later tests and stopServer still find a running
        // server even if an assert here fails.
        server = new PhpServerStub();
        assertEquals(0, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);
    }

    @Test
    public void failedRequestIsReported() throws Exception {
        // Category "x" makes the stub's Integer.parseInt throw, so it answers HTTP 400. The
        // application context stands in for an activity.
        new GetAdvServer(RuntimeEnvironment.getApplication(), 0, "x").execute();
        finishTasks();
        // The report was queued while the request ran; this wait covers it.
        finishTasks();

        String[] report = server.reports.get(0);
        // Passing report[0] as the assert message shows the actual value when the check fails.
        assertTrue(report[0], report[0].startsWith("GetAdvServer Line "));
        assertTrue(report[1], report[1].contains("400"));
        assertEquals(1, server.reports.size());
        // A failed request still ends with AllCount 0 and the finish flag set.
        assertEquals(0, SearchAdvActivity.AllCount);
        assertTrue(SearchAdvActivity.isGetAdvFinish);
    }
}
