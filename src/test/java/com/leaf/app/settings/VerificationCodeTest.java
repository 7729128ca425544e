/*
 * Drives the code-entry screen, reached from settings, against the in-process CloudServer. An
 * empty code sends nothing. A refused code gets a "Sorry" dialog and no membership. An accepted
 * code makes user 4 a member of group 2. The sync push that follows schedules SyncService, and
 * running it by hand writes the group into the local database. Every check reads the same server
 * State that answers the app's requests.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.answer;
import static com.leaf.app.settings.SettingsTest.field;
import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.leaf.app.AppTest;
import com.leaf.app.database.DB;
import com.leaf.app.service.SyncService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Joining a group by its verification code. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest extends AppTest {

	@Test
	public void joinsGroupByCode() throws Exception {
		SettingsActivity settings = openSettings("+60198765432", "Bob#2024passw");
		final EnterVerificationCodeActivity code = open(settings, "Enter verification code", EnterVerificationCodeActivity.class);
		runFor(500);
		// Counting the server's requests before the empty submit lets the next assertion prove
		// that no request left the app, whatever the screen loaded while opening.
		int requests = CloudServer.state().requests.size();

		// an empty code is not sent
		code.findViewById(R.id.topTextBtn).performClick();
		runFor(500);
		assertEquals(requests, CloudServer.state().requests.size());

		// a refused code is shown as such
		field(code, "Verification code").setText("NW9999");
		code.findViewById(R.id.topTextBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The title is read before answer(), because answer() presses the positive button and
		// closes the dialog.
		assertEquals("Sorry", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Invalid verification code.", answer());
		assertFalse(CloudServer.state().isMember(4, 2));

		field(code, "Verification code").setText("nwdev1");
		code.findViewById(R.id.topTextBtn).performClick();
		assertEquals("Welcome to Northwind Development!", answer());
		// Here the title is read after answer(): the dismissed success dialog is still the latest
		// alert dialog, so its title stays readable.
		assertEquals("Success", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(CloudServer.state().isMember(4, 2));

		// The cloud's group sync push brings the group to the app.
		receivePushes(4);
		// The push only schedules work under job id 6701, which must name SyncService. The test
		// then creates and starts that service itself, because the scheduled job is not run for
		// it.
		assertEquals(SyncService.class.getName(), code.getSystemService(JobScheduler.class).getPendingJob(6701).getService().getClassName());
		Robolectric.buildService(SyncService.class, new Intent(code, SyncService.class)).create().startCommand(0, 1);
		waitFor(() -> DB.getInstance(code).queryDBFor1Item("SELECT COUNT(*) FROM groups WHERE groupid = 2").equals("1"));
	}
}
