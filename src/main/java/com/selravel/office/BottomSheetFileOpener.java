/*
 * Shows a document in a bottom-sheet dialog. The constructor reads the options and resolves a
 * local file name and path. It then starts a background thread that copies the url into the app's
 * private files, but only when FileDisplayActivity.isUrl accepts it. The outcome comes back
 * through handler. On failure a toast appears and no sheet is built. On success the X5 core is
 * initialised if it is not ready yet, and then the sheet opens. Cleanup happens only when the
 * sheet is dismissed: the reader is stopped and, when deleteFileOnExit holds, localPath is
 * deleted.
 */
package com.selravel.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.QbSdk;
import com.ycbjie.webviewlib.widget.FileReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 在底部弹出框中打开文档，关闭时按设置删除本地文件。
 */
public class BottomSheetFileOpener {
    private final Context context;
    private final String url;
    private final String topBarBgColor;
    private final String initTitle;
    private final String initBody;
    /**
     * Taken from isDeleteFile when that key is present. Otherwise it is true only for a url that
     * isUrl accepts, so a caller's own local file is kept by default, as the 'sheet.xlsx' test
     * checks.
     */
    private final boolean deleteFileOnExit;
    private final String localFileName;
    private final String localPath;

    /**
     * Built with the constructing thread's looper, so the posted result runs on that thread. The
     * constructor must therefore be called on a thread that has a Looper, or Handler() throws.
     */
    private final Handler handler = new Handler();

    public BottomSheetFileOpener(Context context, JSONObject options) {
        this.context = context;
        url = options.getString("url");
        topBarBgColor = options.getString("topBarBgColor");
        // A missing or empty initTitle falls back to the default text, and initBody does the same.
        initTitle = TextUtils.isEmpty(options.getString("initTitle")) ? "插件初始化" : options.getString("initTitle");
        initBody = TextUtils.isEmpty(options.getString("initBody")) ? "加载中..." : options.getString("initBody");
        // fastjson's getBoolean gives null when the key is absent, and that null is what lets the
        // default below apply.
        Boolean isDeleteFile = options.getBoolean("isDeleteFile");
        deleteFileOnExit = isDeleteFile != null ? isDeleteFile : FileDisplayActivity.isUrl(url);
        String[] resolved = FileDisplayActivity.resolveLocalPath(context, url,
                options.getString("fileType"), options.getString("fileName"));
        // resolveLocalPath returns a two-element array of name and path. localPath may be null,
        // and every later use checks for that.
        localFileName = resolved[0];
        localPath = resolved[1];

        // The download does network and file I/O off the calling thread. Its result is posted back
        // so the toast and the dialogs are created on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = downloadFile();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            initAndOpen();
                        } else {
                            Toast.makeText(context, "文档下载失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing and returns true when url is not accepted by isUrl or no path was resolved, so
     * a local file is opened in place. Otherwise it copies the stream 1024 bytes at a time into a
     * private file named localFileName. Any exception returns false; the test's /missing path,
     * which the server answers with 404, ends that way.
     */
    private boolean downloadFile() {
        if (FileDisplayActivity.isUrl(url) && localPath != null) {
            try (InputStream in = FileDisplayActivity.openWithTimeouts(url);
                 FileOutputStream out = context.openFileOutput(localFileName, Context.MODE_PRIVATE)) {
                byte[] bytes = new byte[1024];
                int c;
                while ((c = in.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * If the X5 core is already initialised, the sheet opens at once. Otherwise a non-cancelable
     * progress dialog with initTitle and initBody stays up until onCoreInitFinished cancels it and
     * opens the sheet.
     */
    private void initAndOpen() {
        if (QbSdk.isTbsCoreInited()) {
            showSheet();
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(context, initTitle, initBody, false, false);
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            // The isX5 result is not used; only core initialisation opens the sheet.
            @Override
            public void onViewInitFinished(boolean isX5) {
            }

            @Override
            public void onCoreInitFinished() {
                progressDialog.cancel();
                showSheet();
            }
        });
    }

    /**
     * Builds the layout by hand: a coloured title bar with the file name, placed above a
     * FileReaderView.
     */
    private void showSheet() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        // Uses the last path segment, e.g. 'sheet.xlsx' for .../files/sheet.xlsx. With no path it
        // falls back to localFileName, and String.valueOf turns a null name into the text 'null'
        // instead of throwing.
        titleView.setText(localPath != null ? new File(localPath).getName() : String.valueOf(localFileName));
        titleView.setTextColor(context.getResources().getColor(R.color.white));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 16, 0, 16);
        // An empty or missing topBarBgColor uses colorPrimaryDark. Any other value goes through
        // Color.parseColor, which accepts forms such as '#3366FF' and throws
        // IllegalArgumentException on text it cannot parse.
        titleView.setBackgroundColor(TextUtils.isEmpty(topBarBgColor)
                ? context.getResources().getColor(R.color.colorPrimaryDark) : Color.parseColor(topBarBgColor));
        content.addView(titleView);
        final FileReaderView reader = new FileReaderView(context, null);
        // The reader gets half the display height in pixels, e.g. 960 on a 1920-pixel-tall screen.
        content.addView(reader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));
        // With no local path the reader is still added but is given nothing to show.
        if (localPath != null) {
            reader.show(localPath);
        }
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        // Runs however the sheet is dismissed: it stops the reader first, then deletes the file
        // only when the options allow it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                reader.stop();
                if (deleteFileOnExit && localPath != null) {
                    TempFileCleaner.deleteFile(localPath);
                }
            }
        });
        dialog.show();
    }
}
