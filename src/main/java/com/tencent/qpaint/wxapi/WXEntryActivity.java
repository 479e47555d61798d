/*
 * Receives WeChat's answers for this app: the SDK parses the starting intent and calls back this
 * handler, which forwards only a granted sign-in code as a broadcast and ignores requests.
 */
package com.tencent.qpaint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its answer to a request. A granted sign-in hands its code to
 * LoginEntranceActivity as the broadcast "action_wx_token" with extra "wx_code".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no screen of its own, so it finishes right after the SDK has dispatched
        // the intent.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than sign-in, and sign-ins with a nonzero error code, are dropped
        // without a broadcast.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            sendBroadcast(new Intent("action_wx_token").putExtra("wx_code", ((SendAuth.Resp) resp).code));
        }
    }
}
