/*
 * Shows one joke at a time from the local joke table, paging through it in groups of loadNums
 * rows. pageIndex is the joke's absolute position and is kept in MyPreference. LoadJokesTask fills
 * jokes with the group that holds pageIndex and then calls updateView, which shows
 * jokes.get(pageIndex % loadNums) and sets the buttons. Prev and next move pageIndex; they redraw
 * from the loaded group, or start a new load when they cross a group edge. Favorite toggles are
 * written to the database at once, onResume reloads when the preference tag asks for it, and the
 * banner ad stays hidden until it loads.
 */
package com.telnetro.funny.joke.fat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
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

public class JokeACT extends BaseACT
{
	private AdView adView;
	
	
	/**
	 * Absolute zero-based position of the shown joke in the table, restored in initData and saved
	 * after each move.
	 */
	int pageIndex = 0;
	/**
	 * Rows per loaded group: pageIndex 53 lies in group 2 (53 / 25), which starts at row 50, and
	 * is shown as list index 3 (53 % 25).
	 */
	int loadNums = 25;
	/**
	 * Table offset of jokes.get(0); only LoadJokesTask sets it, and only after NetWorkStatus()
	 * returns true.
	 */
	int firstIndex = 0;
	/**
	 * -1 means the row count has not been read yet. LoadJokesTask reads it once, and until then a
	 * next click neither redraws nor loads.
	 */
	int totalNums = -1;
	/**
	 * Count value that makes queryMJokes return every row instead of one LIMIT window.
	 */
	public static final int JOKE_SHOW_ALL = -1;
	
	/**
	 * The joke on screen. Favorite and share act on it, and onPostExecute finds its place in jokes
	 * by reference.
	 */
	JokeUnit currentJoke;
	
	ImageView btn_prev;
	ImageView btn_next;
	ImageView btn_search;
	ImageView btn_favorite;
	ImageView btn_share;
	TextView jokeTitle;
	TextView content;
	TextView pageInfo;
	ProgressDialog progressDialog;
	EditText dialogEDT;
	ImageView paperBg;
	FrameLayout contentLayout;
	LinearLayout adLayout;
	
	MyPreference preference;
	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views.
	 */
	MyHandler mHandler = new MyHandler();
	/**
	 * Holds only the current group, at most loadNums jokes, and each LoadJokesTask refills it.
	 */
	List<JokeUnit> jokes = new ArrayList<JokeUnit>();
	
	/**
	 * Set by adListener. While true, each page change hides the banner and shows it again after a
	 * short delay.
	 */
	boolean adRequestSuccess = false;
	/**
	 * Dialog id shared by onKeyDown and onCreateDialog.
	 */
	static final int SHOW_ALERT_DIALOG  = 2;
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.joke);
        
        // initData must run first so that preference exists. initView must finish before the load
        // task starts, because its onPostExecute calls updateView on these views.
        initData();
        initView();
        new LoadJokesTask().execute();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// The tag asks for a reload; it is cleared after the load starts so the next resume does
    	// not load again.
    	boolean ifNeedUpdate = preference.getIfUpdateJokesFavTag();
    	if(ifNeedUpdate){
    		new LoadJokesTask().execute();
    		preference.saveIfUpdateJokesFavTag(false);
    	}
    }
    
    public void initData()
    {
    	preference = new MyPreference(this);
    	pageIndex = preference.getPageIndex();
    	// Clearing the tag here keeps the onResume that follows onCreate from starting a second
    	// load next to the one onCreate starts.
    	preference.saveIfUpdateJokesFavTag(false);
    }
    
    
    public void initView()
    {
    	btn_prev = (ImageView)findViewById(R.id.btn_prev);
    	btn_prev.setOnClickListener(onClickListener);
    	btn_prev.setOnLongClickListener(onLongClickListener);
    	btn_next = (ImageView)findViewById(R.id.btn_next);
    	btn_next.setOnClickListener(onClickListener);
    	btn_next.setOnLongClickListener(onLongClickListener);
    	btn_search = (ImageView)findViewById(R.id.btn_search);
    	btn_search.setOnClickListener(onClickListener);
    	btn_favorite = (ImageView)findViewById(R.id.btn_favorite);
    	btn_favorite.setOnClickListener(onClickListener);
    	btn_share = (ImageView)findViewById(R.id.btn_share);
    	btn_share.setOnClickListener(onClickListener);
    	
    	jokeTitle = (TextView)findViewById(R.id.joke_title);
    	content = (TextView)findViewById(R.id.text_content);
    	pageInfo = (TextView)findViewById(R.id.page_info);
    	paperBg = (ImageView)findViewById(R.id.paper_bg);
    	
    	contentLayout = (FrameLayout)findViewById(R.id.content_layout);
    	
    	// The banner is built in code and stays gone until adListener reports a loaded ad; the
    	// request marks the emulator as a test device.
    	adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(adListener);
		adLayout = (LinearLayout)findViewById(R.id.adLayout);
		adLayout.addView(adView);
		adLayout.setVisibility(View.GONE);
		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
    }
    
    public void updateView()
    {
    	// Page numbers are shown one-based.
    	pageInfo.setText("page:"+(pageIndex+1));
    	//update button
    	if(pageIndex <= 0)
    	{
    		btn_prev.setVisibility(View.GONE);
    	}else{
    		btn_prev.setVisibility(View.VISIBLE);
    	}
    	// Next is hidden on the last joke, at position totalNums - 1.
    	if(pageIndex >= totalNums-1)
    	{
    		btn_next.setVisibility(View.GONE);
    	}else{
    		btn_next.setVisibility(View.VISIBLE);
    	}
    	
    	// Position inside the loaded group, which has to be the group holding pageIndex: pageIndex
    	// 53 with 25 per group gives index 3.
    	int index = pageIndex % loadNums;
    	currentJoke = jokes.get(index);
    	
    	if(currentJoke != null)
    	{
    		String txtContent = currentJoke.joke;
    		// Title and text change only when the joke text is present. Html.fromHtml plus
    		// toString drops the markup from the text, while the title keeps its underline span.
    		if(txtContent != null)
    		{
    			jokeTitle.setText(Html.fromHtml("<u>"+currentJoke.name+"</u>"));
    			txtContent = Html.fromHtml(txtContent).toString();
    			content.setText(txtContent);
    		}
    		
    		// Any nonzero favorite value shows the selected icon.
    		if(currentJoke.favorite  != 0)
    		{
    			btn_favorite.setImageResource(R.drawable.btn_favorite_s);
    		}else{
    			btn_favorite.setImageResource(R.drawable.btn_favorite);
    		}
    	}
    }
    
	/**
	 * Loads the group holding pageIndex. onPreExecute and onPostExecute run on the main thread,
	 * and doInBackground runs on a worker thread.
	 */
	class LoadJokesTask extends AsyncTask<Integer, Integer, Boolean>
	{

		@Override
		protected void onPreExecute() 
		{
			progressDialog = ProgressDialog.show(JokeACT.this, "Loading", "Please wait...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			// When NetWorkStatus() is false the task ends here, and jokes, firstIndex and
			// totalNums keep their old values.
			if(NetWorkStatus())
			{
				networkEnable = true;
				readDBFile();
			}else{
				networkEnable = false;
				return false;
			}
			
			MyDatabase mDBM = new MyDatabase(JokeACT.this);
			mDBM.createDBM();
			// The row count is read once per activity and reused after that.
			if(totalNums < 0)
			{
				totalNums = mDBM.getTotalCount();
			}
			// Rounds pageIndex down to the start of its group: pageIndex 53 gives group 2 and
			// firstIndex 50.
			int pageGroup = pageIndex/loadNums;
			firstIndex = loadNums*pageGroup;
			Cursor cursor = mDBM.queryMJokes(firstIndex, loadNums);
			JokeUnit joke;
			// Cleared just before the refill so the list never mixes two groups.
			jokes.clear();
			while(cursor != null && cursor.moveToNext())
			{
				joke = new JokeUnit();
				joke.id = cursor.getInt(MyDatabase.ROW_JOKE_ID_INDEX);
				joke.name = cursor.getString(MyDatabase.ROW_JOKE_NAME_INDEX);
				joke.joke = cursor.getString(MyDatabase.ROW_JOKE_JOKES_INDEX);
				joke.favorite = cursor.getInt(MyDatabase.ROW_JOKE_FAVOR_INDEX);
				
				jokes.add(joke);
			}
			if(cursor != null){
				cursor.close();
			}
			mDBM.closeDBM();
			
			// True only when the group had at least one row.
			if(jokes.size() >0)
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A failed or empty load leaves the screen showing what it showed before.
			if(result){
				updateView();
			}
			if(!networkEnable){
				// The new page's group was not loaded, so the page goes back to the joke still shown.
				if(currentJoke != null){
					// firstIndex still holds the old group start here. Moving next from 24 to 25
					// with no network gives 0 + 24, so the page goes back to 24.
					pageIndex = firstIndex + jokes.indexOf(currentJoke);
					preference.savePageIndex(pageIndex);
				}
				showNetworkToast();
			}
			super.onPostExecute(result);
		}
		
	}
	
    //------------------------------------------------------------------------------
    //handler
    class MyHandler extends Handler{
		/**
		 * Message codes. MSG_SHOWAD shows the banner, and MSG_SHOWTOAST carries its text in the
		 * data bundle.
		 */
		static final int MSG_UPDATEVIEW = 1;
		static final int MSG_SHOWAD = 2;
		static final int MSG_SHOWTOAST = 3;
		
        @Override
        public void handleMessage(Message msg) 
        {
        	switch(msg.what)
        	{
        	case MSG_UPDATEVIEW:
        		updateView();
        		break;
        	case MSG_SHOWAD:
        		adLayout.setVisibility(View.VISIBLE);
        		break;
        	case MSG_SHOWTOAST:
        		Bundle data = msg.getData();
    			if(data != null){
    				String txt = data.getString("text");
    				Toast.makeText(JokeACT.this, txt, Toast.LENGTH_LONG).show();
    			}
        		break;
        	default:
        		break;
        	}
        	
        	super.handleMessage(msg);
        }

        void msg_updateView()
        {
        	this.sendEmptyMessage(MSG_UPDATEVIEW);
        }
        
        void msg_showAd()
        {
        	// Random delay of 500 to 3499 ms: Math.random() times 3000, truncated, gives 0..2999,
        	// and 500 is added.
        	this.sendEmptyMessageDelayed(MSG_SHOWAD, (int)(Math.random()*3000) + 500);
        }
        void msg_showToast(String txt)
        {
        	Message msg = new Message();
        	msg.what = MSG_SHOWTOAST;
        	Bundle data = new Bundle();
		    // The key "text" must match the one handleMessage reads.
		    data.putString("text", txt);
		    msg.setData(data);
        	this.sendMessage(msg);
        }
    };
    
	//------------------------------------------------------------------------------
	// AdListener
	AdListener adListener = new AdListener()
	{
	    @Override
	    public void onAdLoaded() {
	    	// Shows the banner right away. After this, page changes use adRequestSuccess to hide
	    	// the banner and show it again after a delay.
	    	adRequestSuccess = true;
	    	adLayout.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	// Clearing the flag stops page changes from scheduling the banner to come back.
	    	adRequestSuccess = false;
	    	adLayout.setVisibility(View.GONE);
	    }
	    
	   
	};
	

    //------------------------------------------------------------------------------
    //Alert Dialog
    //Dialog
  	@Override
  	protected Dialog onCreateDialog(int id) {  
  		// Managed dialog: the activity calls this once per id and reuses the dialog on later
  		// showDialog calls.
  		Dialog dialog= null;
  	    switch (id) {
  	      case SHOW_ALERT_DIALOG : {
  	    	  dialog = new AlertDialog.Builder(this)
  	    	  .setTitle(R.string.app_name)
  	    	  .setMessage("Do you want to exit " + getString(R.string.app_name) + "?")
  	    	  .setPositiveButton("YES", new DialogInterface.OnClickListener() {
  			      public void onClick(DialogInterface dialog, int whichButton) {
  			    	// Ends the whole process, not just this activity.
  			    	System.exit(0);
  			      } 
  			    })
  			    
  			   .setNegativeButton("NO", new DialogInterface.OnClickListener() {
  			      public void onClick(DialogInterface dialog, int whichButton) { 
  			      }
  			    })
  			    .create(); 
  	      }
  	         break;   
  	      default:
  	    	  dialog = super.onCreateDialog(id);
  	    	  break;
  	    }   
  	    return dialog;   
  	  } 
    
    //back clicked
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean  flag;
		switch (keyCode) {   
		case KeyEvent.KEYCODE_BACK:   
		  // Back never reaches super, so this activity only closes through the exit dialog.
		  showDialog(SHOW_ALERT_DIALOG);
		  flag = true;
		  break;     
		default:   
			flag = super.onKeyDown(keyCode, event);      
		  }  
		return flag;
    }

    //------------------------------------------------------------------------------
    //OnClickListener
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
    	public void onClick(View v) 
    	{
    		switch (v.getId()) {
    		case R.id.btn_prev:
    			
    			pageIndex--;
    			if(pageIndex >= 0){
    				// The banner is hidden during the page change and brought back later by
    				// msg_showAd.
    				if(adRequestSuccess){
    					adLayout.setVisibility(View.GONE);
    					mHandler.msg_showAd();		//delay show ad
    				}
    				
    				// Stepping back into the previous group needs a reload: going from 25 to 24,
    				// (24 + 1) % 25 is 0, so group 0 is loaded.
    				if((pageIndex+1)%loadNums == 0){
    					new LoadJokesTask().execute();
    				}else{
    					updateView();
    				}
    				// The new position is saved before any load it started has finished;
    				// onPostExecute may move it back if NetWorkStatus() fails.
    				randomBg();
    				preference.savePageIndex(pageIndex);
    			}
    			break;
    		case R.id.btn_next:
    			
    			pageIndex ++;
    			if(pageIndex < totalNums)
    			{
    				if(adRequestSuccess){
    					adLayout.setVisibility(View.GONE);
    					mHandler.msg_showAd();		//delay show ad
    				}
    				
    				// Crossing into the next group needs a reload: going from 24 to 25, 25 % 25 is
    				// 0, so group 1 (rows 25..49) is loaded.
    				if(pageIndex % loadNums == 0)
    				{
    					new LoadJokesTask().execute();
    				}else{
    					updateView();
    				}
    				randomBg();
    				preference.savePageIndex(pageIndex);
    			}
    			break;
    		case R.id.btn_search:
    			onSearch();
    			break;
    		case R.id.btn_favorite:
    			if(currentJoke != null)
    			{
    				// Toggles between 1 and 0; any value other than 1 counts as off and becomes 1.
    				if(currentJoke.favorite == 1){
        				currentJoke.favorite = 0;
        				btn_favorite.setImageResource(R.drawable.btn_favorite);
        			}else{
        				currentJoke.favorite = 1;
        				btn_favorite.setImageResource(R.drawable.btn_favorite_s);
        			}
        			// The time orders favorites newest first in queryFavoriteJokes. The change is
        			// saved at once, and a favorites tag is set in preferences.
        			currentJoke.favorTime = System.currentTimeMillis();
        			setJokeFavorite(currentJoke);
        			
        			preference.saveFavoriteTag(true);
    			}
    			break;
    		case R.id.btn_share:
    			if(currentJoke != null){
					// The joke id becomes the share subject, and shareTo strips the HTML from the
					// text.
					shareTo(Integer.toString(currentJoke.id), currentJoke.joke);
				}
				break;
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * Long press jumps to the first or last joke; returning true keeps the normal click from
     * firing as well and moving off that joke.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
    {
    	public boolean onLongClick(View v) 
    	{
    		switch (v.getId()) {
    		case R.id.btn_prev:
    			// Jumps to the first joke and always reloads group 0.
    			pageIndex = 0;
    			new LoadJokesTask().execute();
    			preference.savePageIndex(pageIndex);
    			break;
    		case R.id.btn_next:
    			// While totalNums is still -1 the jump is skipped and pageIndex is left as it is.
    			if(totalNums-1 > 0){
    				// With 103 rows this gives pageIndex 102, which the task loads as group 4
    				// starting at row 100.
    				pageIndex = totalNums-1;
    				new LoadJokesTask().execute();
    				preference.savePageIndex(pageIndex);
    			}
    			break;
    		default:
    			break;
    		}
    		return true;
    	}
    };
    
    public void randomBg()
    {
    	// index falls in 0..size-1. With an empty bgs array the check fails and the background
    	// stays as it is.
    	int size = bgs.length;
    	int index = (int)(Math.random()*size);
    	if(index < size){
    		contentLayout.setBackgroundResource(bgs[index]);
    	}
    }
    
    //---------------------------------------------------------------
    //Action here
    public void setJokeFavorite(JokeUnit joke) 
    {
		// Opens, updates and closes the database on the calling thread, which is the main thread
		// for favorite clicks.
		MyDatabase mDBM = new MyDatabase(JokeACT.this);
		mDBM.createDBM();
		mDBM.setAJokeFavorite(joke);
		mDBM.closeDBM();
		// UPDATE_FAVORITE is set after each write.
		UPDATE_FAVORITE = true;
	}
  //---------------------------------------------------------------
    // AlertDialog 
	public AlertDialog createAlertDialog()
   {
		// The Search button reads dialogEDT, so onSearch must set it before the dialog is shown.
		return new  AlertDialog.Builder(this)
		.setTitle("Search")
		.setPositiveButton("Search", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				
				String keyword = dialogEDT.getText().toString();
				
				Intent intent = new Intent();
	            intent.setClass(JokeACT.this, SearchJokeACT.class);
	            
	            // The text is passed as it is under "keyword", even when it is empty.
	            intent.putExtra("keyword", keyword);
	            
	            startActivity(intent);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		})
		.create();
	}
  
  //share
    public void shareTo(String title,String content)
    {
    	Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, title);
	    // The HTML markup is dropped so the shared text is plain.
	    String mContent = Html.fromHtml(content).toString();
	    i.putExtra(Intent.EXTRA_TEXT, mContent);
	    startActivity(Intent.createChooser(i, "Share"));
    }
    
  //search
    public void onSearch()
    {
	    // A new field and a new dialog are made for each search, so no earlier keyword is left in
	    // them.
	    dialogEDT = new EditText(this);
		dialogEDT.setHint("Input search keyword");
		
		LinearLayout ly = new LinearLayout(this); 
		ly.addView(dialogEDT,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 

		AlertDialog alertDialog = createAlertDialog();
		alertDialog.setView(ly);
    	alertDialog.show();
    }
    
}
