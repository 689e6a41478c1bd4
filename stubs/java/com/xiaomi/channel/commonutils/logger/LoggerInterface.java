// Stand-in for the Xiaomi push SDK (not served by any registry): registration reports an id to the app's receiver; no message arrives unless a test hands one to it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
