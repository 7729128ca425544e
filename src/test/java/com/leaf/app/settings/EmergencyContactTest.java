/*
 * Drives two settings screens end to end as the user Alice against the in-process cloud server.
 * First it unticks her only emergency contact and checks that both the server and the local
 * settings end empty. Then it lets the e-mail-recipient screen read the fake device contacts: it
 * accepts the app's explanation dialog and grants READ_CONTACTS by hand. It ticks one recipient,
 * reloads after a new contact appears and saves. A fresh screen must then show the saved address
 * once, ticked.
 */
package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.open;
import static com.leaf.app.settings.SettingsTest.openSettings;
import static com.leaf.app.settings.SettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.leaf.app.AppTest;
import com.leaf.app.database.DB;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Emergency contacts among the friends, then e-mail recipients from the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest extends AppTest {

	@Test
	public void picksContactsAndEmailRecipients() throws Exception {
		// Installed before any screen loads, so the e-mail screen later finds Grace's and Henry's
		// rows.
		DeviceContacts.install();
		final JSONObject alice = CloudServer.state().user(3);
		SettingsActivity settings = openSettings("alice@northwind.example", "Alice#2024pass");

		// Bob, her friend, is her emergency contact; she unticks him.
		final EmergencyContactActivity contacts = open(settings, "Emergency contacts", EmergencyContactActivity.class);
		waitFor(() -> texts(contacts).contains("Bob"));
		// The heading text, including its bracketed count, must match exactly; it shows the one
		// contact she has before unticking.
		assertTrue(texts(contacts).contains(contacts.getString(R.string.emergency_contacts) + " (1/25)"));
		click(contacts.findViewById(R.id.mainContent), "Bob");
		contacts.findViewById(R.id.topTextBtn).performClick();
		waitFor(contacts::isFinishing);
		// The empty string in both the server copy and the local settings shows no emergency
		// contact is left after saving.
		assertEquals("", alice.getJSONObject("settings").getString("panicpushto"));
		assertEquals("", DB.getSettings(contacts, "panicpushto"));

		// Then the e-mail recipients, once the contacts may be read.
		final EmailContactActivity emails = start(contacts, EmailContactActivity.class);
		// The app's own dialog comes before the system permission request, and runFor gives that
		// request time to be made.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		// Granting alone does not reach the activity, so the result is delivered to
		// onRequestPermissionsResult by hand with the code of the last request.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		emails.onRequestPermissionsResult(Shadows.shadowOf(emails).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		final ViewGroup list = emails.findViewById(R.id.mainContent);
		// The provider has three rows but the list shows two, so Henry's phone row gets no row of
		// its own.
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(texts(list).containsAll(Arrays.asList("Grace Lee", "grace@example.com", "Henry Ong", "henry@example.com")));
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
		assertEquals("Save", ((Button) emails.findViewById(R.id.topTextBtn)).getText().toString());

		// Reloading the contacts rebuilds the list with the new one and keeps the Save button.
		DeviceContacts.add("Ivy Tan", "ivy@example.com");
		emails.findViewById(R.id.topImageBtn2).performClick();
		waitFor(() -> texts(list).contains("ivy@example.com"));
		// Extra time lets any duplicate rows from the reload appear before they are counted.
		runFor(1000);
		assertEquals(1, Collections.frequency(texts(list), "henry@example.com"));
		assertTrue(emails.findViewById(R.id.topTextBtn).isShown());

		emails.findViewById(R.id.topTextBtn).performClick();
		waitFor(emails::isFinishing);
		// Only Grace was ticked, so hers is the only address saved.
		assertEquals("grace@example.com", alice.getJSONObject("settings").getString("panic_email_to"));

		// Opened again, the saved recipient has one row, ticked.
		final ViewGroup again = Robolectric.buildActivity(EmailContactActivity.class).setup().get().findViewById(R.id.mainContent);
		waitFor(() -> texts(again).contains("ivy@example.com"));
		runFor(1000);
		// Grace, Henry and Ivy make three rows: the saved address is not added again beside the
		// contact row, and it comes first with its address as the checkbox tag.
		assertEquals(3, again.getChildCount());
		assertTrue(((CheckBox) again.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertEquals("grace@example.com", ((CheckBox) again.getChildAt(0).findViewById(R.id.checkbox)).getTag());
	}
}
