/*
 * Shared scaffolding for the app tests. Each test gets a new server, preferences that Robolectric
 * resets, and helpers that drive activities through their intents. waitFor polls a condition while
 * pumping the main looper. settle instead waits for all AsyncTask work queued so far, for cases
 * with no visible condition to poll.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mashape.unirest.http.Unirest;
import com.velvanor.smsnow.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

/**
 * Starts the content server stand-in on a free loopback port with the seed data and points remote
 * config at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; getURL then returns the real address.
        server = new ContentServer(Paths.get("stubs/seed.json"), 0);
        System.setProperty("remoteconfig.server_url", server.getURL());
    }

    @After
    public void stopServer() {
        // Cleared so that no later test sees this server's address.
        System.clearProperty("remoteconfig.server_url");
        server.stop();
    }

    /** Calls the content server directly, as another client would. */
    protected String call(String path, String body) throws Exception {
        // A null body means GET; otherwise the body is POSTed unchanged.
        if (body == null) return Unirest.get(server.getURL() + path).asString().getBody();
        return Unirest.post(server.getURL() + path).body(body).asString().getBody();
    }

    protected String addPending(String text, int categoryID, String accountID) throws Exception {
        // text goes into the JSON unescaped, so it must not contain quotes or backslashes; the
        // photo field is empty, giving "name~~status~id".
        return call("/addContent", "{\"contentText\":\"" + text + "\",\"categoryID\":" + categoryID
                + ",\"submittedBy\":\"Kavya~~Pending Admin Approval.~" + accountID + "\"}");
    }

    /**
     * The same preferences file the app uses.
     */
    protected static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs posted main-thread work, including onPostExecute callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Gives background threads time to finish their requests.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Waits until the background tasks started so far have ended and their results are in. */
    protected static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR is the executor AsyncTask.execute uses by default and runs tasks one at
        // a time in submission order, so this countDown runs only after every task queued before
        // it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // The finished tasks' onPostExecute calls stay queued on the main looper until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void signIn(String accountID) {
        // The same three keys GoogleSignInActivity writes after a successful sign-in.
        preferences().edit().putString("accountID", accountID).putString("accountName", "Kavya")
                .putString("accountPhoto", "http://photo/k.png").commit();
    }

    /** Starts the launcher as a first run and waits until it has cached the categories. */
    protected static MenuActivity startMenu() throws Exception {
        // setup() takes the activity through create, start and resume.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(() -> !menu.categories.isEmpty());
        return menu;
    }

    protected static void click(Activity activity, String tag) {
        // Views are found by tag, e.g. "5" for the menu's add-content entry.
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        // Each call takes the next queued intent, so repeated calls see successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    protected static int pageCount(Activity activity) {
        // No adapter yet counts as zero pages.
        return pager(activity).getAdapter() == null ? 0 : pager(activity).getAdapter().getCount();
    }

    /** The view of the page at position, once the pager has built it. */
    protected static View page(Activity activity, int position) throws Exception {
        Fragment fragment = ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(position);
        waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
