// Stand-in for the Alibaba (Taobao) trade SDK com.alibaba.sdk.android (not served by any registry): plain, no shop is reached; every trade answers cancelled (only a test may set another answer).
package com.alibaba.sdk.android;

public class ResultCode {
    public static final ResultCode USER_CANCEL = new ResultCode(10003, "user cancelled");
    public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10015, "query order result exception");

    public final int code;
    public final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
