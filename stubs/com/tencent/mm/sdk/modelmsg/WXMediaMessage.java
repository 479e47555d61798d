// Stand-in for the WeChat SDK's shared message (the SDK is not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
