// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    private final int errorCode;

    public SocializeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
