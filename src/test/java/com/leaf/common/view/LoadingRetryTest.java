/*
 * Tests the loading overlays of MyActivity on SampleFunctionActivity. A progress bar is added to
 * the content view and removed on hide. The centre retry button runs its action once and removes
 * itself. A timed indicator runs its timeout after five seconds of looper time. A second test
 * drives the loadingRetryView of LoadingRetryDialog from spinner to retry button to a plain
 * message.
 */
package com.leaf.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.leaf.common.R;
import com.leaf.common.sample.SampleFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** MyActivity's loading indicator and retry button, and the LoadingRetryDialog. */
@RunWith(RobolectricTestRunner.class)
public class LoadingRetryTest {

	@Test
	public void loadingIndicatorThenRetryButton() {
		SampleFunctionActivity act = Robolectric.buildActivity(SampleFunctionActivity.class).setup().get();
		// The overlays are looked up inside the activity's content view.
		View content = act.findViewById(android.R.id.content);

		act.__showLoadingIndicator(true);
		assertEquals(View.VISIBLE, content.findViewById(R.id.progressbar).getVisibility());
		act.__hideLoadingIndicator();
		// Hiding removes the progress bar from the tree, so the lookup finds nothing.
		assertNull(content.findViewById(R.id.progressbar));

		// The retry action and the timeout both bump this one counter, so it reads 1 after the
		// click and 2 after the timeout.
		final int[] retried = {0};
		act.__showCenterButton(new Runnable() {
			public void run() {
				retried[0]++;
			}
		});
		View retry = content.findViewById(R.id.loadingRetryBtn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertEquals(1, retried[0]);
		// The button removes itself once clicked.
		assertNull(content.findViewById(R.id.loadingRetryBtn));

		// A timed indicator gives up by itself and runs its timeout.
		act.__showLoadingIndicator(false, 5000, new Runnable() {
			public void run() {
				retried[0]++;
			}
		});
		// Moving the looper clock forward five seconds reaches the 5000 ms timeout.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(2, retried[0]);
	}

	@Test
	public void dialogShowsSpinnerThenRetry() {
		SampleFunctionActivity act = Robolectric.buildActivity(SampleFunctionActivity.class).setup().get();
		// The dialog shows itself on construction.
		LoadingRetryDialog dialog = new LoadingRetryDialog(act);
		assertTrue(dialog.isShowing());
		View v = dialog.loadingRetryView.toView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.loadingProgressBar).getVisibility());

		final boolean[] retried = {false};
		dialog.loadingRetryView.retry(false, new Runnable() {
			public void run() {
				retried[0] = true;
			}
		});
		// retry hides the spinner in favour of the retry button.
		assertEquals(View.GONE, v.findViewById(R.id.loadingProgressBar).getVisibility());
		v.findViewById(R.id.loadingRetryBtn).performClick();
		assertTrue(retried[0]);
		// Clicking runs the action and hides the whole view.
		assertEquals(View.GONE, v.getVisibility());

		// text brings the view back with a message and no retry button.
		dialog.loadingRetryView.text("Nothing here");
		assertEquals(View.VISIBLE, v.getVisibility());
		assertFalse(v.findViewById(R.id.loadingRetryBtn).getVisibility() == View.VISIBLE);
	}
}
