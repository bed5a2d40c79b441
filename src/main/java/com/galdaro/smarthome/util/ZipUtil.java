/*
 * zipFolder checks that the source exists, creates the zip's parent folders and opens the output
 * stream. zipFiles then walks the tree recursively, writing a "name/" entry for each subfolder and
 * copying each file's bytes into its own entry. The output is closed in finally whether or not a
 * copy fails.
 */
package com.galdaro.smarthome.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Writes the files under srcFilePath (a folder, or a single file) into the zip file
	 * zipFilePath, replacing it. Entry names are relative to the folder.
	 */
	public static void zipFolder(String srcFilePath, String zipFilePath) throws Exception {
		File src = new File(srcFilePath);
		if (!src.exists()) {
			throw new FileNotFoundException(srcFilePath);
		}
		File zipFile = new File(zipFilePath);
		if (zipFile.getParentFile() != null) {
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			if (src.isDirectory()) {
				// The empty prefix keeps the folder itself out of the entries: a folder holding
				// a.txt and sub/b.txt gives "a.txt", "sub/" and "sub/b.txt".
				zipFiles(src, "", out);
			} else {
				zipFiles(src, src.getName(), out);
			}
		} finally {
			out.close();
		}
	}

	private static void zipFiles(File file, String name, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the folder cannot be read, and such a folder is skipped
			// without an entry.
			if (children == null) {
				return;
			}
			if (name.length() > 0) {
				// The trailing slash marks a folder entry, so empty subfolders are kept in the
				// zip.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
			}
			for (File child : children) {
				zipFiles(child, name.length() > 0 ? name + "/" + child.getName() : child.getName(), out);
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
