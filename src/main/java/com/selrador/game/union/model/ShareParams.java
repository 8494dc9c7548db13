package com.selrador.game.union.model;

/**
 * 分享参数（ISdk.share 的参数类型，暂无字段）
 */
public class ShareParams {
}
