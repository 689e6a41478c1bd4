package com.dorrono.android.lib.download.exception;

/**
 * A download or verification failure with its code (200: file error, 201: checksum mismatch).
 */
public class DownloadException extends Exception {

    public final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

}
