package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.leaf.app.database.DB;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The contact directory, which the server opens by its class name. */
@RunWith(RobolectricTestRunner.class)
public class ContactDirectoryActivityTest extends IWantToScreens {

	@Test
	public void listsTheGroupsContactsOnce() throws Exception {
		ContactDirectoryActivity directory = openFromPush("Contact directory", ContactDirectoryActivity.class, "[]");
		View list = directory.findViewById(R.id.mainContent);
		waitFor(() -> texts(list).contains("Police station"));
		runFor(500);
		// Northwind Homes is the only group with contacts: it is chosen, and each contact is listed once.
		assertEquals(Arrays.asList("Management office", "+60320001000\nmanagement@northwind.example\nBlock A, ground floor",
				"Guard house", "+60320001001", "Police station", "999\nJalan Utama 1"), texts(list));
		assertEquals("3", DB.getInstance(directory).queryDBFor1Item("SELECT COUNT(*) FROM contact_directory"));

		click(list, "Guard house");
		click(dialog(), "Copy +60320001001");
		ClipboardManager clipboard = (ClipboardManager) directory.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("+60320001001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
