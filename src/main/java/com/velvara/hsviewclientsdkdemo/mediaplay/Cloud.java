package com.velvara.hsviewclientsdkdemo.mediaplay;

/**
 * PTZ (cloud platform) directions a player can send to its camera.
 */
public enum Cloud {
	up, down, left, right
}
