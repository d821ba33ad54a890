// Stand-in for the image preview library: one image to preview.
package com.previewlibrary;

public interface PreviewItem {
    String getUrl();
}
