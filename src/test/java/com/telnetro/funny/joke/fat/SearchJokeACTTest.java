/*
 * Runs a search from the jokes screen's dialog and checks the results screen. It covers the pages
 * for a keyword, a search with no match, searching again from the results, starring a result and
 * the return button.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SearchJokeACTTest extends AppTest {

    @Test
    public void findsTheJokesThatHoldTheKeywordAndSearchesAgain() throws Exception {
        ActivityController<JokeACT> jokes = startNext(clicked(startMain(), R.id.btn_jokes), JokeACT.class);
        // The keyword is passed on as typed, ROBOT, yet three jokes with lowercase "robot" match.
        searchFor(jokes.get(), "ROBOT");
        SearchJokeACT search = startNext(jokes.get(), SearchJokeACT.class).get();
        assertEquals("ROBOT", search.getIntent().getStringExtra("keyword"));
        assertEquals("1/3 Robot Chef: The robot chef quit the kitchen. It said the recipes had too many bugs.",
                page(search));
        press(search.btn_next);
        press(search.btn_next);
        assertEquals("3/3 Robot Poet: The robot wrote a poem about oil. Critics said it was smooth but shallow.",
                page(search));
        assertEquals(View.GONE, search.btn_next.getVisibility());

        searchFor(search, "zebra");
        finishTasks();
        // No match gives the counter 1/0 and a message in place of the joke text.
        assertEquals("1/0", text(search, R.id.page_info));
        assertEquals("Sorry,no search result.", text(search, R.id.text_content));

        searchFor(search, "ladder");
        finishTasks();
        assertEquals("1/1 The Ladder", page(search).substring(0, 14));
        search.btn_favorite.performClick();
        assertEquals(1, favorOf(1)[0]);
        // The star set on the results screen must show on the jokes screen once it resumes.
        jokes.pause().resume();
        finishTasks();
        assertEquals(R.drawable.btn_favorite_s, drawableOf(jokes.get().btn_favorite));

        search.btn_return.performClick();
        assertTrue(search.isFinishing());
    }
}
