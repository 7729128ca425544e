package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ID card drawn from the user's code; scanned codes leading to their actions. */
@RunWith(RobolectricTestRunner.class)
public class LeafIDCardActivityTest extends IWantToScreens {

	@Test
	public void cardShowsTheUsersCodeAndScansLeadToTheirActions() throws Exception {
		State s = CloudServer.state();
		LeafIDCardActivity card = openRow("ID card", LeafIDCardActivity.class);
		ImageView qr = card.findViewById(R.id.qrcodeimg);
		waitFor(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null);
		assertEquals("Alice", ((TextView) card.findViewById(R.id.idCardNameTV)).getText().toString());
		// The QR code on screen reads as the code that the server issued to Alice.
		JSONObject issued = s.table("id_card_codes").get(0);
		assertEquals(3, issued.getInt("userid"));
		assertEquals(issued.getString("code"), read(qr));

		// Carol's card, shown on her phone, is scanned: her options, with adding her as a friend.
		s.table("id_card_codes").add(new JSONObject().put("code", "LEAFID-5-c0ffee").put("userid", 5)
				.put("valid_until", System.currentTimeMillis() / 1000 + 60));
		card.findViewById(R.id.scantab).performClick();
		scan(card, "LEAFID-5-c0ffee");
		waitFor(() -> texts(dialog()).contains("Add friend"));
		assertTrue(texts(dialog()).toString(), texts(dialog()).contains("Carol"));
		// A door's code opens the door that Alice may use.
		scan(card, "leafdoor:SN-0001");
		waitFor(() -> texts(dialog()).contains("The door is open."));
		assertEquals(3, s.table("door_openings").get(0).getInt("userid"));
		scan(card, "hello");
		waitFor(() -> texts(dialog()).contains("This code is not recognised."));

		// Brought forward on its card tab by a screen that asks for the scanner (AddFriendActivity), it shows the scanner.
		card.findViewById(R.id.cardtab).performClick();
		assertEquals(View.GONE, card.findViewById(R.id.scancontent).getVisibility());
		card.onNewIntent(new Intent(card, LeafIDCardActivity.class).putExtra("defaulttab", "scanner").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		assertEquals(View.VISIBLE, card.findViewById(R.id.scancontent).getVisibility());
	}

	static String read(ImageView image) throws Exception {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
