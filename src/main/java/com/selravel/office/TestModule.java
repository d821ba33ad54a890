/*
 * Exposes a Weex module that lets JavaScript open media and documents and read X5 core status.
 * openFile picks a single action from the options: a video player when videoUrl is set, otherwise
 * an image preview when imageUrls is non-empty, otherwise FileDisplayActivity started for a
 * result. When that activity returns, onActivityResult fires a global event named after its flag,
 * so the script learns which file was closed. openFileBS hands the options to
 * BottomSheetFileOpener.
 */
package com.selravel.office;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.selravel.office.preview.ImageLoader;
import com.selravel.office.preview.PreviewFragment;
import com.selravel.office.preview.model.ImageItem;
import com.selravel.office.video.VideoPlayer;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestModule extends WXModule {
    /**
     * Serves both as the request code here and as the result code FileDisplayActivity sets; only
     * the request code is compared.
     */
    public static int REQUEST_CODE = 1000;
    /**
     * Values of the result's "flag" extra; they are also used as the global event names.
     */
    public static String EVENT_SEAL_CLOSE_FILE = "SealEventCloseFile";
    public static String EVENT_SEAL_CLOSE_VIDEO = "SealEventCloseVideo";

    /**
     * 获取X5WebView核心信息。
     */
    @JSMethod(uiThread = false)
    public JSONObject getX5CoreInfo() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("canLoadX5", QbSdk.canLoadX5(mWXSDKInstance.getContext()));
        jsonObject.put("isCoreInited", QbSdk.isTbsCoreInited());
        jsonObject.put("coreVersion", QbSdk.getTbsVersion(mWXSDKInstance.getContext()));
        jsonObject.put("sdkVersion", QbSdk.getTbsSdkVersion());
        jsonObject.put("canLoadX5FirstTimeThirdApp", QbSdk.canLoadX5FirstTimeThirdApp(mWXSDKInstance.getContext()));
        jsonObject.put("canLoadVideo", QbSdk.canLoadVideo(mWXSDKInstance.getContext()));
        return jsonObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for REQUEST_CODE that carries a flag becomes a global event. An unknown flag
        // still fires, with empty params.
        if(requestCode == REQUEST_CODE && data != null && data.hasExtra("flag")) {
            Map<String, Object> params = new HashMap<>();
            if(EVENT_SEAL_CLOSE_FILE.equals(data.getStringExtra("flag"))){
                params.put("fileName", data.getStringExtra("fileName"));
                params.put("filePath", data.getStringExtra("filePath"));
            }
            else if (EVENT_SEAL_CLOSE_VIDEO.equals(data.getStringExtra("flag"))) {
                params.put("videoUrl", data.getStringExtra("videoUrl"));
            }
            mWXSDKInstance.fireGlobalEventCallback(data.getStringExtra("flag"), params);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开视频、查看本地/网络图片或打开文档。
     */
    @JSMethod(uiThread = true)
    public void openFile(final JSONObject options, final JSCallback callback) {
        // Needs an Activity context, because the document branch calls startActivityForResult and
        // the image branch checks isFinishing.
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity){
            final String videoUrl = options.getString("videoUrl");
            final JSONArray imgUrls = options.getJSONArray("imageUrls");
            if(!TextUtils.isEmpty(videoUrl)){
                //视频组件
                new VideoPlayer(mWXSDKInstance.getContext(), options);
            }
            else if(imgUrls != null && imgUrls.size() > 0) {
                // A missing index starts at the first image. imageIndexType "number" selects a
                // numeric indicator, and any other value selects dots.
                Integer imageCurrentIndex = options.getInteger("imageCurrentIndex");
                String imageIndexType = options.getString("imageIndexType");
                // The image loader is set on every call, before the preview starts.
                ZoomMediaLoader.getInstance().init(new ImageLoader());
                List<ImageItem> listItem = new ArrayList<ImageItem>();
                for(int i = 0; i < imgUrls.size(); i++) {
                    listItem.add(new ImageItem(imgUrls.getString(i)));
                }
                // No preview is started for an activity that is already finishing.
                if(!((Activity) mWXSDKInstance.getContext()).isFinishing()) {
                    GPreviewBuilder.IndicatorType indicatorType = "number".equals(imageIndexType)
                            ? GPreviewBuilder.IndicatorType.Number
                            : GPreviewBuilder.IndicatorType.Dot;
                    GPreviewBuilder.from((Activity) mWXSDKInstance.getContext())
                            .setData(listItem)
                            .setCurrentIndex(imageCurrentIndex != null ? imageCurrentIndex.intValue() : 0)
                            .setType(indicatorType)
                            .setUserFragment(PreviewFragment.class)
                            .start();
                }
            }
            else {
                // Options are copied one for one into extras. getIntValue yields 0 for missing
                // numbers, which FileDisplayActivity maps to its defaults: title length 12, thread
                // count 3 and a connect timeout of 30 seconds.
                Intent intent = new Intent(mWXSDKInstance.getContext(), FileDisplayActivity.class);
                intent.putExtra("url", options.getString("url"));
                intent.putExtra("fileType", options.getString("fileType"));
                intent.putExtra("fileName", options.getString("fileName"));
                intent.putExtra("isDeleteFile", options.getBoolean("isDeleteFile"));
                intent.putExtra("title", options.getString("title"));
                intent.putExtra("topBarBgColor", options.getString("topBarBgColor"));
                intent.putExtra("topBarTextColor", options.getString("topBarTextColor"));
                intent.putExtra("isBackArrow", options.getBoolean("isBackArrow"));
                intent.putExtra("isTopBar", options.getBoolean("isTopBar"));
                intent.putExtra("topBarHeight", options.getFloat("topBarHeight"));
                intent.putExtra("initTitle", options.getString("initTitle"));
                intent.putExtra("initBody", options.getString("initBody"));
                intent.putExtra("topBarTextLength", options.getIntValue("topBarTextLength"));
                intent.putExtra("downloadThreadCount", options.getIntValue("downloadThreadCount"));
                // connectTimeout is passed in seconds; the activity converts it to milliseconds.
                intent.putExtra("connectTimeout", options.getIntValue("connectTimeout"));
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void openFileBS(final JSONObject options, final JSCallback callback) {
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity){
            new BottomSheetFileOpener(mWXSDKInstance.getContext(), options);
        }
    }
}
