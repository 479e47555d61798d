/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.tencent.qpaint.browser;

public class BrowserException extends Exception {
	public BrowserException(String message) {
		super(message);
	}
}
