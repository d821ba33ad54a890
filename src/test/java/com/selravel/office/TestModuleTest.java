/*
 * Robolectric tests of TestModule against a real local HTTP server. Each test gets a fresh host
 * activity and a module whose WXSDKInstance records the latest global event instead of firing it.
 * The server answers every path with the five bytes 'hello', with status 404 for /missing and 200
 * otherwise, and counts the requests. Helpers start whatever screen a module call asked for and
 * wait for downloads and posted work. The tests then check view trees, files in the host's files
 * directory, and the events produced by onActivityResult.
 */
package com.selravel.office;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestModuleTest {
    private Activity host;
    private TestModule module;
    private HttpServer server;
    private String eventName;
    private Map<String, Object> eventParams;
    /**
     * Incremented on the server's own thread and read after settle; the document test expects
     * exactly one request for one download.
     */
    private int requests;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TestModule();
        // The override keeps the name and params of the latest event; both stay null until an
        // event fires.
        module.mWXSDKInstance = new WXSDKInstance(host) {
            @Override
            public void fireGlobalEventCallback(String name, Map<String, Object> params) {
                eventName = name;
                eventParams = params;
            }
        };
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            // The length 5 matches 'hello', so every successful download writes five bytes, as the
            // document test checks.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("hello".getBytes());
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Twenty rounds of 50 ms, about one second, for download threads and posted callbacks to
     * finish.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Calls openFile, builds the activity the module started from its intent and extras, and
     * settles so downloads and X5 initialisation finish. The call must start an activity;
     * otherwise intent is null and this throws.
     */
    private ActivityController<? extends Activity> openFile(String options) throws Exception {
        module.openFile(JSON.parseObject(options), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        settle();
        return screen;
    }

    /**
     * Treats the reader's first child as a TextView; the tests check that its text starts with the
     * file name.
     */
    private static String readerText(View reader) {
        return ((TextView) ((ViewGroup) reader).getChildAt(0)).getText().toString();
    }

    @Test
    public void getX5CoreInfoAnswersAsQbSdk() {
        // The info object must have six entries and report the same isCoreInited value as QbSdk.
        JSONObject info = module.getX5CoreInfo();
        assertEquals(6, info.size());
        assertEquals(QbSdk.isTbsCoreInited(), info.get("isCoreInited"));
    }

    @Test
    public void documentIsDownloadedShownAndResultSetAfterX5InitOnlyOnce() throws Exception {
        // Clears the stub's static flag so this test takes the first-time initialisation path,
        // whatever earlier tests did.
        ReflectionHelpers.setStaticField(QbSdk.class, "coreInited", false);
        Activity screen = openFile("{url:'" + url("report.docx") + "'}").get();
        File file = new File(host.getFilesDir(), "report.docx");
        assertEquals(5, file.length());
        assertEquals(1, requests);
        assertTrue(readerText(screen.findViewById(R.id.documentReaderView)).startsWith("report.docx"));
        // Passes 0 as the result code, and the close event still fires with the path and name.
        module.onActivityResult(TestModule.REQUEST_CODE, 0, shadowOf(screen).getResultIntent());
        assertEquals(TestModule.EVENT_SEAL_CLOSE_FILE, eventName);
        assertEquals(file.getPath(), eventParams.get("filePath"));
        assertEquals("report.docx", eventParams.get("fileName"));
        // The second open, with X5 already marked initialised, shows one dialog fewer than the
        // first.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        ShadowDialog.reset();
        openFile("{url:'" + url("report.docx") + "'}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsCutTitleHideTopBarAndKeepNamesInFilesDir() throws Exception {
        // With fileName '..' the result carries no filePath. topBarTextLength 4 cuts 'abcdefgh' to
        // 'abcd' and adds '...'. isTopBar false hides the toolbar.
        Activity screen = openFile("{url:'" + url("x") + "',fileName:'..',title:'abcdefgh',topBarTextLength:4,isTopBar:false}").get();
        assertEquals("abcd...", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void closingDeletesTheDownloadNotTheCallersFileAndFailedDownloadCloses() throws Exception {
        File file = new File(host.getFilesDir(), "kept.txt");
        assertTrue(file.createNewFile());
        // A bare local name is opened in place and survives destroy. The same name fetched from
        // the server overwrites the file and is deleted on destroy. The 404 path finishes the
        // screen with the failure toast.
        openFile("{url:'kept.txt'}").destroy();
        assertTrue(file.exists());
        openFile("{url:'" + url("kept.txt") + "'}").destroy();
        assertFalse(file.exists());
        assertTrue(openFile("{url:'" + url("missing") + "'}").get().isFinishing());
        assertEquals("文档下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryOpensAtIndexWithIndicatorAndLoadedImages() throws Exception {
        // A one-pixel red PNG on disk. The middle url serves 'hello', which does not decode, so
        // only two of the three pages end up red.
        File image = new File(host.getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String urls = "imageUrls:['" + image + "','" + url("x") + "','" + image + "']";
        // Index 1 with type 'number' opens on the second page and shows '2/3'.
        ViewGroup root = (ViewGroup) openFile("{" + urls + ",imageCurrentIndex:1,imageIndexType:'number'}")
                .get().findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getText().toString());
        int red = 0;
        // With the middle page current, ViewPager's default offscreen limit of one keeps both
        // neighbours, so all three pages exist to be checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
            red += page != null && page.getPixel(0, 0) == Color.RED ? 1 : 0;
        }
        assertEquals(2, red);

        // Without an index type the indicator uses dots and the first page is current, giving
        // '●○○'.
        root = (ViewGroup) openFile("{" + urls + "}").get().findViewById(android.R.id.content);
        assertEquals("●○○", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void videoWinsAndItsCloseReportsTheUrl() throws Exception {
        // With both videoUrl and imageUrls given, the video player is the one started, for a
        // result under REQUEST_CODE.
        module.openFile(JSON.parseObject("{videoUrl:'" + url("v.mp4") + "',imageUrls:['a.png']}"), null);
        assertEquals(TestModule.REQUEST_CODE, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        ActivityController<? extends Activity> player = Robolectric.buildActivity(
                com.selravel.office.video.VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url("v.mp4"), shadowOf((VideoView) root.getChildAt(0)).getVideoURIString());
        player.get().finish();
        // A result under any other request code fires no event.
        module.onActivityResult(1, 0, shadowOf(player.get()).getResultIntent());
        assertNull(eventName);
        module.onActivityResult(TestModule.REQUEST_CODE, 0, shadowOf(player.get()).getResultIntent());
        assertEquals(TestModule.EVENT_SEAL_CLOSE_VIDEO, eventName);
        assertEquals(url("v.mp4"), eventParams.get("videoUrl"));
    }

    @Test
    public void bottomSheetShowsFileDismissDeletesOnlyTheDownloadAndFailureShowsNoSheet() throws Exception {
        // The download runs on its own thread, so settle has to pass before the file and the sheet
        // exist.
        module.openFileBS(JSON.parseObject("{url:'" + url("sheet.xlsx") + "'}"), null);
        settle();
        File file = new File(host.getFilesDir(), "sheet.xlsx");
        assertTrue(file.exists());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // design_bottom_sheet is BottomSheetDialog's container. Its first child is the opener's
        // layout, whose second child is the reader.
        ViewGroup content = (ViewGroup) ((ViewGroup) sheet.findViewById(android.support.design.R.id.design_bottom_sheet)).getChildAt(0);
        assertTrue(readerText(content.getChildAt(1)).startsWith("sheet.xlsx"));
        sheet.dismiss();
        settle();
        assertFalse(file.exists());

        assertTrue(file.createNewFile());
        // A bare local name is opened in place and is kept after dismissal.
        module.openFileBS(JSON.parseObject("{url:'sheet.xlsx'}"), null);
        settle();
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        assertTrue(file.exists());

        ShadowDialog.reset();
        // A failed download shows no sheet at all.
        module.openFileBS(JSON.parseObject("{url:'" + url("missing") + "'}"), null);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatCallbacksReachTheAppAndEnd() {
        // Both WeChat entry activities finish during setup.
        assertTrue(Robolectric.setupActivity(uni.UNI89F6055.wxapi.WXEntryActivity.class).isFinishing());
        assertTrue(Robolectric.setupActivity(uni.UNI89F6055.wxapi.WXPayEntryActivity.class).isFinishing());
    }
}
