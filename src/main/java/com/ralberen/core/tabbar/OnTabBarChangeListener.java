/*
 * Callback through which TabBarKit hands a tab selection, with its JS callback name and data, to
 * the registered listener.
 */
package com.ralberen.core.tabbar;

import com.alibaba.fastjson.JSONObject;

public interface OnTabBarChangeListener {
    void onJsRoutePageSelected(int index, String jscallback, JSONObject jscallData);//底部tab选中监听
}
