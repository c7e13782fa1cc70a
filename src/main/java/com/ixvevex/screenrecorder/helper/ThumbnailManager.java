/*
 * Makes video thumbnails and caches them as PNG files named by an MD5 hex digest of the video
 * path. On a cache hit the stored file is decoded. On a miss, a frame is grabbed, cropped to the
 * top of the display size and saved. When no frame comes back, the thumb_fail drawable is cached
 * in its place; after an exception it is only returned. deleteCachedThumb finds the entry by the
 * same name.
 */
package com.ixvevex.screenrecorder.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.AppSettings;
import com.ixvevex.screenrecorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class ThumbnailManager {

	private static String tag = "ThumbnailManager";
	private static String thumbsPath = AppSettings.DISK_CACHE_SUBDIR;

	public static Bitmap getBitmap(String videoPath, long framePosition, Context mContext) {
		Bitmap bitmap;
		// The key depends on the path alone, so once a thumbnail is cached, later calls get that
		// image whatever framePosition they pass.
		String cachedName = createUniqueName(videoPath);

		File parent = new File(thumbsPath);
		parent.mkdirs();

		File thumb = new File(parent, cachedName);

		if (thumb.exists()) {
			// File cached before
			bitmap = BitmapFactory.decodeFile(thumb.getAbsolutePath());
		} else {
			// Not found in cache, create it
			AppHelper.Log(tag, "Don't forget to remove cache when file deleted");
			AppHelper.Log(tag, videoPath + " is NOT cached before, create and save to cache");
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				// framePosition is in microseconds, and OPTION_CLOSEST takes the frame nearest to
				// it rather than only a sync frame.
				bitmap = retriever.getFrameAtTime(framePosition, MediaMetadataRetriever.OPTION_CLOSEST);

				// Only cropping when bitmap is taken
				if (bitmap != null) {
					bitmap = cropImage(bitmap, mContext);
				} else {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_fail);
				}

				retriever.release();
				OutputStream fOut = new FileOutputStream(thumb);
				// PNG is lossless, so the quality value 90 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				// The retriever is released on this path too; release() may itself throw.
				try {
					retriever.release();
				} catch (Exception releaseException) {
					releaseException.printStackTrace();
				}
				// Unable to create thumbnail, use failed image
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_fail);
				e.printStackTrace();
			}

		}

		return bitmap;
	}

	public static void deleteCachedThumb(String videoPath) {

		// Rebuilds the path that getBitmap writes to; deleting a missing file just returns false,
		// and that result is ignored.
		String cachedThumb = thumbsPath + "/" + createUniqueName(videoPath);
		AppHelper.Log(tag, "Deleting cached thumb:" + cachedThumb);

		try {
			File file = new File(cachedThumb);
			file.delete();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private static Bitmap cropImage(Bitmap bm, Context mContext) {

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int width = 0;
		int height = 0;
		if (Build.VERSION.SDK_INT < 13) {
			width = display.getWidth();
			height = display.getHeight();
		} else {
			display.getSize(size);
			width = size.x;
			height = size.y;

		}

		try {
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			// Keeps the top-left region at display width by a quarter of display height, e.g.
			// 1080x1920 gives 1080x480; if this throws, the frame is returned uncropped.
			bm = Bitmap.createBitmap(bm, 0, 0, width, height / 4, matrix, true);

		} catch (Exception e) {
			// Fails if the bitmap is smaller than the requested area
			e.printStackTrace();
		}

		return bm;

	}

	public final static String createUniqueName(String s) {

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Pads each byte to two hex digits, e.g. 0x0A becomes "0a", giving 32 characters
				// for the 16-byte digest.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is reached only when hashing throws, and the name is then the raw path plus ".png".
		return s + ".png";

	}

}
