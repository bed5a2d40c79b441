/*
 * Declares the contract for resend timers keyed by an integer id: one setup call, then insert,
 * query and destroy by id, plus two value-device variants.
 */
package com.ralnevex.SmartHomeiPhone.SYNC;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

public  interface Resendtimer {
	void creattimmer(App app,int num);
	void destroytimmer(int id);
	boolean qureytimmer(int  id);
	void inserttimmer(int id,int timing,SmartCtrl smartctrl,String ctrtype,String value);
	void destroyvaluedevtimmer(int id);
	void insertvaluetimmer(int devid, int value, DevInfoBean dev);

}
