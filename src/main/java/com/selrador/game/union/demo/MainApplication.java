/*
 * Demo application class that only runs WingGameApplication's own startup.
 */
package com.selrador.game.union.demo;

import com.selrador.game.union.WingGameApplication;

public class MainApplication extends WingGameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
