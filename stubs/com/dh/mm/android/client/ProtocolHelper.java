// Stand-in for the camera maker's picture-decryption helper (not served). Stand-in format of an
// encrypted device picture: the 4 bytes "DHAV", then the picture bytes XORed with the bytes of the
// key that GetPicKey derives (the MD5 hex of the device key). Nothing else reads this format.
package com.dh.mm.android.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ProtocolHelper {

	public static String GetPicKey(String deviceKey) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((deviceKey == null ? "" : deviceKey).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			return null;
		}
	}

	/** Decrypts srcPath into dstPath with key; 0 on success, -1 otherwise. */
	public static int PicDecrypt(String dstPath, String srcPath, String key) {
		if (key == null || key.isEmpty())
			return -1;
		byte[] k = key.getBytes();
		try (InputStream in = new FileInputStream(new File(srcPath));
				OutputStream out = new FileOutputStream(new File(dstPath))) {
			byte[] magic = new byte[4];
			if (in.read(magic) != 4 || magic[0] != 'D' || magic[1] != 'H' || magic[2] != 'A' || magic[3] != 'V')
				return -1;
			byte[] buf = new byte[8192];
			long pos = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				for (int i = 0; i < n; i++, pos++)
					buf[i] ^= k[(int) (pos % k.length)];
				out.write(buf, 0, n);
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
