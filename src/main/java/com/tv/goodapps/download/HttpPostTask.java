/*
 * Runnable for one POST request. It writes the optional body, reads the response as UTF-8 text and
 * hands it to the callback, or hands over null on any exception. HttpClient.httpPost runs it on a
 * fresh thread.
 */
package com.tv.goodapps.download;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpPostTask implements Runnable {
	final String url;
	final String body;
	final DownloadCallback callback;

	HttpPostTask(String url, String body, DownloadCallback callback){
		this.url=url;
		this.body=body;
		this.callback=callback;
	}
	
	@Override
	public void run() {
		InputStream is=null;
		try {
			
			HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(1000);
			
			// A null body sends no content and never opens the output stream, but the request is
			// still a POST.
			if(body!=null){
				OutputStream os=conn.getOutputStream();
				
				// Encoded with the platform default charset, which is UTF-8 on Android.
				byte[] buff=body.getBytes();
				os.write(buff);
				os.flush();
				try{
					os.close();
				}catch(Exception ignore){
				}
			}
			
			is=conn.getInputStream();
			InputStreamReader isr=new InputStreamReader(is, "UTF-8");
			
			StringWriter sw=new StringWriter();
			char[] buffer=new char[1024];
			int nSize;
			// Same chunked read as HttpGetTask: 1024 chars per read, with a 10 ms pause after
			// each.
			while((nSize=isr.read(buffer))>0){
				sw.write(buffer, 0, nSize);
				Thread.sleep(10);
			}
			String ret=sw.getBuffer().toString();
			if(callback!=null)
			callback.onResult(ret);
		} catch (Exception ex) {
			try {
				if(callback!=null)
					callback.onResult(null);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			ex.printStackTrace();
			return;
		}
		if(is!=null){
			try{
				is.close();
			}catch(Exception ignore){
			}
		}
	}

}
