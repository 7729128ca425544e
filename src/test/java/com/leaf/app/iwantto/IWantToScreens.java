package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.AppTest;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.CaptureActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.util.API;
import com.leaf.appsdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** The way into this area's screens: Alice's home, its side menu's "I want to", a row of that menu. */
public abstract class IWantToScreens extends AppTest {

	/** a browser of the test's own, fetching the in-app browser's pages over HTTP: redirects followed, cookies kept */
	private HttpClient browser;

	/** the page at url, as a browser ends up on it; with form (url-encoded), that form posted */
	protected HttpResponse<String> browse(String url, String... form) throws Exception {
		if (browser == null) browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		if (form.length > 0) request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form[0]));
		return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Logs Alice in, lets the app's settings refresh store the server's web items, opens the menu from the home. */
	protected static IWantToActivity openMenu() throws Exception {
		final boolean[] refreshed = {false};
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		API.refreshSettingsAsync(RuntimeEnvironment.getApplication(), () -> refreshed[0] = true, null);
		waitFor(() -> refreshed[0]);
		home.findViewById(R.id.menubtn).performClick();
		click(home.findViewById(R.id.sidemenuLL), "I want to");
		final IWantToActivity menu = Robolectric.buildActivity(IWantToActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ViewGroup) menu.findViewById(R.id.mainContent)).getChildCount() > 0);
		return menu;
	}

	/** Opens the I-want-to row and starts the screen that it opens. */
	protected static <T extends Activity> T openRow(String row, Class<T> screen) throws Exception {
		return open(openMenu(), row, screen);
	}

	/** Taps the row on from and starts the screen that it opens, which must be screen. */
	protected static <T extends Activity> T open(Activity from, String row, Class<T> screen) {
		click(from.getWindow().getDecorView(), row);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Logs Alice in; the server's open_app push names screen (with androidIntent, the push's extras) and its
	 * notification is tapped.
	 */
	protected static <T extends Activity> T openFromPush(String content, Class<T> screen, String androidIntent) throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		RemoteMessage push = new RemoteMessage.Builder("app").addData("type", "open_app").addData("content", content)
				.addData("android_activity", screen.getName()).addData("android_intent", androidIntent).build();
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(screen, tap).setup().get();
	}

	/** The dialog on top. */
	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Holds code in front of the camera and taps screen's scan button: the scanner hands its reading back. */
	protected static void scan(Activity screen, String code) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity.IN_VIEW = code;
		screen.findViewById(R.id.scanbtn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get();
		shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}
