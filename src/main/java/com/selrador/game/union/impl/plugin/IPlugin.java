/*
 * Base plugin contract: callers can ask whether a named method is supported.
 */
package com.selrador.game.union.impl.plugin;

public interface IPlugin {

    boolean isSupportMethod(String methodName);
}
