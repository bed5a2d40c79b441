/*
 * Lazily builds and caches Universal Image Loader display option sets, each handed out by a
 * synchronized getter that creates it on the first call and returns the same instance afterwards.
 * The sets differ in placeholder drawables, in memory and disk caching, and in how the bitmap is
 * drawn: head images are drawn rounded, and media center images are decoded as RGB_565. A nested
 * FileImageDecoder checks the first four bytes of a loaded file against a marker. On a match it
 * decrypts the file through ProtocolHelper into a sibling file with a ".dh" suffix and returns
 * that file; otherwise it returns the input file.
 */
package com.example.dhcommonlib.util;

import android.graphics.Bitmap;

import com.dh.mm.android.client.ProtocolHelper;
import com.example.dhcommonlib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.decode.FileImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageLoadConfig {
	
	/**
	 * Each static field holds one lazily built option set; null means not built yet, and the
	 * synchronized getters keep two threads from building the same set twice.
	 */
	private static DisplayImageOptions mDisplayImageOptions = null;
	private static DisplayImageOptions mDisplayImageOptionsLC = null;
	private static DisplayImageOptions mMediaCenterOptions = null;
	private static DisplayImageOptions mHeadImagImageOptions = null;
	private static DisplayImageOptions mSelfHeadImagImageOptions = null;
	private static DisplayImageOptions mCloudTypeImageOptions = null;
	private static DisplayImageOptions mLocalVideoImageOptions = null;
	public static synchronized DisplayImageOptions getOptions()
	{
		if (mDisplayImageOptions == null) {
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.build();	
		}
		return mDisplayImageOptions;
	}
	public static synchronized DisplayImageOptions getOptionsLC()
	{
		if (mDisplayImageOptionsLC == null) {
			mDisplayImageOptionsLC = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.message_img_default)
					.showImageForEmptyUri(R.drawable.message_img_default)
					.showImageOnFail(R.drawable.message_img_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.build();	
		}
		return mDisplayImageOptionsLC;
	}
	public static synchronized DisplayImageOptions getMediaCenterOptions()
	{
		if (mMediaCenterOptions == null) {
			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory;
			// together with memory caching turned off, this keeps large media images out of RAM
			// between displays.
			mMediaCenterOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.message_img_default)
					.showImageOnFail(R.drawable.message_img_default)
					.cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true)
					.build();	
		}
		return mMediaCenterOptions;
	}
	public static synchronized DisplayImageOptions getHeadImgOptions()
	{
		if (mHeadImagImageOptions == null) {
			// Matches the self-head set except that these bitmaps are not kept in the memory
			// cache; a radius of 2000 is far beyond half of usual avatar sizes, so the picture is
			// drawn as a circle or ellipse.
			mHeadImagImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_user_head)
					.showImageForEmptyUri(R.drawable.default_user_head)
					.showImageOnFail(R.drawable.default_user_head)
					.cacheInMemory(false)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(2000))
					.build();
		}
		return mHeadImagImageOptions;
	}
	public static synchronized DisplayImageOptions getSelfHeadImgOptions()
	{
		if (mSelfHeadImagImageOptions == null) {
			mSelfHeadImagImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_user_head)
					.showImageForEmptyUri(R.drawable.default_user_head)
					.showImageOnFail(R.drawable.default_user_head)
					.cacheInMemory(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(2000))
					.build();
		}
		return mSelfHeadImagImageOptions;
	}
	public static synchronized DisplayImageOptions getCloudOptions()
	{
		if (mCloudTypeImageOptions == null) {
			mCloudTypeImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.videotape_list_cloud_pic)
					.showImageForEmptyUri(R.drawable.videotape_list_cloud_pic)
					.showImageOnFail(R.drawable.videotape_list_cloud_pic)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.build();	
		}
		return mCloudTypeImageOptions;
	}
	
	public static synchronized DisplayImageOptions getLocalVideoOptions()
	{
		if (mLocalVideoImageOptions == null) {
			mLocalVideoImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.videotape_list_natvie_pic)
					.showImageForEmptyUri(R.drawable.videotape_list_natvie_pic)
					.showImageOnFail(R.drawable.videotape_list_natvie_pic)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		return mLocalVideoImageOptions;
	}

	public static final class DHFileImageDecode implements FileImageDecoder {
		private static final String TEMP_IMAGE_POSTFIX = ".dh";

		private String key = null;
		public DHFileImageDecode(String key) {
			// The key is converted once here and reused for every file this decoder instance
			// handles.
			this.key = ProtocolHelper.GetPicKey(key);
		}

		@Override
		public File fileImageDecode(File tmpFileUri) {

			// Defaults to the input file, which is returned unchanged on null input, a read error,
			// a marker mismatch or a failed decryption.
			File toFileUri = tmpFileUri;
			if (tmpFileUri != null) {
				byte[] h = new byte[4];
				try {
					FileInputStream fis = new FileInputStream(tmpFileUri);
					// Reads at most four bytes; in a shorter file the unread bytes stay zero and
					// the marker cannot match.
					fis.read(h);
					fis.close();
					
					if(Analyze4DH.bytes2Int(h) ==  Analyze4DH.Image4DH){
						int ret = -1;
						String toFilePath = tmpFileUri.getAbsolutePath() + TEMP_IMAGE_POSTFIX;
						File file = new File(toFilePath);
						// An existing output file is only marked for removal at JVM exit, so
						// decryption below writes to the same path while it still exists.
						if (file.exists()) {
							file.deleteOnExit();
						}
						toFileUri = file;
						// The code treats 0 as success, in which case the encrypted source is
						// deleted and only the decrypted copy remains; any other value keeps the
						// original file.
						ret = ProtocolHelper.PicDecrypt(toFileUri.getAbsolutePath(), tmpFileUri.getAbsolutePath(), key);
						if (ret != 0) {
							toFileUri = tmpFileUri;
						}else{
							tmpFileUri.delete();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			return toFileUri;
		}

		static class Analyze4DH {
			
			/**
			 * Compared with the file's first four bytes read in little-endian order.
			 */
			public static final int Image4DH = 0x56414844; 
			// reads the first four bytes as a little-endian int
			public static int bytes2Int(byte[] value)
			{
			    int iOutcome = 0;
			    // Null or short arrays yield 0, which can never equal the marker.
			    if (value == null || value.length < 4) {
			    	 return iOutcome;
			    }
			    byte bLoop;

			    for (int i =0; i < 4; i++)
			    {
			    	bLoop = value[i];
			        // Masking with 0xFF stops sign extension, so a byte 0xFF adds 255 and not -1;
			        // for example {0x01,0x02,0x03,0x04} gives 0x04030201.
			        iOutcome += (bLoop & 0xFF) << (8 * i);
			    }

			    return iOutcome;
			}		
		}
	}

}
