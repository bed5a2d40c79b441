// Stand-in for the camera maker's player SDK (not served): a local recording file.
package com.mm.Api;

public class FileCamera extends Camera {
	private String filePath;

	public void setFilePath(String path) {
		filePath = path;
	}

	@Override
	public String getSource() {
		return filePath;
	}
}
