/*
 * Runs a single module call under Robolectric, as a host page would. It copies any files from the
 * filesDir property into the activity's files directory, then invokes the @JSMethod named by the
 * call property with options parsed from the options property, and prints the result. If the call
 * started an activity, that screen is built and set up. The screen, or else the latest dialog, is
 * drawn to target/<call>.png. With close=true the screen is finished and its result handed to
 * onActivityResult, or the dialog is dismissed, and the files left afterwards are listed.
 */
package com.selravel.office;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: a page with a WXSDKInstance, a TestModule on it, one JavaScript call, and the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a filesDir property nothing is copied. Files.copy throws if a file with the same
        // name is already in the target.
        if (System.getProperty("filesDir") != null) {
            for (File file : new File(System.getProperty("filesDir")).listFiles()) {
                Files.copy(file.toPath(), new File(host.getFilesDir(), file.getName()).toPath());
            }
        }
        TestModule module = new TestModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        String call = System.getProperty("call", "getX5CoreInfo");
        Object result = null;
        // Invokes every public method with this name that carries @JSMethod. A method with no
        // parameters is called with none; any other gets the parsed options and a null callback.
        // If several match, the last one invoked supplies result.
        for (Method method : TestModule.class.getMethods()) {
            if (method.getName().equals(call) && method.isAnnotationPresent(JSMethod.class)) {
                result = method.getParameterCount() == 0 ? method.invoke(module)
                        : method.invoke(module, JSON.parseObject(System.getProperty("options", "{}")), null);
            }
        }
        System.out.println(call + " returned " + JSON.toJSONString(result));

        // Peeking leaves the intent queued, so getNextStartedActivity below still returns it.
        ShadowActivity.IntentForResult forResult = shadowOf(host).peekNextStartedActivityForResult();
        android.content.Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<? extends Activity> screen = null;
        if (started != null) {
            // The class is loaded from the intent's component name, so whatever activity the
            // module started is built with the same extras.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, started).setup();
        }
        // Drains the main looper for about three seconds so a download thread can finish and its
        // posted dialogs appear before the capture.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A started screen takes precedence over a dialog; when there is neither, nothing is
        // drawn.
        View window = screen != null ? screen.get().getWindow().getDecorView() : dialog != null ? dialog.getWindow().getDecorView() : null;
        if (window != null) {
            // Draws the decor view at its laid-out size; native graphics mode makes the Canvas
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + call + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to target/" + call + ".png");
        }
        if (Boolean.getBoolean("close")) {
            if (screen != null) {
                screen.get().finish();
                // finish() alone does not drive the lifecycle here. pause, stop and destroy do, so
                // cleanup done on destroy, which the tests see deleting downloads, runs before the
                // files are listed.
                screen.pause().stop().destroy();
                // The result is passed on by hand, as the host would, and only for a screen that
                // was started for a result.
                if (forResult != null) {
                    ShadowActivity closed = shadowOf(screen.get());
                    module.onActivityResult(forResult.requestCode, closed.getResultCode(), closed.getResultIntent());
                }
            } else if (dialog != null) {
                dialog.dismiss();
            }
            settle();
            System.out.println("files dir after close: " + Arrays.toString(host.getFilesDir().list()));
        }
    }

    /**
     * Thirty rounds of idling the main looper and sleeping 100 ms, about three seconds, let
     * background threads finish and their posted work run. Anything slower is not waited for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
