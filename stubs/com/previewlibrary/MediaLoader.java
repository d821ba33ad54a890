// Stand-in for the image preview library: what the app implements to put an image into a page.
package com.previewlibrary;

import android.widget.ImageView;

public interface MediaLoader {
    void displayImage(String path, ImageView imageView);
}
