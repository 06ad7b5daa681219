/*
 * Marker type accepted by AppCallback.registerCallback, which casts it to the specific listener
 * interface.
 */
package com.zenvivel.strong.sdk.callback;

/**
 * 游戏事件回调
 *
 */
public interface IHGameEventCallback {
    public static final String callbackName = "";
}
