// Stand-in for the camera maker's player SDK (not served): the live-video view. It draws a plain
// placeholder picture naming the channel it shows and the last PTZ command it was given.
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends SurfaceView {

	/** onViewMessage type sent when a stream starts showing; param is the channel (0-based). */
	public static final int MSG_STREAM_SHOWN = 1;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IViewListener listener;
	private volatile String title; // null: nothing playing
	private volatile String status = "";

	public BasicGLSurfaceView(Context context) {
		this(context, null);
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void init(IViewListener listener) {
		this.listener = listener;
	}

	public void uninit() {
		listener = null;
		title = null;
		main.post(this::invalidate);
	}

	/** Called by the SDK stand-in from any thread: shows channel (0-based) of a stream. */
	public void showStream(final int channel, int subType) {
		title = "Channel " + (channel + 1);
		status = subType == 0 ? "main stream" : "sub stream";
		main.post(() -> {
			invalidate();
			IViewListener l = listener;
			if (l != null)
				l.onViewMessage(MSG_STREAM_SHOWN, BasicGLSurfaceView.this, channel);
		});
	}

	/** Called by the SDK stand-in from any thread: shows the last PTZ command. */
	public void showCommand(String command) {
		status = command;
		main.post(this::invalidate);
	}

	/** The text the picture shows, or null when nothing plays. */
	public String getShownText() {
		return title == null ? null : title + " / " + status;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String t = title;
		if (t == null) {
			canvas.drawColor(Color.BLACK);
			return;
		}
		canvas.drawColor(Color.rgb(30, 60, 90));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(16, getHeight() / 8f));
		canvas.drawText(t, getWidth() / 2f, getHeight() / 2f, paint);
		paint.setTextSize(Math.max(12, getHeight() / 14f));
		canvas.drawText(status, getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
