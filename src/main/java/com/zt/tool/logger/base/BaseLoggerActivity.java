/*
 * Activity base class that implements ILoggerListener by passing each log, warn and error call
 * unchanged to the shared LoggerUtils instance, so subclasses can log without any setup of their
 * own.
 */
package com.zt.tool.logger.base;

import android.app.Activity;

import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;

public class BaseLoggerActivity extends Activity implements ILoggerListener{

    @Override
    public void log(String message, Object t) {
        LoggerUtils.getInstance().log(message,t);
    }

    @Override
    public void warn(String message, String t) {
        LoggerUtils.getInstance().warn(message,t);
    }

    @Override
    public void error(Throwable e, String message) {
        LoggerUtils.getInstance().error(e,message);
    }
}
