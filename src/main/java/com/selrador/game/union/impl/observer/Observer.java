/*
 * Single-method callback, onFinish, that an Observerable can notify.
 */
package com.selrador.game.union.impl.observer;

public interface Observer {
    void onFinish();
}
