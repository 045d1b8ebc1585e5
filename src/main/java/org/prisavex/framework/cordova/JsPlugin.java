package org.prisavex.framework.cordova;

//jsplugin 的标识接口.
public interface JsPlugin {
}
