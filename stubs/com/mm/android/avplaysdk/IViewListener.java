// Stand-in for the camera maker's player SDK (not served): messages from the video view.
package com.mm.android.avplaysdk;

import android.view.SurfaceView;

public interface IViewListener {
	void onViewMessage(int msgType, SurfaceView view, int param);
}
