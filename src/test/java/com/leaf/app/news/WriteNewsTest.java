/*
 * Drives the compose flow end to end under Robolectric: each test signs in with openHome, taps the
 * news tile, and builds NewsListActivity from the intent the home screen recorded. It then builds
 * WriteNewsActivity from the intent the list recorded, so every screen is created by hand from the
 * one before it. Attachments go in through pick, which answers the pending startActivityForResult
 * with a file URI, and dialogs are read back through alert. Results are checked on screen and in
 * CloudServer.state(), where a sent item must grow the announcements table from six rows to seven
 * and put its files in the uploads map.
 */
package com.leaf.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Write feedback with a photo and a PDF, keep it as a draft, reopen and send it. */
@RunWith(RobolectricTestRunner.class)
public class WriteNewsTest extends AppTest {

	/**
	 * Robolectric records each AlertDialog as it is shown, so calling this again after a new
	 * dialog appears returns that newer one; every assertion on a dialog has to come after the tap
	 * that opens it.
	 */
	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** picks a file as the system picker would hand it back */
	static void pick(Activity screen, File file) {
		// Takes the screen's next pending startActivityForResult, so it must run right after the
		// tap that opened the picker. receiveResult matches that intent to its request code and
		// delivers RESULT_OK with a file URI to the screen's onActivityResult.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Both controllers are kept so the list can be paused while the compose screen is in front and
	 * resumed after it, as the system would do.
	 */
	@Test
	public void writesFeedbackKeepsDraftAndSends() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_news_img).performClick();
		ActivityController<NewsListActivity> listController = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final NewsListActivity list = listController.get();
		// A listener on the top button shows the list has finished setting up; tapping the tabs
		// before that could be lost.
		waitFor(() -> list.findViewById(R.id.topImageBtn).hasOnClickListeners());
		list.findViewById(R.id.feedbacktab).performClick();
		list.findViewById(R.id.topImageBtn3).performClick();
		// The list is paused here and resumed only after the compose screen finishes, so its
		// resume handling runs before the draft row is looked for.
		listController.pause();
		Intent compose = shadowOf(list).getNextStartedActivity();
		// The compose type follows the tab: from the feedback tab it is feedback, while the
		// management test expects news.
		assertEquals("feedback", compose.getStringExtra("type"));
		ActivityController<WriteNewsActivity> controller = Robolectric.buildActivity(WriteNewsActivity.class, compose).setup();
		final WriteNewsActivity write = controller.get();
		waitFor(() -> write.findViewById(R.id.mainContent).isShown());

		// The server's houses: the picker opens by itself.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A-12-3");
		// Nothing typed: the app's own message.
		write.findViewById(R.id.submitBtn).performClick();
		// With the house chosen but no title or content, submitting shows a validation alert
		// instead of the send confirmation.
		assertTrue(texts(alert().getWindow().getDecorView()).contains("All fields are required."));
		alert().dismiss();

		((EditText) write.findViewById(R.id.titleET)).setText("Water leak at the lobby");
		((EditText) write.findViewById(R.id.contentET)).setText("Water drips from the ceiling near lift A.");
		Spinner category = write.findViewById(R.id.feedbackCategorySpinner);
		// Position 3 is first checked to be Cleaning, which ties the selection to the
		// feedback_category_name asserted on the server later.
		assertEquals("Cleaning", category.getItemAtPosition(3));
		category.setSelection(3);
		// Gives the spinner's selection callback time to run on the looper before anything else is
		// done.
		runFor(100);

		// A photo from the gallery, confirmed and resized.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File picked = new File(dir, "leak.jpg");
		// A real 900 by 700 JPEG is written to the cache so the confirm screen has an image it can
		// decode and resize.
		Bitmap bmp = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff8899aa);
		try (OutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		write.findViewById(R.id.addtv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose photo");
		pick(write, picked);
		// The confirm screen is built from the intent the compose screen started once the pick
		// came back; its ok button hands the photo back, which is what adds the first attachment
		// row.
		final ConfirmPhotoActivity confirm = Robolectric.buildActivity(ConfirmPhotoActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
		waitFor(() -> confirm.findViewById(R.id.okbtn).hasOnClickListeners());
		confirm.findViewById(R.id.okbtn).performClick();
		// And a PDF file.
		File pdf = new File(dir, "plumbing_report.pdf");
		// The picker URI must point to a real file, so a PDF from the stub server's uploads is
		// copied into the cache first.
		Files.copy(Paths.get("stubs/server/uploads/announcementphotos/water_cut_notice.pdf"), pdf.toPath());
		write.findViewById(R.id.addtv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose file");
		pick(write, pdf);
		// One child per attachment, the photo and the PDF; the reopened draft must show the same
		// count.
		assertEquals(2, ((android.view.ViewGroup) write.findViewById(R.id.photoLL)).getChildCount());

		// Back keeps it as a draft, which the list shows.
		write.onBackPressed();
		assertTrue(texts(alert().getWindow().getDecorView()).contains("Exit and save as draft?"));
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		// Finishing is the sign the draft was kept. The controller is then taken through pause,
		// stop and destroy by hand, because finish() alone does not run those callbacks here.
		assertTrue(write.isFinishing());
		controller.pause().stop().destroy();
		listController.resume();
		runFor(100);
		// Drafts are listed under their title with a [Draft] prefix, which is how the saved one is
		// found and opened.
		click(list.findViewById(R.id.newsListView), "[Draft] Water leak at the lobby");
		listController.pause();

		// The draft reopens with what was written, and is sent.
		final WriteNewsActivity draft = Robolectric.buildActivity(WriteNewsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> draft.findViewById(R.id.mainContent).isShown());
		// The house picker opens again on a reopened draft, so the unit has to be picked once more
		// before the checks.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A-12-3");
		assertEquals("Water drips from the ceiling near lift A.", ((EditText) draft.findViewById(R.id.contentET)).getText().toString());
		assertEquals(3, ((Spinner) draft.findViewById(R.id.feedbackCategorySpinner)).getSelectedItemPosition());
		assertEquals(2, ((android.view.ViewGroup) draft.findViewById(R.id.photoLL)).getChildCount());
		draft.findViewById(R.id.submitBtn).performClick();
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		State s = CloudServer.state();
		List<JSONObject> all = s.table("announcements");
		// The send is asynchronous; the new announcement counts only once it is the seventh row,
		// read at index 6.
		waitFor(() -> all.size() == 7);
		JSONObject sent = all.get(6);
		assertEquals("Water leak at the lobby", sent.getString("title"));
		assertEquals("Cleaning", sent.getString("feedback_category_name"));
		assertEquals("A-12-3", sent.getString("feedback_house_unitid"));
		// Each attachment is uploaded under announcementphotos/, keyed by the filename stored on
		// the announcement row.
		assertTrue(s.uploads.containsKey("announcementphotos/" + sent.getString("images_filename")));
		assertTrue(s.uploads.containsKey("announcementphotos/" + sent.getString("pdf_filename")));
		assertTrue(sent.getString("pdf_filename").endsWith(".pdf"));

		// It opens, and heads the list.
		waitFor(() -> draft.isFinishing());
		Intent opened = shadowOf(draft).getNextStartedActivity();
		while (opened.getComponent() == null) opened = shadowOf(draft).getNextStartedActivity();
		assertEquals(7, opened.getIntExtra("announcementid", 0));
		listController.resume();
		runFor(100);
		List<String> rows = texts(list.findViewById(R.id.newsListView));
		// Index 1 rather than 0 is expected to be the new title, so the newest entry comes right
		// after the list's first text.
		assertEquals("Water leak at the lobby", rows.get(1));
	}

	/**
	 * A management account composes from the news tab, with no feedback tab, house or category
	 * involved.
	 */
	@Test
	public void managementWritesNews() throws Exception {
		// The management office may write news in Northwind Homes (its role), so the news tab offers the write button.
		WelcomeActivity home = openHome(WelcomeActivity.class, "management@northwind.example", "Manage#2024pass");
		home.findViewById(R.id.main_news_img).performClick();
		final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> list.findViewById(R.id.topImageBtn3).hasOnClickListeners());
		list.findViewById(R.id.topImageBtn3).performClick();
		Intent compose = shadowOf(list).getNextStartedActivity();
		// From the news tab the compose type is news, unlike the feedback flow above.
		assertEquals("news", compose.getStringExtra("type"));
		final WriteNewsActivity write = Robolectric.buildActivity(WriteNewsActivity.class, compose).setup().get();
		waitFor(() -> write.findViewById(R.id.mainContent).isShown());
		((EditText) write.findViewById(R.id.titleET)).setText("Pool closed for cleaning");
		((EditText) write.findViewById(R.id.contentET)).setText("The pool is closed on Friday.");
		write.findViewById(R.id.submitBtn).performClick();
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		List<JSONObject> all = CloudServer.state().table("announcements");
		waitFor(() -> all.size() == 7);
		assertEquals("news", all.get(6).getString("newstype"));
		// A news item goes to group 1, the group of the signed-in account.
		assertEquals(1, all.get(6).getInt("togroupid"));
		// Waits for the screen to close after the send, so no work is still pending when the test
		// ends.
		waitFor(() -> write.isFinishing());
	}

	/**
	 * A draft saved after the group's news were synced must, when reopened and saved again,
	 * replace itself and not sit beside a copy.
	 */
	@Test
	public void draftKeptAfterNewsSyncReopensInPlace() throws Exception {
		// The group's news are stored before the draft is kept, so the lowest stored announcement id is 1.
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_news_img).performClick();
		ActivityController<NewsListActivity> listController = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final NewsListActivity list = listController.get();
		// Waiting for a known news title puts the synced announcements in local storage before the
		// draft is created.
		waitFor(() -> texts(list.findViewById(R.id.newsListView)).contains("Water supply interruption"));
		list.findViewById(R.id.feedbacktab).performClick();
		list.findViewById(R.id.topImageBtn3).performClick();
		listController.pause();
		final WriteNewsActivity write = Robolectric.buildActivity(WriteNewsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> write.findViewById(R.id.mainContent).isShown());
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A-12-3");
		((EditText) write.findViewById(R.id.titleET)).setText("Water leak at the lobby");
		write.onBackPressed();
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		listController.resume();
		runFor(100);

		// It reopens as that draft, and kept again it replaces itself.
		click(list.findViewById(R.id.newsListView), "[Draft] Water leak at the lobby");
		listController.pause();
		final WriteNewsActivity draft = Robolectric.buildActivity(WriteNewsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The title is checked straight after setup, before the content is shown, so the draft's
		// fields are filled while the screen is being created.
		assertEquals("Water leak at the lobby", ((EditText) draft.findViewById(R.id.titleET)).getText().toString());
		waitFor(() -> draft.findViewById(R.id.mainContent).isShown());
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A-12-3");
		((EditText) draft.findViewById(R.id.titleET)).setText("Water leak at lift A");
		draft.onBackPressed();
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		listController.resume();
		runFor(100);
		List<String> rows = texts(list.findViewById(R.id.newsListView));
		// Saving the reopened draft replaced it: the new title is listed and the old one is gone,
		// so only one draft row is left.
		assertTrue(rows.contains("[Draft] Water leak at lift A"));
		assertFalse(rows.contains("[Draft] Water leak at the lobby"));
	}
}
