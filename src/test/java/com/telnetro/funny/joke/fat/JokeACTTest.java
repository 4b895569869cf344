/*
 * Exercises the jokes reader. It covers one joke per page loaded in groups, next and prev with
 * their long-press jumps to the ends, and the saved page. It also covers offline behaviour, the
 * favorite star, sharing, the back dialog and when the banner shows.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

public class JokeACTTest extends AppTest {
    /**
     * Page 1 as page() renders it: the counter, the title, then the joke text.
     */
    static final String FIRST = "page:1 The Ladder: I told my ladder a secret.\nIt promised to take it to the next level.";

    @Test
    public void readsOneJokeAPageInGroupsAndResumesOnTheLastPage() throws Exception {
        Main main = startMain();
        JokeACT jokes = open(main, R.id.btn_jokes, JokeACT.class);
        assertEquals(FIRST, page(jokes));
        assertEquals(View.GONE, jokes.btn_prev.getVisibility());

        // Each turn must set a content background taken from bgs.
        for (int i = 0; i < 25; i++) {
            press(jokes.btn_next);
            int background = shadowOf(jokes.contentLayout.getBackground()).getCreatedFromResId();
            assertTrue(IntStream.of(jokes.bgs).anyMatch(bg -> bg == background));
        }
        assertEquals("page:26 Cactus Hug: The cactus asked for a hug. Everyone said they would stick to handshakes.",
                page(jokes));
        // Page 26 sits in a second group of 5 jokes, so the 30 jokes load as 25 plus 5. Going back
        // to page 25 reloads the first group of 25.
        assertEquals(5, jokes.jokes.size());
        press(jokes.btn_prev);
        assertEquals("page:25 Piano Keys: I lost my piano keys, so now I play only by ear.", page(jokes));
        assertEquals(25, jokes.jokes.size());
        // With the network down, next presses leave page 25 on screen, and the saved zero-based
        // page index stays 24.
        setNetwork(false);
        press(jokes.btn_next);
        press(jokes.btn_next);
        assertEquals("page:25 Piano Keys: I lost my piano keys, so now I play only by ear.", page(jokes));
        assertEquals(24, new MyPreference(jokes).getPageIndex());
        setNetwork(true);

        // A long press on next jumps to the last page, 30, and hides next. One on prev returns to
        // page 1.
        longPress(jokes.btn_next);
        assertEquals("page:30 Last Page: You reached the last joke. The printer says that is the end of the line.",
                page(jokes));
        assertEquals(View.GONE, jokes.btn_next.getVisibility());
        longPress(jokes.btn_prev);
        assertEquals(FIRST, page(jokes));
        press(jokes.btn_next);
        // Reopening from the main screen resumes on the saved page, here page 2.
        assertEquals("page:2", text(open(main, R.id.btn_jokes, JokeACT.class), R.id.page_info));

        main.findViewById(R.id.btn_jokes).performClick();
        setNetwork(false);
        // Opened offline, the screen shows no counter and a network toast. Once online again, the
        // jokes-changed preference plus a resume make it load, and page 2 comes back.
        ActivityController<JokeACT> offline = startNext(main, JokeACT.class);
        assertEquals("", text(offline.get(), R.id.page_info));
        assertEquals("Please Enable the Network!", ShadowToast.getTextOfLatestToast());
        longPress(offline.get().btn_next);
        setNetwork(true);
        new MyPreference(main).saveIfUpdateJokesFavTag(true);
        offline.pause().resume();
        finishTasks();
        assertEquals("page:2", text(offline.get(), R.id.page_info));
    }

    @Test
    public void starTogglesTheFavoriteInTheDatabase() throws Exception {
        JokeACT jokes = open(startMain(), R.id.btn_jokes, JokeACT.class);
        // The first click stores favor 1 with a positive favorTime and a filled star. The second
        // click sets favor back to 0.
        jokes.btn_favorite.performClick();
        assertEquals(1, favorOf(1)[0]);
        assertTrue(favorOf(1)[1] > 0);
        assertEquals(R.drawable.btn_favorite_s, drawableOf(jokes.btn_favorite));
        assertTrue(new MyPreference(jokes).getFavoriteTag());

        jokes.btn_favorite.performClick();
        assertEquals(0, favorOf(1)[0]);
        assertEquals(R.drawable.btn_favorite, drawableOf(jokes.btn_favorite));
    }

    @Test
    public void sharesTheJokeAsPlainTextAndBackAsksToExit() throws Exception {
        JokeACT jokes = open(startMain(), R.id.btn_jokes, JokeACT.class);
        jokes.btn_share.performClick();
        Intent chooser = shadowOf(jokes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent carries the page number as subject and, as body, the joke text after the
        // title's ": ".
        assertArrayEquals(new String[] {Intent.ACTION_SEND, "1", FIRST.substring(FIRST.indexOf(": ") + 2)},
                new String[] {send.getAction(), send.getStringExtra(Intent.EXTRA_SUBJECT),
                    send.getStringExtra(Intent.EXTRA_TEXT)});

        assertBackAsksToExit(jokes);
    }

    @Test
    public void bannerShowsOnlyAfterAnAdAndComesBackAfterEachPageTurn() throws Exception {
        JokeACT jokes = open(startMain(), R.id.btn_jokes, JokeACT.class);
        // The container holds one view and stays hidden until an ad loads. onAdLoaded is called
        // directly to act as a loaded ad.
        assertEquals(1, jokes.adLayout.getChildCount());
        assertEquals(View.GONE, jokes.adLayout.getVisibility());

        jokes.adListener.onAdLoaded();
        assertEquals(View.VISIBLE, jokes.adLayout.getVisibility());
        // A page turn hides the banner. It is still hidden 499 ms later and visible after 3 more
        // seconds, so its delay falls between the two.
        press(jokes.btn_next);
        assertEquals(View.GONE, jokes.adLayout.getVisibility());
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, jokes.adLayout.getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, jokes.adLayout.getVisibility());
        assertFalse(jokes.isFinishing());
    }
}
