/*
 * Stand-in for com.nostra13.universalimageloader.core.decode.FileImageDecoder, a hook of the camera
 * maker's own build of Universal Image Loader that UIL 1.9.5 (on the class path) does not have; UIL's
 * ImageDecoder is a different interface (Bitmap decode(ImageDecodingInfo)). Only the member
 * ImageLoadConfig.DHFileImageDecode implements: it turns a downloaded file into the file to decode.
 */
package com.nostra13.universalimageloader.core.decode;

import java.io.File;

public interface FileImageDecoder {

	File fileImageDecode(File tmpFile);
}
