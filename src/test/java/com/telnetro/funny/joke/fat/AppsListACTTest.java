/*
 * Opens the apps screen from the main screen. It checks that tapping the single entry fires a view
 * intent carrying the market link.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class AppsListACTTest extends AppTest {

    @Test
    public void tappingAnAppOpensItsMarketLink() throws Exception {
        AppsListACT apps = open(startMain(), R.id.btn_apps, AppsListACT.class);
        ListView list = apps.findViewById(R.id.apps_list);
        assertEquals(1, list.getCount());
        assertEquals("Jokes", list.getItemAtPosition(0));

        // The click goes through the list's own listener, so the intent's data comes from
        // appLinks[0].
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.telnetro.funny.joke.fat", view.getDataString());
    }
}
