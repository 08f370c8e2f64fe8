/*
 * Shows one contact's details from the intent extras name, _id and lookup. These are a header
 * photo, the display name, a phone number list, a favourite star and an initially hidden
 * call/SMS/IM options bar. The photo is scaled to screen width and centre-cropped to about 160dp;
 * dragging downward reveals more of it in 5dp steps, and lifting the finger restores the crop.
 * Each option button sends a local broadcast with its action and the current phoneNumber, then
 * finishes. The dialpad receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
    ListView phoneNumberList;
    private Handler handler;
    private ImageView contactImage;
    private ImageButton favButton = null;
    private String contactName = null;
    private String lookupKey = null;
    private GestureDetector gestureDetector;
    /**
     * Screen size in pixels, read once in onCreate.
     */
    private float screenWidth, screenHeight;
    /**
     * Photo height after scaling to screen width; used to recompute the centre-crop offset.
     */
    private float scaledHeight;
    /**
     * Pixel rows cropped from both the top and the bottom of the scaled photo; 0 shows the whole
     * photo. It is reduced by downward scrolls and reset on finger up.
     */
    private int scrollOffset;
    Long contactId = null;
    /**
     * The number the option buttons act on; onClick strips non-digits from it before use.
     */
    String phoneNumber = "";
    /**
     * Hidden at start; back first hides it again and re-enables clicks on the number list.
     */
    LinearLayout optionsLayout = null;
    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    /**
     * Scaled full-height photo that every crop is cut from.
     */
    private Bitmap originalBitmap = null;
    /**
     * The default centre crop, shown again whenever a scroll ends.
     */
    private Bitmap croppedBitmap = null;
    /**
     * Set by onScroll and cleared on ACTION_UP, so the crop is reset only after an actual scroll.
     */
    private boolean isScrolling = false;

    /**
     * Created with the field so it exists before onCreate registers it and can be the same object
     * unregistered in onDestroy.
     */
    private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);
        handler = new Handler(this.getMainLooper());

        contactName = this.getIntent().getStringExtra("name");
        // A missing _id gives -1, which is then used in the photo, number and favourite lookups.
        contactId = this.getIntent().getLongExtra("_id", -1);
        lookupKey = this.getIntent().getStringExtra("lookup");

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);

        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter(
                "com.elvalio.dialer.dialpad_intent_filter"));

        favButton = (ImageButton) findViewById(R.id.fav);
        favButton.setOnClickListener(new FavouriteClickListener(this));
        this.updateFavouriteIcon();

        // The contact id is passed as a string, e.g. 42 becomes "42".
        ArrayList numberList = ContactUtil.getPhoneNumbers(this, contactId + "");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is used from API 13 on; older devices fall back to the width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);
        //keep the minimum height at 160dp
        contactImage.setMinimumHeight((int) dpToPx(160.0f, this));

        Uri uri = ContactUtil.getPhotoUri(this, contactId);
        // The bundled no-image picture is used both when there is no photo URI and when decoding
        // the photo yields null.
        if (uri == null) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
        } else {
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            originalBitmap = BitmapFactory.decodeStream(bufferedInputStream);
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (originalBitmap == null) {
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
            }
        }


        // Only enlarges: a photo narrower than the screen is scaled so its width matches, e.g. a
        // 360px-wide screen and a 180x240 photo give scale 2 and scaledHeight 480. A wider photo
        // keeps scale 1 and is resized to screen width with its original height.
        float scale = 1.0f;
        if (originalBitmap.getWidth() < screenWidth) {
            scale = screenWidth / originalBitmap.getWidth();
        }
        scaledHeight = originalBitmap.getHeight() * scale;

        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (screenWidth), (int) (scaledHeight), false);

        // Equal bands are cut from the top and bottom so about 160dp stays visible. Continuing the
        // example at 320 dpi, 160dp is 320px, so the offset is (480 - 320) / 2 = 80 and
        // desiredHeight is 480 - 160 = 320. A photo already under 160dp gives a negative offset,
        // clamped to 0, so it shows whole.
        scrollOffset = (int) ((scaledHeight - dpToPx(160.0f, this)) / 2);
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        }
        int desiredHeight = originalBitmap.getHeight() - (scrollOffset * 2);
        croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, scrollOffset, originalBitmap.getWidth(), desiredHeight);

        contactImage.setImageBitmap(croppedBitmap);


        TextView displayNameText = (TextView) findViewById(R.id.display_name);
        phoneNumberList = (ListView) findViewById(R.id.phoneno);

        displayNameText.setText(contactName);

        phoneNumberList.setAdapter(new ShowDetailsAdapter(this, this, numberList));
    }

    /**
     * A pause is reported only on the platform's user-leave hint, while onResume reports every
     * return to this screen.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.pauseActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.resumeActivity();
    }

    /**
     * Reads the favourite flag for this contact; if the lookup throws, the error is logged and the
     * star shows as off.
     */
    final void updateFavouriteIcon() {
        boolean isFavourite = false;
        try {
            isFavourite = ContactUtil.isFavourite(this, contactId + "");
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }
        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    @Override
    protected void onDestroy() {
        //Unregister the dialpad receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the options bar and re-enables the number list; only a second
        // press leaves the screen.
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Non-digits are stripped before any action, e.g. "+1 (555) 010" becomes "1555010".
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (v.getId()) {
            case R.id.call_button:
                startDialerIntent("startcall", phoneNumber);
                // Each action finishes this activity right after broadcasting.
                this.finish();
                Log.d("Call", phoneNumber);
                break;
            case R.id.sms_button:
                startDialerIntent("startsms", phoneNumber);
                this.finish();
                Log.d("Call", phoneNumber);
                break;
            case R.id.ims_button:
                startDialerIntent("startims", phoneNumber);
                this.finish();
                Log.d("Call", phoneNumber);
                break;

            default:
                break;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
     * that action get it. The extra's key names the action and its value is the number.
     */
    private void startDialerIntent(String action, String number) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP ends a scroll: the offset goes back to the centre-crop value and the saved
        // cropped bitmap is shown again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.d("Debug", "on Up");
                if (isScrolling) {
                    isScrolling = false;
                    scrollOffset = (int) ((scaledHeight - dpToPx(160.0f, this)) / 2);
                    contactImage.setImageBitmap(croppedBitmap);
                }
                break;
        }
        // Every event, the up included, is then passed on to the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // distanceY is the previous position minus the current one, so a negative value means the
        // finger moved down. Each such event shrinks the offset by 5dp and recrops a taller slice
        // until the offset is below one step. At 320 dpi the step is 10px, so an offset of 80 goes
        // 70, 60 down to 0, showing all 480px. Upward moves change nothing.
        isScrolling = true;
        int pixelFactor = (int) dpToPx(5.0f, this);
        if (distanceY < 0) {
            if (scrollOffset >= pixelFactor) {
                scrollOffset -= pixelFactor;
                int desiredHeight = originalBitmap.getHeight() - (scrollOffset * 2);
                contactImage.setImageBitmap(Bitmap.createBitmap(originalBitmap, 0, scrollOffset, originalBitmap.getWidth(), desiredHeight));
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * Computes densityDpi / 160 * dp with a floor of 1px, e.g. 5dp at 480 dpi is 15px, while a
     * result under 1 returns 1.
     */
    private static float dpToPx(float dp, Context context) {
        float pixel = context.getResources().getDisplayMetrics().densityDpi / 160f * dp;
        if (pixel < 1) {
            return 1;
        }
        return pixel;
    }


}
