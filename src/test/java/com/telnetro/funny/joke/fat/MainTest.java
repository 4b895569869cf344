/*
 * Checks the main screen. Start-up copies joke.db into the databases folder, and its buttons open
 * the jokes, favorites and apps screens only while the network is up.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

    @Test
    public void copiesTheDatabaseAndOpensEachScreenWhileOnline() throws Exception {
        Main main = startMain();
        // Online start-up shows no toast at all.
        assertTrue(main.getDatabasePath("joke.db").exists());
        assertNull(ShadowToast.getLatestToast());

        // The copied database holds 30 jokes.
        assertEquals(30, open(main, R.id.btn_jokes, JokeACT.class).totalNums);
        open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        open(main, R.id.btn_apps, AppsListACT.class);
        assertBackAsksToExit(main);
    }

    @Test
    public void offlineShowsTheNetworkToastAndOpensNothing() throws Exception {
        setNetwork(false);
        Main main = startMain();
        // The toast uses a custom view, so its text is read from toast_txt.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        assertEquals("Please Enable the Network!", text.getText().toString());

        ShadowToast.reset();
        // Offline, the jokes button starts nothing and shows exactly one toast, counted from the
        // reset.
        main.findViewById(R.id.btn_jokes).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
