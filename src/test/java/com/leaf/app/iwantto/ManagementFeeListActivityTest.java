/*
 * Opens the fee list the way a tapped push does, with no extras, checks the pending and history
 * tabs, opens the April invoice's page, then fetches the pay button's URL with the test's own HTTP
 * client and checks the server's record of that invoice afterwards.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Management fees, pending and paid, and one invoice; the server's push opens them. */
@RunWith(RobolectricTestRunner.class)
public class ManagementFeeListActivityTest extends IWantToScreens {

	@Test
	public void listsPendingAndPaidInvoices() throws Exception {
		ManagementFeeListActivity fees = openFromPush("Your management fee is due", ManagementFeeListActivity.class, "[]");
		View pending = fees.findViewById(R.id.pendingContent);
		waitFor(() -> texts(pending).contains("RM 150.00"));
		// Alice's unit only; the April invoice is past its due date.
		List<String> rows = texts(pending);
		// Four texts in all; the three named below must be among them.
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.toString(), rows.containsAll(List.of("DUE", "Maintenance April 2024 - Northwind Homes", "RM 150.00")));

		fees.findViewById(R.id.historytab).performClick();
		View history = fees.findViewById(R.id.historyContent);
		assertEquals(View.GONE, pending.getVisibility());
		assertTrue(texts(history).toString(), texts(history).contains("Maintenance March 2024 - Northwind Homes") && texts(history).contains("Paid"));

		// The pending tab is shown again so the April invoice's row is visible when open() taps it
		// by its text.
		fees.findViewById(R.id.pendingtab).performClick();
		ViewManagementFeeActivity invoice = open(fees, "Maintenance April 2024 - Northwind Homes", ViewManagementFeeActivity.class);
		runFor(200);
		List<String> lines = texts(invoice.findViewById(R.id.mainContent));
		// The two lines add up to the total: 120.00 + 30.00 = 150.00.
		assertTrue(lines.toString(), lines.containsAll(List.of("INV-2024-0412", "A-12-3", "Maintenance fee", "RM 120.00", "Sinking fund", "RM 30.00", "Total: RM 150.00")));
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.paybtn).getVisibility());
		// Paying opens the cloud's page, a billing stand-in: it takes no payment and the invoice stays unpaid.
		invoice.findViewById(R.id.paybtn).performClick();
		// The pay button starts a screen with the page's address in the theurl extra; browse
		// fetches it over HTTP.
		String bill = browse(shadowOf(invoice).getNextStartedActivity().getStringExtra("theurl")).body();
		assertTrue(bill, bill.contains("Invoice INV-2024-0412, Maintenance April 2024") && bill.contains("Amount due: RM 150.00"));
		// An empty paid_date is how the server's table holds an unpaid invoice.
		assertEquals("", State.find(CloudServer.state().table("management_fees"), "invoice_number", "INV-2024-0412").getString("paid_date"));
	}
}
