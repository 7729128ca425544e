/*
 * Opens the Johor form list the way a push would, through openFromPush with a notification title,
 * the activity class and an empty JSON array, then checks the two rows and the address each one
 * loads in WebBrowserActivity.
 */
package com.leaf.app.iwantto.johor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.iwantto.IWantToScreens;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Johor forms, which the server opens by their class name; each form opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class JohorFormListActivityTest extends IWantToScreens {

	@Test
	public void eachFormOpensItsPage() throws Exception {
		JohorFormListActivity forms = openFromPush("New forms to fill in", JohorFormListActivity.class, "[]");
		assertEquals(List.of("Income Tax Submission Form", "Internet Application Form"), texts(forms.findViewById(R.id.mainContent)));
		// Both forms use form id 2; the second is told apart only by the extra &form2 on its
		// address.
		assertEquals("https://forms.example/web/digital-form.php?id_digital_form=2&johor", loaded(open(forms, "Income Tax Submission Form", WebBrowserActivity.class)));
		assertEquals("https://forms.example/web/digital-form.php?id_digital_form=2&johor&form2", loaded(open(forms, "Internet Application Form", WebBrowserActivity.class)));
	}

	/**
	 * Runs the app for 200 ms so the WebView has been told to load, then reads the last address it
	 * was given.
	 */
	static String loaded(WebBrowserActivity page) {
		runFor(200);
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
