/*
 * Drives the favorites screen through the jokes screen. Jokes are starred there, and then
 * favorites is opened from the main screen. Its pages, unstar button, reload on resume, search and
 * back dialog are checked against the database and preferences.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FavoriteJokeACTTest extends AppTest {

    @Test
    public void listsFavoritesNewestFirstAndDropsAnUnfavoritedOne() throws Exception {
        Main main = startMain();
        assertEquals("Sorry,no favorite joke added.", text(open(main, R.id.btn_favorite, FavoriteJokeACT.class),
                R.id.text_content));

        starTheFirst(3, open(main, R.id.btn_jokes, JokeACT.class));
        FavoriteJokeACT favorites = open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        // Newest first: starring pages 1 to 3 makes the third starred, Robot Chef, page 1/3 and
        // the first, The Ladder, page 3/3.
        assertEquals("1/3 Robot Chef", page(favorites).substring(0, 14));
        press(favorites.btn_next);
        press(favorites.btn_next);
        assertEquals("3/3 The Ladder", page(favorites).substring(0, 14));
        press(favorites.btn_prev);
        press(favorites.btn_prev);

        // Unstarring page 1 drops it at once. The count falls to 2, joke 3 ends with favor 0 and
        // the jokes-changed preference is set.
        favorites.btn_favorite.performClick();
        assertEquals("1/2 Slow Wi-Fi", page(favorites).substring(0, 14));
        assertEquals(0, favorOf(3)[0]);
        assertTrue(new MyPreference(favorites).getIfUpdateJokesFavTag());
    }

    @Test
    public void unfavoritingInTheFirstOfTwoGroupsLeavesNoGapAtItsEnd() throws Exception {
        Main main = startMain();
        // Thirty favorites span two groups. After the first is unstarred, 24 presses reach 25/29,
        // and one more must give 26/29, not an empty slot where the first group ended.
        starTheFirst(30, open(main, R.id.btn_jokes, JokeACT.class));
        FavoriteJokeACT favorites = open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        press(favorites.btn_favorite);
        for (int i = 0; i < 24; i++) {
            press(favorites.btn_next);
        }
        assertEquals("25/29 Garden Gossip", page(favorites).substring(0, 19));
        press(favorites.btn_next);
        assertEquals("26/29 Lazy Calendar", page(favorites).substring(0, 19));
    }

    /** Stars the first count jokes of the jokes screen, a second apart, turning the page after each. */
    static void starTheFirst(int count, JokeACT jokes) throws Exception {
        for (int i = 0; i < count; i++) {
            jokes.btn_favorite.performClick();
            // Advancing the clock a second keeps the star times apart, so newest-first has no
            // ties.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            press(jokes.btn_next);
        }
    }

    @Test
    public void reloadsOnResumeAfterTheJokesChangeAndSearchesAndAsksToExit() throws Exception {
        Main main = startMain();
        ActivityController<FavoriteJokeACT> favorites = startNext(clicked(main, R.id.btn_favorite),
                FavoriteJokeACT.class);
        open(main, R.id.btn_jokes, JokeACT.class).btn_favorite.performClick();
        // A joke is starred while favorites sits in the background, then pause and resume must
        // reload the list to hold that one new favorite.
        favorites.pause().resume();
        finishTasks();
        assertEquals("1/1 The Ladder", page(favorites.get()).substring(0, 14));

        searchFor(favorites.get(), "ladder");
        assertEquals("ladder", startNext(favorites.get(), SearchJokeACT.class).get().searchKeyword);
        assertBackAsksToExit(favorites.get());
    }
}
