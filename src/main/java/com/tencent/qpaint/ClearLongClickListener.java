/*
 * Long-pressing the clear button drops every edit on the picture view through undoAll, then
 * records action "5" under "EditMarkup" and logs it. Returning true consumes the long press, so no
 * ordinary click follows it.
 */
package com.tencent.qpaint;

import android.view.View;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.util.Logger;

import java.util.HashMap;
import java.util.Map;

// Listener on |clear| LongClickListener
class ClearLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;
    ClearLongClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v) {
        activity.picView.undoAll();
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "5");
        a.a("EditMarkup", true, -1, -1, map, false, false);
        Logger.d(MainActivity.TAG, "Beacon: Clear(5)");
        return true;
    }
}
