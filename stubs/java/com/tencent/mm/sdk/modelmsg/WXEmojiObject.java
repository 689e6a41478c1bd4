// Stand-in for the old WeChat open SDK (not served by any registry): plain, requests are accepted and go nowhere.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public byte[] emojiData;

    public void setEmojiData(byte[] data) {
        emojiData = data;
    }
}
