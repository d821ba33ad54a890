// Stand-in for Tencent's X5 engine (tbssdk 44181). The served SDK's initX5Environment never reports back without
// Tencent's servers and a downloaded X5 core, so this one has no core: X5 can't load, and init reports that at once.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {
    private static boolean coreInited;

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);

        void onCoreInitFinished();
    }

    public static boolean canLoadX5(Context context) {
        return false;
    }

    public static boolean canLoadX5FirstTimeThirdApp(Context context) {
        return false;
    }

    public static boolean canLoadVideo(Context context) {
        return false;
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static int getTbsSdkVersion() {
        return 44181;
    }

    /**
     * This stub ignores the listener, whereas the real SDK reports core download and install
     * progress through it.
     */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                coreInited = true;
                callback.onViewInitFinished(false);
                callback.onCoreInitFinished();
            }
        });
    }
}
