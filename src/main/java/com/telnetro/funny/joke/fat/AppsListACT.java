/*
 * Lists app names in a full-screen list. On a tap, it opens the link at the same index of a second
 * string array with a view intent, so both arrays must line up by position.
 */
package com.telnetro.funny.joke.fat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the apps of R.array.app_names; a tap opens that app's market link.
 */
public class AppsListACT extends BaseACT
{
	/**
	 * Read in onCreate before any tap can happen. A name with no matching link would throw when it
	 * is tapped.
	 */
	String[] appLinks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.apps_list);
		
		appLinks = getResources().getStringArray(R.array.app_links);
		ListView appsList = (ListView)findViewById(R.id.apps_list);
		appsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.app_names)));
		appsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLinks[position])));
			}
		});
	}
}
