// Stand-in for the camera maker's DVR network SDK (not served): an opaque login or play handle.
package com.mm.android.avnetsdk.param;

public class AV_HANDLE {
	final int id;
	final int kind; // 0 login, 1 real play

	public AV_HANDLE(int id, int kind) {
		this.id = id;
		this.kind = kind;
	}

	@Override
	public String toString() {
		return (kind == 0 ? "login#" : "play#") + id;
	}
}
