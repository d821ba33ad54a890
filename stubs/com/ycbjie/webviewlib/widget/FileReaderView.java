// Stand-in for the X5 document reader view: no renderer here, so it shows the file's name and size read from disk.
package com.ycbjie.webviewlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class FileReaderView extends FrameLayout {
    private final TextView textView;

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public void show(String path) {
        File file = new File(path);
        textView.setText(file.isFile() ? file.getName() + "\n" + file.length() + " 字节" : "文件不存在: " + path);
    }

    public void stop() {
        textView.setText("");
    }
}
