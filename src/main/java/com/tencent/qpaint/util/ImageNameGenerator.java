/*
 * Builds IMG_yyyyMMdd_HHmmss file names and appends a counter when calls land in the same second,
 * so the names stay distinct.
 */
package com.tencent.qpaint.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageNameGenerator {
	private static long lastTimeMillis = 0;
	private static int sameSecondCount = 0;
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

	public static synchronized String generateFileName(long timeMills) {
		Date date = new Date(timeMills);
		String fileName = DATE_FORMAT.format(date);

		// The check compares whole seconds. Calls at 5000 ms and 5800 ms give the base name and
		// then base_1, because lastTimeMillis only moves when the second changes.
		if ((timeMills / 1000) == (lastTimeMillis / 1000)) {
			sameSecondCount++;
			fileName += ("_" + sameSecondCount);
		} else {
			lastTimeMillis = timeMills;
			sameSecondCount = 0;
		}

		return fileName;
	}
}
