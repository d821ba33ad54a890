// Stand-in for Tencent's X5 engine: the core downloader. No core is served here, so there is nothing to download.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static final boolean DOWNLOAD_OVERSEA_TBS = false;

    public static boolean needDownload(Context context, boolean oversea) {
        // Always false in this stub, unlike Tencent's, which can report that a core is needed.
        return false;
    }

    public static void startDownload(Context context) {
    }
}
