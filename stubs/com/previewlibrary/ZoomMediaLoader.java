// Stand-in for the image preview library: holds the loader the app hands in.
package com.previewlibrary;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    private MediaLoader loader;

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(MediaLoader loader) {
        this.loader = loader;
    }

    public MediaLoader getLoader() {
        return loader;
    }
}
