// Stand-in for the Beacon analytics SDK (not served by any registry): it records nothing and sends nothing.
package com.tencent.beacon.f;

import android.content.Context;

import java.util.Map;

public class a {
    public static void a(Context context) {
    }

    public static void a(String event, boolean success, long elapse, long size, Map<String, String> params,
            boolean realTime, boolean immediate) {
    }
}
