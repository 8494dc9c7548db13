/*
 * Subscription contract: register or remove an Observer, then notify.
 */
package com.selrador.game.union.impl.observer;

public interface Observerable {
    void addObserver(Observer ob);

    void deleteObserver(Observer ob);

    void notifyObserver();
}
