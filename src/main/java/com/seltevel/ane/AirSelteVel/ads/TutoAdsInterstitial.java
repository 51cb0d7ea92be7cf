/*
 * Full-screen activity for an image ad: it decodes the file at link_to_image, fills a black frame
 * with the image and a close button, and tracks an impression once everything is built. Tapping
 * the image sends click tracking and an event, then opens the click-through link; the close button
 * reports closing and finishes. A file that can't be decoded sends error tracking and an error
 * event, then finishes before any content is set.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

// The interstitial screen, built from the extras TutoAds.ShowInterstitial puts
public class TutoAdsInterstitial extends Activity {

    ImageView image;
    Button close;

    @Override
    protected void onCreate(Bundle _saved_state)
    {
        super.onCreate(_saved_state);
        // Final so the click listener below can still read the extras when the image is tapped.
        final Intent _intent = getIntent();

        // decodeFile returns null, rather than throwing, for a file it can't decode, which the
        // check below relies on.
        Bitmap _bitmap = BitmapFactory.decodeFile(_intent.getStringExtra("link_to_image"));
        if(_bitmap == null)
        {
            String _err_msg = TrackEvent.buildErrorMessage(TutoAds.TUTO_ADS_TAG, "TutoAdsInterstitial", "Interstitial image can't be decoded", null, _intent.getStringExtra("link_to_image"), null);
            // Both the tracking link in event_error and the extension error event are sent before
            // finishing.
            TrackEvent.dispatchEventError(_intent.getStringExtra("event_error"), _err_msg);
            EventDispatcher.interstitialError("Interstitial image can't be decoded");
            finish();
            // finish() does not stop onCreate, so this return keeps the views and the impression
            // from being set up for a finishing activity.
            return;
        }

        FrameLayout _layout = makeFullScreen(this);
        image = new ImageView(this);
        image.setImageBitmap(_bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                // A tap reports the click twice, to the event_click tracking link and as an
                // extension event, then leaves for the click-through link; the activity is not
                // finished and stays behind it.
                TrackEvent.dispatchEvent(_intent.getStringExtra("event_click"));
                EventDispatcher.interstitialClicked();
                openClickThrough(TutoAdsInterstitial.this, _intent);
            }
        });
        // Added first, so the close button added later draws above the full-size image in the
        // FrameLayout.
        _layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Closing reports the event and finishes; no tracking link is sent for it.
        close = addCloseButton(this, _layout, new View.OnClickListener() {
            public void onClick(View _view) {
                EventDispatcher.interstitialClosed();
                finish();
            }
        });

        // Reached only on the success path, so a failed decode never counts as an impression.
        TrackEvent.dispatchEvent(_intent.getStringExtra("event_impression"));
    }

    // A black screen with no title or status bar, as the activity's content
    static FrameLayout makeFullScreen(Activity _activity)
    {
        // Both window calls must come before setContentView below, since requestWindowFeature
        // throws once content has been added.
        _activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout _layout = new FrameLayout(_activity);
        _layout.setBackgroundColor(Color.BLACK);
        _activity.setContentView(_layout);
        return _layout;
    }

    // A close button in the top right corner
    static Button addCloseButton(Activity _activity, FrameLayout _layout, View.OnClickListener _listener)
    {
        Button _close = new Button(_activity);
        _close.setText("X");
        _close.setOnClickListener(_listener);
        // TOP | END puts the button at the top right in left-to-right layouts and at the top left
        // in right-to-left ones.
        _layout.addView(_close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return _close;
    }

    // Opens click_through, or click_through_alternative when no app can open the first
    static void openClickThrough(Activity _activity, Intent _intent)
    {
        try {
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_intent.getStringExtra("click_through"))));
        } catch (ActivityNotFoundException e) {
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_intent.getStringExtra("click_through_alternative"))));
        }
    }
}
