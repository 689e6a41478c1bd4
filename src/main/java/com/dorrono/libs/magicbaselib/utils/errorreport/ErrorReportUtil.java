/*
 * Holds a lazily created ErrorReportUtil singleton with no further state; getInstance returns null
 * until init has run, and init ignores its context.
 */
package com.dorrono.libs.magicbaselib.utils.errorreport;

import android.content.Context;

/**
 * 错误报告统计
 */
public class ErrorReportUtil {

    private static final String TAG = "ErrorReportUtil";

    private static ErrorReportUtil instance=null;
    /**
     * 获取单例对象
     */
    public synchronized static ErrorReportUtil getInstance() {
        return instance;
    }


    public static void init(Context context) {
        if(instance==null){
            instance=new ErrorReportUtil();
        }

    }
}
