/*
 * Shows the user's favorite jokes one per page, reading them from the database in groups of
 * loadNums rows so only the group holding the current page sits in memory. LoadJokesTask recounts
 * the favorites, fills jokes from firstIndex and then calls updateView, which maps the global
 * pageIndex into that group. The prev and next handlers reload whenever the page crosses a group
 * boundary. Toggling the favorite button writes the change through MyDatabase, drops the joke from
 * the list and shrinks totalNums, and a preference flag makes onResume reload. Page changes hide
 * the ad banner and bring it back after a random delay through MyHandler, and Back asks before
 * exiting the process.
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
import android.view.ViewGroup;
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

public class FavoriteJokeACT extends BaseACT
{
	/**
	 * Initial value of totalNums before any load finishes.
	 */
	public static final int	JOKE_SHOW_ALL	= -1;
	/**
	 * Dialog id passed to showDialog by onKeyDown and matched in onCreateDialog.
	 */
	static final int		SHOW_ALERT_DIALOG	= 2;

	// instance
	ImageView				btn_search;
	ImageView				btn_favorite;
	ImageView				btn_share;
	ImageView				btn_prev;
	ImageView				btn_next;

	ImageView				imgBg;
	TextView				pageInfo;
	TextView				content;
	TextView				jokeTitle;

	FrameLayout				contentLayout;

	ProgressDialog				progressDialog;

	EditText				dialogEDT;

	// adv
	LinearLayout			adLayout;

	// variable
	int						pageIndex	= 0;
	/**
	 * Group size: rows read per load, and the modulus updateView uses to turn the zero-based
	 * global pageIndex into a list index.
	 */
	int						loadNums	= 25;
	/**
	 * Cursor position of jokes.get(0), that is loadNums times the group number of pageIndex, set
	 * by each load.
	 */
	int						firstIndex	= 0;
	/**
	 * Count of favorite rows from the last query, lowered by one on each toggle; the next button
	 * keeps pageIndex below it.
	 */
	int						totalNums	= JOKE_SHOW_ALL;

	/**
	 * The joke on screen, set by updateView and used by the favorite and share buttons.
	 */
	JokeUnit				currentJoke;
	/**
	 * Holds only the current group, at most loadNums jokes.
	 */
	List<JokeUnit>			jokes		= new ArrayList<JokeUnit>();

											// advertise
	private AdView			adView;
	/**
	 * Set by adListener; while false, page changes neither hide the banner nor schedule it to
	 * reappear.
	 */
	boolean					adRequestSuccess	= false;
	/**
	 * The banner starts hidden in initView and appears only once an ad loads; a failure hides it
	 * again.
	 */
	AdListener				adListener			= new AdListener()
													{
														@Override
														public void onAdLoaded()
														{
															adRequestSuccess = true;
															adLayout.setVisibility(View.VISIBLE);
														}

														@Override
														public void onAdFailedToLoad(int errorCode)
														{
															adRequestSuccess = false;
															adLayout.setVisibility(View.GONE);
														}
														
													};

	// others
	MyHandler				mHandler			= new MyHandler();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// initData must clear the favorite tag before onResume runs after this, so the first
		// resume does not start a second load beside the one started here.
		super.onCreate( savedInstanceState );
		fullScreen();
		setContentView( R.layout.joke );
		initData();
		initView();
		new LoadJokesTask().execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MyPreference preference = new MyPreference( this );
		boolean needUpdate = preference.getFavoriteTag();

		// When the stored tag is true, reload the favorites and clear the tag so later resumes
		// skip the query.
		if( needUpdate )
		{
			new LoadJokesTask().execute();
			preference.saveFavoriteTag( false );
		}
	}

	public void initData()
	{
		MyPreference preference = new MyPreference( this );
		preference.saveFavoriteTag( false );
	}

	public void initView()
	{
		btn_prev = (ImageView)findViewById( R.id.btn_prev );
		btn_prev.setOnClickListener( onClickListener );

		btn_next = (ImageView)findViewById( R.id.btn_next );
		btn_next.setOnClickListener( onClickListener );

		btn_search = (ImageView)findViewById( R.id.btn_search );
		btn_search.setOnClickListener( onClickListener );

		btn_favorite = (ImageView)findViewById( R.id.btn_favorite );
		btn_favorite.setOnClickListener( onClickListener );

		btn_share = (ImageView)findViewById( R.id.btn_share );
		btn_share.setOnClickListener( onClickListener );

		jokeTitle = (TextView)findViewById( R.id.joke_title );

		content = (TextView)findViewById( R.id.text_content );
		pageInfo = (TextView)findViewById( R.id.page_info );

		imgBg = (ImageView)findViewById( R.id.paper_bg );

		contentLayout = (FrameLayout)findViewById( R.id.content_layout );

		// adv
		adView = new AdView( this );
		adView.setAdSize( AdSize.SMART_BANNER );
		adView.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
		adView.setAdListener( adListener );

		adLayout = (LinearLayout)findViewById( R.id.adLayout );
				
		adLayout.addView( adView );
		adLayout.setVisibility( View.GONE );

		// Requests from the emulator are marked as test devices.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice( AdRequest.DEVICE_ID_EMULATOR )
				.build();
		adView.loadAd( adRequest );
	}

	public void randomBg()
	{
		// Math.random() is below 1, so bgIndex runs from 0 to size - 1 over the bgs resources.
		int size = bgs.length;
		int bgIndex = (int)( Math.random() * size );

		if( bgIndex < size )
		{
			contentLayout.setBackgroundResource( bgs[ bgIndex ] );
		}
	}

	public void updateView()
	{
		// Shows page pageIndex + 1 of totalNums, hiding prev on the first page and next on the
		// last.
		pageInfo.setText( String.valueOf( pageIndex + 1 ) + "/" + totalNums );

		if( pageIndex <= 0 )
		{
			btn_prev.setVisibility( View.GONE );
		}else
		{
			btn_prev.setVisibility( View.VISIBLE );
		}

		if( pageIndex >= totalNums - 1 )
		{
			btn_next.setVisibility( View.GONE );
		}else
		{
			btn_next.setVisibility( View.VISIBLE );
		}

		// The group holding pageIndex must already be loaded; for example, index 27 with groups of
		// 25 gives list index 2 of group 1.
		int index = pageIndex % loadNums;

		if( index < jokes.size() )
		{
			currentJoke = jokes.get( index );

			if( currentJoke != null )
			{
				String txtContent = currentJoke.joke;

				if( txtContent != null )
				{
					jokeTitle.setText( Html.fromHtml( "<u>"+ currentJoke.name + "</u>" ) );

					txtContent = Html.fromHtml( txtContent ).toString();
					content.setText( txtContent );
				}

				// Any nonzero favorite value shows the selected icon.
				if( currentJoke.favorite != 0 )
				{
					btn_favorite.setImageResource( R.drawable.btn_favorite_s );
				}else
				{
					btn_favorite.setImageResource( R.drawable.btn_favorite );
				}
			}
		}else
		{
			// Reached when the group is empty, so the no-favorites message replaces the joke.
			jokeTitle.setText( "" );
			content.setText( "Sorry,no favorite joke added." );
			btn_favorite.setImageResource( R.drawable.btn_favorite );
		}
	}

	// //////////////////////////
	// event
	View.OnClickListener	onClickListener	= new View.OnClickListener()
											{
												@Override
												public void onClick( View v )
												{
													switch( v.getId() )
													{
														case R.id.btn_prev:
														{
															pageIndex--;

															if( pageIndex >= 0 )
															{
																// Hide the banner now; MyHandler shows it again
																// after a random delay.
																if( adRequestSuccess )
																{
																	adLayout.setVisibility( View.GONE );
																	mHandler.msg_showAd();
																}

																// Stepping back from a group's first page lands on
																// the previous group's last page, e.g. 25 to 24
																// gives (24 + 1) % 25 == 0, so that group is loaded
																// and the task calls updateView when done.
																if( ( pageIndex + 1 ) % loadNums == 0 )
																{
																	new LoadJokesTask().execute();
																}else
																{
																	updateView();
																}
																randomBg();
															}
														}
														break;

														case R.id.btn_next:
														{
															pageIndex++;

															if( pageIndex < totalNums )
															{
																if( adRequestSuccess )
																{
																	adLayout.setVisibility( View.GONE );
																	mHandler.msg_showAd();
																}
																// Reaching a group's first page, e.g. index 25 with
																// groups of 25, needs the next group loaded before
																// anything is shown.
																if( pageIndex % loadNums == 0 )
																{
																	new LoadJokesTask().execute();
																}else
																{
																	updateView();
																}

																randomBg();
															}
														}
														break;

														case R.id.btn_favorite:
														{
															// Needs a joke on screen and at least one favorite.
															if( currentJoke != null && totalNums > 0 )
															{
																// Flip between 1 and 0 and switch the icon to match.
																if( currentJoke.favorite == 1 )
																{
																	currentJoke.favorite = 0;
																	btn_favorite.setImageResource( R.drawable.btn_favorite );
																}else
																{
																	currentJoke.favorite = 1;
																	btn_favorite.setImageResource( R.drawable.btn_favorite_s );
																}

																// favorTime is stamped on every toggle before the
																// row is written.
																currentJoke.favorTime = System.currentTimeMillis();

																// The joke leaves the loaded group whichever way it
																// was toggled.
																jokes.remove( currentJoke );

																// Removing the last page steps back one, e.g. with 3
																// favorites on index 2, pageIndex becomes 1 and
																// totalNums 2; a lone favorite stays at index 0.
																if( ( pageIndex == ( totalNums - 1 ) ) && pageIndex > 0 )
																{
																	pageIndex--;
																}

																// totalNums and the list shrink together here so the
																// page counter and button visibility stay right;
																// when more favorites follow the loaded group, it is
																// reloaded so the next one fills its last page.
																totalNums--;

																setJokeFavorite( currentJoke );

																MyPreference preference = new MyPreference( FavoriteJokeACT.this );
																// Records in preferences that a joke's favorite
																// state changed.
																preference.saveIfUpdateJokesFavTag( true );

																// For example, with 30 favorites and group 0 loaded,
																// removal leaves 0 + 24 < 29, so the group is read
																// again and row 25 fills its last slot.
																if( firstIndex + jokes.size() < totalNums )
																{
																	new LoadJokesTask().execute();
																}else
																{
																	updateView();
																}
															}

														}
														break;

														case R.id.btn_search:
														{
															onSearch();
														}
														break;

														case R.id.btn_share:
														{
															if( currentJoke != null )
															{
																// The joke id becomes the share subject and its text
																// the body.
																shareTo( Integer.toString( currentJoke.id ), currentJoke.joke );
															}
														}
														break;

														default:
														break;
													}
												}
											};

	@Override
	protected Dialog onCreateDialog( int id )
	{
		// showDialog builds each id once through this method and reuses that dialog afterwards;
		// YES ends the whole process, NO only closes the dialog.
		Dialog dialog = null;

		switch( id )
		{
			case SHOW_ALERT_DIALOG:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setTitle( R.string.app_name );
				builder.setMessage( "Do you want to exit " + getString( R.string.app_name ) + "?" );

				builder.setPositiveButton( "YES", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						System.exit( 0 );
					}
				} );

				builder.setNegativeButton( "NO", new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
					}
				} );
				dialog = builder.create();
			}
			break;

			default:
				dialog = super.onCreateDialog( id );
			break;
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean result = true;

		switch( keyCode )
		{
			// Back is consumed, with result staying true, so the activity is not finished and the
			// exit dialog decides instead.
			case KeyEvent.KEYCODE_BACK:
			{
				showDialog( SHOW_ALERT_DIALOG );
			}
			break;

			default:
				result = super.onKeyDown( keyCode, event );
			break;

		}

		return result;
	}

	public void setJokeFavorite( JokeUnit joke )
	{
		// Opens a connection just for this write and closes it afterwards, then sets
		// UPDATE_FAVORITE.
		MyDatabase mDBM = new MyDatabase( this );
		mDBM.createDBM();
		mDBM.setAJokeFavorite( joke );
		mDBM.closeDBM();
		UPDATE_FAVORITE = true;
	}

	public AlertDialog createAlertDialog()
	{

		// The Search button reads dialogEDT when clicked, so onSearch must assign it first; the
		// keyword, possibly empty, goes to SearchJokeACT as the keyword extra.
		AlertDialog dialog = new AlertDialog.Builder( this ).setTitle( "Search" ).setPositiveButton( "Search", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialogInterface, int which )
			{
				String keyword = dialogEDT.getText().toString();
				Intent intent = new Intent( FavoriteJokeACT.this, SearchJokeACT.class );
				intent.putExtra( "keyword", keyword );
				startActivity( intent );
			}
		} ).setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialogInterface, int which )
			{
				/* User clicked Cancel */
			}
		} ).create();
		return dialog;
	}

	class LoadJokesTask extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// Shown on the UI thread before the query and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show( FavoriteJokeACT.this, "Loading", "Please wait..." );
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground( Integer... params )
		{
			MyDatabase mDBM = new MyDatabase( FavoriteJokeACT.this );
			mDBM.createDBM();

			// Group number and start row come from pageIndex, e.g. index 27 gives group 1 and
			// firstIndex 25.
			int pageGroup = pageIndex / loadNums;
			firstIndex = loadNums * pageGroup;
			totalNums = 0;

			Cursor cursor = mDBM.queryFavoriteJokes();
			// totalNums is the full favorite count, not just the group.
			totalNums = cursor.getCount();
			jokes.clear();

			// load only the group of jokes that contains the current page
			for( int i = 0; ( firstIndex + i ) < totalNums && i < loadNums; i++ )
			{
				cursor.moveToPosition( firstIndex + i );
				JokeUnit joke = new JokeUnit();
				joke.id = cursor.getInt( MyDatabase.ROW_JOKE_ID_INDEX );
				joke.name = cursor.getString( MyDatabase.ROW_JOKE_NAME_INDEX );
				joke.joke = cursor.getString( MyDatabase.ROW_JOKE_JOKES_INDEX );
				// The category is skipped; the favor column holds the flag, where nonzero means
				// favorited.
				joke.favorite = cursor.getInt( MyDatabase.ROW_JOKE_FAVOR_INDEX );
				jokes.add( joke );
			}

			if( cursor != null )
			{
				cursor.close();
			}

			mDBM.closeDBM();

			// True only if the group has at least one joke.
			return jokes.size() > 0;
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			if( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
			}

			// updateView runs either way; with no jokes it shows the empty message.
			if( result )
			{
				updateView();
			}else
			{
				updateView();
			}

			super.onPostExecute( result );
		}
	}

	/**
	 * Created as a field while the activity is built, so it posts to that thread's looper and its
	 * cases can touch views.
	 */
	class MyHandler extends Handler
	{
		static final int	MSG_UPDATEVIEW	= 1;
		static final int	MSG_SHOWAD		= 2;
		static final int	MSG_SHOWTOAST	= 3;

		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case MSG_UPDATEVIEW:
					updateView();
				break;

				case MSG_SHOWAD:
					adLayout.setVisibility( View.VISIBLE );
				break;

				case MSG_SHOWTOAST:
				{
					Bundle data = msg.getData();
					if( data != null )
					{
						String txt = data.getString( "text" );
						Toast.makeText( FavoriteJokeACT.this, txt, Toast.LENGTH_LONG ).show();
					}
				}
				break;

				default:
				break;
			}
			super.handleMessage( msg );
		}

		void msg_updateView()
		{
			sendEmptyMessage( MSG_UPDATEVIEW );
		}

		void msg_showAd()
		{
			// The delay is 500 to 3499 ms, since Math.random() * 3000 truncates to 0 through 2999.
			sendEmptyMessageDelayed( MSG_SHOWAD, (int)( Math.random() * 3000 ) + 500 );
		}

		void msg_showToast( String txt )
		{
			// The text travels in the message Bundle under the key text, which handleMessage reads
			// back.
			Message msg = new Message();
			msg.what = MSG_SHOWTOAST;

			Bundle data = new Bundle();
			data.putString( "text", txt );
			msg.setData( data );
			sendMessage( msg );
		}
	}

	public void shareTo( String title, String content )
	{
		Intent i = new Intent( Intent.ACTION_SEND );
		i.setType( "text/plain" );
		i.putExtra( Intent.EXTRA_SUBJECT, title );
		// HTML in the joke is reduced to plain text for the shared body.
		String mContent = Html.fromHtml( content ).toString();
		i.putExtra( Intent.EXTRA_TEXT, mContent );
		startActivity( Intent.createChooser( i, "Share" ) );
	}

	public void onSearch()
	{
		// A fresh EditText each time, kept in dialogEDT so the Search button can read it.
		dialogEDT = new EditText( this );

		dialogEDT.setHint( "Input search keyword" );

		LinearLayout ly = new LinearLayout( this );
		ly.addView( dialogEDT, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT );

		AlertDialog alertDialog = createAlertDialog();
		alertDialog.setView( ly );
		alertDialog.show();
	}
}
