/*
 * Quietly closes input streams and exposes the path separator and the line separator PrintWriter
 * emits.
 */
package com.tencent.qpaint.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class IoUtils {
	public static void closeQuietly(InputStream closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static final char SEPARATOR_CHAR = File.separatorChar;

	public static final String LINE_SEPARATOR;

	static {
		// Printing an empty line captures exactly the separator that println writes on this
		// platform.
		final StringWriter buf = new StringWriter(4);
		final PrintWriter out = new PrintWriter(buf);
		out.println();
		LINE_SEPARATOR = buf.toString();
	}
}
