// Stand-in for the crash-reporting SDK (not served by any registry): it installs no handler and sends nothing.
package com.tencent.feedback.eup;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context) {
    }
}
