/*
 * Plays a local MJPEG stream in a CctvView and reads the result back from the screen. A JDK
 * HttpServer on a loopback port serves two solid frames, red then blue, as one multipart response.
 * A CameraSource is built from a JSON camera entry of type mjpeg, as an event's cctv list would
 * give it. A Robolectric shadow replaces SurfaceView's holder so that everything drawn lands in an
 * 80 by 60 bitmap. The test polls the bitmap's centre pixel until the last frame, blue, shows. The
 * server is stopped after each test.
 */
package com.leaf.cctv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.leaf.cctv.object.CameraSource;
import com.leaf.cctv.object.MjpegView;
import com.leaf.cctv.view.CctvView;
import com.leaf.common.view.MyActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A CctvView built for an "mjpeg" camera plays the stream of a local MJPEG server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CctvViewTest.ShadowScreenSurfaceView.class)
public class CctvViewTest {

	/**
	 * Robolectric's surfaces give no canvas; this one draws into a bitmap the test can read.
	 */
	@Implements(SurfaceView.class)
	public static class ShadowScreenSurfaceView extends ShadowSurfaceView {
		/**
		 * Matches the 80 by 60 size later reported through emitSurfaceChanged.
		 */
		public final Bitmap screen = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		public final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lock wraps the same bitmap, so whatever the view draws stays readable in
				// screen.
				return new Canvas(screen);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			// Always the same holder, so the callbacks the view registers are the ones the test
			// fires.
			return holder;
		}
	}

	private HttpServer server;

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void showsTheFramesOfAnMjpegStream() throws Exception {
		byte[][] frames = { MjpegInputStreamTest.jpeg(40, 30, Color.RED), MjpegInputStreamTest.jpeg(40, 30, Color.BLUE) };
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/video.mjpg", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
			// A response length of 0 makes the JDK server use chunked encoding, so the body can be
			// written with no total length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				for (byte[] jpeg : frames) {
					// Each part is a boundary line, its headers with the JPEG byte count, a blank
					// line, the data and a CRLF. Closing the body after the loop ends the stream.
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					out.write(jpeg);
					out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				}
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mjpg";

		// as EmergencyEventActivity does with the "cctv" list of an event
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		CameraSource camera = CameraSource.fromJsonArray(activity,
				new JSONArray().put(new JSONObject().put("type", "mjpeg").put("url", url).put("name", "Gate"))).get(0);
		CctvView cctv = new CctvView(activity);
		cctv.initFromCameraSource(activity, camera);
		activity.setContentView(cctv);
		// The stream view is the first child of the mjpeg container.
		MjpegView mv = (MjpegView) ((LinearLayout) cctv.findViewById(R.id.mjpegcontainer)).getChildAt(0);
		ShadowScreenSurfaceView surface = Shadow.extract(mv);
		// Reporting the surface at the bitmap's size signals the view that it has a surface to
		// draw on.
		surface.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 80, 60);
		cctv.start();

		// the last frame, blue, ends up filling the surface
		long until = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds. Each pass idles the main looper so posted work runs, then
		// samples the centre pixel at 40,30.
		int pixel = 0;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			pixel = surface.screen.getPixel(40, 30);
			// The blue above 200 and red below 50 thresholds allow for JPEG colour error while
			// still telling the blue frame from the red one.
			if (Color.blue(pixel) > 200 && Color.red(pixel) < 50) {
				break;
			}
			Thread.sleep(50);
		}
		assertTrue("pixel " + Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		// Stops playback, which was started by start.
		cctv.stop();
	}
}
