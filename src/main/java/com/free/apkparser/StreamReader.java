package com.free.apkparser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/**
 * Reads one stream of the aapt process line by line on its own thread. The lines are kept joined
 * by '|'; the lines of the "ERROR" stream also go to standard error, labelled with the type.
 */
public class StreamReader extends Thread {

	private InputStream		is;
	private String			type;
	private StringJoiner	result	= new StringJoiner("|");

	public StreamReader(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line;
			while ((line = br.readLine()) != null) {
				result.add(line);
				if ("ERROR".equals(type)) {
					System.err.println(type + ">" + line);
				}
			}
		} catch (Exception e) {
			// On a read failure the lines read so far are kept and getResult still returns them.
			e.printStackTrace();
		}
	}

	/**
	 * Waits until the whole stream has been read, then gives its lines joined by '|'.
	 */
	public String getResult() throws InterruptedException {
		// Joining first makes sure run has finished adding lines, so the joiner is never read
		// while the thread still writes to it.
		join();
		return result.toString();
	}
}
