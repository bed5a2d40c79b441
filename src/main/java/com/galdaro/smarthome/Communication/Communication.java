/*
 * Transport contract: SetInfo gives host, port and uid; Start and Stop.
 */
package com.galdaro.smarthome.Communication;

public interface Communication {
     Boolean Start();
	 void Stop();
	 void SetInfo(String host,String port,String uid);
}
