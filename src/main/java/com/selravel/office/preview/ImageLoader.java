/*
 * Implements the preview library's MediaLoader. Each displayImage call starts its own thread that
 * opens the path as a url or as a local file, decodes it, and posts the bitmap to the main looper
 * for the ImageView. Failures only print a stack trace.
 */
package com.selravel.office.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.previewlibrary.MediaLoader;
import com.selravel.office.FileDisplayActivity;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 在后台线程读取本地/网络图片，读完后在主线程显示。
 */
public class ImageLoader implements MediaLoader {
    /**
     * Bound explicitly to the main looper, because the loader threads have no looper of their own.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void displayImage(final String path, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = FileDisplayActivity.isUrl(path) ? FileDisplayActivity.openWithTimeouts(path) : new FileInputStream(path)) {
                    // decodeStream returns null for data that is not an image, such as the test
                    // server's 'hello' body, and the view then gets a null bitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
