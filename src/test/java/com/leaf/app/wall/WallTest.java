/*
 * Drives the group wall against CloudServer state: it reads the posts, likes and comments on one,
 * writes a post with a photo, and deletes it. The wall screen is kept in an ActivityController so
 * it can be paused while the compose screen runs and resumed afterwards, when the new post must
 * head the list. After each step the test waits on either the server's data or the texts on screen
 * before asserting. row finds a post's row by its text, so the test does not depend on list
 * positions.
 */
package com.leaf.app.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** The group's wall from the home's wall tile: read, like, comment, write a post with a photo, delete it. */
@RunWith(RobolectricTestRunner.class)
public class WallTest extends AppTest {

	/** the row of the wall that shows text */
	static View row(View list, String text) {
		// From each touchable view the loop climbs parents until it reaches a direct child of
		// list, and returns the first such child whose texts contain text. It throws with the
		// list's texts if there is none.
		for (View v : list.getTouchables()) {
			// The climb also stops at the first parent that is not a View, so a view outside list
			// ends the climb without a match.
			View r = v;
			while (r.getParent() != list && r.getParent() instanceof View) r = (View) r.getParent();
			if (r.getParent() == list && texts(r).contains(text)) return r;
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	@Test
	public void readsLikesCommentsAndPosts() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_wall_img).performClick();
		// The intent queued by the wall tile is consumed to build the wall screen.
		ActivityController<WallActivity> controller = Robolectric.buildActivity(WallActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final WallActivity wall = controller.get();
		final View list = wall.findViewById(R.id.listview);
		String lost = "Lost: a grey cat near Block B. Please call me if you see her.";
		// Posts load asynchronously, so the test waits for one known post before checking the
		// others.
		waitFor(() -> texts(list).contains(lost));
		assertTrue(texts(list).containsAll(List.of("Lovely morning at the park.", "I saw a grey cat at the playground this morning.")));

		// Like Bob's post.
		State s = CloudServer.state();
		// The server's post id 2 is held by reference, so the wait below sees the like as soon as
		// the server records it.
		JSONObject bobs = State.find(s.wallposts, "id", 2);
		row(list, lost).findViewById(R.id.likebtn).performClick();
		// The like is confirmed on the server first, and runFor then lets the row's count update
		// on screen.
		waitFor(() -> bobs.has("likes") && bobs.getJSONArray("likes").length() == 1);
		runFor(100);
		assertTrue(texts(row(list, lost)).contains("1"));

		// Comment on it.
		row(list, lost).findViewById(R.id.replytv).performClick();
		// The reply tap opens the comments dialog, taken as the latest dialog.
		Dialog comments = ShadowDialog.getLatestDialog();
		((EditText) comments.findViewById(R.id.replyET)).setText("She is at my door now!");
		comments.findViewById(R.id.replybtn).performClick();
		waitFor(() -> texts(comments.findViewById(R.id.replyLL)).contains("She is at my door now!"));
		// The reply just sent is the second entry of wall_replies.
		assertEquals("She is at my door now!", s.table("wall_replies").get(1).getString("message"));
		comments.dismiss();

		// Write a post with a photo; nothing written gets the app's own message.
		wall.findViewById(R.id.whatsOnYourMindTv).performClick();
		// The compose screen is opened for group 1.
		Intent compose = shadowOf(wall).getNextStartedActivity();
		assertEquals(1, compose.getIntExtra("groupid", 0));
		// The wall is paused while the compose screen is in front, so that resume runs later.
		controller.pause();
		final WriteWallPostActivity write = Robolectric.buildActivity(WriteWallPostActivity.class, compose).setup().get();
		// The send button gets its listener only after setup work, so the test waits for it before
		// tapping.
		waitFor(() -> write.findViewById(R.id.topTextBtn).hasOnClickListeners());
		// Sending with nothing written shows the app's "All fields are required." alert.
		write.findViewById(R.id.topTextBtn).performClick();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("All fields are required."));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) write.findViewById(R.id.contentET)).setText("Found the cat's owner, thanks all!");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
		// An 800 x 800 grey bitmap, saved as a JPEG at quality 90, stands as the picked photo.
		Bitmap bmp = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff777777);
		try (OutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		write.findViewById(R.id.addtv).performClick();
		// The photo-source dialog is searched for the "Choose photo" entry.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose photo");
		Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
		// The picker returns RESULT_OK with the file's URI as data.
		shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Intents queued without a component are skipped until one names the confirm screen.
		Intent confirmIntent = shadowOf(write).getNextStartedActivity();
		while (confirmIntent.getComponent() == null) confirmIntent = shadowOf(write).getNextStartedActivity();
		final ConfirmPhotoActivity confirm = Robolectric.buildActivity(ConfirmPhotoActivity.class, confirmIntent).setup().get();
		waitFor(() -> confirm.findViewById(R.id.okbtn).hasOnClickListeners());
		// Confirming the photo attaches it to the post being written.
		confirm.findViewById(R.id.okbtn).performClick();
		write.findViewById(R.id.topTextBtn).performClick();
		// The compose screen finishes once the post has been sent.
		waitFor(() -> write.isFinishing());
		// The newest post is the last entry in the server's wallposts; its first photo name must
		// be stored in uploads under wallphotos/.
		JSONObject mine = s.wallposts.get(s.wallposts.size() - 1);
		assertEquals("Found the cat's owner, thanks all!", mine.getString("message"));
		assertTrue(s.uploads.containsKey("wallphotos/" + mine.getJSONArray("photos").getString(0)));

		// Back on the wall, the new post heads it; it can be deleted.
		controller.resume();
		waitFor(() -> texts(list).contains("Found the cat's owner, thanks all!"));
		// The wall's own array has the new post at index 0.
		assertEquals("Found the cat's owner, thanks all!", wall.wallpostArray.get(0).message);
		View option = row(list, "Found the cat's owner, thanks all!").findViewById(R.id.optionimg);
		// The option icon is visible on the user's own post, and it leads to Delete.
		assertEquals(View.VISIBLE, option.getVisibility());
		option.performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
		waitFor(() -> !texts(list).contains("Found the cat's owner, thanks all!"));
		// The delete removes the post from the server's wallposts, leaving two.
		assertEquals(2, s.wallposts.size());
	}
}
