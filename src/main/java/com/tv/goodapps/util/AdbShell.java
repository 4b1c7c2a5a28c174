/*
 * Helpers for installing through adb. startAdbServer sends "start adbd" to a local TCP port;
 * installViaAdb calls it and then runs "adb install -r a.apk", judging the outcome from the
 * command's output.
 */
package com.tv.goodapps.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AdbShell {
	
	public static boolean installViaAdb() {
		try {
			
			// A failure here is only logged, so the install command runs regardless.
			startAdbServer();
			
			// The relative name a.apk resolves against the process's working directory.
			Process process = Runtime.getRuntime().exec("adb install -r a.apk");
			
			//Wait until done
			process.waitFor();
			//Get output and errors
			BufferedReader stdInput = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			
			BufferedReader stdError = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			
			// read the output from the command
			String s = null;
			
			StringBuilder input = new StringBuilder();
			while ((s = stdInput.readLine()) != null) {
				input.append(s);
			}
			
			// read any errors from the attempted command
			StringBuilder error = new StringBuilder();
			while ((s = stdError.readLine()) != null) {
				error.append(s);
			}
			System.out.println(input.toString() + ":" + error.toString());
			// The outcome is decided from stderr alone: true only when the error text mentions
			// "a.apk". Empty stderr, any other text or an exception returns false.
			if(error.length()>0){
				int ind=error.indexOf("a.apk");
				if(ind>=0){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	
	/**
	 * 启动adb
	 */
	public static void startAdbServer() {
		Socket cmd = null;
		try {
			cmd = new Socket();
			// Uses a 500 ms connect timeout; if the port is closed or the connect times out, the
			// exception is logged and the socket is still closed below.
			cmd.connect(new InetSocketAddress("127.0.0.1", 8090), 500);
			OutputStream out = cmd.getOutputStream();
			// The command is sent as raw bytes with no terminator, and the socket is closed right
			// after.
			out.write("start adbd".getBytes());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			cmd.close();
		} catch (Exception ignore) {
		}
	}
}
