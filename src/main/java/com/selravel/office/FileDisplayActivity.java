/*
 * Shows a document in a FileReaderView, downloading it first when the url extra is a network
 * address. onCreate reads the intent extras, resolves the local name and path, builds the top bar
 * and a progress dialog, then runs downloadFile on a worker thread. The worker posts 293 or 294 to
 * the main-thread handler, and 293 leads to initAndOpen. initAndOpen shows the document at once if
 * the TBS core is ready, or from the core's init callback otherwise. showDocument also sets the
 * activity result that TestModule turns into a JavaScript event, and onDestroy stops the reader
 * and may delete the local file.
 */
package com.selravel.office;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.ycbjie.webviewlib.utils.ToastUtils;
import com.ycbjie.webviewlib.utils.X5LogUtils;
import com.ycbjie.webviewlib.view.X5WebView;
import com.ycbjie.webviewlib.widget.FileReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileDisplayActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private ProgressDialog progressDialog;

    private FileReaderView reader;

    /**
     * Network address or local path or name from the "url" extra; whether it matches isUrl decides
     * if a download happens and whether the file is deleted by default.
     */
    private String url;
    private String title;
    private String topBarBgColor;
    private String topBarTextColor;
    // 是否展示返回箭头,默认展示。
    private boolean showBackArrow;
    // 是否展示顶部模块,默认展示。
    private boolean showTopBar;
    private String fileType;
    private String fileName;
    private String initTitle;
    private String initBody;
    private boolean deleteFileOnExit;
    /**
     * Requested app bar height in pixels; 0, the default, leaves the layout's own height.
     */
    private float topBarHeight;
    private int topBarTextLength;
    private int downloadThreadCount;
    /**
     * Connect timeout in milliseconds, converted in onCreate from the seconds passed in the extra.
     */
    private int connectTimeout;

    /**
     * Name written under the app files directory; stays null when url is a local path containing a
     * slash.
     */
    private String localFileName;
    /**
     * Path the reader opens; null when a name would resolve outside the files directory.
     */
    private String localPath;

    /**
     * The handler is built on the main thread together with the activity, so messages posted by
     * the download thread are handled there. Only codes 293 and 294 are acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 下载结束后打开文档
                case 293:
                    initAndOpen();
                    break;
                // 下载失败时提示并关闭
                case 294:
                    Toast.makeText(FileDisplayActivity.this, "文档下载失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };
    /**
     * Runs on the worker thread started in onCreate. For a network url with a resolved path, it
     * streams the body in 1 KB chunks into a private file named localFileName and sets the dialog
     * to a percentage; for example, 51200 of 204800 bytes gives 25. Input that is not a URL skips
     * the transfer and still counts as success, so local files go straight to opening. Any
     * exception leaves downloaded false.
     */
    private void downloadFile() {
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConnection = null;
        boolean downloaded = false;
        try {
            // 判断是否为url
            if(isUrl(url) && localPath != null){
                URL urlObject = new URL(url);

                urlConnection = (HttpURLConnection)urlObject.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(120000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                in = urlConnection.getInputStream();
                // openFileOutput writes under getFilesDir, the same directory resolveInFilesDir
                // used to build localPath, and rejects names containing a separator, which is why
                // the name was reduced with File.getName.
                out = this.openFileOutput(localFileName, MODE_PRIVATE);

                long currentLen = 0L;
                byte[] bytes = new byte[1024];

                // getContentLength gives -1 when the server sends no length.
                long totalLen = urlConnection.getContentLength();

                int c;
                while((c = in.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                    currentLen += c;
                    progressDialog.setProgress((int) ((currentLen* 1.0f / totalLen) * 100));
                }
                out.flush();
            }
            // Reached only when nothing above threw, including the case where no download was
            // attempted.
            downloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            handler.sendEmptyMessage(downloaded ? 293 : 294);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        topBarBgColor = getIntent().getStringExtra("topBarBgColor");
        topBarTextColor = getIntent().getStringExtra("topBarTextColor");
        showBackArrow = getIntent().getBooleanExtra("isBackArrow", true);
        showTopBar = getIntent().getBooleanExtra("isTopBar", true);
        fileType = getIntent().getStringExtra("fileType");
        fileName = getIntent().getStringExtra("fileName");
        initTitle = getIntent().getStringExtra("initTitle");
        initBody = getIntent().getStringExtra("initBody");
        // Empty or missing texts fall back to the built-in initialization title and body.
        initTitle = TextUtils.isEmpty(initTitle) ? "插件初始化" : initTitle;
        initBody = TextUtils.isEmpty(initBody) ? "加载中..." : initBody;
        // Defaults to deleting only when url is a network address, so downloaded copies are
        // removed and caller-supplied local files are kept unless the extra says otherwise.
        deleteFileOnExit = getIntent().getBooleanExtra("isDeleteFile", isUrl(url));
        topBarHeight = getIntent().getFloatExtra("topBarHeight", 0f);
        topBarTextLength = getIntent().getIntExtra("topBarTextLength", 12);
        // A 0 from the caller is treated like a missing extra; TestModule passes 0 for any missing
        // numeric option.
        topBarTextLength = topBarTextLength == 0 ? 12 : topBarTextLength;
        downloadThreadCount = getIntent().getIntExtra("downloadThreadCount", 3);
        downloadThreadCount = downloadThreadCount == 0 ? 3 : downloadThreadCount;
        connectTimeout = getIntent().getIntExtra("connectTimeout", 30);
        // Seconds to milliseconds: 15 becomes 15000, while 0 or a missing extra becomes 30000.
        connectTimeout = connectTimeout == 0 ? 30000 : connectTimeout * 1000;

        // Must come before the download, which needs localFileName and localPath.
        resolveLocalPath();
        // The layout is set before the steps that call findViewById.
        setContentView(R.layout.activity_file_display);
        adjustAppBarHeight();
        initToolbar();
        setupStatusBar();
        // The dialog must exist before the worker starts, because downloadFile updates and cancels
        // it.
        showProgressDialog("加载文档", "请稍后...", true, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile();
            }
        }).start();
    }
    public static boolean isUrl(String target) {
        if (target != null && !"".equals(target)) {
            String rx = "(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\'\\/\\\\&%\\+\\$#_=]*)?";
            Pattern pat = Pattern.compile(rx);
            Matcher mat = pat.matcher(target.trim());
            return mat.matches();
        }
        return false;

    }

    /**
     * 打开网络文件，连接与读取都有超时。
     */
    public static InputStream openWithTimeouts(String target) throws IOException {
        // Unlike downloadFile, the connect timeout here is fixed at 30 seconds rather than taken
        // from the caller's setting.
        URLConnection connection = new URL(target).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(120000);
        return connection.getInputStream();
    }

    /**
     * True only when the EMUI version property reads exactly EmotionUI_3.1.
     */
    private static boolean isEmui31() {

        if("EmotionUI_3.1".equals(getEmuiVersion())){
            return true;
        }
        return false;
    }

    /**
     * Reads the ro.build.version.emui system property through reflection on the SystemProperties
     * class. Any exception leaves the empty string as the result.
     */
    private static String getEmuiVersion() {
        String emuiVersion = "";
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            emuiVersion = (String) method.invoke(cls, "ro.build.version.emui");
        } catch (Exception e) {
        }
        return emuiVersion;
    }

    /**
     * Copies the static resolver's result into fields: index 0 is the file name and index 1 is the
     * path.
     */
    private void resolveLocalPath() {
        String[] resolved = resolveLocalPath(this, url, fileType, fileName);
        localFileName = resolved[0];
        localPath = resolved[1];
    }

    static String[] resolveLocalPath(Context context, String url, String fileType, String fileName) {
        String localFileName = null;
        String localPath;
        if(isUrl(url)){
            if(TextUtils.isEmpty(fileType) && TextUtils.isEmpty(fileName)){
                localFileName = url.substring(url.lastIndexOf("/") + 1);
            }else if(!TextUtils.isEmpty(fileType) && TextUtils.isEmpty(fileName)){// 如果设置了文件类型，而没有设置文件名
                localFileName = url.substring(url.lastIndexOf("/") + 1) + "." + fileType;
            }else if(TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(fileName)){// 如果设置了文件名，而没有设置文件类型
                localFileName = fileName;
            }else {
                localFileName = fileName + "." + fileType;
            }
            // Keeps only the last path segment, so a fileName like "../x.pdf" becomes "x.pdf"
            // before it is joined to the files directory.
            localFileName = new File(localFileName).getName();
            localPath = resolveInFilesDir(context, localFileName);
        }else {
            // A local value with a slash is used as the path itself and localFileName stays null;
            // a bare name is looked up in the files directory.
            if(!TextUtils.isEmpty(url) && url.contains("/")){
                localPath = url;
            }else {
                localFileName = url;
                localPath = resolveInFilesDir(context, localFileName);
            }
        }
        return new String[]{localFileName, localPath};

    }

    /**
     * Returns the absolute path of name inside getFilesDir only when its canonical form stays
     * under that directory; otherwise, or on IOException, it returns null. A null name becomes the
     * text "null". The appended separator stops a sibling directory such as "files2" from passing
     * the prefix test.
     */
    private static String resolveInFilesDir(Context context, String name) {
        File base = context.getFilesDir();
        File target = new File(base, String.valueOf(name));
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 这是安卓状态栏
     */
    private void setupStatusBar() {
        // On KitKat and later the status bar is made translucent. From Lollipop the flag is
        // cleared again, except on EMUI 3.1, and the content is laid out behind a transparent
        // status bar that the app draws.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                // EMUI 3.1 保留半透明状态栏标记
                if (!isEmui31()) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//屏幕内容的布局。
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//是否应该为状态栏和导航条绘制背景。
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Runs on every version, so the window never stays in full-screen mode.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 这是调整AppBar高度
     */
    private void adjustAppBarHeight() {
        // Assumes the app bar's parent is a LinearLayout, because the params are cast to that
        // type. The height changes only when the requested pixel value exceeds the bar's minimum
        // height, so the default of 0 keeps the layout's height.
        AppBarLayout appBar = findViewById(R.id.appbar);
        LinearLayout.LayoutParams toolbarLayoutParams = (LinearLayout.LayoutParams)appBar.getLayoutParams();
        int minHeight = appBar.getMinimumHeight();
        if(topBarHeight > minHeight){
            toolbarLayoutParams.height = (int)topBarHeight;
        }
    }

    /**
     * 这是顶部AppBar
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(TextUtils.isEmpty(topBarBgColor) ? getResources().getColor(R.color.colorPrimaryDark) : Color.parseColor(topBarBgColor));
        AppBarLayout.LayoutParams titleParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        titleParams.gravity = Gravity.CENTER;
        toolbar.setLayoutParams(titleParams);
        setSupportActionBar(toolbar);
        // The built-in title is hidden and a separate TextView shows the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = findViewById(R.id.toolbar_title);
        // Titles longer than topBarTextLength are cut and given "...": with length 12, a
        // 15-character title keeps its first 12 characters. Color strings from the extras go
        // through Color.parseColor, which throws on a malformed value; empty ones fall back to
        // resources.
        titleView.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name)
                : (title.length() > topBarTextLength ? title.substring(0, topBarTextLength) + "...": title));
        titleView.setTextColor(TextUtils.isEmpty(topBarTextColor) ? getResources().getColor(R.color.white) : Color.parseColor(topBarTextColor));
        if(showBackArrow){
            initBackArrow();
        }
        if(!showTopBar){
            toolbar.setVisibility(View.GONE);
        }
    }

    public void initTbsCore(Context application) {
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
            }

            @Override
            public void onInstallFinish(int i) {
            }

            @Override
            public void onDownloadProgress(int percent) {
                // progressDialog is read when the callback fires, so the update goes to whichever
                // dialog is current at that moment.
                progressDialog.setProgress(percent);
            }
        });

        // When the SDK reports that a core download is needed, the current dialog is replaced by a
        // horizontal one before the download starts.
        if (TbsDownloader.needDownload(application, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
            showProgressDialog(initTitle, initBody, true, false);
            TbsDownloader.startDownload(application);
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one is shown. The horizontal form runs from 0 to
     * 100 for percentage updates and uses isCancelable; the other form is an indeterminate dialog
     * built by ProgressDialog.show.
     */
    void showProgressDialog(String title, String message, boolean isHorizontal, boolean isCancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isHorizontal) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setCancelable(isCancelable);
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(this, title, message, false, true);
        }

    }


    /**
     * Opens the file only when a path was resolved, but always sets the result. TestModule
     * therefore receives the close event with name and path, either of which may be null, when the
     * activity finishes.
     */
    public void showDocument(){
        //在布局文件中的FileReaderView组件
        reader = findViewById(R.id.documentReaderView);
        if (localPath != null) {
            reader.show(localPath);
        }
        Intent intent = new Intent();
        intent.putExtra("flag", TestModule.EVENT_SEAL_CLOSE_FILE);
        intent.putExtra("fileName", localFileName);
        intent.putExtra("filePath", localPath);
        // TestModule's REQUEST_CODE is passed as the result code; the receiver checks only the
        // request code and the flag.
        setResult(TestModule.REQUEST_CODE, intent);
    }

    public void initBackArrow(){
        // Tints the arrow with the title text colour, or white when none is set, and makes a tap
        // close the activity.
        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(TextUtils.isEmpty(topBarTextColor) ? getResources().getColor(R.color.white) : Color.parseColor(topBarTextColor),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called on the main thread after the download step. If the TBS core is ready, the document
     * shows at once. Otherwise a spinner appears, TBS settings are applied, initTbsCore may swap
     * in a download progress bar, and showDocument runs from onCoreInitFinished.
     */
    public void initAndOpen(){
        if(QbSdk.isTbsCoreInited()){
            showDocument();
        }else {
            // The SDK setup and ToastUtils below receive the application context, so any other
            // context type stops here.
            if (!(getApplicationContext() instanceof Application)) {
                throw new UnsupportedOperationException("context must be application...");
            }
            showProgressDialog(initTitle, initBody, false, false);
            Application application = (Application) getApplicationContext();
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            // Lets the core download over mobile data as well as Wi-Fi.
            QbSdk.setDownloadWithoutWifi(true);
            initTbsCore(application);
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback(){
                @Override
                public void onViewInitFinished(boolean isX5) {
                    X5LogUtils.i("app onViewInitFinished is " + isX5);
                }
                @Override
                public void onCoreInitFinished() {
                    X5LogUtils.i("apponCoreInitFinished ");
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    //打开文档
                    showDocument();
                }
            };
            QbSdk.initX5Environment(getApplicationContext(), cb);
            ToastUtils.init(application);
            X5WebView.isLongClick = true;
            X5LogUtils.setIsLog(true);
        }
    }

    /*
     * 关闭文件，按设置删除本地文件
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(reader != null) {
            reader.stop();
        }
        // The file is deleted only when deleteFileOnExit is set and a path was resolved. For a
        // local url containing a slash, this is the caller's own file.
        if(deleteFileOnExit && localPath != null){
            TempFileCleaner.deleteFile(localPath);
        }
    }
}
