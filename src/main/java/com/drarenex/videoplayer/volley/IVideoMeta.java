/*
 * Contract for objects that fill themselves by parsing a response string.
 */
package com.drarenex.videoplayer.volley;

public interface IVideoMeta {

	public boolean parse(String response);
}
