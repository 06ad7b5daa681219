package com.android.lib.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加载更多的布局
 */
public interface ILoadMoreLayout {
    /**
     * 初始化 加载更多的视图
     */
    public View getView(Context context, ViewGroup parent);

    /**
     * 获取加载更多的Item项
     */
    public View getMainView();
}
