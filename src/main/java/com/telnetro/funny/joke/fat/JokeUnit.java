package com.telnetro.funny.joke.fat;

/*
 * My joke
 * */
public class JokeUnit 
{
	public int id;
	public String name;
	public String joke;
	/**
	 * Compared against exactly 1 when toggling, so other nonzero values become 0 on the next
	 * press.
	 */
	public int favorite; 	//0:not favorite	1:favorite
	public long favorTime; 	//favorite time
}
