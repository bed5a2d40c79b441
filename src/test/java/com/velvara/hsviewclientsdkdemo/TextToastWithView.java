package com.velvara.hsviewclientsdkdemo;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText as the platform does it for an app that targets SDK 29 (this manifest): the toast
 * carries the platform's text view, which MediaPlayFragment.toastWithImg adds its picture to.
 * Robolectric's own ShadowToast gives every text toast a null view.
 */
@Implements(Toast.class)
public class TextToastWithView extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		try {
			toast.setView((View) Class.forName("android.widget.ToastPresenter")
					.getMethod("getTextToastView", Context.class, CharSequence.class).invoke(null, context, text));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return toast;
	}
}
