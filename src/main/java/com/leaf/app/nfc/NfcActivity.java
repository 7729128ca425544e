/*
 * Handles an NFC tag intent: it reads the tag's ID as a hex string, looks it up among stored NFC
 * tags and picks that tag's group, or asks the user to choose a group when the tag is unknown. The
 * chosen group's flags then decide whether the patrol V2 or the check-in V1 screen opens; both
 * receive the group id and tag uid as extras. The activity finishes itself on every path,
 * including when no tag is present, so it shows only a blank layout while it dispatches.
 */
package com.leaf.app.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbNfcTag;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;

public class NfcActivity extends LeafActivity {

	@Override
	protected void setupPage() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank layout is enough because the activity only routes the tag and then finishes.
		setContentView(R.layout.layout_blank);
		handleIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		F.log("NfcActivity: nfc new intent!");
		// The new intent is passed directly because getIntent() still returns the one that first
		// started the activity.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		F.log("NfcActivity: handleIntent()");
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Without a tag extra there is nothing to route, so the activity closes at once.
		if (tag == null) {
			finish();
			return;
		}

		// The uid is "0x" followed by two lowercase hex digits per ID byte, so bytes {0x04, 0xA1}
		// become "0x04a1". An empty ID gives null, and null is then used for the lookup.
		final String tag_uid = bytesToHexString(tag.getId());
		F.log("nfc tag uid = " + tag_uid);

		final DbNfcTag match_tag = DB.getNfcTagFromUid(ctx, tag_uid);
		if (match_tag != null) {
			F.log("NfcActivity: tag found");
			final DbGroup g = DB.getGroupObject(ctx, match_tag.id_group);
			// Patrol V2 is checked first, so it wins when a group has both features enabled.
			if (g.nfc_patrol_v2_enabled == 1) {
				// open NfcPatrolV2Activity

				F.log("NfcActivity: bring to NfcPatrolV2Activity");
				// Finishing before the start call removes this screen from the back stack, and
				// REORDER_TO_FRONT brings an existing target instance forward instead of stacking
				// another one.
				finish();
				Intent i = new Intent(ctx, NfcPatrolV2Activity.class);
				i.putExtra("id_group", g.groupid);
				i.putExtra("tag_uid", tag_uid);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ctx.startActivity(i);

			} else if (g.nfc_check_in_enabled == 1) {
				// open NfcCheckInV1Activity
				F.log("NfcActivity: bring to NfcCheckInV1Activity");
				finish();
				Intent i = new Intent(ctx, NfcCheckInV1Activity.class);
				i.putExtra("id_group", g.groupid);
				i.putExtra("tag_uid", tag_uid);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ctx.startActivity(i);
			} else {
				// neither NFC feature is enabled for the group
				F.log("NfcActivity: impossible. finish");
				finish();
			}
		} else {
			F.log("NfcActivity: tag not found. showSelectGroupDialog ask user to choose group");

			// The group the user picks goes through the same V2-then-check-in routing as a matched
			// tag, with the scanned uid passed along.
			UI.showSelectGroupDialog(ctx, 0, null, false, false,
					"nfc_patrol_v1_and_v2", true, false,
					new UI.GroupChangedListener() {
						@Override
						public void newGroupId(int gid) {
							F
									.log("NfcActivity: selected newGroupId = "
											+ gid);
							final DbGroup g = DB.getGroupObject(ctx, gid);

							if (g.nfc_patrol_v2_enabled == 1) {
								// open NfcPatrolV2Activity

								F
										.log("NfcActivity: bring to NfcPatrolV2Activity");
								finish();
								Intent i = new Intent(ctx,
										NfcPatrolV2Activity.class);
								i.putExtra("id_group", g.groupid);
								i.putExtra("tag_uid", tag_uid);
								i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								ctx.startActivity(i);

							} else if (g.nfc_check_in_enabled == 1) {
								// open NfcCheckInV1Activity
								F
										.log("NfcActivity: bring to NfcCheckInV1Activity");
								finish();
								Intent i = new Intent(ctx,
										NfcCheckInV1Activity.class);
								i.putExtra("id_group", g.groupid);
								i.putExtra("tag_uid", tag_uid);
								i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								ctx.startActivity(i);
							} else {
								// neither NFC feature is enabled for the group
								F.log("NfcActivity: impossible. finish");
								finish();
							}

						}
					}, false);

		}

	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("0x");

		// A null or empty array returns null rather than a bare "0x", even though the builder has
		// already been created.
		if (src == null || src.length <= 0) {
			return null;
		}

		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			// The unsigned shift and the mask give the high nibble as 0 to 15 even for negative
			// bytes, and forDigit turns it into a lowercase hex character.
			buffer[0] = Character
					.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}

		return stringBuilder.toString();
	}

}
