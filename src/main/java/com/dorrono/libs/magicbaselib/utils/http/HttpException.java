/*
 * Checked exception pairing a failure message with its status code; HttpRequest's promise helpers
 * reject with it when a request fails.
 */
package com.dorrono.libs.magicbaselib.utils.http;

public class HttpException extends Exception {

    private static final long serialVersionUID = 609312659;

    private final int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public HttpException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }
}
