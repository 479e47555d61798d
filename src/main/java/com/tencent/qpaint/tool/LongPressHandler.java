package com.tencent.qpaint.tool;

import android.os.Handler;
import android.os.Message;

/**
 * The no-argument Handler binds to the creating thread's Looper, so StrokeTool must be built on a
 * looper thread.
 */
class LongPressHandler extends Handler {

    final StrokeTool owner;

    LongPressHandler(StrokeTool owner){
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 0: {
                // Fires 500 ms after a stroke ends. If isCurrentStroke() holds, the tool is finished
                // and selected; otherwise it only redraws.
                if (owner.view.isCurrentStroke()) {
                    owner.finished = true;
                    owner.selected = true;
                    owner.longPressed = true;
                    owner.view.redrawAll(true);
                    owner.waitingForLongPress = false;
                } else {
                    owner.view.redrawAll(false);
                }
                break;
            }

            default:
                break;
        }
    }

}
