/*
 * Three-level logging contract: a plain log, a warning, and an error that carries a Throwable.
 */
package com.zt.tool.logger.impl;

public interface ILoggerListener {
        void log(String message,Object t);

        void warn(String message,String t);

        void error(Throwable e,String message);
}
