/*
 * Shows the capture screen with its shutter animation, then takes the picture from the starting
 * intent's Uri or from a picker launched with ACTION_GET_CONTENT. decodePicture loads the picture
 * scaled down by loadPicture, shows it in the preview view and reads the code with ZXing's
 * QRCodeReader in decodeQRCode. It sets the result and then finishes. A cancelled pick also
 * finishes the activity, and the beep plays only when a code was read.
 */
package com.galdaro.qrcode.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.qrcode.lib.bitmap.MyAnima;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture and returns its text as the extra "result" with RESULT_OK.
 * The picture is the Uri in the starting intent's data (file: or content:); without one the user
 * picks a picture. A picture without a readable code gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
	/** The two halves of the shutter that MyAnima slides open. */
	public static View imagetop, imagebottom;
	private static final int PICK_PICTURE = 1;
	private static final int MAX_SIDE = 1600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		// The static shutter views are assigned before MyAnima.startAnimations is called.
		imagetop = findViewById(R.id.activity_biode_top);
		imagebottom = findViewById(R.id.activity_biode_bottom);
		MyAnima.startAnimations(1000);

		Uri picture = getIntent().getData();
		if (picture != null) {
			decodePicture(picture);
		} else {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PICTURE) {
			// A cancelled pick, or one that returns no Uri, ends the activity with
			// RESULT_CANCELED.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				decodePicture(data.getData());
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private void decodePicture(Uri uri) {
		String text = null;
		try {
			Bitmap bitmap = loadPicture(uri);
			if (bitmap != null) {
				View preview = findViewById(R.id.preview_view);
				if (preview instanceof ImageView) {
					((ImageView) preview).setImageBitmap(bitmap);
				}
				text = decodeQRCode(bitmap);
			}
		} catch (IOException e) {
			Log.e("CaptureActivity", "图片读取失败：" + uri, e);
		}
		// A null text covers three cases: a stream that cannot be opened, a stream BitmapFactory
		// cannot decode, and a picture without a readable code.
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			playBeep();
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		}
		// finish follows both branches, so the caller gets either the text or RESULT_CANCELED.
		finish();
	}

	/** Decodes the picture, halving it until no side exceeds MAX_SIDE. */
	private Bitmap loadPicture(Uri uri) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// This first pass with inJustDecodeBounds fills only outWidth and outHeight without
		// allocating pixels; decodeStream opens the Uri again for the real decode.
		decodeStream(uri, opt);
		opt.inSampleSize = 1;
		// Doubles the sample size until the scaled longer side fits. For example, at 4000x3000 the
		// sides 4000 and 2000 exceed 1600 but 1000 does not, so inSampleSize becomes 4 and the
		// bitmap is about 1000x750. If the bounds pass fails, the sizes stay at -1 and the loop
		// does not run.
		while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > MAX_SIDE) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		return decodeStream(uri, opt);
	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options opt) throws IOException {
		// A Uri with no scheme or with file: is read as a file path; any other scheme, such as
		// content:, goes through the ContentResolver.
		InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
				? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} finally {
			in.close();
		}
	}

	/** The text of the QR code in the bitmap, or null when none is found. */
	private static String decodeQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// getPixels fills one ARGB int per pixel, row by row, and RGBLuminanceSource turns these
		// into brightness values for the binarizer.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes ZXing search longer; CHARACTER_SET asks it to read the code's bytes as
		// UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) {
			Log.e("CaptureActivity", "未识别到二维码：" + e);
			return null;
		}
	}

	private void playBeep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player releases itself when the sound ends, since no field keeps a
						// reference to it.
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			Log.e("CaptureActivity", "提示音播放失败", e);
		}
	}
}
