/*
 * Builds the tab screen and checks each of its three tabs by tag: the screen the tab starts and
 * the icon it shows. It then checks that back is consumed without finishing.
 */
package com.telnetro.funny.joke.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class TabACTTest extends AppTest {

    @Test
    public void holdsATabForEachScreenAndSwallowsBack() {
        TabACT tabs = Robolectric.buildActivity(TabACT.class).setup().get();
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        String[] tags = {"jokes", "favorites", "apps"};
        Class<?>[] screens = {JokeACT.class, FavoriteJokeACT.class, AppsListACT.class};
        int[] icons = {R.drawable.xml_tab_jokes, R.drawable.xml_tab_favorites, R.drawable.xml_tab_apps};
        // The arrays line up by index, so tag i, screen i and icon i belong to one tab.
        for (int i = 0; i < 3; i++) {
            TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
            // The icon is read from the iv image inside the tab's indicator view.
            assertEquals(icons[i], drawableOf(shadowOf(spec).getIndicatorAsView().findViewById(R.id.iv)));
        }

        // onKeyDown returns true for back, so the key is consumed and the screen stays.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(tabs.isFinishing());
    }
}
