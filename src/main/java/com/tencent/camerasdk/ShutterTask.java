/*
 * Runnable posted by ShutterCallbackHandler that calls its listener's onShutter with the proxy.
 */
package com.tencent.camerasdk;

class ShutterTask implements Runnable
{
    final ShutterCallbackHandler owner;

    ShutterTask(ShutterCallbackHandler shutterCallbackHandler) {
        owner = shutterCallbackHandler;
    }

    @Override
    public void run() {
        this.owner.listener.onShutter(this.owner.proxy);
    }
}
