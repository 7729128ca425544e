/*
 * Shows a beacon advertisement as a full-width dialog over a transparent activity, which can wake
 * the screen and appear above the lock screen. Store, product and ad details come from intent
 * extras. The activity finishes without showing anything if the store is listed in
 * store_disabled_advertisement, if the photo file is missing, or if storeid is 0. Events are
 * posted in the background: "notification_clicked" when the dialog is set up, "moreinfo" or
 * "addtocart" on the buttons, and "closed" on every dismissal. Dismissal also finishes the
 * activity.
 */
package com.leaf.app.beacon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.leaf.app.R;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;

public class BeaconAdvertisementPopupActivity extends LeafActivity {
	/**
	 * Non-null only while the dialog exists; the dismiss listener clears it, so onDestroy does not
	 * dismiss a second time.
	 */
	private Dialog advertisementDialog;
	private int storeid;
	private String storename;
	private String description;
	private File advertisementPhotoFile;
	private int advertisementid;
	private String adrequestid;
	private boolean alloworder;
	private int productid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the ad turn the screen on and show above the lock screen.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// A colour value of 0 is fully transparent, so only the dialog is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		storeid = getIntent().getIntExtra("storeid", 0);
		productid = getIntent().getIntExtra("productid", 0);
		description = getIntent().getStringExtra("description");
		storename = getIntent().getStringExtra("storename");
		advertisementid = getIntent().getIntExtra("advertisementid", 0);
		adrequestid = getIntent().getStringExtra("advertisement_requestid");
		alloworder = getIntent().getBooleanExtra("alloworder", false);

		// Any non-empty result means the user has hidden ads from this store.
		String temp = DB.getInstance(ctx).queryDBFor1Item(
				"SELECT storeid FROM store_disabled_advertisement WHERE storeid = " + storeid);
		
		if (temp.length() > 0) {
			finish();
			return;
		}

		final String photo = getIntent().getStringExtra("advertisement_photo");
		if (photo != null)
			advertisementPhotoFile = new File(photo);
		// The photo path must name an existing file and storeid must be non-zero; otherwise the
		// activity closes without showing anything.
		if (advertisementPhotoFile != null && advertisementPhotoFile.exists()
				&& storeid != 0)
			__delaySetupPage();
		else
			finish();
	}

	private void insertAdvertisementHistory(String action) {
		insertAdvertisementHistory(ctx, advertisementid, adrequestid, action);
	}
	
	/**
	 * Static so other code can log events without an instance. For example, advertisementid 5 with
	 * action "closed" posts adrequestid=<id>&advertisementid=5&action=closed.
	 */
	public static void insertAdvertisementHistory(final Context ctx, final int advertisementid, String adrequestid, final String action) {
		API.postAsync(ctx, "beacon/insert-advertisement-history.php",
				"adrequestid=" + adrequestid + "&advertisementid=" + advertisementid +
				"&action=" + action, null);
	}

	@Override
	protected void setupPage() {
		F.log("showing nearby beacons ads");

		insertAdvertisementHistory("notification_clicked");

		advertisementDialog = new Dialog(ctx);
		advertisementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		advertisementDialog.setCancelable(true);
		advertisementDialog.setContentView(R.layout.dialog_beacon_ads);
		// The back key can close the dialog, but a touch outside it cannot.
		advertisementDialog.setCanceledOnTouchOutside(false);
		// Every close path ends here: the close icon, the back key, both buttons and onDestroy. So
		// "closed" is always logged, after any button event, and the activity finishes.
		advertisementDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						advertisementDialog = null;

						insertAdvertisementHistory("closed");

						finish();
					}
				});
		LeafUtility.vibrate(ctx, 100);

		((CheckBox) advertisementDialog.findViewById(R.id.hideadCB))
				.setText(String.format(
						getString(R.string.hide_all_promotions_from_x),
						storename));
		((CheckBox) advertisementDialog.findViewById(R.id.hideadCB))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box upserts the store's row with the current time, so the
						// check in onCreate blocks that store's later ads; unchecking deletes the
						// row.
						if (isChecked) {
							DB.getInstance(ctx)
									.executeWithTransaction(
											"REPLACE INTO store_disabled_advertisement (storeid, storename, date) VALUES ("
													+ storeid
													+ ", '"
													+ DB.escapeSql(storename)
													+ "', '"
													+ LeafUtility
															.getSqlDateTimeString()
													+ "')");
						} else {
							DB.getInstance(ctx)
									.executeWithTransaction(
											"DELETE FROM store_disabled_advertisement WHERE storeid = '"
													+ storeid + "'");
						}
					}
				});
		
		advertisementDialog.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				advertisementDialog.dismiss();				
			}
		});

		MyImageView adsImg = (MyImageView) advertisementDialog
				.findViewById(R.id.adsImg);

		adsImg.setupFilePhoto(advertisementPhotoFile.getAbsolutePath(),
				R.drawable.leaf001, LeafUI.getScreenWidth(ctx),
				LeafUI.getScreenHeight(ctx));

		advertisementDialog.findViewById(R.id.moreInfoBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						insertAdvertisementHistory("moreinfo");
						
						// The last argument is false here and true for add to cart, which is the
						// only difference between the two buttons' calls.
						F.openViewStoreActivity(ctx, storeid, productid, false);

						advertisementDialog.dismiss();
					}
				});

		// Shows the store name, with the description on a second line when the description is
		// non-empty.
		String str = storename;
		if (description != null && description.length() > 0)
			str += "\n" + description;
		((TextView) advertisementDialog.findViewById(R.id.desctv)).setText(str);

		// The listener is attached only when ordering is allowed and productid is positive;
		// otherwise the button is hidden.
		if (alloworder && productid > 0)
		advertisementDialog.findViewById(R.id.addToCartBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						insertAdvertisementHistory("addtocart");
						
						F.openViewStoreActivity(ctx, storeid, productid, true);

						advertisementDialog.dismiss();
					}
				});
		else
			advertisementDialog.findViewById(R.id.addToCartBtn).setVisibility(View.GONE);

		advertisementDialog.show();
		LeafUI.makeDialogFullWidth(advertisementDialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here still fires the dismiss listener, which logs "closed".
		if (advertisementDialog != null) {
			advertisementDialog.dismiss();
			advertisementDialog = null;
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		finish();
		startActivity(newIntent);
	}
}
