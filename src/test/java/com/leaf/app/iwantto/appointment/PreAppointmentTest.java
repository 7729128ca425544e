package com.leaf.app.iwantto.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J36: the pre-appointment hub, from the I-want-to menu. */
@RunWith(RobolectricTestRunner.class)
public class PreAppointmentTest extends AppTest {

	@Test
	public void listsInvitationsAndAppointmentsThatOpenTheirScreens() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Pre-appointment"));
		click(iwt.findViewById(R.id.mainContent), "Pre-appointment");
		final PreAppointmentActionActivity hub = startNext(iwt);
		waitFor(() -> texts(hub).contains("View past appointments"));

		// Upcoming only: the book club of 2024 is over. Other people's rows say whose they are.
		ArrayList<String> t = texts(hub);
		assertEquals("Invite Dan Lee - Northwind Homes", t.get(t.indexOf("Upcoming appointment") + 2));
		assertFalse(t.toString().contains("Book club"));
		View list = hub.findViewById(R.id.mainContent);

		click(list, "Appointment with Bob - Northwind Homes");
		assertEquals(2, opened(hub, AppointmentRequestActivity.class).getIntExtra("appointmentid", 0));
		click(list, "Appointment from Bob - Northwind Homes");
		assertEquals(1, opened(hub, AppointmentRequestActivity.class).getIntExtra("appointmentid", 0));
		click(list, "Visit Bob - Northwind Homes");
		assertEquals(2, opened(hub, GuestListInvitedActivity.class).getIntExtra("glid", 0));
		click(list, "Invite Dan Lee - Northwind Homes");
		assertEquals(1, opened(hub, GuestListActivity.class).getIntExtra("glid", 0));
		click(list, "Aircon service - Northwind Homes");
		Intent contractor = opened(hub, GuestListActivity.class);
		assertEquals(3, contractor.getIntExtra("glid", 0));
		assertEquals("contractor", contractor.getStringExtra("mode"));
	}

	static Intent opened(PreAppointmentActionActivity hub, Class<?> screen) {
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
