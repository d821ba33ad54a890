// Stand-in for the Weex/uni-app host's page instance: the context the module runs in, and the global events it fires.
package com.taobao.weex;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // This stub only prints, whereas the real instance delivers the event to JavaScript
        // listeners.
        System.out.println("globalEvent " + eventName + " " + JSON.toJSONString(params));
    }
}
