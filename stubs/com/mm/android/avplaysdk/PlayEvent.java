// Stand-in for the camera maker's player SDK (not served): a player event, only named by the project.
package com.mm.android.avplaysdk;

public class PlayEvent {
}
