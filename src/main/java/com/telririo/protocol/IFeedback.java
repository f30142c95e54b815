/*
 * Sends one feedback and reports the HTTP status.
 */
package com.telririo.protocol;

public interface IFeedback {
	/**
	 * Sends one feedback to the feedback server and returns the HTTP status.
	 */
	int feedback(String content, String email, String phone);
}
