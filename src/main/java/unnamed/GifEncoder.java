/*
 * Turns Android bitmaps into GIF frames on a stream the caller owns. start only stores the stream.
 * Each addFrame copies the bitmap's ARGB pixels and passes them to Square's encoder with the delay
 * and ditherer current at that moment, so frame rate and quality may change between frames. The
 * wrapped encoder is created lazily by the first successful frame, so finish returns false if no
 * frame was ever added.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Animated GIF writer: start(stream), addFrame(bitmap) per frame, finish(). The encoding is done
 * by Square's gifencoder; the picture size is the first frame's, and the GIF loops forever.
 */
public class GifEncoder {
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    /**
     * This stays zero until setFrameRate is called with a non-zero rate, so frames then carry no
     * delay.
     */
    private int delayCentiseconds = 0;
    private int quality = 10;

    /** Frame delay from frames per second, rounded to the GIF's 1/100 s. */
    public void setFrameRate(float fps) {
        if (fps != 0f) {
            // At 15 fps, round(6.67) gives 7, so each frame lasts 70 ms.
            delayCentiseconds = Math.round(100f / fps);
        }
    }

    /** 1 is the best colours; above 10 trades them for speed (no error diffusion). */
    public void setQuality(int quality) {
        // Values below 1 become 1. There is no upper bound.
        this.quality = quality < 1 ? 1 : quality;
    }

    public boolean start(OutputStream os) {
        out = os;
        return os != null;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) return false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row after row, with the stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            if (encoder == null) {
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
            }
            // setDelay is given milliseconds, hence the factor of 10: 7 centiseconds becomes 70
            // ms.
            ImageOptions options = new ImageOptions()
                    .setDelay(delayCentiseconds * 10L, TimeUnit.MILLISECONDS)
                    .setDitherer(quality > 10 ? NearestColorDitherer.INSTANCE : FloydSteinbergDitherer.INSTANCE);
            encoder.addImage(pixels, width, options);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean finish() {
        // With no frame added the encoder was never made, and this class has written nothing to
        // the stream.
        if (encoder == null) return false;
        try {
            encoder.finishEncoding();
            // The stream is flushed but not closed. Closing it is left to the caller.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
