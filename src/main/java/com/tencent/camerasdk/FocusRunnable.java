/*
 * Calls animateAfterShutter on the owner reached through the FocusCallback that posted it.
 */
package com.tencent.camerasdk;

class FocusRunnable implements Runnable {

    final FocusCallback holder;

    FocusRunnable(FocusCallback context) {
        holder = context;
    }

    @Override
    public void run() {
        holder.owner.animateAfterShutter();
    };
}
