/*
 * Posts content, email and phone as a URL-encoded form and returns the HTTP status; any
 * IOException is printed and returns -1.
 */
package com.telririo.protocol.impl;

import com.telririo.protocol.IFeedback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the feedback form to the feedback server, whose address the system property feedback.url
 * sets.
 */
public class Feedback implements IFeedback {
	/**
	 * The URL is read once per instance, so a later change to the property does not reach an
	 * existing instance.
	 */
	private String url = System.getProperty("feedback.url", "http://localhost:8086/feedback");

	@Override
	public int feedback(String content, String email, String phone) {
		try {
			// Each value is encoded as UTF-8, so "&" or "=" inside the text cannot split the
			// fields.
			String body = "content=" + URLEncoder.encode(content, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// This sends the body and reads the status; codes such as 400 are returned as they
			// are, not thrown.
			int statusCode = conn.getResponseCode();
			conn.disconnect();
			return statusCode;
		} catch (IOException e) {
			e.printStackTrace();
			// No server answered.
			return -1;
		}
	}
}
