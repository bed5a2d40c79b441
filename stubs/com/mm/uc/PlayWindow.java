// Stand-in for the camera maker's player window (not served). It decodes nothing: it reads what a
// stream is from its address (the stand-in Business writes name, begin, end, sn and enc into the
// query) or from a stand-in recording file, draws a plain placeholder picture naming it with the
// current player time, and calls its BaseWindowListener on the main thread as a player would:
// onStreamStartRequest, (cloud: onPlayerResult 1), onPlayReady, onStreamPlayed, then each second
// onReceiveData and onPlayerTime, and at the end of a record onPlayerResult 5 (RTSP) or 2 (cloud)
// and onPlayFinished. A drag on a window with PTZ on is reported as onTranslateBegin, onTranslate
// and onTranslateEnd. Snapshots are JPEG (or .png) files of the picture; recordings are small text
// files ("STANDIN-AV-RECORD", name=, begin=, end= in epoch seconds) that a FileCamera plays back.
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mm.Api.Camera;
import com.mm.Api.CloudCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PlayWindow extends FrameLayout {

	/** getPlayerStatus values. */
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_OPENING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_STOPPED = 3;

	private static final String RECORD_MAGIC = "STANDIN-AV-RECORD";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<Integer, Slot> slots = new HashMap<Integer, Slot>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BaseWindowListener listener = new BaseWindowListener();
	private boolean freezeMode;
	private float touchX, touchY;
	private boolean dragging, translating;

	private class Slot implements Runnable {
		final int index;
		final Camera camera;
		int status = STATUS_STOPPED;
		int type; // onPlayerResult type: 0 RTSP, 1 cloud, 2 file
		String name;
		boolean live, audio, ptz, ezoom, shown;
		long begin, end, pos; // epoch seconds
		int bytesPerSecond;
		String recordPath;
		long recordBegin;

		Slot(int index, Camera camera) {
			this.index = index;
			this.camera = camera;
		}

		/** One second of stream. */
		@Override
		public void run() {
			if (status != STATUS_PLAYING || slots.get(index) != this)
				return;
			pos = live ? System.currentTimeMillis() / 1000 : pos + 1;
			listener.onReceiveData(index, bytesPerSecond);
			listener.onPlayerTime(index, new Time(pos));
			invalidate();
			if (!live && pos >= end) {
				stopSlot(this);
				if (type == 0)
					listener.onPlayerResult(index, 5, 0);
				else if (type == 1)
					listener.onPlayerResult(index, 2, 1);
				listener.onPlayFinished(index);
			} else {
				main.postDelayed(this, 1000);
			}
		}
	}

	public PlayWindow(Context context) {
		this(context, null);
	}

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	private static void log(String s) {
		System.out.println("[PlayWindow] " + s);
	}

	public void init(int winCount, int rows, int cols) {
		log("init(" + winCount + ", " + rows + ", " + cols + ")");
	}

	public void setToolbarHeight(int height) {
	}

	public void forceLayout(int width, int height) {
		requestLayout();
	}

	public void setWindowListener(BaseWindowListener l) {
		listener = l != null ? l : new BaseWindowListener();
	}

	/** With freeze mode the last picture stays after a stop; without it the window goes black. */
	public void setFreezeMode(boolean freeze) {
		freezeMode = freeze;
	}

	public void addCamera(int index, Camera camera) {
		removeCamera(index);
		slots.put(index, new Slot(index, camera));
		log("addCamera(" + index + ", " + camera.getSource() + ")");
	}

	public void removeCamera(int index) {
		Slot s = slots.remove(index);
		if (s != null)
			stopSlot(s);
		invalidate();
	}

	public void enablePTZ(int index) {
		Slot s = slots.get(index);
		if (s != null)
			s.ptz = true;
	}

	public void enableEZoom(int index) {
		Slot s = slots.get(index);
		if (s != null)
			s.ezoom = true;
	}

	/** Opens a stream camera; all callbacks follow on the main thread. */
	public void playAsync(final int index) {
		final Slot s = slots.get(index);
		if (s == null || s.camera instanceof FileCamera)
			return;
		stopSlot(s);
		s.status = STATUS_OPENING;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (slots.get(index) != s || s.status != STATUS_OPENING)
					return;
				listener.onStreamStartRequest(index);
				int error = openStream(s);
				if (error >= 0) {
					s.status = STATUS_STOPPED;
					log("play " + s.camera.getSource() + " failed, code " + error);
					listener.onPlayerResult(index, error, s.type);
					return;
				}
				log("playing " + s.name + (s.live ? " (live)" : " from " + s.begin + " to " + s.end));
				if (s.type == 1)
					listener.onPlayerResult(index, 1, 1);
				listener.onPlayReady(index);
				startSlot(s);
				listener.onStreamPlayed(index);
				listener.onPlayerTime(index, new Time(s.pos));
			}
		});
	}

	/** Opens a camera at once; for a file, 1 when it can be read (a bad file gets onBadFile). */
	public int play(int index) {
		final Slot s = slots.get(index);
		if (s == null)
			return 0;
		if (!(s.camera instanceof FileCamera)) {
			playAsync(index);
			return 1;
		}
		stopSlot(s);
		String path = s.camera.getSource();
		File f = path == null ? null : new File(path);
		if (f == null || !f.isFile() || !f.canRead()) {
			log("play(" + index + "): cannot read " + path);
			return 0;
		}
		s.type = 2;
		s.name = f.getName();
		if (!readRecordFile(f, s)) {
			log("play(" + index + "): not a playable file " + path);
			main.post(() -> listener.onBadFile(s.index));
			return 1;
		}
		log("play(" + index + ") file " + path + " from " + s.begin + " to " + s.end);
		final Time b = new Time(s.begin), e = new Time(s.end);
		main.post(() -> {
			if (slots.get(s.index) == s) {
				listener.onFileTime(s.index, b, e);
				listener.onPlayerTime(s.index, new Time(s.pos));
			}
		});
		startSlot(s);
		return 1;
	}

	public void stop(int index) {
		Slot s = slots.get(index);
		if (s != null)
			stopSlot(s);
		invalidate();
	}

	public void pause(int index) {
		Slot s = slots.get(index);
		if (s != null && s.status == STATUS_PLAYING) {
			s.status = STATUS_PAUSED;
			main.removeCallbacks(s);
			invalidate();
		}
	}

	public void resume(int index) {
		Slot s = slots.get(index);
		if (s != null && s.status == STATUS_PAUSED) {
			s.status = STATUS_PLAYING;
			main.postDelayed(s, 1000);
			invalidate();
		}
	}

	public void pauseAsync(final int index) {
		main.post(() -> pause(index));
	}

	public void resumeAsync(final int index) {
		main.post(() -> resume(index));
	}

	public int getPlayerStatus(int index) {
		Slot s = slots.get(index);
		return s == null ? STATUS_STOPPED : s.status;
	}

	/** Seeks to an absolute time (epoch seconds) within a record or file. */
	public void seek(int index, Time time) {
		Slot s = slots.get(index);
		if (s != null && s.shown && !s.live && time.toSeconds() >= s.begin && time.toSeconds() <= s.end) {
			s.pos = time.toSeconds();
			invalidate();
		}
	}

	/** Cloud records seek by an offset in seconds from their begin; other streams by absolute time. */
	public void seekAsync(final int index, final Time time) {
		main.post(() -> {
			Slot s = slots.get(index);
			if (s == null)
				return;
			if (s.camera instanceof CloudCamera) {
				long t = s.begin + time.toSeconds();
				boolean ok = s.shown && t >= s.begin && t <= s.end;
				if (ok)
					s.pos = t;
				log("seekAsync(" + index + ", +" + time.toSeconds() + "s) " + (ok ? "ok" : "failed"));
				listener.onPlayerResult(index, ok ? 3 : 4, 1);
				invalidate();
			} else {
				seek(index, time);
			}
		});
	}

	public int playAudio(int index) {
		Slot s = slots.get(index);
		if (s == null || !active(s))
			return 0;
		s.audio = true;
		return 1;
	}

	public int stopAudio(int index) {
		Slot s = slots.get(index);
		if (s == null || !active(s))
			return 0;
		s.audio = false;
		return 1;
	}

	/** Writes the current picture as a JPEG (a PNG for a .png path); 1 on success. */
	public int snapShot(int index, String path) {
		Slot s = slots.get(index);
		if (s == null || !active(s) || path == null)
			return 0;
		int w = getWidth() > 0 ? getWidth() : 640, h = getHeight() > 0 ? getHeight() : 360;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawSlot(new Canvas(bmp), s, w, h);
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			bmp.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			log("snapShot " + path + " failed: " + e);
			return 0;
		} finally {
			bmp.recycle();
		}
		log("snapShot(" + index + ") -> " + path);
		return 1;
	}

	/** Starts writing a recording of the stream to path; 1 on success. */
	public int startRecord(int index, String path, int type) {
		Slot s = slots.get(index);
		if (s == null || !active(s) || s.recordPath != null || path == null)
			return 0;
		s.recordBegin = s.pos;
		if (!writeRecordFile(path, s.name, s.recordBegin, s.pos))
			return 0;
		s.recordPath = path;
		log("startRecord(" + index + ") -> " + path);
		invalidate();
		return 1;
	}

	public int stopRecord(int index) {
		Slot s = slots.get(index);
		if (s == null || s.recordPath == null)
			return 0;
		closeRecord(s);
		invalidate();
		return 1;
	}

	/** A tap selects the window; a drag on a window with PTZ on goes to the onTranslate* callbacks. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			dragging = translating = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - touchX, dy = event.getY() - touchY;
			if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				Slot s = slots.get(0);
				translating = s != null && s.ptz && listener.onTranslateBegin(0);
			}
			if (dragging) {
				if (translating)
					listener.onTranslate(0, dx, dy);
				touchX = event.getX();
				touchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (translating)
				listener.onTranslateEnd(0);
			else if (!dragging)
				listener.onWindowSelected(0);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		for (Slot s : slots.values())
			stopSlot(s);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Slot s = slots.get(0);
		if (s != null && (active(s) || (freezeMode && s.shown)))
			drawSlot(canvas, s, getWidth(), getHeight());
		else if (!freezeMode)
			canvas.drawColor(Color.BLACK);
	}

	private boolean active(Slot s) {
		return s.status == STATUS_PLAYING || s.status == STATUS_PAUSED;
	}

	private void drawSlot(Canvas c, Slot s, int w, int h) {
		c.drawColor(s.type == 1 ? Color.rgb(40, 70, 110) : s.type == 2 ? Color.rgb(70, 50, 90) : Color.rgb(30, 90, 70));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(16, h / 9f));
		c.drawText(String.valueOf(s.name), w / 2f, h * 0.45f, paint);
		paint.setTextSize(Math.max(12, h / 14f));
		String line = new Time(s.pos).getFormatString("yyyy-MM-dd HH:mm:ss")
				+ (s.status == STATUS_PAUSED ? "  paused" : "") + (s.recordPath != null ? "  REC" : "");
		c.drawText(line, w / 2f, h * 0.65f, paint);
	}

	private void startSlot(Slot s) {
		s.status = STATUS_PLAYING;
		s.shown = true;
		main.removeCallbacks(s);
		main.postDelayed(s, 1000);
		invalidate();
	}

	private void stopSlot(Slot s) {
		main.removeCallbacks(s);
		closeRecord(s);
		s.audio = false;
		s.status = STATUS_STOPPED;
	}

	private void closeRecord(Slot s) {
		if (s.recordPath != null) {
			writeRecordFile(s.recordPath, s.name, s.recordBegin, s.pos);
			log("stopRecord -> " + s.recordPath + " (" + (s.pos - s.recordBegin) + " s)");
			s.recordPath = null;
		}
	}

	/** Reads what the stream address describes; -1 when playable, else an onPlayerResult code. */
	private int openStream(Slot s) {
		String url = s.camera.getSource();
		Map<String, String> q = query(url);
		String sn = q.get("sn");
		s.name = q.containsKey("name") ? q.get("name") : url;
		s.live = !q.containsKey("begin");
		s.bytesPerSecond = "1".equals(q.get("stream")) ? 16 * 1024 : 64 * 1024;
		if (s.camera instanceof CloudCamera) {
			s.type = 1;
			if (sn == null || !sn.equals(((CloudCamera) s.camera).getDeviceId()))
				return 0; // download failed: not this device's record
		} else {
			s.type = 0;
			RTSPCamera r = (RTSPCamera) s.camera;
			if (url == null || !url.startsWith("rtsp://") || sn == null)
				return 0; // packet/frame error
			if ("1".equals(q.get("enc")) && !(r.isEncrypt() && sn.equals(r.getPsk())))
				return 3; // the stream key does not open the stream
		}
		try {
			if (s.live) {
				s.pos = System.currentTimeMillis() / 1000;
			} else {
				s.begin = Long.parseLong(q.get("begin")) / 1000;
				s.end = Long.parseLong(q.get("end")) / 1000;
				s.pos = s.begin;
			}
		} catch (RuntimeException e) {
			return 0;
		}
		return -1;
	}

	private static Map<String, String> query(String url) {
		Map<String, String> m = new HashMap<String, String>();
		int i = url == null ? -1 : url.indexOf('?');
		if (i < 0)
			return m;
		for (String kv : url.substring(i + 1).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				try {
					m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
				} catch (IOException ignored) {
				}
			}
		}
		return m;
	}

	private static boolean writeRecordFile(String path, String name, long begin, long end) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(RECORD_MAGIC + "\nname=" + name + "\nbegin=" + begin + "\nend=" + end + "\n");
			return true;
		} catch (IOException e) {
			log("record " + path + " failed: " + e);
			return false;
		}
	}

	private static boolean readRecordFile(File f, Slot s) {
		try (BufferedReader r = new BufferedReader(new FileReader(f))) {
			if (!RECORD_MAGIC.equals(r.readLine()))
				return false;
			Map<String, String> m = new HashMap<String, String>();
			for (String line; (line = r.readLine()) != null;) {
				int e = line.indexOf('=');
				if (e > 0)
					m.put(line.substring(0, e), line.substring(e + 1));
			}
			s.begin = Long.parseLong(m.get("begin"));
			s.end = Long.parseLong(m.get("end"));
			s.pos = s.begin;
			s.live = false;
			if (m.get("name") != null)
				s.name = m.get("name") + " (" + f.getName() + ")";
			return s.end >= s.begin;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
