/*
 * Shows an about screen with a logo, title, version label and contact text. onCreate runs
 * loadBitmap, findview, setView and setListener in that order, because setView both draws the
 * decoded bitmaps and writes into the found views. When Constants.therehasnewversion is true, the
 * version label gets a blue marker and a tap opens Constants.UPDATE_URI in a viewing app;
 * otherwise it only shows the version name. The back button finishes the activity, and onDestroy
 * recycles the three bitmaps that loadBitmap produced.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.smarthome.util.Config;
import com.galdaro.smarthome.util.Constants;
import com.galdaro.smarthome.util.loadImage;

/**
 * 关于我们
 * 
 */
public class About_Us_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Found in findview; setListener attaches an anonymous listener to it that calls finish().
	 */
	ImageButton btn_back = null;
	/**
	 * The three bitmaps are filled by loadBitmap and recycled in onDestroy, so nothing may draw
	 * them after the activity is destroyed.
	 */
	Bitmap image_logo = null;
	Bitmap bg_message = null;
	Bitmap image_title = null;
	private TextView version_tv;
	private LinearLayout version_updata;
	private TextView version_name_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_about_us);
		// Must precede setView, which hands these bitmaps to the views; if it ran later, setView
		// would pass null.
		loadBitmap(this);
		findview();
		setView();
		setListener();
	}

	private void loadBitmap(Context context) {
		image_logo = loadImage.readBitMap(context, R.drawable.image_logo);
		bg_message = loadImage
				.readBitMap(context, R.drawable.background_message);
		image_title = loadImage.readBitMap(context, R.drawable.image_title);
	}

	/**
	 * Relies on setContentView having already run; otherwise every findViewById here returns null
	 * and setView fails.
	 */
	private void findview() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		layout_about_us = (RelativeLayout) findViewById(R.id.background_about_us);
		layout_message = (RelativeLayout) findViewById(R.id.background_message);
		logo = (ImageView) findViewById(R.id.image_logo);
		title = (ImageView) findViewById(R.id.image_title);
		version_tv = (TextView) findViewById(R.id.version_text);
		aboutusinfo = (TextView) findViewById(R.id.aboutus_info);
		version_updata = (LinearLayout) findViewById(R.id.version_updata);
		version_name_tv = (TextView) findViewById(R.id.new_versionname);
	}

	private void setView() {
		layout_message.setBackgroundDrawable(new BitmapDrawable(bg_message));
		logo.setImageBitmap(image_logo);
		title.setImageBitmap(image_title);

		// Picks the label text: with the flag set, a version name of "1.2" shows as a blue
		// "[有新版本]" followed by "1.2", and the label becomes clickable.
		if (Constants.therehasnewversion == true) {
			version_tv.setText(Html.fromHtml("<font color=blue>[有新版本]</font>"
					+ Config.getVerName(this)));
			version_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(Constants.UPDATE_URI);  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					// NEW_TASK lets the viewer start as its own task instead of inside this
					// activity's stack.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					About_Us_Activity.this.startActivity(it); 
				}
				
			});
		} else {
			version_tv.setText(Config.getVerName(this));
		}
		aboutusinfo
				.setText(Html
						.fromHtml("<html><body><b><p>资讯热线：+86(000)55501001</p>"
								+ "<p>工程服务：+86(000)55501002</p>"
								+ "<p>技术服务中心：+86(000)55501003</p>"
								+ "<p>传真：+86(000)55501004</p>"
								+ "<p>E-mail：admin@vendor.example</p>"
								+ "<p>公司官网：<a href=\"http://www.vendor.example\">http://www.vendor.example</a></p>"
								+ "<p>集团总部：示例市示例大厦 A1-0001</p></b></body></html>"));
		// Stores the version code and name in fields; if getVerName throws here, the trace is
		// printed and ver stays null.
		vercode = Config.getVerCode(this);
		try {
			ver = Config.getVerName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory right away; the views that still reference these
		// bitmaps go away with the activity.
		image_logo.recycle();
		bg_message.recycle();
		image_title.recycle();
		Log.i("smarthome", "关于界面--》清理内存");
		System.gc();
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * Switches on the view id: btn_back finishes, and any other id is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	RelativeLayout layout_about_us = null;
	RelativeLayout layout_message = null;
	ImageView logo = null;
	ImageView title = null;

	private String ver = null;
	private String verjson = null;
	private int vercode;
	private int newVerCode = 0;
	private String newVerName = "";
	private String value = "";
	private String Apkname = "";
	
	private TextView aboutusinfo;// 关于我们说明的textview
}
