/*
 * Moves the local preview SurfaceView by dragging, kept inside its parent, and resizes it on a tap
 * through the activity. A gesture counts as a drag once it passes the system touch slop.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Dragging moves the local preview; a tap toggles it between small and medium. */
public class PreviewTouchListener implements View.OnTouchListener {
	private final VideoCallFrameActivity activity;
	private final SurfaceView preview;
	private final RelativeLayout parent;
	private final int touchSlop;
	private float downX, downY, startX, startY;
	private boolean moved;

	public PreviewTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview,
			RelativeLayout parent) {
		this.activity = activity;
		this.preview = preview;
		this.parent = parent;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates are used because the preview itself moves, and view-relative
		// values would shift with it. On a down, these deltas come from the last gesture and are
		// ignored.
		float dx = event.getRawX() - downX;
		float dy = event.getRawY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = preview.getX();
			startY = preview.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop the gesture stays a drag, even if the finger comes back near the
			// start.
			if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
				// Clamped to the parent; with a 1080 px wide parent and a 300 px preview, x stays
				// within 0 to 780.
				preview.setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - preview.getWidth())));
				preview.setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - preview.getHeight())));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// Only "MEDIUM" shrinks the preview; any other value, including null, enlarges it.
				if ("MEDIUM".equals(activity.previewSize)) {
					activity.shrinkPreview();
				} else {
					activity.enlargePreview();
				}
			}
			break;
		default:
			break;
		}
		// Always consumed, so the listener receives the rest of the gesture.
		return true;
	}
}
