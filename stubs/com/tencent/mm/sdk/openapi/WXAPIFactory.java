// Stand-in for an installed WeChat app (the SDK is not served by any registry, and no WeChat runs here).
// A share succeeds when its image file exists; a sign-in request answers at once with a code made at that call,
// by starting the app's <package>.wxapi.WXEntryActivity as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_CODE = "wx_stub_auth_code";
    private static final String EXTRA_STATE = "wx_stub_auth_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the real SDK reports whether WeChat is installed on the
                // device.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed value here; the real SDK reads the supported API level from the
                // installed WeChat app.
                return 0x21020001;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    return share.message != null && share.message.mediaObject != null
                            && share.message.mediaObject.imagePath != null
                            && new File(share.message.mediaObject.imagePath).isFile();
                }
                if (req instanceof SendAuth.Req) {
                    Intent intent = new Intent();
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only intents with this stub's own extras are handled, and every answer is a
                // successful SendAuth.Resp; the real SDK parses what WeChat sends and can report
                // errors.
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
