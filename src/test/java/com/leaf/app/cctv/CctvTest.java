package com.leaf.app.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.leaf.app.AppTest;
import com.leaf.app.main.GridHomeTest.GridHome;
import com.leaf.appsdk.R;
import com.leaf.cctv.CctvViewTest.ShadowScreenSurfaceView;
import com.leaf.cctv.object.MjpegView;
import com.leaf.cctv.view.CctvView;
import com.leaf.server.CloudServer;
import com.otaliastudios.cameraview.CameraView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The camera list from the home's CCTV tile, and each kind of camera full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowScreenSurfaceView.class)
public class CctvTest extends AppTest {

	@After
	public void putNoFrames() {
		CameraView.FRAMES.clear();
	}

	/** opens the camera of the list row, returns its screen once it shows what done asks for */
	static ActivityController<ViewCCTVActivity> open(CCTVListActivity list, String camera) {
		click(list.findViewById(R.id.mainContent), camera);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewCCTVActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ViewCCTVActivity.class, intent).setup();
	}

	static Callable<Boolean> shows(ImageView iv, int color) {
		return () -> iv.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(20, 20), color);
	}

	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	@Test
	public void listsTheGroupsCamerasAndShowsEach() throws Exception {
		// The guardhouse tablet's own camera, as the server lists such a device.
		CloudServer.state().cameras.add(new JSONObject().put("id", 4).put("groupid", 1).put("name", "Guardhouse tablet").put("type", "webcam").put("url", ""));
		GridHome home = openHome(GridHome.class, "alice@northwind.example", "Alice#2024pass");
		click(home.findViewById(R.id.gridLayout), "CCTV");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("groupid", 0));
		final CCTVListActivity list = Robolectric.buildActivity(CCTVListActivity.class, intent).setup().get();
		final ViewGroup rows = list.findViewById(R.id.mainContent);
		waitFor(() -> texts(rows).contains("Guardhouse tablet"));
		assertTrue(texts(rows).containsAll(java.util.Arrays.asList("Main gate", "Playground", "Lobby", "Northwind Homes")));

		// An MJPEG camera plays the stream of the server's playground frames (green, then blue).
		ActivityController<ViewCCTVActivity> screen = open(list, "Playground");
		MjpegView mv = (MjpegView) ((LinearLayout) screen.get().findViewById(com.leaf.cctv.R.id.mjpegcontainer)).getChildAt(0);
		final ShadowScreenSurfaceView surface = Shadow.extract(mv);
		surface.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 80, 60);
		waitFor(() -> near(surface.screen.getPixel(40, 20), Color.rgb(40, 170, 70)) || near(surface.screen.getPixel(40, 20), Color.rgb(40, 70, 190)));
		screen.pause().stop().destroy();

		// A snapshot camera, behind its credentials, shows the server's gate frame.
		screen = open(list, "Main gate");
		waitFor(shows((ImageView) screen.get().findViewById(com.leaf.cctv.R.id.cctvimg), Color.rgb(200, 45, 50)));
		screen.pause().stop().destroy();

		// An RTSP camera: the player fails, the view tries the camera's local address, then says the video failed.
		screen = open(list, "Lobby");
		runFor(100);
		assertEquals("rtsp://localhost:8554/lobby-lan", ((CctvView) screen.get().findViewById(R.id.cctvView)).cameraSource.url);
		assertEquals("The video failed to load.", ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();

		// The device's own camera shows what it sees.
		Bitmap seen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		seen.eraseColor(Color.rgb(230, 200, 30));
		CameraView.FRAMES.add(seen);
		screen = open(list, "Guardhouse tablet");
		CameraView camera = ((CctvView) screen.get().findViewById(R.id.cctvView)).getCameraViewObject();
		waitFor(shows((ImageView) camera.getChildAt(0), Color.rgb(230, 200, 30)));
		screen.pause().stop().destroy();
	}
}
