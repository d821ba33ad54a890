// Stand-in for the image preview library's builder: it opens PreviewActivity on the items' urls.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Number, Dot }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<? extends PreviewItem> items) {
        ArrayList<String> urls = new ArrayList<>();
        for (PreviewItem item : items) {
            urls.add(item.getUrl());
        }
        intent.putStringArrayListExtra("urls", urls);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra("index", index);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra("type", type.name());
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends PreviewPageFragment> fragment) {
        intent.putExtra("fragment", fragment.getName());
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
