// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob.chat;

import java.io.File;

/** A picture; sender and addressee share this device, so the local file is the picture. */
public class ImageMessageBody extends MessageBody {
    private final String localUrl;

    public ImageMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
