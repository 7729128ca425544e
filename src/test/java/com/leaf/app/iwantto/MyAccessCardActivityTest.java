/*
 * Works Alice's access card through the screen and checks each change on the server's record of
 * card 1: locking until she unlocks, unlocking, and editing the vehicle through two prompts in
 * turn. The card's records link must start the in/out records screen filtered to that card.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My access cards: lock, unlock, the vehicle, the card's in/out records. */
@RunWith(RobolectricTestRunner.class)
public class MyAccessCardActivityTest extends IWantToScreens {

	@Test
	public void locksUnlocksAndEditsMyCard() throws Exception {
		State s = CloudServer.state();
		// Held from the start and read again after each action, so the assertions see the server's
		// updates to this record.
		JSONObject card = State.find(s.table("access_cards"), "id_access_card", 1);
		MyAccessCardActivity cards = openRow("My access card", MyAccessCardActivity.class);
		View list = cards.findViewById(R.id.lockLL);
		waitFor(() -> texts(list).contains("Can enter Main gate"));
		// Alice's card only.
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("A-12-3 (A12305) - Northwind Homes", "Vehicle: WXY 1234 Honda City")));
		// One child in the list means one card row.
		assertEquals(1, ((android.view.ViewGroup) list).getChildCount());

		list.findViewById(R.id.img).performClick();
		click(dialog(), "Until I unlock it");
		waitFor(() -> texts(list).toString().contains("Cannot enter Main gate"));
		assertEquals("locked", card.getString("status"));
		// The same icon, tapped on a locked card, offers Unlock card instead.
		list.findViewById(R.id.img).performClick();
		click(dialog(), "Unlock card");
		waitFor(() -> texts(list).contains("Can enter Main gate"));
		assertEquals("active", card.getString("status"));

		// The edit icon asks for the vehicle number first and the model next, which is the order
		// the two answers follow.
		list.findViewById(R.id.text2_editIconImg).performClick();
		answer("VAB 5678");
		answer("Toyota Vios");
		waitFor(() -> texts(list).contains("Vehicle: VAB 5678 Toyota Vios"));
		assertEquals("VAB 5678", card.getString("vehicle_number"));

		// The card's records: the in/out list filtered by this card.
		click(list, "In / out records");
		Intent records = shadowOf(cards).getNextStartedActivity();
		assertEquals(InOutRecordActivity.class.getName(), records.getComponent().getClassName());
		// The filter is the same name=value form that the records screen sends as filter_by.
		assertEquals("id_access_card=1", records.getStringExtra("filter_by"));
	}

	/** types text into the prompt on top and confirms it */
	static void answer(String text) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getWindow().getDecorView().getTouchables().stream().filter(v -> v instanceof EditText).findFirst()
				.map(v -> (EditText) v).get().setText(text);
		// The positive button confirms; runFor then gives the answer time to reach the server
		// before the next prompt is read.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
	}
}
