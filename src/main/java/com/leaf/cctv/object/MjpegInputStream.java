package com.leaf.cctv.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the JPEG frames of a multipart/x-mixed-replace (MJPEG) HTTP stream, one part at a time.
 */
public class MjpegInputStream extends DataInputStream {

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	public static MjpegInputStream read(String url) {
		return read(url, null);
	}

	/**
	 * Blocking GET, so it must run off the UI thread. cred is Base64 of "user:pass" and is sent
	 * as Basic authorization when not null. Returns null when the stream cannot be opened,
	 * including any HTTP error status.
	 */
	public static MjpegInputStream read(String url, String cred) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (cred != null) {
				conn.setRequestProperty("Authorization", "Basic " + cred);
			}
			return new MjpegInputStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Blocks until the next frame has arrived. The part's Content-Length header gives the frame
	 * size when present; otherwise the frame runs from the JPEG start marker (FF D8) to the end
	 * marker (FF D9). Returns null when the frame data does not decode, and throws at the end of
	 * the stream.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		// The boundary line and part headers come before the start marker.
		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		readUntilMarker(0xD8, headers);
		int length = contentLength(headers.toString("ISO-8859-1"));

		byte[] frame;
		if (length > 2) {
			frame = new byte[length];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xD8;
			readFully(frame, 2, length - 2);
		} else {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			jpeg.write(0xFF);
			jpeg.write(0xD8);
			readUntilMarker(0xD9, jpeg);
			frame = jpeg.toByteArray();
		}
		return BitmapFactory.decodeByteArray(frame, 0, frame.length);
	}

	/**
	 * Copies bytes to out up to and including the marker FF followed by the given byte.
	 */
	private void readUntilMarker(int marker, ByteArrayOutputStream out) throws IOException {
		int prev = 0;
		for (;;) {
			int b = readUnsignedByte();
			out.write(b);
			if (prev == 0xFF && b == marker) {
				return;
			}
			prev = b;
		}
	}

	/**
	 * Returns -1 when the headers have no Content-Length.
	 */
	private static int contentLength(String headers) {
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				return Integer.parseInt(line.substring(15).trim());
			}
		}
		return -1;
	}
}
