package com.tencent.camerasdk;

/**
 * 媒体保存状态变化监听器
 */
public interface SaveStateListener
{
    /**
     * 状态变化监听
     *
     * @param full 是否处于已满对状态 true为满状态，false为非满状态
     */
    public void onSaveStateChanged(boolean full);
}
