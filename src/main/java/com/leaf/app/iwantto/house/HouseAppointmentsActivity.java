/*
 * Shows, for one house, the appointment types a resident can book and the appointments already
 * made, and lets cancelable appointments be cancelled. onCreate finds the house in one of three
 * ways: from a JSON extra, from the server by house id, or from a server list filtered by
 * appointment type, where the user picks a house when several come back. Each of these paths ends
 * by calling __delaySetupPage. setupPage posts check_appointment and rebuilds mainContent from the
 * returned "type" and "appointment" arrays. Tapping a type opens MakeHouseAppointmentActivity, and
 * the static needToRefreshAppointment flag, set there after a booking, makes onResume rebuild the
 * list.
 */
package com.leaf.app.iwantto.house;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.obj.House;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.SysAppointment;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseAppointmentsActivity extends LeafActivity {

	/**
	 * Shared by all instances: MakeHouseAppointmentActivity sets it after a successful booking,
	 * and onResume consumes and clears it.
	 */
	public static boolean needToRefreshAppointment = false;
	
	private LinearLayout mainContent;
	private House house;
	
	/**
	 * The lowercased constant name is what is posted as appointment_type, so the server receives
	 * "all", "vp" or "inspection".
	 */
	public static enum AppointmentType {
		All,
		Vp, 
		Inspection
	}
	/**
	 * Stays All unless the "type" extra is exactly "vp" or "inspection"; any other or missing
	 * value keeps All and the default title.
	 */
	private AppointmentType appointmentType = AppointmentType.All;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_linearlayout);
		mainContent = (LinearLayout) findViewById(R.id.mainContent);

		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.appointment), getString(R.string.please_select));
		
		String typeStr = getIntent().getStringExtra("type");
		if (typeStr != null) {
			if (typeStr.equals("vp")) {
				appointmentType = AppointmentType.Vp;
				__updateWindowTitle(getString(R.string.make_vp_appointment));
			} else if (typeStr.equals("inspection")) {
				appointmentType = AppointmentType.Inspection;
				__updateWindowTitle(getString(R.string.make_inspection_appointment));
			}
		}
		
		String housejson = getIntent().getStringExtra("housejson");
		int houseid = getIntent().getIntExtra("id_house", 0);
		// Precedence: a housejson extra wins, then a positive id_house, then a type-filtered
		// lookup; with none of these and type All the screen closes.
		if (housejson != null) {
			// If parsing fails, house stays null and setupPage's guard finishes the activity.
			try {
				this.house = House.fromJsonObject(ctx, new JSONObject(housejson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			__delaySetupPage();
		} else if (houseid > 0) {
			String postdata = "id_house=" + houseid;
			API.postAsyncWithRetryButton(ctx, "resident/get-resident-settings.php", postdata, new API.APIResponseHandler() {
				@Override
				public void processResponse(API.APIResponse ar) {
					if (ar.ok()) {
						try {
							// Only the first "owner" entry is used; an empty array throws, leaving
							// house null before __delaySetupPage.
							JSONArray array = ar.obj.getJSONArray("owner");
							JSONObject obj = array.getJSONObject(0);
							house = House.fromJsonObject(ctx, obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						__delaySetupPage();
					}
				}
			});
		} else if (appointmentType != AppointmentType.All) {
			String postdata = "appointment_type=" + appointmentType.name().toLowerCase();
			API.postAsyncWithRetryButton(ctx, "resident/get-resident-settings.php", postdata, new API.APIResponseHandler() {
				@Override
				public void processResponse(API.APIResponse ar) {
					if (ar.ok()) {
						try {
							JSONArray array = ar.obj.getJSONArray("owner");
							// One house is used directly. Several houses become one tappable row
							// each, and the row the user taps supplies the house. Zero houses
							// shows a toast and closes the screen. setupPage clears mainContent,
							// so these picker rows disappear once it runs.
							if (array.length() == 1) {
								house = House.fromJsonObject(ctx, array.getJSONObject(0));
								__delaySetupPage();
							} else if (array.length() > 0) {
								for(int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									final House h = House.fromJsonObject(ctx, obj);
									final TextAndThumbnailView vwh = new TextAndThumbnailView(ctx, mainContent);
									vwh.setText(h.unitid, h.groupName, null);
									vwh.getLeftImageView().setupGroupPhoto(h.groupId);
									vwh.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											house = h;
											__delaySetupPage();
										}
									});
									mainContent.addView(vwh.toView());
								}
							} else {
								LeafUtility.toast(ctx, R.string.not_available);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			// No house source and no specific type leaves nothing to show.
			finish(); 
		}
	}

	@Override
	protected void setupPage() {
		// All passes both enabled checks, so only a missing house closes the screen in that case;
		// Vp or Inspection also closes it when that kind is disabled for the house.
		if (house == null 
				|| (appointmentType == AppointmentType.Vp && house.vpAppointmentEnabled == false)
				|| (appointmentType == AppointmentType.Inspection && house.inspectionAppointmentEnabled == false)
				) {
			finish(); 
			return;
		}
		
		__updateWindowSubtitle(house.unitid + ", " + house.groupName);

		// Clearing first lets setupPage be rerun (after a cancel, a retry or a resume refresh)
		// without duplicating rows.
		this.mainContent.removeAllViews();
		__showLoadingIndicator(true);
		
		String postdata = "action=check_appointment&id_house=" + house.houseId + "&appointment_type=" + appointmentType.name().toLowerCase();
		API.postAsync(ctx, "resident/sys-appointment.php", postdata, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// A reply arriving after the activity finished is dropped before touching views.
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				
				if (ar.ok()) {
					// The pending appointment-update notification for this house is removed once
					// its list has loaded.
					NotifyManager.cancel(ctx, "noetic_appt_update" + house.houseId);
					
					try {
						final JSONArray typeA = ar.obj.getJSONArray("type");
						final JSONArray apptA = ar.obj.getJSONArray("appointment");
						
						// The booking section is omitted when there are no types, while the manage
						// section below is always added.
						if (typeA.length() > 0) {
							__addDarkGrayTitleTextView(mainContent, R.string.make_appointment);
							for (int i = 0; i < typeA.length(); i++) {
								JSONObject obj = typeA.getJSONObject(i);
								final int typeid = obj.getInt("type_id");
								final String typename = obj.getString("type_name");
								final String mindate = obj.getString("min_date");
								final String maxdate = obj.getString("max_date");
								
								TextAndThumbnailView vwh = new TextAndThumbnailView(ctx, mainContent);
								vwh.setCenterText(typename);
								vwh.getRightImageView().setupResourcePhoto(R.drawable.icon_add);
								int pad = LeafUI.convertDpToPx(ctx, 10);
								vwh.getRightImageView().setPadding(pad, pad, pad, pad);
								vwh.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ctx, MakeHouseAppointmentActivity.class);
										// The booking screen rebuilds the House from this JSON and
										// closes itself if typeid is 0 or either date fails to
										// parse as yyyy-MM-dd.
										intent.putExtra("housejson", house.originaljson);
										intent.putExtra("typeid", typeid);
										intent.putExtra("typename", typename);
										intent.putExtra("mindate", mindate);
										intent.putExtra("maxdate", maxdate);
										startActivity(intent);
									}
								});
								mainContent.addView(vwh.toView());
								
								// Only one type and nothing booked yet: go straight to booking
								if (typeA.length() == 1 && apptA.length() == 0) {
									// Because typeA has one element here, this fires once; the
									// list stays underneath, so backing out of booking returns to
									// it.
									vwh.toView().performClick();
								}
							}
						}
						
						__addDarkGrayTitleTextView(mainContent, R.string.manage_appointment);
						if (apptA.length() > 0) {
							for (int i = 0; i < apptA.length(); i++) {
								JSONObject obj = apptA.getJSONObject(i);
								final SysAppointment s = SysAppointment.fromJsonObject(ctx, obj);
								
								TextAndThumbnailView vwh = new TextAndThumbnailView(ctx, mainContent);
								vwh.setText(s.type_name, s.formatted_date, getString(R.string.status) + ": " + s.statusstr);
								vwh.getLeftImageView().setupResourcePhoto(R.drawable.icon_calendar);
								// Only appointments marked cancelable get an action; the rest are
								// made unclickable.
								if (s.is_cancelable) {
									vwh.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											UI.showSelectionDialog(ctx, getString(R.string.actions), 
												new String[] {getString(R.string.cancel) }, 
												new Runnable[] {
												new Runnable() {
													@Override
													public void run() {
														// Cancelling takes two steps, the action dialog and
														// then a yes/no prompt, before any request is sent.
														LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_cancel_appointment, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																__showLoadingIndicator(false);
																
																String postdata = "action=cancel_appointment&book_key=" + s.book_key + "&id_house=" + house.houseId;
																API.postAsync(ctx, "resident/sys-appointment.php", postdata, new API.APIResponseHandler() {
																	@Override
																	public void processResponse(API.APIResponse ar) {
																		if (ctx == null || finished) return;
																		__hideLoadingIndicator();
																		
																		if (ar.ok()) {
																			LeafUtility.toast(ctx, R.string.appointment_canceled);
																			// On success the whole page is requeried so the
																			// cancelled entry and the available types reflect
																			// the server state.
																			setupPage();
																		} else {
																			// A server-supplied "string" message is shown as is;
																			// otherwise the response's own error popup is used.
																			if (ar.obj.optString("string").length() > 0) {
																				String updatemsg = ar.obj.optString("string");
																				LeafUI.showMessageBox(ctx, getString(R.string.sorry), updatemsg, null);
																			} else {
																				ar.popupError(ctx);
																			}
																		}
																	}
																});
															}
														}, null);
													}
												}
											});
										}
									});
								} else {
									vwh.setClickable(false);
								}
								mainContent.addView(vwh.toView());
							}
						} else {
							__addNoneAtTheMomentTextView(mainContent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (ar.statusCode(-1)) {
					LeafUtility.toast(ctx, R.string.invalidrequest);
					finish();
				} else {
					__showCenterButton(new Runnable() {
						@Override
						public void run() {
							setupPage();
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only when resumeCount is above 1 is the refresh flag consumed. setupPage refetches
		// asynchronously, and the flag is cleared right away so that later resumes skip the
		// refetch.
		if (resumeCount > 1) {
			if (HouseAppointmentsActivity.needToRefreshAppointment) {
				setupPage();
				HouseAppointmentsActivity.needToRefreshAppointment = false;
			}
			// The update notification is cleared again on each such resume while a house is known.
			if (house != null) {
				NotifyManager.cancel(ctx, "noetic_appt_update" + house.houseId);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A false result from __onBackPressedBehaviors consumes the back press, so the activity is
		// not closed.
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
