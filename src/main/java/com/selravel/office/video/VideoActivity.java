/*
 * Plays videoUrl in a black frame with standard media controls. The result is set up front in
 * onCreate, so whenever the screen closes the caller gets RESULT_OK with flag
 * EVENT_SEAL_CLOSE_VIDEO and the same videoUrl.
 */
package com.selravel.office.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selravel.office.TestModule;

/**
 * 视频播放页，关闭时返回 flag 与 videoUrl。
 */
public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // WRAP_CONTENT height together with CENTER gravity centres the video vertically in the
        // frame.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();

        // Setting the result before playback means it is already in place however the user leaves.
        // The test reads it after finish() and passes it on to onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("flag", TestModule.EVENT_SEAL_CLOSE_VIDEO);
        intent.putExtra("videoUrl", videoUrl);
        setResult(RESULT_OK, intent);
    }
}
