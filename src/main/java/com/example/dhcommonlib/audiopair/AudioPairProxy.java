/*
 * Turns the camera's Wi-Fi settings into one PCM buffer on the caller's thread. A background
 * thread then plays that buffer through an AudioTrack, sleeps a second and plays it again. The
 * volatile player field is the only shared state: a thread keeps looping, and reports a failure,
 * only while it is still the field's value. Because of this, stopAudioData or a new playAudioData
 * call ends the old thread without a stray MSG_FAILED.
 */
package com.example.dhcommonlib.audiopair;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.Charset;

/**
 * Plays the Wi-Fi data for a camera as tones, repeated until stopAudioData(). The text
 * "SN:sn\nSSID:ssid\nPWD:pwd\nCAP:capabilities" (UTF-8) is sent high nibble first, one 40 ms tone
 * per nibble at 1000 + 250 * nibble Hz, between two 6000 Hz start tones and one 5500 Hz end tone.
 * If the audio output cannot be used, what MSG_FAILED goes to the handler.
 */
public class AudioPairProxy {

	private static final String TAG = "AudioPairProxy";
	public static final int MSG_FAILED = 12346;
	private static final int SAMPLE_RATE = 44100;
	/**
	 * 44100 * 40 / 1000 = 1764 samples per 40 ms tone.
	 */
	private static final int TONE_SAMPLES = SAMPLE_RATE * 40 / 1000;
	private static final long ROUND_GAP_MS = 1000;

	private volatile Thread player;

	public void playAudioData(String ssid, String pwd, String capabilities, String sn, Context context,
			final Handler handler) {
		// Clears the field first, so an earlier thread leaves its loop before this one takes over.
		stopAudioData();
		String text = "SN:" + sn + "\nSSID:" + ssid + "\nPWD:" + pwd + "\nCAP:" + (capabilities == null ? "" : capabilities);
		final short[] pcm = encode(text.getBytes(Charset.forName("UTF-8")));
		player = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioTrack track = null;
				try {
					track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STREAM);
					if (track.getState() != AudioTrack.STATE_INITIALIZED) {
						throw new IllegalStateException("audio track not initialized");
					}
					track.play();
					// stopAudioData nulls the field and interrupts, which either ends the sleep
					// through InterruptedException or fails this check on the next round.
					while (player == Thread.currentThread()) {
						if (track.write(pcm, 0, pcm.length) < 0) {
							throw new IllegalStateException("audio write failed");
						}
						Thread.sleep(ROUND_GAP_MS);
					}
				} catch (InterruptedException e) {
					// stopped
				} catch (Exception e) {
					Log.e(TAG, "sound pairing failed", e);
					if (player == Thread.currentThread()) {
						handler.obtainMessage(MSG_FAILED).sendToTarget();
					}
				} finally {
					if (track != null) {
						try {
							// stop() throws IllegalStateException when play() was never reached,
							// for example after the initialization check failed; release still
							// runs.
							track.stop();
						} catch (IllegalStateException e) {
							// never started
						}
						track.release();
					}
				}
			}
		}, TAG);
		player.start();
	}

	public void stopAudioData() {
		Thread t = player;
		player = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private static short[] encode(byte[] data) {
		// Two start tones, two tones per byte and one end tone: 10 bytes give 23 tones, and 23 *
		// 1764 = 40572 samples.
		short[] pcm = new short[(data.length * 2 + 3) * TONE_SAMPLES];
		int pos = 0;
		pos = tone(pcm, pos, 6000);
		pos = tone(pcm, pos, 6000);
		for (byte b : data) {
			// Nibble 0 gives 1000 Hz and nibble 15 gives 4750 Hz, so every data tone stays below
			// the 5500 and 6000 Hz markers.
			pos = tone(pcm, pos, 1000 + 250 * ((b >> 4) & 0x0f));
			pos = tone(pcm, pos, 1000 + 250 * (b & 0x0f));
		}
		tone(pcm, pos, 5500);
		return pcm;
	}

	private static int tone(short[] pcm, int pos, int hz) {
		for (int i = 0; i < TONE_SAMPLES; i++) {
			// An amplitude of 16000 stays inside the 16-bit range of ±32767; each tone restarts at
			// phase zero.
			pcm[pos + i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 16000);
		}
		return pos + TONE_SAMPLES;
	}
}
