package com.ixvevex.screenrecorder.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ixvevex.screenrecorder.AppHelper;

import eu.chainfire.libsuperuser.Debug;
import eu.chainfire.libsuperuser.Shell;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class RawFrameHandler {
	private static final String tag = "RawFrameHandler";
	private Context context;
	private Bitmap bitmap;
	private byte[] buffer;
	private int width;
	private int height;
	private int pixelFormat;
	private int pixel;
	private int orientation;

	private int displaySize;

	/**
	 * setDisplayValue must run first: the bitmap size and the buffer length both come from the
	 * width, height and bytes per pixel it sets.
	 */
	public RawFrameHandler(Context context) {
		this.context = context;
		setDisplayValue();
		setBitmap(getDisplayBitmap());
		buffer = new byte[displaySize];
	}

	private boolean isLandscape(int val) {
		return val == Surface.ROTATION_90 || (val == Surface.ROTATION_270 | val == Surface.ROTATION_180);
	}

	public Bitmap getFrameStreamBitmapRawImage() {

		// Dimensions and bitmap are rebuilt only when the orientation value differs from the one
		// stored at the last setDisplayValue.
		if (orientation != getDisplayOrientation()) {
			setDisplayValue();
			setBitmap(getDisplayBitmap());
		}

		try {
			boolean landscape = isLandscape(getDisplayOrientation()); // is display landscape
			Log.i("LANDSCAPE", landscape + "");

			ByteBuffer frameBuffer = ByteBuffer.allocate(displaySize);
			acquireFrameBufferPermission();
			DataInputStream dStream = new DataInputStream(new FileInputStream("dev/graphics/fb0"));
			try {
				// readFully blocks until the whole buffer is filled or throws, and any exception
				// makes this method return null, after the stream is closed and the mode reverted.
				dStream.readFully(buffer);
			} finally {
				dStream.close();
				revertFrameBufferPermission();
			}
			frameBuffer.clear();
			frameBuffer.put(buffer);
			frameBuffer.rewind();
			long startTime = System.currentTimeMillis();

			// now convert the framebuffer to a bitmap
			RawImage img = new RawImage();
			img.version = 1;
			// bits per pixel, 32 unless the display has another pixel size (below)
			img.bpp = 32;
			// size of image array
			img.size = width * height * pixel;
			// fill rest of the information
			img.width = width;
			img.height = height;
			// Default channel layout of one 32-bit pixel: blue in bits 0-7, green 8-15, red 16-23,
			// alpha 24-31, the same order as an ARGB int.
			img.red_offset = 16;
			img.red_length = 8;
			img.green_offset = 8;
			img.green_length = 8;
			img.blue_offset = 0;
			img.blue_length = 8;
			img.alpha_offset = 24;
			img.alpha_length = 8;
			// A 16- or 24-bit display's own pixel format sets bpp and the layout, so its frames
			// are read with the bytes per pixel the buffer was sized with.
			if (pixel != 4)
				setRawImageRGB(img, pixelFormat);
			// move the frame buffer data to img
			img.data = buffer;
			// render the image data into the bitmap
			int value, index = 0;
			// bytes per pixel
			int IndexInc = img.bpp >> 3;
			//loop through the framebuffer, each loop will advance one pixel
			for (int y = 0; y < img.height; y++) {
				for (int x = 0; x < img.width; x++) {
					//each pixel contains Alpha - Red - Green - Blue
					value = img.getARGB(index);
					// Advances bpp >> 3 bytes per pixel, so with 4 bytes pixel (x, y) starts at
					// byte (y * width + x) * 4, e.g. x=10, y=2, width 720 gives 5800.
					index += IndexInc;
					bitmap.setPixel(x, y, value);
				}
			}
			long endTime = System.currentTimeMillis();
			Log.i("getFrameStreamBitmapRawImage", "Took :" + (endTime - startTime) + " ms to create bitmap");
			// The same Bitmap instance is returned on every call, so a caller holding it sees it
			// overwritten by the next frame.
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private void acquireFrameBufferPermission() {
		StringBuilder sbuffer = new StringBuilder();
		sbuffer.append("chmod 664 /dev/graphics/fb0");
		Debug.setSanityChecksEnabled(false);
		List<String> result = Shell.SH.run(sbuffer.toString());
		AppHelper.Log(tag, "Runing command: " + sbuffer.toString());
		for (String line : result) {
			AppHelper.Log(tag, line);
		}

	}

	private void revertFrameBufferPermission() {
		StringBuilder sbuffer = new StringBuilder();
		sbuffer.append("chmod 660 /dev/graphics/fb0");
		Debug.setSanityChecksEnabled(false);
		List<String> result = Shell.SH.run(sbuffer.toString());
		AppHelper.Log(tag, "Runing command: " + sbuffer.toString());
		for (String line : result) {
			AppHelper.Log(tag, line);
		}

	}

	private void setDisplayValue() {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = dm.widthPixels;
		height = dm.heightPixels;
		pixelFormat = display.getPixelFormat();
		PixelFormat localPixelFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(pixelFormat, localPixelFormat);
		pixel = localPixelFormat.bytesPerPixel;
		orientation = getDisplayOrientation();
		// Bytes in one full frame, e.g. 720 x 1280 x 4 = 3,686,400.
		displaySize = width * height * pixel;
	}

	private Bitmap getDisplayBitmap() {

		return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

	}

	private int getDisplayOrientation() {

		return getDeviceDefaultOrientation();

	}

	public int getDeviceDefaultOrientation() {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = context.getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int result;
		// Returns a Configuration orientation constant: landscape when the rotation and the
		// configured orientation disagree, portrait otherwise.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			result = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			result = Configuration.ORIENTATION_PORTRAIT;
		}
		return result;
	}

	private int getWidth() {
		return width;
	}

	private int getHeight() {
		return height;
	}

	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Sets bpp and channel offsets and lengths for the given pixel format; an unlisted format
	 * leaves the image fields unchanged.
	 */
	private void setRawImageRGB(RawImage _sImg, int _value) {
		switch (_value) {
		// 888 in fb0 is "ABGR 32-Bits Per Pixel"
		// 8888 in android is "ARGB_8888 32-Bits Per Pixel"
		case PixelFormat.RGBA_8888:
			_sImg.bpp = 32;
			_sImg.red_offset = 0;
			_sImg.red_length = 8;
			_sImg.green_offset = 8;
			_sImg.green_length = 8;
			_sImg.blue_offset = 0 + 8 + 8;
			_sImg.blue_length = 8;
			_sImg.alpha_offset = 8 + 8 + 8;
			_sImg.alpha_length = 8;
			break;
		case PixelFormat.RGBX_8888:
			_sImg.bpp = 32;
			_sImg.red_offset = 0;
			_sImg.red_length = 8;
			_sImg.green_offset = 8;
			_sImg.green_length = 8;
			_sImg.blue_offset = 0 + 8 + 8;
			_sImg.blue_length = 8;
			_sImg.alpha_offset = 8 + 8 + 8;
			_sImg.alpha_length = 0; // transparency ?
			break;
		// 16-Bits Per Pixel.
		case PixelFormat.RGB_565:
			_sImg.bpp = 16;
			// 565 packing: red in bits 11-15, green in 5-10, blue in 0-4.
			_sImg.red_offset = 0 + 5 + 6;
			_sImg.red_length = 5;
			_sImg.green_offset = 5;
			_sImg.green_length = 6;
			_sImg.blue_offset = 0;
			_sImg.blue_length = 5;
			_sImg.alpha_offset = 0;
			_sImg.alpha_length = 0;
			break;
		// 24-Bits Per Pixel
		case PixelFormat.RGB_888:
			_sImg.bpp = 24;
			_sImg.red_offset = 0;
			_sImg.red_length = 8;
			_sImg.green_offset = 0 + 8;
			_sImg.green_length = 8;
			_sImg.blue_offset = 0 + 8 + 8;
			_sImg.blue_length = 8;
			_sImg.alpha_offset = 8 + 8 + 8;
			_sImg.alpha_length = 0;
			break;
		// 32-Bits Per Pixel, BGRA_8888
		case 5:
			_sImg.bpp = 32;
			_sImg.red_offset = 8 + 8;
			_sImg.red_length = 8;
			_sImg.green_offset = 8;
			_sImg.green_length = 8;
			_sImg.blue_offset = 0;
			_sImg.blue_length = 8;
			_sImg.alpha_offset = 8 + 8 + 8;
			_sImg.alpha_length = 8;
			break;
		default:
			break;
		}
	}

	/**
	 * Turns each 16-bit RGB 565 value into one opaque ARGB int, filling into[] in order.
	 */
	public static void convertToRgba32(DataInput frameBuffer, int[] into) {

		try {
			for (int x = 0; x < into.length; x++) {
				try {
					// readShort is big-endian and signed; the mask keeps the value in 0..65535 so
					// rgb >> 11 stays in 0..31.
					int rgb = frameBuffer.readShort() & 0xFFFF;
					int red = rgb >> 11;
					// Repeats the top bits in the low bits so full scale maps to full scale: red
					// 31 gives 248 | 7 = 255, and 0 stays 0.
					red = (red << 3) | (red >> 2);
					int green = (rgb >> 5) & 0x3F;
					green = (green << 2) | (green >> 4);
					int blue = rgb & 0x1F;
					blue = (blue << 3) | (blue >> 2);
					into[x] = (0xFF << 24) | (red << 16) | (green << 8) | (blue); // a,r,g,b
				} catch (Exception e) {
					// A failed read is only logged; into[x] keeps its old value and the loop goes
					// on with the next element.
					System.out.println("EOFException=" + e);
				}
			}
		} catch (Exception e)
		{
			System.out.println("convertToRgba32Exception=" + e);

		}
	}

}
