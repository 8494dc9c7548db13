/*
 * Payment plugin contract, identified by plugin type constant 2.
 */
package com.selrador.game.union.impl.plugin;

import com.selrador.game.union.model.GameUnionPayParams;

public interface IPay extends IPlugin {

    int PLUGIN_TYPE = 2;


    void pay(GameUnionPayParams payParams);
}
