/*
 * Checks that MjpegInputStream splits one in-memory multipart stream into two bitmaps. One part is
 * sized by its Content-Length header and the other is not. The frames are told apart by their
 * sizes. jpeg, which CctvViewTest also uses, builds a solid-colour JPEG of a given size.
 */
package com.leaf.cctv;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.leaf.cctv.object.MjpegInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegInputStreamTest {

	static byte[] jpeg(int w, int h, int color) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 JPEG of a single colour; only the size and decodability of the result matter
		// to the tests.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void twoFramesInOneStreamComeBackAsTwoBitmaps() throws Exception {
		byte[] first = jpeg(40, 30, 0xFFFF0000);
		byte[] second = jpeg(20, 10, 0xFF0000FF);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// the first part gives its length, the second is found by its JPEG markers only
		stream.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + first.length + "\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		stream.write(first);
		// The CRLF before this boundary closes the first part; the second part's headers give no
		// length.
		stream.write("\r\n--frame\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		stream.write(second);
		stream.write("\r\n".getBytes(StandardCharsets.US_ASCII));

		// Each readMjpegFrame call returns the next frame of the same underlying stream.
		MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(stream.toByteArray()));
		Bitmap a = in.readMjpegFrame();
		Bitmap b = in.readMjpegFrame();

		// The distinct sizes, 40x30 then 20x10, show that both frames came back whole and in
		// order.
		assertEquals(40, a.getWidth());
		assertEquals(30, a.getHeight());
		assertEquals(20, b.getWidth());
		assertEquals(10, b.getHeight());
	}
}
