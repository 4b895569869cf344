/*
 * Start screen with three buttons that open the joke list, the favorites list and the apps list.
 * Each opens only when NetWorkStatus() is true at click time; otherwise a centered custom toast
 * asks for the network. On create it calls readDBFile() directly and then runs
 * CheckNetworkAndDBFileTask. That task shows a progress dialog, calls readDBFile() again on a
 * worker thread only when NetWorkStatus() is true, and shows the toast afterwards when it was
 * false. Back opens an exit dialog instead of leaving the screen.
 */
package com.telnetro.funny.joke.fat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Main extends BaseACT
{

	ImageView btnJokes;
	ImageView btnFavorites;
	ImageView btnApps;
	
	ProgressDialog progressDialog;
	/**
	 * Set by the task in doInBackground and read in onPostExecute. Main's code uses this field,
	 * not the inherited one that JokeACT sets.
	 */
	boolean networkEnable = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.main);
        initView();
        
        // readDBFile() runs here on the main thread whatever the network state, and the task may
        // run it a second time.
        readDBFile();
        new CheckNetworkAndDBFileTask().execute();
    }
    
    public void initView()
    {
    	btnJokes = (ImageView)findViewById(R.id.btn_jokes);
    	btnJokes.setOnClickListener(onClickListener);
    	btnFavorites = (ImageView)findViewById(R.id.btn_favorite);
    	btnFavorites.setOnClickListener(onClickListener);
    	btnApps = (ImageView)findViewById(R.id.btn_apps);
    	btnApps.setOnClickListener(onClickListener);
    }
    
    //back clicked
    static final int SHOW_ALERT_DIALOG  = 1;
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean  flag;
		switch (keyCode) {   
		case KeyEvent.KEYCODE_BACK:   
		  // Back is consumed here and never reaches super, so only YES in the dialog leaves the
		  // app.
		  showDialog(SHOW_ALERT_DIALOG);
		  flag = true;
		  break;     
		default:   
			flag = super.onKeyDown(keyCode, event);      
		  }  
		return flag;
    }

    //Dialog
  	@Override
  	protected Dialog onCreateDialog(int id) {  
  		Dialog dialog= null;
  	    switch (id) {
  	      case SHOW_ALERT_DIALOG : {
  	    	  dialog = new AlertDialog.Builder(this)
  	    	  .setTitle(R.string.app_name)
  	    	  .setMessage("Do you want to exit " + getString(R.string.app_name) + "?")
  	    	  .setPositiveButton("YES", new DialogInterface.OnClickListener() {
  			      public void onClick(DialogInterface dialog, int which) {
  			    	// Exits the whole process.
  			    	System.exit(0);
  			      } 
  			    })
  			    
  			   .setNegativeButton("NO", new DialogInterface.OnClickListener() {
  			      public void onClick(DialogInterface dialog, int which) { 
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
  	
  	@Override
  	public void showNetworkToast()
    {
    	// Inflated with no parent because the toast owns the view; it is shown long and centered.
    	View layout = LayoutInflater.from(this).inflate(R.layout.toast, null);
		ImageView toastImg = (ImageView)layout.findViewById(R.id.toast_img);
		toastImg.setImageResource(R.drawable.network);
		TextView toastTxt = (TextView)layout.findViewById(R.id.toast_txt);
		toastTxt.setText("Please Enable the Network!");
		Toast toast = new Toast(this);  
  	    toast.setDuration(Toast.LENGTH_LONG);
  	    toast.setGravity(Gravity.CENTER, 0, 0);
  	    toast.setView(layout);
  	    toast.show();
    }
  	
    //OnClickListener
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
    	public void onClick(View v) 
    	{
    		switch (v.getId()) {
    		case R.id.btn_favorite:
    			// The check is repeated on every click, so losing the network after startup blocks
    			// every screen change.
    			if(NetWorkStatus()){    				
    					Intent intentFavorites = new Intent();
            			intentFavorites.setClass(Main.this, FavoriteJokeACT.class);
            			startActivity(intentFavorites);
    			}else{
    				showNetworkToast();
    			}
    			break;
    		case R.id.btn_jokes:
    			if(NetWorkStatus()){
    				Intent intentJokes = new Intent();
                    intentJokes.setClass(Main.this, JokeACT.class);
                    startActivity(intentJokes);
    			}else{
    				showNetworkToast();
    			}
    			break;
    		case R.id.btn_apps:
    			if(NetWorkStatus()){
    				Intent intentApps = new Intent();
        			intentApps.setClass(Main.this, AppsListACT.class);
        			startActivity(intentApps);
    			}else{
    				showNetworkToast();
    			}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
	class CheckNetworkAndDBFileTask extends AsyncTask<Integer, Integer, Boolean>
	{

		@Override
		protected void onPreExecute() 
		{
			progressDialog = ProgressDialog.show(Main.this, "Loading", "Check network status,Please wait...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			// success mirrors networkEnable; onPostExecute tests the field, not this result.
			Boolean success = true;
			if(NetWorkStatus())
			{
				networkEnable = true;
				readDBFile();
			}else{
				networkEnable = false;
				success = false;
			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The progress dialog is closed first, and then the toast is shown if the network
			// check failed.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(!networkEnable){
				showNetworkToast();
			}
			super.onPostExecute(result);
		}
		
	}
    
}
