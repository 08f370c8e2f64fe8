/*
 * Watches each touch before the ScrollView handles it. A down records the start y and the image's
 * height, a downward move at the very top stretches the image, and up or cancel restores the
 * recorded height.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/** A ScrollView whose header image grows on a downward drag at the top and springs back on release. */
public class ParallaxScrollView extends ScrollView {
    private ImageView imageView;
    private int imageHeight;
    private float downY;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without setParallaxImageView it behaves as a plain ScrollView.
        if (imageView != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    // The height taken at each down is both the base for stretching and the value
                    // restored on release.
                    imageHeight = imageView.getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0 && event.getY() > downY) {
                        // The stretch is half the drag distance, capped at the starting height, so
                        // the image at most doubles. A 300 px image dragged 200 px becomes 400 px;
                        // dragged 800 px it stops at 600 px.
                        setImageHeight(imageHeight + (int) Math.min((event.getY() - downY) / 2, imageHeight));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setImageHeight(imageHeight);
                    break;
            }
        }
        // Every event still reaches the ScrollView, so scrolling and child clicks keep working.
        return super.dispatchTouchEvent(event);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        // Setting the params again is what makes the view lay out at the new height.
        imageView.setLayoutParams(params);
    }
}
