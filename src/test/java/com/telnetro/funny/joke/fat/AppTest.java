package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Starts the app as its launcher does and runs its AsyncTasks on a background thread it can wait for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One thread shared by every test. Tasks run in the order they are submitted, which
     * finishTasks relies on.
     */
    static final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void runTasksInBackground() {
        // Sends every AsyncTask to that single thread so that finishTasks can wait for all of
        // them.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Waits for the tasks started so far, then runs their onPostExecute on the main looper. */
    static void finishTasks() throws Exception {
        // The empty task can only run after every task queued before it. The 20 seconds bound a
        // load that never ends.
        background.submit(() -> { }).get(20, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so it runs only when the looper idles.
        ShadowLooper.idleMainLooper();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Main, started from the manifest's launcher intent, with its start-up task done. */
    static Main startMain() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Fails here first if the manifest's launcher activity stops being Main.
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        finishTasks();
        return main;
    }

    /** Clicks a button of from and starts the screen that it asks for, with its load done. */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) throws Exception {
        return startNext(clicked(from, buttonId), screen).get();
    }

    static Activity clicked(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        return screen;
    }

    /** Starts the screen that from asked for last, as the system would, with its load done. */
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> screen) throws Exception {
        // Idling first lets a click handler posted to the looper start its activity before the
        // queue is read.
        ShadowLooper.idleMainLooper();
        // This takes the intent off the queue, so a second call gives the next started activity,
        // or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, next).setup();
        finishTasks();
        return started;
    }

    /** Clicks a button, then waits for the load that it may start. */
    static void press(View button) throws Exception {
        button.performClick();
        finishTasks();
    }

    /** A finger held on the button past the long-press timeout, then lifted. */
    static void longPress(View button) throws Exception {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 100 ms past the timeout, so the posted long-press check fires while the finger is still
        // down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        finishTasks();
    }

    /** Types keyword into the dialog of the screen's search button and presses Search. */
    static void searchFor(Activity screen, String keyword) {
        screen.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        ((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(keyword);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The page that a reader screen shows: its counter, title and text, as one string. */
    static String page(Activity screen) {
        return text(screen, R.id.page_info) + " " + text(screen, R.id.joke_title) + ": " + text(screen, R.id.text_content);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int drawableOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** favor and favorTime of a joke, as the database holds them. */
    static long[] favorOf(int id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("joke.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT favor, favorTime FROM joke WHERE _id = ?", new String[] {"" + id})) {
            // An id with no row leaves the cursor before the first row, and getLong then throws.
            row.moveToNext();
            return new long[] {row.getLong(0), row.getLong(1)};
        } finally {
            db.close();
        }
    }

    /** Back shows the exit dialog; NO keeps the screen. YES is never pressed: it calls System.exit. */
    static void assertBackAsksToExit(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit Jokes?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button dismisses the dialog through a posted message, so the looper must idle before
        // isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
