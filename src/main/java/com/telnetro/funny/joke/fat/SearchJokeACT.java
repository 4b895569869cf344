/*
 * Shows keyword search results one joke per page, reading the database in windows of loadNums
 * rows. LoadJokesTask counts all matches into totalNums and copies the window that contains
 * pageIndex into jokes. updateView then shows jokes[pageIndex % loadNums]. Prev and next move
 * pageIndex and reload only when they cross a window boundary. A favorite toggle writes through
 * MyDatabase and sets both a preference flag and UPDATE_FAVORITE. On each page turn the banner ad
 * is hidden, then MyHandler shows it again after a random delay.
 */
package com.telnetro.funny.joke.fat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SearchJokeACT extends BaseACT{
	
	/**
	 * totalNums keeps this value until the first LoadJokesTask stores the real match count.
	 */
	public static final int JOKE_SHOW_ALL = -1;
	
	String searchKeyword;
	/**
	 * Zero-based position of the shown joke among all matches.
	 */
	int pageIndex = 0;
	int loadNums = 25;
	/**
	 * Cursor position of jokes.get(0); the task always sets it to a multiple of loadNums.
	 */
	int firstIndex = 0;
	int totalNums = JOKE_SHOW_ALL;
	
	/**
	 * Holds at most loadNums jokes, the current window only.
	 */
	List<JokeUnit> jokes = new ArrayList<JokeUnit>();
	JokeUnit currentJoke;
	
	EditText dialogEDT;
	ProgressDialog progressDialog;
	ImageView btn_return,btn_prev,btn_next,btn_favorite,btn_share,btn_search,imgBg;
	FrameLayout contentLayout;
	TextView jokeTitle,content,pageInfo;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.joke_search);
		
		initData();
		initView();
		
		new LoadJokesTask().execute();
	}
	
	public void initData(){
		Intent intent = getIntent();
		if(intent != null){
			// The keyword stays null if the extra is absent, and is passed to the query as it is.
			searchKeyword = intent.getStringExtra("keyword");
		}
	}
	
	public void initView(){
		btn_return = (ImageView)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(onClickListener);
		
		btn_prev = (ImageView)findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(onClickListener);
		
		btn_next = (ImageView)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(onClickListener);
		
		btn_search = (ImageView)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(onClickListener);
		
		btn_favorite = (ImageView)findViewById(R.id.btn_favorite);
		btn_favorite.setOnClickListener(onClickListener);
		
		btn_share = (ImageView)findViewById(R.id.btn_share);
		btn_share.setOnClickListener(onClickListener);
		
		jokeTitle = (TextView)findViewById(R.id.joke_title);
		content = (TextView)findViewById(R.id.text_content);
		pageInfo = (TextView)findViewById(R.id.page_info);
		imgBg = (ImageView)findViewById(R.id.paper_bg);
		contentLayout = (FrameLayout)findViewById(R.id.content_layout);
		
		
		// The banner is created in code and added to adLayout, which stays hidden until adListener
		// reports a loaded ad.
		adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdListener(adListener);
	    
	    adLayout = (LinearLayout)findViewById(R.id.adLayout);
	    adLayout.addView(adView);
	    adLayout.setVisibility(View.GONE);
	    
	    AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)    // 模拟器    
	    	.build();
	    adView.loadAd(adRequest);
	}
	
	public void updateView(){
		
		// For example, pageIndex 0 with 30 matches shows "1/30"; with no matches it shows "1/0".
		pageInfo.setText((pageIndex+1)+"/"+totalNums);
		
		if(pageIndex<=0){
			btn_prev.setVisibility(View.GONE);
		}else{
			btn_prev.setVisibility(View.VISIBLE);
		}
		// With totalNums 0, pageIndex 0 hides both buttons, since 0 <= 0 and 0 >= -1.
		if(pageIndex>=(totalNums-1)){
			btn_next.setVisibility(View.GONE);
		}else{
			btn_next.setVisibility(View.VISIBLE);
		}
		
		
		// For example, pageIndex 27 with loadNums 25 gives index 2, the third joke of the window
		// that starts at 25.
		int index = pageIndex%loadNums;
		
		// An index past the list means no rows were loaded for this window, as happens when there
		// are no matches.
		if(index < jokes.size()){
			
			currentJoke = jokes.get(index);
			if(currentJoke != null){
				
				String txtContent = currentJoke.joke;
				if(txtContent != null){
					jokeTitle.setText(Html.fromHtml("<u>"+currentJoke.name+"</u>"));
					// Joke text may hold HTML markup; it is converted to plain text before
					// display.
					txtContent = Html.fromHtml(txtContent).toString();
					content.setText(txtContent);
				}
				
				// Any nonzero favor value counts as a favorite here, while the toggle below tests
				// only for 1.
				if(currentJoke.favorite != 0){
					btn_favorite.setImageResource(R.drawable.btn_favorite_s);
				}else{
					btn_favorite.setImageResource(R.drawable.btn_favorite);
				}
				
			}
			
		}else{
			content.setText("Sorry,no search result.");
		}
		
		
		
	}
	
	
	public void randomBg(){
		int size = bgs.length;
		// Math.random() is below 1, so i falls in 0..size-1. With an empty bgs, i is 0, the check
		// fails and the background is left unchanged.
		int i = (int)(Math.random()*size);
		if(i < size){
			contentLayout.setBackgroundResource(bgs[i]);
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_return:
				finish();
				break;
			case R.id.btn_prev:
				
				pageIndex = pageIndex - 1;
				if(pageIndex >= 0){
			    	if(adRequestSuccess){
			    		adLayout.setVisibility(View.GONE);
			    		mHandler.msg_showAd();
			    	}
					
					// The reload happens when stepping back across a window start, for example
					// from 25 to 24: (24+1)%25 == 0, so window 0 is loaded again.
					if(((pageIndex+1)%loadNums==0)){
						new LoadJokesTask().execute();
					}else{
						updateView();
					}
					randomBg();
				}
				
				break;
			case R.id.btn_next:
				
				pageIndex = pageIndex + 1;
				if(pageIndex < totalNums){
					
					if(adRequestSuccess){
			    		adLayout.setVisibility(View.GONE);
			    		mHandler.msg_showAd();
			    	}
					
					// For example, stepping from 24 to 25 gives 25%25 == 0, which loads the rows
					// from 25 up to 49.
					if((pageIndex%loadNums==0)){
						new LoadJokesTask().execute();
					}else{
						updateView();
					}
					randomBg();
				}
				
				break;
			case R.id.btn_search:
				onSearch();
				break;
			case R.id.btn_favorite:
				if(currentJoke != null){
					// Any value other than 1, including 0, becomes 1.
					if(currentJoke.favorite == 1){
						currentJoke.favorite = 0;
						btn_favorite.setImageResource(R.drawable.btn_favorite);
					}else{
						currentJoke.favorite = 1;
						btn_favorite.setImageResource(R.drawable.btn_favorite_s);
					}
					
					// The time is stamped on both set and clear before the row is written.
					currentJoke.favorTime = System.currentTimeMillis();
					setJokeFavorite(currentJoke);
					
					// Persisted so that other screens can read that some joke's favorite state
					// changed.
					MyPreference preference = new MyPreference(SearchJokeACT.this);
					preference.saveIfUpdateJokesFavTag(true);
					
					updateView();
				}
				break;
			case R.id.btn_share:
				if(currentJoke != null){
					shareTo(Integer.toString(currentJoke.id), currentJoke.joke);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	public void setJokeFavorite(JokeUnit joke){
		// Each call opens and closes its own database connection. UPDATE_FAVORITE belongs to
		// BaseACT.
		MyDatabase mDBM = new MyDatabase(SearchJokeACT.this);
		mDBM.createDBM();
		mDBM.setAJokeFavorite(joke);
		mDBM.closeDBM();
		
		UPDATE_FAVORITE = true;
	}
	
	
	public AlertDialog createAlertDialog(){

		return new AlertDialog.Builder(this).setTitle("Search").setPositiveButton("Search", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new search restarts at the first window. currentJoke is cleared, so
						// favorite and share do nothing until the load renders a joke.
						searchKeyword = dialogEDT.getText().toString();
						pageIndex = 0;
						firstIndex = 0;
						currentJoke = null;
						new LoadJokesTask().execute();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}
	
	
	
	
	public void shareTo(String title,String content){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(Intent.EXTRA_SUBJECT, title);

		// The joke's HTML is turned into plain text for the share body; the subject is the joke id
		// passed as title.
		String mContent = Html.fromHtml(content).toString();
		i.putExtra(Intent.EXTRA_TEXT, mContent);
		startActivity(Intent.createChooser(i, "Share"));
	}
	
	public void onSearch(){
		
		// A fresh EditText is made on each call and kept in dialogEDT, which the positive button
		// reads.
		dialogEDT = new EditText(SearchJokeACT.this);
		dialogEDT.setHint("Input search keyword");
		LinearLayout ly = new LinearLayout(SearchJokeACT.this);
		ly.addView(dialogEDT, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final AlertDialog alertDialog = createAlertDialog();
		alertDialog.setView(ly);
		alertDialog.show();
		
		
	}
	
	
	
	
	
	
	class LoadJokesTask extends AsyncTask<Integer, Integer, Boolean>{
		@Override
		protected void onPreExecute() {

			// Shown on the UI thread before the query runs and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(SearchJokeACT.this, "Loading", "Please wait...");
			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			MyDatabase mDBM = new MyDatabase(SearchJokeACT.this);
			mDBM.createDBM();
			
			// find which page
			int pageGroup = pageIndex/loadNums;
			firstIndex = loadNums*pageGroup;
			
			totalNums = 0;
			Cursor cursor;
			cursor = mDBM.queryMJokesByKeyword(searchKeyword);
			totalNums = cursor.getCount();
			
			jokes.clear();
			// The loop stops at the end of the matches or at the window size. With 30 matches and
			// firstIndex 25 it loads 5 jokes.
			for(int index=0;(firstIndex+index)<totalNums && index<loadNums;index++){
				cursor.moveToPosition(firstIndex+index);
				JokeUnit joke = new JokeUnit();
				joke.id = cursor.getInt(MyDatabase.ROW_JOKE_ID_INDEX);
				joke.name = cursor.getString(MyDatabase.ROW_JOKE_NAME_INDEX);
				joke.joke = cursor.getString(MyDatabase.ROW_JOKE_JOKES_INDEX);
				// The category is skipped; the favor column of the keyword query holds the flag.
				joke.favorite = cursor.getInt(MyDatabase.ROW_JOKE_FAVOR_INDEX);
				
				jokes.add(joke);
			}
			
			if(cursor != null)
				cursor.close();
			
			mDBM.closeDBM();
			
			// true only when rows were loaded. The caller renders either way, and updateView shows
			// the no-result text for an empty list.
			if(jokes.size() > 0){
				return true;
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(progressDialog != null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			
			if(result){
				updateView();
			}else{
				updateView();
			}
			
			super.onPostExecute(result);
		}
	}
	
	private AdView adView;
	LinearLayout adLayout;
	/**
	 * Set by adListener; page turns reschedule the banner only once an ad has loaded.
	 */
	boolean adRequestSuccess = false;
	
	AdListener adListener = new AdListener() {
		
		@Override
		public void onAdLoaded() {
			adRequestSuccess = true;
			adLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			adRequestSuccess = false;
			adLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * A Handler created with no Looper binds to the thread building the activity, so its messages
	 * run on the main thread.
	 */
	MyHandler mHandler = new MyHandler();
	
	class MyHandler extends Handler{
		
		final static int MSG_UPDATEVIEW = 1;
		final static int MSG_SHOWAD = 2;
		final static int MSG_SHOWTOAST = 3;

		@Override
		public void handleMessage(Message msg) {
			Bundle data = null;
			String txt;
			switch (msg.what) {
			
			case MSG_UPDATEVIEW:
				
				updateView();
				
				break;
			case MSG_SHOWAD:
				adLayout.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SHOWTOAST:
				data = msg.getData();
				if(data != null){
					txt = data.getString("text");
					Toast.makeText(SearchJokeACT.this, txt, Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		
		void msg_updateView(){
			sendEmptyMessage(MSG_UPDATEVIEW);
		}
		
		void msg_showAd(){
			// The delay falls between 500 ms and just under 3500 ms, because 500 is added to a
			// value in [0, 3000).
			sendEmptyMessageDelayed(MSG_SHOWAD, (int)(500+Math.random()*3000));
		}

		
		void msg_showToast(String txt){
			Message msg = new Message();
			
			msg.what = MSG_SHOWTOAST;
			
			Bundle data = new Bundle();
			// The text travels in the Bundle under "text", which the MSG_SHOWTOAST case reads
			// back.
			data.putString("text", txt);
			msg.setData(data);
			
			sendMessage(msg);
		}
		
	}
	
	
}
