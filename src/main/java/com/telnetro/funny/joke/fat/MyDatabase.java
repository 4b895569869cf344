/*
 * Opens the joke SQLite file joke.db through DBHelperM and runs the joke queries and updates on
 * it. A caller makes an instance, calls createDBM() to open mDBM, runs its queries, closes any
 * cursor it got back and then calls closeDBM(); JokeACT follows that order. The ROW_*_INDEX
 * constants are positions in SELECT * rows, which JokeACT reads by number. DBHelperM creates no
 * tables, so every query needs the joke table to be present in the file already.
 */
package com.telnetro.funny.joke.fat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MyDatabase 
{
	//db
	SQLiteDatabase mDBM, mDBF;
	Context context;
	
    public static final String DB_NAME_M = "joke.db"; 			
    public static final String TABLE_NAME_M = "joke"; 		
    public static final String ROW_JOKE_ID = "_id";			//id
    public static final int ROW_JOKE_ID_INDEX = 0;			
    public static final String ROW_JOKE_NAME = "name";		//name
    public static final int ROW_JOKE_NAME_INDEX = 1;	
    public static final String ROW_JOKE_JOKES = "joke";		//joke text
    public static final int ROW_JOKE_JOKES_INDEX = 2;
    public static final String ROW_JOKE_CATEGORY = "category";		//category
    public static final int ROW_JOKE_CATEGORY_INDEX = 3;
    public static final String ROW_JOKE_FAVOR = "favor";	//favorite
    public static final int ROW_JOKE_FAVOR_INDEX = 4;		
    public static final String ROW_JOKE_FAVOR_TIME = "favorTime";	//favorite time
    public static final int ROW_JOKE_FAVOR_TIME_INDEX = 5;			
    
	public MyDatabase(Context ctx)
	{
		context = ctx;
	}
	
	public void close()
	{
		mDBM.close();
	}
	
	public void closeDBF()
	{
		mDBF.close();
	}
	
	//////////////////////////////////////////////
	//DB Method
	public void createDBM()
	{
		MyDatabase.DBHelperM mySQLiteHelper = new MyDatabase.DBHelperM(context);
		// Opens the file at version 1, creating it if it is absent; DBHelperM.onCreate adds
		// nothing to it.
		mDBM = mySQLiteHelper.getWritableDatabase();
	}
	
	public void closeDBM()
	{
		mDBM.close();
	}
	
	//query db
	public Cursor queryMJokes(int fromIndex, int showJokesNum)
	{
		String sqlStr = "";
		Cursor cursor = null;
		// A count of JOKE_SHOW_ALL (-1) returns every row with no LIMIT.
		if(showJokesNum == JokeACT.JOKE_SHOW_ALL){
			sqlStr = "SELECT * FROM "+TABLE_NAME_M;
			cursor = mDBM.rawQuery(sqlStr, new String[]{});		
		}else{
			// SQLite LIMIT offset,count: 50,25 skips 50 rows and returns up to 25, fewer in the
			// last group. With no ORDER BY, rows come in the table's scan order.
			sqlStr = "SELECT * FROM "+TABLE_NAME_M+" limit "+fromIndex+","+showJokesNum;
			cursor = mDBM.rawQuery(sqlStr, new String[]{});			
		}
		
		return cursor;
	}
	
	public Cursor queryFavoriteJokes()
	{
		// Rows with favor above 0, most recently favorited first.
		return mDBM.rawQuery("SELECT * FROM joke WHERE favor > 0 ORDER BY favorTime DESC" , new String[]{});
	}
	
	//query db by keyword
	public Cursor queryMJokesByKeyword(String keyword)
	{
		// The keyword is bound as a parameter inside % wildcards, so it matches anywhere in the
		// text; a % or _ in the keyword also acts as a wildcard.
		return mDBM.rawQuery("SELECT * FROM "+TABLE_NAME_M+" WHERE joke Like ?" , new String[]{"%"+keyword+"%"});
	}
	
	public int getTotalCount()
	{
		int totalCount = 0;
		// Returns 0 if the query yields no row.
		Cursor cursor = mDBM.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME_M, new String[]{});
		if(cursor.moveToNext()){
			totalCount = cursor.getInt(0);
		}
		cursor.close();
		return totalCount;
	}
	
	//insert db
	public void insertAllJokes(List<JokeUnit> jokes)
	{
		// All inserts commit together. If one throws, endTransaction runs without
		// setTransactionSuccessful and rolls them all back.
		mDBM.beginTransaction();
		try{
			for (JokeUnit joke : jokes) {
			    insertAJoke(joke);
			}
			mDBM.setTransactionSuccessful();
		}finally{
			mDBM.endTransaction();
		}	
	}
	
	public void insertAJoke(JokeUnit joke)
	{
		ContentValues cv=new ContentValues();
		cv.put(ROW_JOKE_ID, joke.id);	
		cv.put(ROW_JOKE_NAME, joke.name);
		cv.put(ROW_JOKE_JOKES, joke.joke);
		cv.put(ROW_JOKE_FAVOR, joke.favorite);
		
		// insert returns -1 instead of throwing when a row is rejected, so a rejected row does not
		// stop the transaction.
		mDBM.insert(TABLE_NAME_M, null, cv);
	}
	
	public void setAJokeFavorite(JokeUnit joke)
	{
		
		if(joke != null){
			ContentValues cv = new ContentValues();
			// Only favor and favorTime change, on the row with the joke's _id. An unknown id
			// changes no row, and a null joke does nothing.
			cv.put(ROW_JOKE_FAVOR, joke.favorite);
			cv.put(ROW_JOKE_FAVOR_TIME, joke.favorTime);
			mDBM.update(TABLE_NAME_M, cv, ROW_JOKE_ID+" = ?", new String[]{Integer.toString(joke.id)});
		}
	}
	
	public void deleteAllJokes()
	{
		//delete
		mDBM.delete(TABLE_NAME_M, ROW_JOKE_ID+" > 0", new String[]{});
	}
	
	//===================================================
	//Database Helper Class
	class DBHelperM extends SQLiteOpenHelper 
	{
		public DBHelperM(Context context)
		{
			// Version 1 with the default cursor factory.
			super(context, DB_NAME_M, null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
				
			
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			
			
		}
	}
	
}
