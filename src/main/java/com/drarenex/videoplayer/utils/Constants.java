package com.drarenex.videoplayer.utils;

public class Constants {

	/**
	 * Remote location of the app configuration text file; the system property
	 * "videoplayer.config.url" points it elsewhere, such as a server on this machine.
	 */
	public final static String APP_CONFIG_URL = System.getProperty("videoplayer.config.url", "https://config.example/player/config.txt");
	
}
