package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

/** The invitee's view, opened from the push of a guest list's invitation and from that of its cancellation. */
@RunWith(RobolectricTestRunner.class)
public class GuestListInvitedTest extends AppTest {

	@Test
	public void showsTheInvitationAndItsCancellation() throws Exception {
		logIn("alice@northwind.example", "Alice#2024pass");
		// Bob puts Alice on a new guest list; the server pushes her the invitation.
		postAs(4, "iwantto/guestlist", "save=1&glid=0&houseid=2&visitdate=2030-06-02&visittime=20-00&tolerance=60&is_single_guest=1&members="
				+ URLEncoder.encode("[{\"userid\":3,\"name\":\"Alice\",\"phonenumber\":\"+60123456789\"}]", "UTF-8"));
		receivePushes(3);
		final GuestListInvitedActivity invited = Robolectric.buildActivity(GuestListInvitedActivity.class, openNotification()).setup().get();
		waitFor(() -> texts(invited).contains("Bob"));
		assertTrue(texts(invited).containsAll(java.util.Arrays.asList("You are invited to an event", "Northwind Homes",
				"Your Leaf ID is valid from 7:00 PM to 9:00 PM", "8:00 PM")));
		// Opening it clears its notification; the ID card shows how to enter.
		assertEquals(0, notifications().size());
		invited.findViewById(R.id.leafidcardbtn).performClick();
		assertEquals(LeafIDCardActivity.class.getName(), shadowOf(invited).getNextStartedActivity().getComponent().getClassName());

		// Bob deletes the list.
		postAs(4, "iwantto/guestlist", "delete=" + invited.getIntent().getIntExtra("glid", 0));
		receivePushes(3);
		assertEquals("The invitation to B-05-1, Northwind Homes was canceled", shadowOf(notifications().get(0)).getContentText());
		final GuestListInvitedActivity cancelled = Robolectric.buildActivity(GuestListInvitedActivity.class, openNotification()).setup().get();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(box.getWindow().getDecorView()).get(1).startsWith("The invitation to B-05-1, Northwind Homes on "));
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(10);
		assertTrue(cancelled.isFinishing());
	}
}
