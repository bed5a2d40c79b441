/*
 * Shows the video intercom keypad screen. onCreate inflates the layout and decodes a bitmap pair
 * for each key plus the text box background. It then looks up the views, applies the first bitmap
 * of each pair as a background, and wires listeners. Only the back button gets a listener, and it
 * closes the activity; the other keys are drawn but nothing handles their taps. onDestroy recycles
 * every decoded bitmap once the activity ends.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galdaro.smarthome.util.loadImage;

/**
 * 可视对讲功能模块--输入键盘界面
 */
public class Visual_Intercom_Activity extends Activity implements OnClickListener {
	/** 返回按钮 */
	ImageButton btn_back = null;
	/** 数字键盘按键 */
	ImageButton btn_num_0 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_1 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_2 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_3 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_4 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_5 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_6 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_7 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_8 = null;
	/** 数字键盘按键 */
	ImageButton btn_num_9 = null;
	/** 楼号 */
	ImageButton btn_num_building = null;
	/** 单元号 */
	ImageButton btn_num_unit = null;
	/** 麦克风按键 */
	ImageButton btn_microphone = null;
	/** 回退按键 */
	ImageButton btn_delete = null;
	/** 语音呼叫 */
	ImageButton btn_voice_call = null;
	/** 房号显示区域 */
	EditText editText = null;

	/** 文本显示框背景图片 */
	Bitmap bitmap_edittext = null;

	/** 数字键盘按键 */
	Bitmap bitmap_num_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_1_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_2 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_2_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_3 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_3_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_4 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_4_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_5 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_5_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_6 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_6_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_7 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_7_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_8 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_8_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_9 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_9_1 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_0 = null;
	/** 数字键盘按键 */
	Bitmap bitmap_num_0_1 = null;
	/** 楼号 */
	Bitmap bitmap_num_building = null;
	/** 楼号 */
	Bitmap bitmap_num_building_1 = null;
	/** 单元号 */
	Bitmap bitmap_num_unit = null;
	/** 单元号 */
	Bitmap bitmap_num_unit_1 = null;
	/** 麦克风按键 */
	Bitmap bitmap_microphone = null;
	/** 麦克风按键 */
	Bitmap bitmap_microphone_1 = null;
	/** 回退按键 */
	Bitmap bitmap_delete = null;
	/** 回退按键 */
	Bitmap bitmap_delete_1 = null;
	/** 语音呼叫 */
	Bitmap bitmap_voice_call = null;
	/** 语音呼叫 */
	Bitmap bitmap_voice_call_1 = null;

	/**
	 * The order of steps matters. setContentView must come before findview, or findViewById has no
	 * views to return. loadBitmap must run before setView so the backgrounds are built from
	 * decoded bitmaps. findview must precede both setView and setListener, since they dereference
	 * the button fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android refuses window features
		// requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.layout_visual_intercom);
		loadBitmap(this);
		findview();
		setView();
		setListener();

	}

	/**
	 * Decodes thirty-one bitmaps through loadImage.readBitMap: a plain and a _1 variant for each
	 * of the fifteen keys, plus the text box background. The fields keep them referenced until
	 * onDestroy recycles them.
	 */
	private void loadBitmap(Context context) {
		bitmap_edittext = loadImage.readBitMap(context, R.drawable.background_edittext_visual_intercom);
		bitmap_num_1 = loadImage.readBitMap(context, R.drawable.btn_num_1);
		bitmap_num_1_1 = loadImage.readBitMap(context, R.drawable.btn_num_1_1);
		bitmap_num_2 = loadImage.readBitMap(context, R.drawable.btn_num_2);
		bitmap_num_2_1 = loadImage.readBitMap(context, R.drawable.btn_num_2_1);
		bitmap_num_3 = loadImage.readBitMap(context, R.drawable.btn_num_3);
		bitmap_num_3_1 = loadImage.readBitMap(context, R.drawable.btn_num_3_1);
		bitmap_num_4 = loadImage.readBitMap(context, R.drawable.btn_num_4);
		bitmap_num_4_1 = loadImage.readBitMap(context, R.drawable.btn_num_4_1);
		bitmap_num_5 = loadImage.readBitMap(context, R.drawable.btn_num_5);
		bitmap_num_5_1 = loadImage.readBitMap(context, R.drawable.btn_num_5_1);
		bitmap_num_6 = loadImage.readBitMap(context, R.drawable.btn_num_6);
		bitmap_num_6_1 = loadImage.readBitMap(context, R.drawable.btn_num_6_1);
		bitmap_num_7 = loadImage.readBitMap(context, R.drawable.btn_num_7);
		bitmap_num_7_1 = loadImage.readBitMap(context, R.drawable.btn_num_7_1);
		bitmap_num_8 = loadImage.readBitMap(context, R.drawable.btn_num_8);
		bitmap_num_8_1 = loadImage.readBitMap(context, R.drawable.btn_num_8_1);
		bitmap_num_9 = loadImage.readBitMap(context, R.drawable.btn_num_9);
		bitmap_num_9_1 = loadImage.readBitMap(context, R.drawable.btn_num_9_1);
		bitmap_num_0 = loadImage.readBitMap(context, R.drawable.btn_num_0);
		bitmap_num_0_1 = loadImage.readBitMap(context, R.drawable.btn_num_0_1);
		bitmap_num_building = loadImage.readBitMap(context, R.drawable.btn_num_building);
		bitmap_num_building_1 = loadImage.readBitMap(context, R.drawable.btn_num_building_1);
		bitmap_num_unit = loadImage.readBitMap(context, R.drawable.btn_num_unit);
		bitmap_num_unit_1 = loadImage.readBitMap(context, R.drawable.btn_num_unit_1);
		bitmap_microphone = loadImage.readBitMap(context, R.drawable.btn_num_microphone);
		bitmap_microphone_1 = loadImage.readBitMap(context, R.drawable.btn_num_microphone_1);
		bitmap_delete = loadImage.readBitMap(context, R.drawable.btn_delete);
		bitmap_delete_1 = loadImage.readBitMap(context, R.drawable.btn_delete_1);
		bitmap_voice_call = loadImage.readBitMap(context, R.drawable.btn_voice_call);
		bitmap_voice_call_1 = loadImage.readBitMap(context, R.drawable.btn_voice_call_1);
	}

	/**
	 * Wraps each key's plain bitmap in a new BitmapDrawable and sets it as that key's background,
	 * and does the same for the edit text. The _1 variants are not applied here. btn_back is not
	 * touched, so it keeps whatever the layout gives it.
	 */
	private void setView() {

		btn_num_0.setBackgroundDrawable(new BitmapDrawable(bitmap_num_0));
		btn_num_1.setBackgroundDrawable(new BitmapDrawable(bitmap_num_1));
		btn_num_2.setBackgroundDrawable(new BitmapDrawable(bitmap_num_2));
		btn_num_3.setBackgroundDrawable(new BitmapDrawable(bitmap_num_3));
		btn_num_4.setBackgroundDrawable(new BitmapDrawable(bitmap_num_4));
		btn_num_5.setBackgroundDrawable(new BitmapDrawable(bitmap_num_5));
		btn_num_6.setBackgroundDrawable(new BitmapDrawable(bitmap_num_6));
		btn_num_7.setBackgroundDrawable(new BitmapDrawable(bitmap_num_7));
		btn_num_8.setBackgroundDrawable(new BitmapDrawable(bitmap_num_8));
		btn_num_9.setBackgroundDrawable(new BitmapDrawable(bitmap_num_9));
		btn_num_building.setBackgroundDrawable(new BitmapDrawable(bitmap_num_building));
		btn_num_unit.setBackgroundDrawable(new BitmapDrawable(bitmap_num_unit));
		btn_microphone.setBackgroundDrawable(new BitmapDrawable(bitmap_microphone));
		btn_delete.setBackgroundDrawable(new BitmapDrawable(bitmap_delete));
		btn_voice_call.setBackgroundDrawable(new BitmapDrawable(bitmap_voice_call));
		editText.setBackgroundDrawable(new BitmapDrawable(bitmap_edittext));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Recycles every bitmap that loadBitmap decoded, once the activity is finishing. A recycled
	 * bitmap can no longer be drawn, so this must stay in the teardown path and never run while
	 * the keys are still on screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		bitmap_edittext.recycle();
		bitmap_num_0.recycle();
		bitmap_num_0_1.recycle();
		bitmap_num_1.recycle();
		bitmap_num_1_1.recycle();
		bitmap_num_2.recycle();
		bitmap_num_2_1.recycle();
		bitmap_num_3.recycle();
		bitmap_num_3_1.recycle();
		bitmap_num_4.recycle();
		bitmap_num_4_1.recycle();
		bitmap_num_5.recycle();
		bitmap_num_5_1.recycle();
		bitmap_num_6.recycle();
		bitmap_num_6_1.recycle();
		bitmap_num_7.recycle();
		bitmap_num_7_1.recycle();
		bitmap_num_8.recycle();
		bitmap_num_8_1.recycle();
		bitmap_num_9.recycle();
		bitmap_num_9_1.recycle();
		bitmap_num_building.recycle();
		bitmap_num_building_1.recycle();
		bitmap_num_unit.recycle();
		bitmap_num_unit_1.recycle();
		bitmap_microphone.recycle();
		bitmap_microphone_1.recycle();
		bitmap_delete.recycle();
		bitmap_delete_1.recycle();
		bitmap_voice_call.recycle();
		bitmap_voice_call_1.recycle();

		Log.i("devlog", "可视对讲界面--》清理内存");
		System.gc();// 提醒JVM的垃圾回收器释放内存

	}

	/**
	 * 绑定控件
	 */
	private void findview() {
		// Each lookup casts by id from layout_visual_intercom. A missing id would leave the field
		// null and make setView or setListener fail.
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_num_0 = (ImageButton) findViewById(R.id.btn_num_0);
		btn_num_1 = (ImageButton) findViewById(R.id.btn_num_1);
		btn_num_2 = (ImageButton) findViewById(R.id.btn_num_2);
		btn_num_3 = (ImageButton) findViewById(R.id.btn_num_3);
		btn_num_4 = (ImageButton) findViewById(R.id.btn_num_4);
		btn_num_5 = (ImageButton) findViewById(R.id.btn_num_5);
		btn_num_6 = (ImageButton) findViewById(R.id.btn_num_6);
		btn_num_7 = (ImageButton) findViewById(R.id.btn_num_7);
		btn_num_8 = (ImageButton) findViewById(R.id.btn_num_8);
		btn_num_9 = (ImageButton) findViewById(R.id.btn_num_9);

		btn_num_building = (ImageButton) findViewById(R.id.btn_num_building);
		btn_num_unit = (ImageButton) findViewById(R.id.btn_num_unit);
		btn_microphone = (ImageButton) findViewById(R.id.btn_microphone);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		btn_voice_call = (ImageButton) findViewById(R.id.btn_voice_call);

		// Nothing in this class writes text into the field; only its background is set.
		editText = (EditText) findViewById(R.id.edittext);

	}

	/**
	 * 设置控件监听
	 */
	private void setListener() {
		// Only the back button is registered, so onClick sees no other id. Registering a digit key
		// here would send its taps to the default branch until a matching case is added.
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			// Finishing the activity leads on to onDestroy, which frees the bitmaps.
			finish();
			break;

		default:
			break;
		}
	}

}
