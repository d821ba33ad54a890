/*
 * Wraps one image url or file path so it can be passed to the preview builder as a PreviewItem.
 */
package com.selravel.office.preview.model;

import com.previewlibrary.PreviewItem;

/**
 * 预览中的一张图片。
 */
public class ImageItem implements PreviewItem {
    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
