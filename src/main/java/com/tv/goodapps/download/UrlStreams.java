/*
 * Opens an HTTP connection for a URL and returns its response stream. Any failure, such as a
 * malformed URL, a connection error or an error status, returns null, so callers must handle null.
 */
package com.tv.goodapps.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlStreams {
	
	public static InputStream openStream(String url){
		InputStream is=null;
		try{
			HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
			is=conn.getInputStream();
		}catch(Exception ignore){
		}
		return is;
	}
	
}
