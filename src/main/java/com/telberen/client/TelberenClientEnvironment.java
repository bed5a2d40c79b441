/*
 * Holds one shared BaseLogger, tagged "TelberenClient", returned by getLogger.
 */
package com.telberen.client;

public class TelberenClientEnvironment {

	private static final BaseLogger logger = new BaseLogger("TelberenClient");

	public static BaseLogger getLogger() {
		return logger;
	}
}
