/*
 * Responds to the pickAlpha toggle by choosing PaintTool.halfAlpha when checked and
 * PaintTool.fullAlpha when not, and storing it in the activity's currentAlpha. The value is put in
 * a map under "alpha" for the "PickAlpha" call and logged. It is then applied to both the picture
 * view's effect and the current tool, so the open tool changes at once.
 */
package com.tencent.qpaint;

import android.widget.CompoundButton;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.util.Logger;

import java.util.HashMap;
import java.util.Map;

// Listener on |pickAlpha| CompoundButton
class AlphaPickListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    AlphaPickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.currentAlpha = isChecked ? PaintTool.halfAlpha :
                PaintTool.fullAlpha;
        Map<String, String> map = new HashMap<String, String>();
        map.put("alpha", String.valueOf(activity.currentAlpha));
        a.a("PickAlpha", true, -1, -1, map, false, false);
        Logger.d(MainActivity.TAG,
                "Beacon: Pick alpha(" + activity.currentAlpha + ")");
        activity.picView.setEffectAlpha(activity.currentAlpha);
        activity.currentTool.setAlpha(activity.currentAlpha);
    }
}
