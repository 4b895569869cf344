/*
 * Builds the joke table from remote text pages, then writes a copy of the database file with a
 * generated block in front of it. downloadTxtToDB reads the joke total from page 0 and derives the
 * page count from pageSize. It fetches every page, parses each entry with a regex and hands the
 * list to MyDatabase. writeToNewDBFile then streams joke.db into a "new" subfolder, writing the
 * bytes from newData ahead of the file's own bytes.
 */
package com.telnetro.funny.joke.fat;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs both steps on the main thread in onCreate: it downloads every page file, replaces all jokes
 * in the database, then, once that succeeded, writes the prefixed copy.
 */
public class PrepareACT extends BaseACT{
	
	/**
	 * Page files sit under this base as wallpaper_<i>.txt, with i counting from 0.
	 */
	public String txtURL = "http://www.jokes.example/quote/prepare/";
	/**
	 * Jokes per page file; the page count is derived from the total by dividing by this value.
	 */
	public int pageSize = 108;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must finish before the copy so the copy contains the freshly inserted jokes; a failed
		// import writes no copy.
		if(downloadTxtToDB()){
			writeToNewDBFile();
		}
	}
	
	public void writeToNewDBFile(){
		try{
			
			// joke.db where MyDatabase's helper keeps it; the copy only happens when it exists.
			String oldDBPath = getDatabasePath(MyDatabase.DB_NAME_M).getPath();
			File oldDBFile = new File(oldDBPath);
			
			if(oldDBFile.exists()){
				FileInputStream fis = new FileInputStream(oldDBFile);
				if(fis != null){
					// The "new" folder sits beside joke.db. mkdir creates only this one level, and
					// its parent exists because the source file was found there.
					String newDBFolderPath = oldDBFile.getParent()+"/new/";
					File newDBFolder = new File(newDBFolderPath);
					if(!newDBFolder.exists()){
						newDBFolder.mkdir();
					}
					
					String newDBPath = newDBFolderPath+"joke.db";
					File newDBFile = new File(newDBPath);
					newDBFile.createNewFile();
					
					FileOutputStream fos = new FileOutputStream(newDBFile);
					
					// k counts chunks, so the generated block is written exactly once. An empty
					// source file never enters the loop, which leaves the copy empty, without the
					// block.
					int length = -1;
					int k = 0;
					byte[] buffer = new byte[1024];
					byte[] data = newData(PrepareACT.this, 1024);
					// read fills up to 1024 bytes. Writing only length bytes keeps stale buffer
					// bytes out of the copy when the last chunk is short.
					while((length = fis.read(buffer))!= -1){
						// prepend the generated header block before the first chunk
						if(k==0){
							fos.write(data);
						}
						
						fos.write(buffer, 0, length);
						k = k+1;
					}
					
					fis.close();
					fos.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	
	public boolean downloadTxtToDB(){
		try{
			
			// Page 0 is fetched here only for its total tag, then fetched again as the first page
			// in the loop.
			String urlStr = txtURL+"wallpaper_0.txt";
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			
			if(is != null){
				String result = inputStream2String(is);
				
				if(result != null){
					Pattern pattern0 = Pattern.compile("<total>(.+?)</total>");
					Matcher matcher0 = pattern0.matcher(result);
					
					if(matcher0.find()){
						// Throws NumberFormatException for non-numeric text; the catch below then
						// skips the whole import and the copy.
						int total = Integer.parseInt(matcher0.group(1));
						// A missing total tag, or a total of zero or less, falls through to return
						// false, so onCreate writes no copy.
						if(total > 0){
							int totalFileCount = 0;
							int jokeCount = 0;
							// Ceiling division, for example: total 250 gives 250/108 = 2 with
							// remainder 34, so 3 files (wallpaper_0 to wallpaper_2). Total 216
							// gives exactly 2.
							if(total%pageSize==0){
								totalFileCount = total/pageSize;
							}else{
								totalFileCount = total/pageSize+1;
							}
							
							
							ArrayList<JokeUnit> jokeUnits = new ArrayList<JokeUnit>();

							for(int i=0;i<totalFileCount;i++){
								
								String fileURLStr = txtURL+"wallpaper_"+i+".txt";
								System.out.println("index;"+i);
								URL fileURL = new URL(fileURLStr);
								URLConnection fileConn = fileURL.openConnection();
								fileConn.connect();
								InputStream fileIs = fileConn.getInputStream();
								if(fileIs != null){
									
									String fileData = inputStream2String(fileIs);
									if(fileData != null){
										
										// Group 2 is the name and group 4 the joke text; groups 1,
										// 3 and 5 absorb whatever lies between the tags. This
										// works because inputStream2String has already removed
										// line breaks, and '.' would not match them.
										Pattern resultPattern = Pattern.compile("<wall>(.+?)<name>(.+?)</name>(.+?)<big>(.+?)</big>(.+?)</wall>");
										Matcher resultMatcher = resultPattern.matcher(fileData);
										while(resultMatcher.find()){
											
											// Ids run from 1 upward across all pages in fetch
											// order. They are not read from the page data.
											jokeCount++;
											int id = jokeCount;
											String name = resultMatcher.group(2);
											String joke = resultMatcher.group(4);
											
											JokeUnit jokeUnit = new JokeUnit();
											jokeUnit.id = id;
											jokeUnit.name = name;
											jokeUnit.joke = joke;
											
											jokeUnits.add(jokeUnit);
										}
										
									}
									
								}
								
							}
							
							
							// The table is cleared only after every page has been fetched. If any
							// page fetch throws, control jumps to the catch before deleteAllJokes,
							// so the existing jokes stay in place.
							MyDatabase mDB = new MyDatabase(PrepareACT.this);
							mDB.createDBM();
							mDB.deleteAllJokes();
							mDB.insertAllJokes(jokeUnits);
							mDB.close();
							
							
							System.out.println("DONE");
							return true;
						}
					}
				}
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * Decodes the stream as UTF-8 and joins the lines with no separator, so the result holds no
	 * line breaks.
	 */
	@Override
	public String inputStream2String(InputStream is) throws Exception {
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder data = new StringBuilder();
		String line = null;
		while((line = bufferReader.readLine())!=null){
			data.append(line);
		}
		bufferReader.close();
		
		return data.toString();
	}
	
}
