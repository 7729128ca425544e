package com.leaf.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not part of the test run): the server replacement, then the app as a device
 * starts it, the manifest's LeafApplication and the launcher activity; with -Demail and -Dpassword
 * it logs in through the login screen. Prints the texts on screen and writes target/screen.png.
 *
 *   mvn -B test -Dtest=StartApp [-Demail=alice@northwind.example -Dpassword='Alice#2024pass']
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void app() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launcher);
		runFor(3000);
		screen = next(screen);

		final Activity guest = screen;
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners());
		String email = System.getProperty("email", ""), password = System.getProperty("password", "");
		if (email.length() > 0) {
			((EditText) guest.findViewById(R.id.emailET)).setText(email);
			((EditText) guest.findViewById(R.id.pwdET)).setText(password);
			guest.findViewById(R.id.loginbtn).performClick();
			waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				System.out.println("Login refused: " + texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
				show(guest);
				return;
			}
			screen = next(guest);
			final Activity sync = screen;
			waitFor(() -> Shadows.shadowOf(sync).peekNextStartedActivity() != null);
			screen = next(sync);
			runFor(3000);
		}
		show(screen);
	}

	/** the activity that intent names, created and resumed */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** the activity that screen started last, or screen itself when it started none */
	static Activity next(Activity screen) throws Exception {
		Intent started = null;
		for (Intent i; (i = Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) started = i;
		return started == null ? screen : open(started);
	}

	/** prints the screen's texts and writes it to target/screen.png */
	static void show(Activity screen) throws Exception {
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(screen));
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
