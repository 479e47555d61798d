// Stand-in for the WeChat SDK's response base (the SDK is not served by any registry); errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
