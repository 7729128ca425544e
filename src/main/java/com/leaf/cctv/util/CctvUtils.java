/*
 * Helpers for a camera and video screen. One opens an MJPEG stream on a worker thread, hands it to
 * a view on the UI thread, and falls back once to a second URL. Two turn NV21 preview bytes into a
 * Bitmap through a JPEG round trip. One wraps a Bitmap for ZXing's binarizer, and one rotates an
 * NV21 buffer by a multiple of 90 degrees. The methods share no state. Their types let
 * rotateNV21's output feed convertFrameByteArrayToBitmap, with width and height swapped after a 90
 * or 270 turn, and that Bitmap feed convertBitmapToBinaryBitmap.
 */
package com.leaf.cctv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.leaf.cctv.R;
import com.leaf.cctv.object.MjpegInputStream;
import com.leaf.cctv.object.MjpegView;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyActivity;
import com.otaliastudios.cameraview.frame.Frame;

import java.io.ByteArrayOutputStream;

public class CctvUtils {

    /**
     * Returns at once and does the blocking stream read on a new thread. ctx is used to get back
     * onto the UI thread, and its finished flag decides whether a failure toast is shown.
     */
    public static void loadMotionJpegToMjpegViewAsync(
            final MyActivity ctx,
            final MjpegView mv,
            final String url,
            final String localUrl,
            final String cred){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The view is checked before any network read, so no stream is opened when there
                // is nowhere to show it.
                if (mv == null){
                    LeafUtility.log("mjpeg mv null");
                    return;
                }

                // A non-empty cred selects the credentialed read overload; null or "" uses the
                // plain one. A null result is treated as a failed read.
                final MjpegInputStream result = (cred != null && cred.length() > 0) ? MjpegInputStream.read(url, cred) : MjpegInputStream.read(url);

                // setSource, setDisplayMode and showFps touch the view, so the outcome is handled
                // on the UI thread rather than the worker.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (result != null){

                            LeafUtility.log("mjpeg OK!!!");
                            mv.setSource(result);

                            mv.setDisplayMode(4);
                            mv.showFps(true);


                        } else {

                            LeafUtility.log("mjpeg stream null");

                            // fall back to the local url once
                            if (localUrl != null && localUrl.length() > 0){

                                // localUrl is passed as null here, so this second attempt cannot
                                // fall back again: at most two stream reads happen, remote first,
                                // then local.
                                loadMotionJpegToMjpegViewAsync(
                                    ctx,
                                    mv,
                                    localUrl,
                                    null,
                                    cred
                                );

                            } else {

                                // The toast is skipped once the activity is finished, since
                                // showing one would need a live activity.
                                if (ctx != null && !ctx.finished){
                                    LeafUtility.toast(ctx, R.string.video_failed_to_load);
                                }

                            }
                        }

                    }
                });

            }
        }).start();

    }





    /**
     * Encodes the frame's NV21 bytes as a JPEG at quality 90 and decodes that back into a Bitmap,
     * so the result is lossy. If the frame data is not a byte array, the cast fails. That failure,
     * like any other in the conversion, is caught and null is returned.
     */
    public static Bitmap convertCameraFrameToBitmap(Frame frame) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            YuvImage yuvImage = new YuvImage((byte[]) frame.getData(), ImageFormat.NV21, frame.getSize().getWidth(), frame.getSize().getHeight(), null);
            yuvImage.compressToJpeg(new Rect(0, 0, frame.getSize().getWidth(), frame.getSize().getHeight()), 90, out);
            byte[] imageBytes = out.toByteArray();
            Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            out.flush();
            out.close();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same JPEG round trip as convertCameraFrameToBitmap, with the size given explicitly. An NV21
     * buffer is width*height luma bytes followed by interleaved chroma at half resolution in both
     * directions, so 640x480 needs 460800 bytes. Any exception yields null.
     */
    public static Bitmap convertFrameByteArrayToBitmap(byte[] frameByteArray, int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            YuvImage yuvImage = new YuvImage(frameByteArray, ImageFormat.NV21, width, height, null);
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, out);
            byte[] imageBytes = out.toByteArray();
            Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            out.flush();
            out.close();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * getPixels with stride getWidth() fills dataPixels row by row with ARGB ints, and
     * RGBLuminanceSource turns these into grey levels. HybridBinarizer then thresholds by local
     * blocks for ZXing decoding. bmp must not be null, and the int copy costs four bytes per
     * pixel.
     */
    public static BinaryBitmap convertBitmapToBinaryBitmap(final Bitmap bmp){
        int[] dataPixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(dataPixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), dataPixels);
        return new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
    }






    /**
     * Rotates an NV21 frame clockwise by rotation degrees into a new array of the same length.
     * After a 90 or 270 turn the result is height wide and width tall. input must hold at least
     * width*height*3/2 bytes.
     */
    public static byte[] rotateNV21(byte[] input, int width, int height, int rotation){

        // Rotation 0 returns the input array itself, not a copy, so later writes to the result
        // also change the input.
        if( rotation == 0 ) return input;
        // Only 0, 90, 180 and 270 pass; negative values, 360 and above, and non-multiples of 90
        // throw.
        if( rotation%90 != 0 || rotation<0 || rotation>270 ) {
            throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
        }

        final byte[]    output  = new byte[ input.length ];
        final int       frameSize   = width * height;
        // The flags per rotation are: 90 gives swap and xflip, 180 gives xflip and yflip, 270
        // gives swap and yflip. rotation%270 is nonzero for 90 and 180 only.
        final boolean   swap        = rotation % 180 != 0;
        final boolean   xflip       = rotation % 270 != 0;
        final boolean   yflip       = rotation >= 180;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                final int yIn = j * width + i;
                // Each 2x2 block of luma pixels shares one chroma byte pair. The pair starts at
                // the even column (i & ~1) of chroma row j/2, placed after the frameSize luma
                // bytes.
                final int uIn = frameSize + (j >> 1) * width + (i & ~1);
                final int vIn = uIn       + 1;

                // Example with width 4, height 2 and rotation 90: wOut=2 and hOut=4. Input pixel
                // i=0, j=0 gets iSwapped=0, jSwapped=0, iOut=2-0-1=1 and jOut=0, so the top-left
                // pixel lands top-right, as a clockwise turn puts it.
                final int wOut     = swap  ? height              : width;
                final int hOut     = swap  ? width               : height;
                final int iSwapped = swap  ? j                   : i;
                final int jSwapped = swap  ? i                   : j;
                final int iOut     = xflip ? wOut - iSwapped - 1 : iSwapped;
                final int jOut     = yflip ? hOut - jSwapped - 1 : jSwapped;

                final int yOut = jOut * wOut + iOut;
                // The output chroma index uses the rotated coordinates and the rotated width, so
                // chroma pairs move with their 2x2 block.
                final int uOut = frameSize + (jOut >> 1) * wOut + (iOut & ~1);
                final int vOut = uOut + 1;

                // Each chroma pair is written four times, once for each pixel of its block, always
                // with the same two values, so the repeats are harmless.
                output[yOut] = (byte)(0xff & input[yIn]);
                output[uOut] = (byte)(0xff & input[uIn]);
                output[vOut] = (byte)(0xff & input[vIn]);
            }
        }
        return output;
    }






}
