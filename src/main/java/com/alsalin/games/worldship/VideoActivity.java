/*
 * Plays the video named by the "url" extra full screen, with a scaled-down image in the top-right
 * corner that ends playback when tapped. Both ways out, the end of playback through onCompletion
 * and the tap, run through finish, which stops the VideoView and clears the static instance once.
 * Lifecycle callbacks and activity results are passed on to TencentHelper.instance, and new
 * intents go to YSDKApi.handleIntent.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tencent.ysdk.api.YSDKApi;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * This is set in onCreate and cleared in finish.
     */
    public static VideoActivity instance = null;
    /**
     * Non-null from onCreate until finish; finish treats null as the sign that teardown already
     * ran.
     */
    private VideoView view = null;

    public VideoActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // No title and fullscreen must be applied before setContentView at the end of onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.view = new VideoView(this);
        this.view.setOnCompletionListener(this);
        // getExtras() is dereferenced directly, so the starting intent must carry extras with a
        // "url" string, as Worldship.playVideo4Android supplies.
        String url = this.getIntent().getExtras().getString("url");
        this.view.setVideoURI(Uri.parse(url));
        String skipName = this.getIntent().getExtras().getString("skip");
        this.view.start();
        RelativeLayout layout = new RelativeLayout(this.getBaseContext());
        RelativeLayout.LayoutParams skipParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The skip image aligns to the parent's right edge. With the -10 offsets and 0.6 scale, it
        // sits in the top-right corner.
        skipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView skipImg = new ImageView(this.getBaseContext());
        skipImg.setImageDrawable(this.getResources().getDrawable(R.raw.skip_btn));
        skipImg.setClickable(true);
        skipImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap takes the same path as reaching the end of the video.
                VideoActivity.this.finish();
            }
        });
        skipImg.setScaleX(0.6F);
        skipImg.setScaleY(0.6F);
        skipImg.setX(-10.0F);
        skipImg.setY(-10.0F);
        // The video is added first and the image second, so the image is drawn on top of the
        // video.
        layout.addView(this.view);
        layout.addView(skipImg, skipParam);
        this.setContentView(layout);
    }

    public void onCompletion(MediaPlayer mp) {
        this.finish();
    }

    /**
     * This is the shared exit for completion and skip; a second call does nothing. Worldship sees
     * the return as request code 1 in onActivityResult.
     */
    public void finish() {
        if (this.view == null) {
            return;
        }
        // The static reference is dropped before super.finish, so code reading
        // VideoActivity.instance sees null once teardown starts.
        instance = null;
        // Playback is stopped here, so a tap on the skip image ends the video at once.
        this.view.stopPlayback();
        this.view.clearFocus();
        this.view = null;
        super.finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("VideoActivity", "test ########################################################################## videoActivity intent");
        // Intents delivered to this already-running activity are passed to the SDK, the same as in
        // Worldship.onNewIntent.
        YSDKApi.handleIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the shared helper with this activity, so the helper
        // receives the lifecycle of this screen while it is in front.
        TencentHelper.instance.onResume(this);
    }

    protected void onRestart() {
        super.onRestart();
        TencentHelper.instance.onRestart(this);
    }

    protected void onPause() {
        super.onPause();
        TencentHelper.instance.onPause(this);
    }

    protected void onStop() {
        super.onStop();
        TencentHelper.instance.onStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        TencentHelper.instance.onDestroy(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach this activity are forwarded to the helper with no filtering here.
        TencentHelper.instance.onActivityResult(requestCode, resultCode, data);
    }
}
