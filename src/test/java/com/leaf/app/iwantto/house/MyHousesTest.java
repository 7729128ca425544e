/*
 * Walks through My Property. Each tap on the unit row opens an action dialog, and each action
 * starts a page that shows checks for text. The unit's status and members are then changed on
 * OneHouseActivity, and each change is read back from the house object held by
 * CloudServer.state(), which the app's calls update in place. fields and collect pull a dialog's
 * EditTexts in layout order; ApplicationFormTest and HomeServiceTest use them too.
 */
package com.leaf.app.iwantto.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.leaf.app.AppTest;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My properties: the unit's details, its status and its members. */
@RunWith(RobolectricTestRunner.class)
public class MyHousesTest extends AppTest {

	@Test
	public void showsTheUnitAndUpdatesItsStatusAndMembers() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("My Property"));
		click(iwt.findViewById(R.id.mainContent), "My Property");
		final MyHousesActivity houses = startNext(iwt);
		waitFor(() -> texts(houses).contains("A-12-3"));
		View list = houses.findViewById(R.id.mainContent);
		// This is the server's live JSON for house 1, so the checks further down see what the app
		// has saved.
		JSONObject house = State.find(CloudServer.state().houses, "houseid", 1);

		// The unit's read-only pages.
		click(list, "A-12-3");
		click(dialog(), "Property info and progress");
		shows(startNext(houses), "Project name\nNorthwind Homes Phase 2");
		click(list, "A-12-3");
		click(dialog(), "Contact info");
		shows(startNext(houses), "Name\nNorthwind Bank");
		click(list, "A-12-3");
		click(dialog(), "Purchaser profile");
		shows(startNext(houses), "Alice Tan");

		// Its status, saved.
		click(list, "A-12-3");
		click(dialog(), "Update Resident or status");
		final OneHouseActivity one = startNext(houses);
		waitFor(() -> texts(one).contains("Add Resident"));
		// Toggling the for-rent checkbox is saved by SAVE on the next line.
		one.findViewById(R.id.forrentCB).performClick();
		click(one.getWindow().getDecorView(), "SAVE");
		// Both the saved flag on the server and the list's refresh flag must be set, so the
		// property list reloads when the user returns to it.
		waitFor(() -> house.optBoolean("forrent") && houses.needRefreshOnResume);

		// A resident by e-mail: a mistake in the e-mail gets the app's message, the user's own is linked.
		click(one.findViewById(R.id.mainContent), "Add Resident");
		Dialog form = ShadowDialog.getLatestDialog();
		// Saving an empty form raises the Name is required alert.
		form.findViewById(R.id.topRightBtn).performClick();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString().contains("Name is required"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		fields(form)[0].setText("Carol");
		// Index 2 is the e-mail field; index 1, the phone, is left empty.
		fields(form)[2].setText("carol@nowhere.example");
		form.findViewById(R.id.topRightBtn).performClick();
		// An e-mail with no matching user is turned down by the server, and its message is shown
		// in an alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("No user found with this email address."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		fields(form)[2].setText("carol@northwind.example");
		form.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> texts(one.findViewById(R.id.mainContent)).contains("Carol"));
		JSONArray members = house.getJSONArray("members");
		assertEquals(5, members.getJSONObject(members.length() - 1).getInt("userid"));

		// The pending member is removed.
		click(one.findViewById(R.id.mainContent), "Tom Tan");
		// The member's dialog has its own delete button, and the alert that follows it is
		// confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(one.findViewById(R.id.mainContent)).contains("Tom Tan"));
		// The house is left with two members once Tom Tan is removed.
		assertEquals(2, house.getJSONArray("members").length());
	}

	/**
	 * Waits for text to appear anywhere in the page's joined text, so a substring of a longer
	 * label is enough.
	 */
	static void shows(final android.app.Activity page, final String text) throws Exception {
		waitFor(() -> texts(page).toString().contains(text));
	}

	/**
	 * Returns the whole window of the latest dialog, so click can search every text in it.
	 */
	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** the text fields of the member form, in order: name, phone, e-mail, ... */
	static EditText[] fields(Dialog form) {
		// The EditTexts are collected under the form's mainContent, so fields outside it are not
		// included.
		java.util.ArrayList<EditText> out = new java.util.ArrayList<EditText>();
		collect(form.findViewById(R.id.mainContent), out);
		return out.toArray(new EditText[0]);
	}

	/**
	 * Walks the tree depth first, parent before children, so EditTexts come out in layout order. A
	 * view that is not a ViewGroup fails the loop test at once and ends the recursion.
	 */
	static void collect(View v, java.util.ArrayList<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
