/*
 * A Volley GET request whose result is the IVideoMeta object the caller supplies. The response
 * body is decoded with the charset from its headers and handed to that object's parse. The same
 * object, now filled in, is passed to the listener with cache headers from the response.
 */
package com.drarenex.videoplayer.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VideoMetaRequest extends Request<IVideoMeta> {

	private final IVideoMeta mMetaObj;
    private final Response.Listener<IVideoMeta> listener;
    private final Map<String, String> headers;

    public VideoMetaRequest( String url, IVideoMeta responseObj, Map<String, String> headers, Response.Listener<IVideoMeta> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.headers = headers;        
        this.listener = listener;
        this.mMetaObj = responseObj;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return (headers != null) ? headers: super.getHeaders();
    }
    
    @Override
    protected void deliverResponse(IVideoMeta response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IVideoMeta> parseNetworkResponse(NetworkResponse response) {
    	
        try {
            // parseCharset reads the charset from the Content-Type header and falls back to
            // Volley's default when none is given.
            String json = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
                        
            // The boolean from parse is not checked; only a thrown exception or Error becomes a
            // ParseError.
            mMetaObj.parse(json);
            
            return Response.success(mMetaObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            return Response.error(new ParseError(je));        	
        } catch (Error e) {
            return Response.error(new ParseError(e));
        }
    }
}
