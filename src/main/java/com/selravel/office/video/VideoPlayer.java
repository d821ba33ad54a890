/*
 * Starts VideoActivity for a result with the options' videoUrl under TestModule.REQUEST_CODE, so
 * its result reaches the host activity.
 */
package com.selravel.office.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selravel.office.TestModule;

/**
 * 在宿主页面上打开视频播放页，关闭时由 TestModule 收到结果。
 */
public class VideoPlayer {
    /**
     * The context must be an Activity; any other Context makes the cast throw ClassCastException.
     */
    public VideoPlayer(Context context, JSONObject options) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoUrl", options.getString("videoUrl"));
        ((Activity) context).startActivityForResult(intent, TestModule.REQUEST_CODE);
    }
}
