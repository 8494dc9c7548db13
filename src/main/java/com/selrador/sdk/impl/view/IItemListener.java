package com.selrador.sdk.impl.view;

/**
 * 列表条目监听
 */
public interface IItemListener {
    //删除条目
    void onDelete(int position);
}
