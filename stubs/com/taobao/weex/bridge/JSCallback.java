// Stand-in for the Weex/uni-app host's JavaScript callback handle; the module takes it and calls none of it.
package com.taobao.weex.bridge;

/**
 * This stub has no invoke methods, unlike the real interface, so nothing here can call back to
 * JavaScript.
 */
public interface JSCallback {
}
