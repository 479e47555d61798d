/*
 * Runnable that, when run, passes one stored preview frame to the delegate of its CameraCallbacks
 * owner.
 */
package com.tencent.camerasdk;

class FrameCallbackTask implements Runnable
{
    final CameraCallbacks owner;
    
    final PreviewFrame frame;
    
    FrameCallbackTask(CameraCallbacks callbacks, PreviewFrame frame)
    {
        this.owner = callbacks;
        this.frame = frame;
    }
    
    @Override
    public void run()
    {
        owner.delegate.execute(frame);
    }
}
