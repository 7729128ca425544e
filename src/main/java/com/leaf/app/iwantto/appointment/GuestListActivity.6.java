package com.leaf.app.iwantto.appointment;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.GuestListHouse;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestListActivity extends LeafActivity {

	private Dialog guestDetailDialog;
	private int dp50;
	private boolean canedit = true;
	private int tolerancemins = Settings.appointment_tolerance_default;
	private boolean guestDetailDialogIsNew = false;
	private JSONArray favoriteGuestArr;
	
	private boolean hasNewFacePhoto;
	private String currentGuestFacePhotoFilename;
	private File tempFacePhotoFile;
	
	private EditTextFormItem eventNameFI;
	private SpinnerFormItem houseSpinnerFI;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mMonth;
	private int mYear;
	private JSONArray membersArr;
	private ArrayList<GuestListHouse> housesArray = new ArrayList<>();
	private int guestlistId = 0;
	private boolean modified = false;
	private int inviteMemberIdxAfterSave;
	private boolean singleGuestMode;
	private String current_mode;
	
	/**
	 * Shows the favourite star for an existing guest, matched on the name and phone now in the
	 * fields. The tag "1"/"0" tells the click handler which action to take.
	 */
	private void refreshFavoriteGuestIcon() {
		if (guestDetailDialog == null) return;
		MyImageView favImg = (MyImageView) guestDetailDialog.findViewById(R.id.favImg);
		if (favImg == null) return;
		if (guestDetailDialogIsNew) {
			favImg.setVisibility(View.GONE);
		} else {
			favImg.setVisibility(View.VISIBLE);
			if (isInFavoriteGuest( ((EditText)guestDetailDialog.findViewById(R.id.nameET)).getText().toString(), ((EditText)guestDetailDialog.findViewById(R.id.phoneET)).getText().toString() )) {
				favImg.setTag("1");
				favImg.isShowingImage = false;
				favImg.setupResourcePhoto(R.drawable.icon_star_blue);
			} else {
				favImg.setTag("0");
				favImg.isShowingImage = false;
				favImg.setupResourcePhoto(R.drawable.icon_star_empty);
			}
		}
	}
	
	/**
	 * Adds the guest in the open dialog to favourites or removes it. The server returns the full
	 * favourites list, which replaces the local copy.
	 */
	private void modifyFavoriteGuestAsync(final boolean add) {
		F.log("modifyFavoriteGuestAsync add="+(add?1:0));
		String n = ((EditText)guestDetailDialog.findViewById(R.id.nameET)).getText().toString();
		// Nothing is sent without a name.
		if (n.length()==0) return;
		if (add) F.toast(ctx, R.string.add_to_fav);
		else F.toast(ctx, R.string.remove_from_fav);
		String ph = ((EditText)guestDetailDialog.findViewById(R.id.phoneET)).getText().toString();
		String ic = ((EditText)guestDetailDialog.findViewById(R.id.icET)).getText().toString();
		String email = ((EditText)guestDetailDialog.findViewById(R.id.emailET)).getText().toString();
		String carplate = ((EditText)guestDetailDialog.findViewById(R.id.carplateET)).getText().toString();

		__showLoadingIndicator(false);
		StringBuilder params = new StringBuilder();
		params.append(add? "add_favorite_guest=1" : "remove_favorite_guest=1");
		params.append("&name=").append(F.urlEncode(n));
		params.append("&phonenumber=").append(F.urlEncode(ph));
		params.append("&ic=").append(F.urlEncode(ic));
		params.append("&email=").append(F.urlEncode(email));
		params.append("&carplate=").append(F.urlEncode(carplate));
		API.postAsync(ctx, "iwantto/guestlist.php", params.toString(), new API.APIResponseHandler() {
			@Override public void processResponse(API.APIResponse ar) {
				// The activity may have closed before the reply arrives.
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				if (ar.ok()) {
					F.toast(ctx, R.string.success);
					favoriteGuestArr = ar.obj.optJSONArray("favoriteguests");
					// The icon update is posted to the UI thread because it touches views.
					runOnUiThread(new Runnable() { @Override public void run() { refreshFavoriteGuestIcon(); } });
				} else ar.toastError(ctx);
			}
		});
	}
	
	/**
	 * Opens the guest detail dialog for a new guest (isnew, o may be null) or an existing one (o
	 * must be non-null). requiredfields makes it non-cancellable when editing is allowed, and
	 * immediate_invite presses the invite button once the dialog is shown.
	 */
	private void enter_manually(final JSONObject o, final boolean isnew, boolean requiredfields, final boolean immediate_invite) {
		final GuestListHouse h = getSelectedHouseObject();
		if (h == null) return;
		// Reset so a pending invite from an earlier dialog does not carry over into this one.
		inviteMemberIdxAfterSave = -1;
		// Only one detail dialog is kept; the previous one is closed before the field is replaced.
		if (guestDetailDialog!=null) guestDetailDialog.dismiss();
		guestDetailDialogIsNew = isnew;
		guestDetailDialog = new Dialog(ctx);
		guestDetailDialog.setCanceledOnTouchOutside(false);
		guestDetailDialog.setCancelable(true);
		guestDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!LeafAppSDKManager.getIsSdkMode()) {
			guestDetailDialog.setContentView(R.layout.dialog_enterguestdetails);
		} else {
			guestDetailDialog.setContentView(R.layout.dialog_enterguestdetails_sotg);
		}
		
		final LinearLayout ll = (LinearLayout) guestDetailDialog.findViewById(R.id.ll);
		// In single guest mode a saved guest cannot be deleted; INVISIBLE keeps the button's space
		// in the layout.
		if (singleGuestMode && !isnew && guestlistId > 0) ll.findViewById(R.id.deletebtn).setVisibility(View.INVISIBLE);
		else ll.findViewById(R.id.deletebtn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (o!=null && !isnew) {
				membersArr = LeafUtility.deleteJSONObjectFromJSONArray(membersArr, o);
				refresh_guestLL();
			}
			guestDetailDialog.dismiss();
			guestDetailDialog = null;
			
			// Deleting a guest that has a glmid marks the list modified and presses top button 3,
			// the same step OK takes after a change.
			if (o!=null && o.optInt("glmid")>0) 
			{
				modified = true;
				((Button)GuestListActivity.this.findViewById(getTopTextBtnResId(3))).performClick();
			}
			
		}});
		
		final ArrayList<String> required_fields = h.required_fields;
		
		// These photo fields are shared by every dialog, so they are cleared for each new one.
		hasNewFacePhoto = false;
		currentGuestFacePhotoFilename = null;
		
		if (h.member_face_enabled) {
			ll.findViewById(R.id.facePhotoRL).setVisibility(View.VISIBLE);
			((TextView)ll.findViewById(R.id.facePhotoLabel)).setText(getString(R.string.facephoto) + (!required_fields.contains("face_photo")? "" : " *"));
		} else {
			ll.findViewById(R.id.facePhotoRL).setVisibility(View.GONE);
		}
		
		((EditText)ll.findViewById(R.id.nameET)).setHint( ((EditText)ll.findViewById(R.id.nameET)).getHint() + " *" );
		
		((EditText)ll.findViewById(R.id.phoneET)).setHint(getString(R.string.mobile_phone_number) + (!required_fields.contains("phonenumber")? " " + getString(R.string.optional) : " *"));
		
		((EditText)ll.findViewById(R.id.carplateET)).setHint(getString(R.string.carplate) + (!required_fields.contains("carplate")? " " + getString(R.string.optional) : " *"));
		
		if (h.designated_car_park_enabled) {
			EditText cpET = (EditText)ll.findViewById(R.id.carparkBayNumberET);
			cpET.setHint(getString(R.string.car_park_bay_number) + (!required_fields.contains("car_park_bay_number")? " " + getString(R.string.optional) : " *"));
			cpET.setVisibility(View.VISIBLE);
			ll.findViewById(R.id.carparkBayNumberDescTV).setVisibility(View.VISIBLE);
		}
		
		((EditText)ll.findViewById(R.id.icET)).setHint(getString(R.string.ic_passport_number) + (!required_fields.contains("ic")? " " + getString(R.string.optional) : " *"));
		
		if (h.add_guest_ic_message!=null && h.add_guest_ic_message.length()>0) 
		{
			guestDetailDialog.findViewById(R.id.icDescTV).setVisibility(View.VISIBLE);
			((TextView)guestDetailDialog.findViewById(R.id.icDescTV)).setText(h.add_guest_ic_message);
		} else {
			guestDetailDialog.findViewById(R.id.icDescTV).setVisibility(View.GONE);
		}
		
		((EditText)ll.findViewById(R.id.emailET)).setHint(getString(R.string.email_address) + (!required_fields.contains("email")? " " + getString(R.string.optional) : " *"));
		
		if (o!=null) {
			int userid = o.optInt("userid", 0);
			if (userid > 0) {
				TextAndThumbnailView v = new TextAndThumbnailView(ctx, ll);
				v.getLeftImageView().setupProfilePhoto(userid, dp50);
				v.setCenterText(DB.getUserName(ctx, userid));
				ll.addView(v.toView(), 0);
			}
			((EditText)ll.findViewById(R.id.nameET)).setText(o.optString("name"));
			((EditText)ll.findViewById(R.id.emailET)).setText(o.optString("email"));
			((EditText)ll.findViewById(R.id.phoneET)).setText(o.optString("phonenumber"));
			((EditText)ll.findViewById(R.id.carplateET)).setText(o.optString("carplate"));
			((EditText)ll.findViewById(R.id.carparkBayNumberET)).setText(o.optString("car_park_bay_number"));
			((EditText)ll.findViewById(R.id.icET)).setText(o.optString("ic"));
						
			final MyImageView miv = (MyImageView) ll.findViewById(R.id.facePhotoImg);
			currentGuestFacePhotoFilename = null;
			if (h.member_face_enabled) {
				final String url = o.optString("face_photo_url");
				F.log("face_photo_url="+url);
				if (url.length()>0) {
					currentGuestFacePhotoFilename = F.getFilenameFromPath(url);
					F.log("set currentGuestFacePhotoFilename = "+currentGuestFacePhotoFilename);
					
					final File cacheFile = new File(getCacheDir(), currentGuestFacePhotoFilename);
					// Download only when no cached copy exists; the callback clears isShowingImage
					// so the view loads the new file.
					if (!cacheFile.exists()) {
						LeafHttp.downloadFileAsync(ctx, url, cacheFile, null, new Runnable() { @Override public void run() {
							miv.isShowingImage = false;
							miv.canRegenerate = true;
							miv.setupUrlPhoto_LocalOnly(url, 0, cacheFile);
						}}, null);
					} else {
						miv.setupUrlPhoto_LocalOnly(url, 0, cacheFile);
					}
				} else {
					miv.setupResourcePhoto(R.drawable.select_gallery_add);
				}
			}
		} else {
			if (h.member_face_enabled) ((MyImageView)ll.findViewById(R.id.facePhotoImg)).setupResourcePhoto(R.drawable.select_gallery_add);
		}
		
		final MyImageView miv = (MyImageView) ll.findViewById(R.id.facePhotoImg);
		miv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			String[] a = new String[4];
			a[0] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0)? null : getString(R.string.view_photo);
			a[1] = getString(R.string.choose_photo);
			a[2] = getString(R.string.take_photo);
			// Delete is never offered when a face photo is required, so a required photo cannot be
			// removed here; view and delete both need a current filename.
			a[3] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0 || required_fields.contains("face_photo"))? null : getString(R.string.delete);
			
			Runnable[] r = new Runnable[4];
			r[0] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0)? null : new Runnable() { @Override public void run() {
				// Checked again because the filename can be cleared between opening this menu and
				// choosing an action.
				if (currentGuestFacePhotoFilename != null) {
					File cacheFile = new File(getCacheDir(), currentGuestFacePhotoFilename);
					if (cacheFile.exists()) {
						F.openViewPhotoActivity_WebPhoto(ctx, "", cacheFile);
					}
				}
			}};
			r[1] = new Runnable() { @Override public void run() {
				tempFacePhotoFile = getTempPhotoFile();
				__getGalleryPhoto();
			}};
			r[2] = new Runnable() { @Override public void run() {
				tempFacePhotoFile = getTempPhotoFile();
				__getCameraPhoto(tempFacePhotoFile);
			}};
			r[3] = (currentGuestFacePhotoFilename==null || currentGuestFacePhotoFilename.length()==0 || required_fields.contains("face_photo"))? null : new Runnable() { @Override public void run() {
				if (currentGuestFacePhotoFilename != null) {
					File f = new File(getCacheDir(), currentGuestFacePhotoFilename);
					if (f.exists()) f.delete();
					currentGuestFacePhotoFilename = null;
				}
				miv.recycle();
				miv.isShowingImage = false;
				miv.setupResourcePhoto(R.drawable.select_gallery_add);
				// Removing the photo also counts as a change, so the saved record reports
				// has_new_face_photo=1 with an empty filename.
				hasNewFacePhoto = true;
			}};
			UI.showSelectionDialog(ctx, getString(R.string.actions), a, r);
		}});
		
		// Position of this guest in membersArr (membersArr.length() if not found, -1 for a new guest)
		int idx = -1;
		if (!isnew) {
			idx = 0;
			// Matches on the full JSON text, so the entry must equal o field for field;
			// o.toString() needs o non-null here.
			for (int i=0; i<membersArr.length() && !membersArr.optJSONObject(i).toString().equals(o.toString()); i++) {
				idx++;
			}
		}
		final int idx_ = idx;
		
		// Taken before any edit, because OK writes the new values into o itself, and this text is
		// the only record of the old state.
		final String orijson = (o==null)? "" : o.toString();
		
		ll.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Name is always required; the face photo is checked only when the house enables it.
			if (((EditText)ll.findViewById(R.id.nameET)).getText().toString().length()==0
				|| (required_fields.contains("phonenumber") && ((EditText)ll.findViewById(R.id.phoneET)).getText().toString().length()==0)
				|| (required_fields.contains("ic") && ((EditText)ll.findViewById(R.id.icET)).getText().toString().length()==0)
				|| (required_fields.contains("carplate") && ((EditText)ll.findViewById(R.id.carplateET)).getText().toString().length()==0)
				|| (required_fields.contains("email") && ((EditText)ll.findViewById(R.id.emailET)).getText().toString().length()==0)
				|| (h.member_face_enabled && required_fields.contains("face_photo") && currentGuestFacePhotoFilename==null)
			)
			{
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.please_fill_in_required_fields, null);
				return;
			}
			
			JSONObject oo = (o==null)? new JSONObject() : o;
			try {
				oo.put("name", ((EditText)ll.findViewById(R.id.nameET)).getText().toString());
				oo.put("email", ((EditText)ll.findViewById(R.id.emailET)).getText().toString());
				oo.put("phonenumber", ((EditText)ll.findViewById(R.id.phoneET)).getText().toString());
				oo.put("carplate", ((EditText)ll.findViewById(R.id.carplateET)).getText().toString());
				oo.put("car_park_bay_number", ((EditText)ll.findViewById(R.id.carparkBayNumberET)).getText().toString());
				oo.put("ic", ((EditText)ll.findViewById(R.id.icET)).getText().toString());
				
				if (h.member_face_enabled) {
					// An empty string stands for "no photo".
					oo.put("face_photo_filename", (currentGuestFacePhotoFilename==null)? "" : currentGuestFacePhotoFilename);
					oo.put("has_new_face_photo", hasNewFacePhoto? 1 : 0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An existing guest counts as modified only if its JSON text changed; a new guest is
			// always handed to add_customjson.
			if (!isnew) {
				if (!orijson.equals(oo.toString())) {
					modified = true;
					refresh_guestLL();
				}
			} else add_customjson(oo);
			guestDetailDialog.dismiss();
			guestDetailDialog = null;
			
			// modified is never reset in this dialog, so once set, every later OK presses top
			// button 3 again.
			if (modified)
			{
				((Button)GuestListActivity.this.findViewById(getTopTextBtnResId(3))).performClick();
			}
		}});
		ll.findViewById(R.id.tellbtn).setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v){
			
			if(((CheckBox)findViewById(R.id.checkbox_overnight)).isChecked()){
				// Days to minutes: 1440 per day, so 2 days gives 2880.
				tolerancemins = Integer.parseInt(((EditText)findViewById(R.id.overnightet)).getText().toString())*1440;
				F.log("Moi update");
			}	
			// For contractors this replaces the overnight value with the minutes left until 23:59
			// that day, for example a 18:30 start gives 329.
			if(current_mode.equals("contractor")  && ((CheckBox)findViewById(R.id.checkbox_overnight)).isChecked()){
				Calendar c1 = Calendar.getInstance();
				c1.set(mYear, mMonth, mDay, mHour, mMinute);
				Calendar c2 = Calendar.getInstance();
				c2.set(mYear, mMonth, mDay, 23, 59);
				long time = c2.getTimeInMillis() - c1.getTimeInMillis();//millisec
				tolerancemins = (int) (time/(60*1000));
			}
			F.log("Moi"+ tolerancemins);
			// Invite directly only for a guest that is already saved (has an md5) and has no
			// pending changes.
			if (!modified && o!=null && o.optString("md5").length()>0) {
				Calendar temp = Calendar.getInstance();
				temp.set(mYear, mMonth, mDay, mHour, mMinute, 0);
				show_invite_dialog(
					o.optInt("glmid"),
					o.optInt("userid"),
					((EditText)ll.findViewById(R.id.nameET)).getText().toString(),
					housesArray.get(houseSpinnerFI.getSpinner().getSelectedItemPosition()).address,
					((EditText)ll.findViewById(R.id.emailET)).getText().toString(),
					((EditText)ll.findViewById(R.id.phoneET)).getText().toString(),
					eventNameFI.getValue(),
					temp.getTime(),
					tolerancemins,
					o.optString("md5")
				);
				return;
			}
			//not yet saved
			inviteMemberIdxAfterSave = idx_;
			// -1 marks a new guest; its position is taken as the current list length.
			if (inviteMemberIdxAfterSave == -1) inviteMemberIdxAfterSave = membersArr.length();
			// Unsaved guests go through the OK button's checks and save first;
			// inviteMemberIdxAfterSave records which guest to invite afterwards.
			ll.findViewById(R.id.okbtn).performClick();
		}});
		
		
		// With required fields on an editable list, the dialog closes only through its buttons.
		if (canedit && requiredfields) {
			// Dialog cannot be cancelled; it closes only through its buttons
			guestDetailDialog.setCancelable(false);
			guestDetailDialog.setCanceledOnTouchOutside(false);
			((TextView)guestDetailDialog.findViewById(R.id.requiredfieldtv)).setTextColor(Color.RED);
		} else {
			((TextView)guestDetailDialog.findViewById(R.id.requiredfieldtv)).setTextColor(Color.DKGRAY);
		}
		
		if (h.add_guest_message!=null && h.add_guest_message.length()>0) {
			guestDetailDialog.findViewById(R.id.messagetv).setVisibility(View.VISIBLE);
			((TextView)guestDetailDialog.findViewById(R.id.messagetv)).setText(h.add_guest_message);
		}
		
		final MyImageView favImg = (MyImageView) guestDetailDialog.findViewById(R.id.favImg);
		// For a new guest the star stays hidden and has no tag.
		refreshFavoriteGuestIcon();
		// Tag "1" means the guest is already a favourite, so a tap removes it; a missing tag
		// ignores the tap.
		favImg.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (v.getTag()==null) return;
			if (v.getTag().equals("1")) 
				modifyFavoriteGuestAsync(false);
			else 
				modifyFavoriteGuestAsync(true);
		}});
		
		guestDetailDialog.show();
		// Applied after show() so the window exists and resizes for the keyboard.
		guestDetailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LeafUI.makeDialogFullWidth(guestDetailDialog);
		
		// Acts exactly like tapping the invite button once the dialog is visible.
		if (immediate_invite) {
			ll.findViewById(R.id.tellbtn).performClick();
		}
	}
}
