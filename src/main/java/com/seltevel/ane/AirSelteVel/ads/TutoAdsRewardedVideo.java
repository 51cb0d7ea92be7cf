/*
 * Plays a rewarded video sized to the screen and reports progress to the links found in the
 * intent's extras. A missing link is null, and TrackEvent sends nothing for it. A runnable on the
 * main-thread handler checks the position every 250 ms until the three quartiles are sent. On
 * completion, polling stops, completion is reported, and the video is replaced by a clickable end
 * card with a close button. A playback error is reported as JSON to the error link and then ends
 * the activity.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

// The rewarded video screen, built from the extras TutoAds.ShowRewardedVideo puts: the video, then its end card
public class TutoAdsRewardedVideo extends Activity {

    /**
     * These are the intent extras holding the 25%, 50% and 75% links; the index of each entry is
     * the quartile number minus one.
     */
    private static final String[] QUARTILE_EVENTS = { "event_video_first_quartile", "event_video_midpoint", "event_video_third_quartile" };

    FrameLayout layout;
    VideoView video;
    Button mute;
    ImageView end_card;
    Button close;

    private Intent intent;
    private MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * This counts the quartile events already sent, from 0 to 3. It is also the index of the next
     * link in QUARTILE_EVENTS.
     */
    private int quartiles_sent = 0;
    /**
     * This is the position in milliseconds saved when onPause stops a playing video. It stays 0
     * until then.
     */
    private int paused_position = 0;

    // Sends each quartile's event as playback passes it
    private Runnable quartile_tracker = new Runnable() {
        public void run() {
            // The threshold for the next quartile is duration × (n+1) / 4. For a duration of
            // 20000, that gives 5000, 10000 and 15000. A tick at 11000 sends the first two in one
            // pass. Without a video_duration extra the duration is 0, so every threshold is 0 and
            // all three events go on the first tick.
            int _duration = intent.getIntExtra("video_duration", 0);
            while(quartiles_sent < QUARTILE_EVENTS.length && video.getCurrentPosition() >= _duration * (quartiles_sent + 1) / 4)
            {
                TrackEvent.dispatchEvent(intent.getStringExtra(QUARTILE_EVENTS[quartiles_sent++]));
            }
            if(quartiles_sent < QUARTILE_EVENTS.length)
            {
                // The runnable posts itself again only while quartiles remain, so polling ends by
                // itself after the third one.
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    protected void onCreate(Bundle _saved_state)
    {
        super.onCreate(_saved_state);
        // The intent is kept in a field because the listeners and the runnable read links from it
        // long after onCreate.
        intent = getIntent();
        layout = TutoAdsInterstitial.makeFullScreen(this);

        video = new VideoView(this);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer _player) {
                // The player is only reachable once preparation finishes. Until then it stays
                // null, and the mute button cannot change the volume.
                player = _player;
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer _player) {
                // Completion is reached only on a normal end: onError returns true, and that stops
                // MediaPlayer from calling this listener after an error.
                showEndCard();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer _player, int _what, int _extra) {
                // The error message carries the video path and no stack trace.
                String _err_msg = TrackEvent.buildErrorMessage(TutoAds.TUTO_ADS_TAG, "TutoAdsRewardedVideo", "Rewarded Video can't be played", null, intent.getStringExtra("link_to_video"), null);
                TrackEvent.dispatchEventError(intent.getStringExtra("event_error"), _err_msg);
                EventDispatcher.rewardedVideoError("Rewarded Video can't be played");
                finish();
                return true;
            }
        });

        // Fitted to the screen, as video_width x video_height
        DisplayMetrics _screen = getResources().getDisplayMetrics();
        int _width = intent.getIntExtra("video_width", _screen.widthPixels);
        int _height = intent.getIntExtra("video_height", _screen.heightPixels);
        // The scale is the smaller of the two ratios, so the whole video fits. A 1280×720 video on
        // a 1080×1920 screen gives min(0.84375, 2.67) = 0.84375, which is 1080×607. Without size
        // extras, the defaults are the screen itself, so the scale is 1.
        float _scale = Math.min((float) _screen.widthPixels / _width, (float) _screen.heightPixels / _height);
        layout.addView(video, new FrameLayout.LayoutParams((int) (_width * _scale), (int) (_height * _scale), Gravity.CENTER));

        mute = new Button(this);
        mute.setText("Mute");
        mute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                // A tap before the video is prepared still sends the mute event, but it leaves the
                // volume unchanged. Nothing here turns the sound back on.
                if(player != null)
                {
                    player.setVolume(0, 0);
                }
                TrackEvent.dispatchEvent(intent.getStringExtra("event_video_mute"));
            }
        });
        layout.addView(mute, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        // The path must be set before start. The start events then go out at once, before
        // preparation, so they are reported even if the video fails soon after.
        video.setVideoPath(intent.getStringExtra("link_to_video"));
        video.start();

        TrackEvent.dispatchEvent(intent.getStringExtra("event_impression"));
        TrackEvent.dispatchEvent(intent.getStringExtra("event_video_start"));
        TrackEvent.dispatchEvent(intent.getStringExtra("event_video_fullscreen"));
        // The first check runs on the next message-loop pass, not inside onCreate.
        handler.post(quartile_tracker);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The position is saved and the pause event sent only while playing. A pause after the
        // video ended, or before it began, leaves paused_position as it was.
        if(video.isPlaying())
        {
            paused_position = video.getCurrentPosition();
            video.pause();
            TrackEvent.dispatchEvent(intent.getStringExtra("event_video_pause"));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate. At that point paused_position is 0, so the
        // just-started video is sought back to the beginning.
        video.seekTo(paused_position);
        video.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the runnable stops the handler from running it against a destroyed activity.
        handler.removeCallbacks(quartile_tracker);
    }

    private void showEndCard()
    {
        // Quartiles not yet reached when playback ends are never sent: a video that ends between
        // polls can skip the third.
        handler.removeCallbacks(quartile_tracker);
        TrackEvent.dispatchEvent(intent.getStringExtra("event_video_completed"));
        // Completion is reported to EventDispatcher before the end card exists, so it does not
        // wait for a tap or a close.
        EventDispatcher.rewardedVideoCompleted();

        // This drops the video and the mute button; the end card and close button replace them.
        layout.removeAllViews();
        end_card = new ImageView(this);
        // decodeFile reads a local file path. When the image cannot be decoded it returns null,
        // and the card stays blank but still takes clicks.
        end_card.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("link_to_image")));
        end_card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                TrackEvent.dispatchEvent(intent.getStringExtra("event_click"));
                EventDispatcher.rewardedVideoClicked();
                TutoAdsInterstitial.openClickThrough(TutoAdsRewardedVideo.this, intent);
            }
        });
        layout.addView(end_card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Closing reports the close to EventDispatcher and then finishes the activity.
        close = TutoAdsInterstitial.addCloseButton(this, layout, new View.OnClickListener() {
            public void onClick(View _view) {
                EventDispatcher.rewardedVideoClosed();
                finish();
            }
        });
    }
}
