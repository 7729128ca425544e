/*
 * Runs the profile-photo flow as Alice with native graphics, so real bitmap pixels can be checked.
 * The camera is granted and its capture written by the test to the file whose URI the app passes.
 * The photo is turned and drawn on in the confirm screen, and its edits must survive a recreate.
 * After upload, the server's image, the local database and the local file are compared by MD5 and
 * pixels. A server-side turn then comes back down, and the side menu shows the new photo. The
 * storage set-up must run before each test so the folders exist.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.openSettings;
import static com.leaf.app.settings.SettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** A profile photo from the camera, turned and drawn on before it is uploaded, then turned on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest extends AppTest {

	/**
	 * After pointing the storage path at this run's files dir, the folders are created there, so
	 * the later .temp.jpg write has a folder to land in.
	 */
	@Before
	public void storageOfThisStart() {
		// The SDK's init sets the storage folders once per process; this start's are under its own files dir.
		LeafAppSDKManager.storageFolderPath = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/";
		F.createRequiredFolders();
	}

	@Test
	public void takesTurnsDrawsAndUploadsPhoto() throws Exception {
		// The home is kept as a controller so it can be paused and resumed at the end to refresh
		// the side menu.
		ActivityController<WelcomeActivity> home = Robolectric.buildActivity(WelcomeActivity.class, logIn("alice@northwind.example", "Alice#2024pass")).setup();
		SettingsActivity settings = openSettings(home.get());
		final ImageView menuPhoto = home.get().findViewById(R.id.sidemenu_profilephoto);
		// Before the upload, the menu photo is either not a bitmap or not red where center()
		// samples.
		assertTrue(!(menuPhoto.getDrawable() instanceof BitmapDrawable) || Color.red(center(((BitmapDrawable) menuPhoto.getDrawable()).getBitmap())) < 200);
		// the photo beside the edit-profile row
		View row = null;
		// The last touchable whose texts include the profile row's name is taken; its img view
		// opens the photo screen.
		for (View v : settings.getWindow().getDecorView().getTouchables()) {
			if (texts(v).contains("Alice / Alice Tan")) row = v;
		}
		row.findViewById(R.id.img).performClick();
		final ProfilePhotoActivity photo = start(settings, ProfilePhotoActivity.class);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.nophoto).getVisibility());

		// The camera, once allowed, takes a 400x300 red photo.
		photo.findViewById(R.id.camerabtn).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The result is delivered by hand after the grant, which is what makes the photo screen
		// start the camera.
		photo.onRequestPermissionsResult(Shadows.shadowOf(photo).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent camera = Shadows.shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		// the file behind the content uri the camera is given
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().endsWith("/.temp.jpg"));
		// The test writes the JPEG itself to the file behind that URI, so the app finds it as if
		// the camera had saved it.
		try (OutputStream out = new FileOutputStream(F.PROFILEPHOTO_FOLDER_PATH + ".temp.jpg")) {
			taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the app must read the file it named, not the intent.
		Shadows.shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);

		// Confirm: a quarter turn, then a blue line drawn across it.
		runFor(100);
		ActivityController<ConfirmPhotoActivity> confirmScreen = Robolectric.buildActivity(ConfirmPhotoActivity.class, Shadows.shadowOf(photo).getNextStartedActivity()).setup();
		ConfirmPhotoActivity confirm = confirmScreen.get();
		runFor(500);
		// The photo is turned a quarter turn, so the 400x300 capture becomes portrait.
		confirm.findViewById(R.id.cropRotateBtn).performClick();
		confirm.findViewById(R.id.drawBtn).performClick();
		// Drawing happens in a second ConfirmPhotoActivity started for a result, which the test
		// passes back to the first by hand.
		ShadowActivity.IntentForResult drawStart = Shadows.shadowOf(confirm).getNextStartedActivityForResult();
		ConfirmPhotoActivity draw = Robolectric.buildActivity(ConfirmPhotoActivity.class, drawStart.intent).setup().get();
		runFor(500);
		draw.findViewById(R.id.blueView).performClick();
		View canvas = draw.findViewById(R.id.drawImg);
		long t = SystemClock.uptimeMillis();
		// Eleven points at half height, from x = 0 to the full width in tenths, draw one
		// horizontal blue line across the middle.
		for (int i = 0; i <= 10; i++) {
			float x = canvas.getWidth() * i / 10f, y = canvas.getHeight() / 2f;
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		draw.findViewById(R.id.topTextBtn).performClick();
		Shadows.shadowOf(confirm).callOnActivityResult(drawStart.requestCode, Shadows.shadowOf(draw).getResultCode(), Shadows.shadowOf(draw).getResultIntent());
		runFor(100);
		// The phone is turned: the screen comes again and keeps the photo as edited.
		confirm = confirmScreen.recreate().get();
		runFor(500);
		confirm.findViewById(R.id.okbtn).performClick();

		// uploaded: the server has it, portrait, red with the blue line
		final JSONObject alice = CloudServer.state().user(3);
		// "0" is the default when no MD5 is set, so this waits for the upload to be recorded and
		// the photo shown.
		waitFor(() -> photo.findViewById(R.id.img).getVisibility() == View.VISIBLE && !alice.optString("profile_photo_md5", "0").equals("0"));
		String md5 = alice.getString("profile_photo_md5");
		// The local database catches up with the server's MD5 after the server does.
		waitFor(() -> DB.getInstance(photo).queryDBFor1Item("SELECT profile_photo_md5 FROM users WHERE userid = 3").equals(md5));
		Bitmap uploaded = uploaded("profilephotos/3_" + md5 + ".jpg");
		assertTrue(uploaded.getHeight() > uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
		// The corner pixel stays red with little blue, and the middle carries the blue line.
		assertTrue(Color.red(uploaded.getPixel(5, 5)) > 200 && Color.blue(uploaded.getPixel(5, 5)) < 60);
		assertTrue(Color.blue(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)) > 150);

		// turned right on the server, and downloaded again
		photo.findViewById(R.id.rotaterightbtn).performClick();
		// A server-side turn changes the stored MD5, and the local row and file follow.
		waitFor(() -> !alice.getString("profile_photo_md5").equals(md5));
		final String turned = alice.getString("profile_photo_md5");
		waitFor(() -> DB.getInstance(photo).queryDBFor1Item("SELECT profile_photo_md5 FROM users WHERE userid = 3").equals(turned));
		Bitmap local = BitmapFactory.decodeFile(F.PROFILEPHOTO_FOLDER_PATH + Settings.userid + ".jpg");
		// A right turn of the portrait photo makes the downloaded file landscape.
		assertTrue(local.getWidth() > local.getHeight());

		// Back on the home, the side menu shows the new photo.
		home.pause().resume();
		waitFor(() -> menuPhoto.getDrawable() instanceof BitmapDrawable
				&& Color.red(center(((BitmapDrawable) menuPhoto.getDrawable()).getBitmap())) > 200);
	}

	/**
	 * Samples the pixel a quarter of the way in on both axes, away from the line drawn across the
	 * middle, so it reads the red background.
	 */
	static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
	}

	/**
	 * Decodes the bytes the in-process server stored under the upload path.
	 */
	static Bitmap uploaded(String path) {
		byte[] data = CloudServer.state().uploads.get(path);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
