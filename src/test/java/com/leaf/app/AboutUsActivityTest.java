/*
 * Drives the settings hub and then the about page under Robolectric. A logged-in user taps the
 * About row. The intent the hub records is checked and reused to build the about screen, whose
 * visible texts and first link are then asserted.
 */
package com.leaf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.leaf.app.settings.SettingsActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The settings hub's "About" row opens the about page with the app's version, terms link and powered-by line. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends AppTest {

	@Test
	public void showsVersionAndTermsLink() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		// The side menu's Settings row starts the hub so.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
		runFor(500);
		click(settings.getWindow().getDecorView(), "About Leaf Community");
		// Robolectric does not launch a started activity itself, so the recorded intent is read
		// back here and built by hand below.
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());

		// The page is built from the hub's own intent, so any extras it carries reach the about
		// page.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
		runFor(500);
		assertTrue(texts(about).contains("Version 1.1.230"));
		// This build's powered-by line.
		assertTrue(texts(about).contains("Powered by Acme Neighbourhood Hub"));
		// The spans between offsets 0 and 1000 of the text are collected, and the terms link must
		// be the first one.
		URLSpan[] links = ((Spanned) ((TextView) about.findViewById(R.id.about_app_tv)).getText()).getSpans(0, 1000, URLSpan.class);
		assertEquals("http://localhost:8089/privacy-policy.php", links[0].getURL());
	}
}
