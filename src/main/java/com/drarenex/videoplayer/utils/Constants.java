package com.drarenex.videoplayer.utils;

public class Constants {

	/**
	 * Remote location of the app configuration text file.
	 */
	public final static String APP_CONFIG_URL = "https://config.example/player/config.txt";
	
}
