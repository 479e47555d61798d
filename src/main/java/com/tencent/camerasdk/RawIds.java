/*
 * Aliases the two raw beep sound resources from R.raw.
 */
package com.tencent.camerasdk;

public final class RawIds {

	public static final int beep_once = R.raw.beep_once;
	public static final int beep_twice = R.raw.beep_twice;
}
