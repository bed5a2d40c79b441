// Stand-in for the camera maker's player SDK (not served): a source that a PlayWindow plays.
package com.mm.Api;

public abstract class Camera {
	/** Where the stream comes from (URL or file path), for the stand-in PlayWindow. */
	public abstract String getSource();
}
