// Stand-in for the camera maker's DVR network SDK (not served): a listener parameter type the
// project only names in its (empty) listener methods.
package com.mm.android.avnetsdk.param;

public class AV_Time {
}
