/*
 * Lists the user's access cards and lets them lock or unlock a card or edit its vehicle details.
 * load_cards fetches every card with action=get, and showCards rebuilds the list, filtering by
 * groupid when it is above 0. Lock, unlock and vehicle edits each end in postCardChange. It posts
 * to the same endpoint and, on success, reloads the whole list, so icons and status come from the
 * server. onNewIntent swaps the filter and reloads without recreating the screen.
 */
package com.leaf.app.iwantto;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.obj.AccessCard;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * My access cards, one row each. Tapping a row locks the card (until I unlock it, or until a
 * date) or unlocks it. Started with "groupid", only that group's cards are shown.
 */
public class MyAccessCardActivity extends LeafActivity {
	/**
	 * 0 shows every group's cards; a positive id shows only cards whose groupid matches.
	 */
	private int groupid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_access_card);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.my_access_card);

		groupid = getIntent().getIntExtra("groupid", 0);

		__delaySetupPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent comes first so later getIntent calls see the new extras; the list is then
		// reloaded under the new filter.
		groupid = intent.getIntExtra("groupid", 0);
		load_cards();
	}

	@Override
	protected void setupPage() {
		load_cards();
	}

	private void load_cards() {
		API.postAsyncWithRetryButton(ctx, "iwantto/access-card.php", "action=get", new API.APIResponseHandler() {
			@Override
			public void processResponse(APIResponse ar) {
				// The screen may be gone by the time the response arrives.
				if (ctx == null) return;
				if (ar.ok()) {
					showCards(AccessCard.fromJsonArray(ar.array));
				}
			}
		});
	}

	private void showCards(ArrayList<AccessCard> cards) {
		LinearLayout lockLL = (LinearLayout) findViewById(R.id.lockLL);
		// Rows are rebuilt from scratch on each load, so a reload after a change leaves no stale
		// rows.
		lockLL.removeAllViews();

		for (final AccessCard card : cards) {
			if (groupid > 0 && card.groupid != groupid) continue;

			View one = LayoutInflater.from(ctx).inflate(R.layout.infl_one_card_with_lock, lockLL, false);

			((MyImageView) one.findViewById(R.id.img)).setupResourcePhoto(card.unlocked ? R.drawable.icon_unlocked : R.drawable.icon_lock);
			((TextView) one.findViewById(R.id.text)).setText(card.identifiername + " (" + card.card_number + ") - " + card.groupname);

			// Trimmed so a missing number or model leaves no stray space; e.g. "ABC123" with an
			// empty model shows "ABC123".
			String vehicle = (card.vehicle_number + " " + card.vehicle_model).trim();
			((TextView) one.findViewById(R.id.text2)).setText(getString(R.string.vehicle) + ": " + vehicle);
			if (card.can_edit_vehicle) {
				one.findViewById(R.id.text2_editIconImg).setVisibility(View.VISIBLE);
				one.findViewById(R.id.text2_editIconImg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editVehicle(card);
					}
				});
			} else {
				one.findViewById(R.id.text2_editIconImg).setVisibility(View.GONE);
			}

			((TextView) one.findViewById(R.id.text3)).setText(Html.fromHtml(card.getStatusdesc(ctx)));

			if (card.can_view_in_out_record) {
				one.findViewById(R.id.viewRecordBtn).setVisibility(View.VISIBLE);
				one.findViewById(R.id.viewRecordBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, InOutRecordActivity.class);
						// Tells the record screen which card to show; e.g. card 7 sends
						// "id_access_card=7".
						intent.putExtra("filter_by", "id_access_card=" + card.id_access_card);
						startActivity(intent);
					}
				});
			} else {
				one.findViewById(R.id.viewRecordBtn).setVisibility(View.GONE);
			}

			// A card locked by the management can only be unlocked by the management.
			if (!card.locked_by_management) {
				one.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap acts on the unlocked state read at load time. The reload after
						// each change refreshes it.
						if (card.unlocked) lockCard(card);
						else unlockCard(card);
					}
				});
			}

			lockLL.addView(one);
		}

		// Also reached when the group filter removes every card.
		if (lockLL.getChildCount() == 0)
			__addNoneAtTheMomentTextView(lockLL);
	}

	private void lockCard(final AccessCard card) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setTitle(R.string.lock_card);
		dialog.setContentView(R.layout.dialog_lockuntil);
		((TextView) dialog.findViewById(R.id.indefinitebtn)).setText(R.string.lock_until_i_unlock);
		((TextView) dialog.findViewById(R.id.selectdatebtn)).setText(R.string.lock_until_date);

		dialog.findViewById(R.id.indefinitebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With no lockuntil parameter, the card stays locked until the user unlocks it.
				postCardChange("action=lock&id_access_card=" + card.id_access_card);
			}
		});
		dialog.findViewById(R.id.selectdatebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LeafUI.selectDateDialog(ctx, Calendar.getInstance(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The card opens again at the end of the chosen day.
						String lockuntil = year + "-" + (month + 1) + "-" + day + " 23:59:59";
						// DatePicker months start at 0, hence the +1. Month and day are not
						// zero-padded; e.g. month index 0 and day 7 give "-1-7 23:59:59" after the
						// year. The whole value is URL-encoded.
						postCardChange("action=lock&id_access_card=" + card.id_access_card + "&lockuntil=" + F.urlEncode(lockuntil));
					}
				});
			}
		});
		dialog.show();
	}

	private void unlockCard(final AccessCard card) {
		LeafUI.showPrompt(ctx, getString(R.string.unlock_card), getString(R.string.confirm_unlock_card), getString(R.string.unlock_card), getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				// Runs only when the user confirms the prompt.
				postCardChange("action=unlock&id_access_card=" + card.id_access_card);
			}
		}, null);
	}

	/**
	 * The indicator is shown before the post and hidden when the response arrives. A failure
	 * leaves the list as it was.
	 */
	private void postCardChange(String params) {
		__showLoadingIndicator(false);
		API.postAsync(ctx, "iwantto/access-card.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(APIResponse ar) {
				if (ctx == null) return;
				__hideLoadingIndicator();
				if (ar.ok()) load_cards();
				else LeafUI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
			}
		});
	}

	private void editVehicle(final AccessCard card) {
		LeafUI.showPromptText(ctx, getString(R.string.vehicle_number), null, card.vehicle_number, getString(R.string.save), getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
			@Override
			public void getText(final String number) {
				// The model prompt opens only after a number is entered. Both values are sent
				// together in one vehicle action, each URL-encoded.
				LeafUI.showPromptText(ctx, getString(R.string.vehicle_model), null, card.vehicle_model, getString(R.string.save), getString(R.string.cancel), new LeafUI.PromptInputTextCallback() {
					@Override
					public void getText(String model) {
						postCardChange("action=vehicle&id_access_card=" + card.id_access_card
								+ "&vehicle_number=" + F.urlEncode(number) + "&vehicle_model=" + F.urlEncode(model));
					}
				}, null);
			}
		}, null);
	}

	@Override
	public void onBackPressed() {
		// When __onBackPressedBehaviors returns false, the press is consumed and the screen stays
		// open.
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
