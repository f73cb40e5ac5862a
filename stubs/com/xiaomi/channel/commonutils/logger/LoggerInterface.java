// Stand-in for the MiPush SDK's logger interface (com.xiaomi.channel.commonutils.logger.LoggerInterface).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String message);

    void log(String message, Throwable throwable);
}
