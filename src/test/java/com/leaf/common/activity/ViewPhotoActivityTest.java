/*
 * Launches ViewPhotoActivity with two PNGs from the cache directory, passed as one comma-separated
 * cacheFile extra along with a caption. It waits for them to decode, then checks the save button,
 * the "current/total" counter and the caption. Finally it pages to the second photo and leaves by
 * the back button.
 */
package com.leaf.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leaf.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The photo viewer pages through photos, shows the counter and caption, and offers save and share once loaded. */
@RunWith(RobolectricTestRunner.class)
public class ViewPhotoActivityTest {

	/**
	 * Writes a 40x30 solid PNG into the app cache and returns its absolute path, the form the
	 * cacheFile extra takes.
	 */
	private static String photo(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void pagesThroughCachedPhotos() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity.class);
		// Two paths joined by a comma, so the viewer has two pages and its counter reads "1/2".
		i.putExtra("cacheFile", photo("a.png", 0xff336699) + "," + photo("b.png", 0xff996633));
		i.putExtra("caption", "Lobby");
		ViewPhotoActivity act = Robolectric.buildActivity(ViewPhotoActivity.class, i).setup().get();

		// The photos decode on worker threads; their results come back through the main looper.
		for (int n = 0; n < 100 && act.findViewById(R.id.sharebtn).getVisibility() != View.VISIBLE; n++) {
			// Up to 100 passes of 50 ms, about five seconds. Each pass drains the main looper
			// until the share button shows.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, act.findViewById(R.id.savebtn).getVisibility());
		assertEquals("1/2", ((TextView) act.findViewById(R.id.currentNumTextView)).getText().toString());
		assertEquals("Lobby", ((TextView) act.findViewById(R.id.captionTV)).getText().toString());

		ViewPager pager = act.findViewById(R.id.viewPager);
		// Passing false jumps without smooth scrolling; idling then delivers the page change that
		// sets the counter to "2/2".
		pager.setCurrentItem(1, false);
		ShadowLooper.idleMainLooper();
		assertEquals("2/2", ((TextView) act.findViewById(R.id.currentNumTextView)).getText().toString());

		act.findViewById(R.id.backbtn).performClick();
		// The back button finishes the activity.
		assertEquals(true, act.isFinishing());
	}
}
