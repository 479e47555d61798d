// Stand-in for the WeChat SDK's image content (the SDK is not served by any registry): an image file by its path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
