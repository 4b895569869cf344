/*
 * Wraps one private SharedPreferences file holding a page index (default 0) and two boolean flags
 * (default false). Each save uses commit(), which writes synchronously, so a later read from any
 * instance built on the same file sees the new value.
 */
package com.telnetro.funny.joke.fat;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	
	Context context;
	SharedPreferences sharedPreferences;
	
	public MyPreference(Context ctx){
		context = ctx;
		sharedPreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
	}
	
	public void savePageIndex(int pageIndex){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("pageIndex", pageIndex);
		editor.commit();
	}
	
	public int getPageIndex(){
		return sharedPreferences.getInt("pageIndex", 0);
	}
	
	public void saveFavoriteTag(boolean tag){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("favoriteTag", tag);
		editor.commit();
	}
	
	public boolean getFavoriteTag(){
		return sharedPreferences.getBoolean("favoriteTag", false);
	}
	
	
	/**
	 * SearchJokeACT sets this flag to true after it changes a joke's favorite state, so the stored
	 * value records that a favorite update happened.
	 */
	public void saveIfUpdateJokesFavTag(boolean tag){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("jokeFavTag", tag);
		editor.commit();
	}
	
	public boolean getIfUpdateJokesFavTag(){
		return sharedPreferences.getBoolean("jokeFavTag", false);
	}
	
}
