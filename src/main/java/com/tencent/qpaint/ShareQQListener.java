package com.tencent.qpaint;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ share listener (handles result)
 */
class ShareQQListener implements IUiListener {

    final ShareQQThread owner;

    ShareQQListener(ShareQQThread owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object object) {

    }

    @Override
    public void onError(UiError uiError) {
        // Only errors are acted on. MSG_SHARE_QQ_FAIL carries the failure text plus the error message in
        // obj and is posted through the view's handler.
        Message message = Message.obtain();
        message.obj = owner.owner.view.getResources().getString(R.string.toast_share_fail)
                + " : " + uiError.errorMessage;
        message.what = MainActivity.MSG_SHARE_QQ_FAIL;
        owner.owner.view.handler.sendMessage(message);
    }

    @Override
    public void onCancel() {

    }
}
