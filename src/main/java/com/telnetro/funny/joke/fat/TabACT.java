/*
 * Hosts three tabs, jokes, favorites and apps, each of which starts its own activity through an
 * Intent. Every tab indicator is inflated from one shared layout, with an image chosen by the
 * tab's tag. The window is full screen and has no title. The back key is consumed here, so
 * pressing it never reaches the default handling.
 */
package com.telnetro.funny.joke.fat;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

public class TabACT extends TabActivity{
	
	/**
	 * Used only by getScreenInfo's height calculation, which divides the screen width among this
	 * many tabs.
	 */
	private static final int TAB_COUNT = 3;
	private static final int TAB_JOKES = 0;
	private static final int TAB_FAVORITES = 1;
	private static final int TAB_APPS = 2;
	
	TabHost mTabHost;
	int tabWidgetHeight = 50;
	int nowTab,preTab;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window flag and feature are set before super.onCreate and setContentView, since
		// requestWindowFeature must come before any content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
			
		mTabHost = getTabHost();
		Intent intentJokes = new Intent(this, JokeACT.class);
		// The tag string also selects the indicator image in createTabView, so it must match one
		// of the names tested there.
		createTab("jokes",intentJokes);

		Intent intentFavorites = new Intent(this, FavoriteJokeACT.class);
		createTab("favorites",intentFavorites);
		
		
		Intent intentApps = new Intent(this, AppsListACT.class);
		createTab("apps",intentApps);
		
	}
	
	void createTab(String txt,Intent intent){
		mTabHost.addTab(mTabHost.newTabSpec(txt)
				.setIndicator(createTabView(txt)).setContent(intent));
	}
	
	 
	
	/**
	 * A tag outside the three known names returns null.
	 */
	View createTabView(String txt){
		View view = null;
		if (txt.equals("jokes")) {
			view = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
			((ImageView) view.findViewById(R.id.iv))
					.setImageResource(R.drawable.xml_tab_jokes);
		}else if(txt.equals("favorites")){
			view = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
			((ImageView) view.findViewById(R.id.iv))
					.setImageResource(R.drawable.xml_tab_favorites);
		}else if(txt.equals("apps")){
			view = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
			((ImageView) view.findViewById(R.id.iv))
					.setImageResource(R.drawable.xml_tab_apps);
		}
		
		return view;
	}
	

	void getScreenInfo() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		float density = 1.0f;

		// density is fixed at 1.0, so screenWidth is simply the raw pixel width.
		int screenWidth = Math.round(outMetrics.widthPixels * density);

		Drawable tabDrawable = getResources().getDrawable(R.drawable.tab_jokes);
		// Scales the image height so that TAB_COUNT images side by side span the width. For
		// example, width 1080 with a 120x60 drawable gives 60 * 1080 / 360 = 180.
		tabWidgetHeight = Math.round(tabDrawable.getIntrinsicHeight()
				* ((float) screenWidth / (tabDrawable.getIntrinsicWidth() * TAB_COUNT)));
		
		
		System.out.println("heigth:" + tabWidgetHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true without calling super consumes the back key, so it does not trigger
			// the default handling.
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

}
