/*
 * Receives FCM events for the app and turns them into calls into the SDK manager or PushManager.
 * Tokens, whether fetched on request by startFcmRegistration or issued fresh through onNewToken,
 * both go to LeafAppSDKManager.reportTokenToServer. Each data message either goes whole to the SDK
 * manager, for billing pushes, or goes through dispatch, which picks a single PushManager handler
 * by the "type" value. dispatch is static and needs only a Context and the key-value map, so it
 * does not depend on a RemoteMessage. The private helpers get and num read each argument, with ""
 * as the default for an absent key.
 */
package com.leaf.app.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.util.F;
import com.leaf.app.util.PushManager;
import com.leaf.app.util.PushManager.PushKey;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.LeafAppSDKManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FCM entry of the stand-alone app: a new token goes to the server, and each data message is
 * handed to PushManager by its "type" (PushManager.PushKey). The other data keys carry the
 * arguments of the PushManager method under the same names.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Asks FCM for the current token and reports it like a new one.
	 */
	public static void startFcmRegistration(final Context ctx) {
		// Only an IllegalStateException thrown while getting the instance or starting the request
		// is caught here; a failure inside the task comes back through the listener instead.
		try {
			// The token arrives asynchronously, so this method returns before anything is
			// reported, and the listener keeps ctx until the task completes.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(@NonNull Task<String> task) {
					// An unsuccessful task is only logged and nothing retries here, so a token is
					// reported later only through onNewToken or another call to this method.
					if (task.isSuccessful()) {
						LeafAppSDKManager.reportTokenToServer(ctx, task.getResult());
					} else {
						F.log("FCM token request failed");
					}
				}
			});
		} catch (IllegalStateException e) {
			// No Firebase project is set up in this build.
			F.log("FCM not available: " + e.getMessage());
		}
	}

	@Override
	public void onNewToken(@NonNull String token) {
		// FCM calls this when a token is issued or rotated; the service itself is the Context for
		// the report.
		LeafAppSDKManager.reportTokenToServer(this, token);
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		// Runs before either branch, so the billing handler and dispatch both work from
		// initialised Settings, as FCM can start the process just to deliver a message.
		Settings.initVariables(this);
		// Billing pushes skip dispatch and go to the SDK manager with the whole RemoteMessage;
		// every other type is handled from the data map alone.
		if (PushKey.BillingNotify.equals(remoteMessage.getData().get("type"))) {
			LeafAppSDKManager.shownotificationRemoteMessage(this, remoteMessage);
		} else {
			dispatch(this, remoteMessage.getData());
		}
	}

	/** A push's data by its type: FCM's data message, or the XMPP channel's (XmppService). */
	public static void dispatch(Context ctx, Map<String, String> data) {
		// A push without "type" gets "", which matches no branch below, so such a push is only
		// logged.
		String type = get(data, "type");
		F.log("FCM push type=" + type);

		// At most one branch runs per push; string arguments are read through get and numbers
		// through num, each under the key of the same name as the handler's parameter.
		try {
			if (type.equals(PushKey.Chat)) {
				PushManager.receivedChat(ctx);
			} else if (type.equals(PushKey.Panic)) {
				PushManager.receivedPanicFromFcm(ctx, data);
			} else if (type.equals(PushKey.EmergencyChat)) {
				PushManager.receivedEmergencyChat(ctx);
			} else if (type.equals(PushKey.Announcement) || type.equals(PushKey.AnnouncementChat)) {
				PushManager.receivedAnnouncement(ctx);
			} else if (type.equals(PushKey.CalendarEvent)) {
				PushManager.receivedCalendarEvent(ctx);
			} else if (type.equals(PushKey.AppointmentRequest)) {
				PushManager.receivedAppointmentRequest(ctx);
			} else if (type.equals(PushKey.StoreReview)) {
				PushManager.receivedStoreReview(ctx);
			} else if (type.equals(PushKey.Friend)) {
				PushManager.receivedFriendOrRequest(ctx);
			} else if (type.equals(PushKey.SipCall)) {
				PushManager.receivedSipCallFromFcm(ctx, data);
			} else if (type.equals(PushKey.SipResponse)) {
				// The three SIP response fields pass on as strings, each "" when absent.
				PushManager.receivedSipResponse(ctx, get(data, "cid"), get(data, "action"), get(data, "reason"));
			} else if (type.equals(PushKey.GetLocation)) {
				PushManager.receivedGetLocation(ctx);
			} else if (type.equals(PushKey.LeafPoints)) {
				// For data with activitytype "checkin" and leafpointsreward "50", this calls
				// receivedLeafPointsReward(ctx, "checkin", 50).
				PushManager.receivedLeafPointsReward(ctx, get(data, "activitytype"), num(data, "leafpointsreward"));
			} else if (type.equals(PushKey.TestPushResponse)) {
				PushManager.receivedTestPush(ctx, num(data, "testid"));
			} else if (type.equals(PushKey.LogCat)) {
				PushManager.receivedLogCat(ctx, get(data, "randomid"));
			} else if (type.equals(PushKey.SyncGroup) || type.equals(PushKey.SyncGroup_Deprecated)) {
				PushManager.receivedSyncGroup(ctx);
			} else if (type.equals(PushKey.SyncBeacon)) {
				PushManager.receivedSyncBeacon(ctx);
			} else if (type.equals(PushKey.ShareEmergencyEvent)) {
				PushManager.receivedShareEvent(ctx, get(data, "nickname"), num(data, "eventid"));
			} else if (type.equals(PushKey.NearbyPanic)) {
				PushManager.receivedNearbyPanic(ctx, get(data, "randomid"));
			} else if (type.equals(PushKey.AppointmentChange)) {
				PushManager.receivedAppointmentChanges(ctx, num(data, "status"), num(data, "appointmentid"), get(data, "name"), get(data, "randomid"));
			} else if (type.equals(PushKey.GuestListReach)) {
				PushManager.receivedGuestlistReach(ctx, num(data, "glid"), get(data, "guestname"), get(data, "eventname"), get(data, "randomid"), get(data, "mode"));
			} else if (type.equals(PushKey.GuestListInvite)) {
				PushManager.receivedGuestlistInvite(ctx, num(data, "glid"), get(data, "eventname"), get(data, "changes"));
			} else if (type.equals(PushKey.GuestListCancel)) {
				PushManager.receivedGuestlistCancel(ctx, num(data, "glid"), get(data, "eventname"), get(data, "datetime"), get(data, "venue"));
			} else if (type.equals(PushKey.AccessCardUse)) {
				PushManager.receivedAccessCardUse(ctx, get(data, "num1"), get(data, "num2"), get(data, "cardname"), get(data, "usedate"), get(data, "groupname"), get(data, "direction"));
			} else if (type.equals(PushKey.VisitorIn) || type.equals(PushKey.VisitorOut)) {
				// One branch serves both visitor keys; the boolean passed is true only for
				// VisitorIn, false for VisitorOut.
				PushManager.receivedVisitorInOut(ctx, type.equals(PushKey.VisitorIn), get(data, "visitorname"), get(data, "entrydate"), get(data, "groupname"));
			} else if (type.equals(PushKey.SeasonPassStatus)) {
				PushManager.receivedSeasonPassStatusChange(ctx, get(data, "group_name"), num(data, "id_season_pass"), num(data, "is_approved"), get(data, "randomid"));
			} else if (type.equals(PushKey.SeasonPassRequest)) {
				PushManager.receivedNewSeasonPass(ctx, get(data, "groupname"), num(data, "id_season_pass"));
			} else if (type.equals(PushKey.SeasonPassBarcode)) {
				PushManager.receivedNewSeasonPassBarcode(ctx, get(data, "groupname"), num(data, "id_season_pass_member"));
			} else if (type.equals(PushKey.FeedbackUpdate)) {
				PushManager.receivedFeedbackUpdate(ctx, num(data, "id_feedback"), get(data, "title"), get(data, "groupname"), get(data, "status"), get(data, "status_translated"), get(data, "newstype"), num(data, "reopen_count"));
			} else if (type.equals(PushKey.NewAccessCard)) {
				PushManager.receivedNewAccessCard(ctx, num(data, "id_group"), get(data, "group_name"));
			} else if (type.equals(PushKey.RefreshSmartLock)) {
				PushManager.receivedRefreshSmartlock(ctx);
			} else if (type.equals(PushKey.NoeticAppointmentUpdate)) {
				PushManager.receivedNoeticAppointmentUpdate(ctx, num(data, "id_house"), get(data, "unitid"), get(data, "appointment_type"), get(data, "change_type"), get(data, "change_value"), get(data, "randomid"), get(data, "type_key"), get(data, "date_time"));
			} else if (type.equals(PushKey.DigitalFormSubmissionUpdate)) {
				PushManager.receivedDigitalFormSubmissionUpdate(ctx, num(data, "id_digital_form"), get(data, "form_name"), get(data, "url"), get(data, "status"), get(data, "randomid"));
			} else if (type.equals(PushKey.HomeServiceRequestUpdate)) {
				PushManager.receivedHomeServiceRequestUpdate(ctx, num(data, "id_home_service_request"), num(data, "id_group"), get(data, "group_name"), get(data, "service_name"), get(data, "status"), get(data, "comment"), get(data, "randomid"));
			} else if (type.equals(PushKey.ConfirmedFacilityBooking)) {
				PushManager.receivedConfirmedFacilityBooking(ctx, num(data, "bookingid"), get(data, "facility_name"), get(data, "date"), get(data, "group_name"));
			} else if (type.equals(PushKey.InternalWebUrl)) {
				// Same defaults as the billing push: the app session is used, both buttons shown.
				PushManager.receivedInternalWebUrl(ctx, get(data, "title"), get(data, "theurl"), F.parseIntOrZero(F.mapGetOrDefault(data, "use_app_session", "1")), num(data, "hide_button"), num(data, "hide_quit_button"), get(data, "randomid"));
			} else if (type.equals(PushKey.AppNewVersionUpdate)) {
				PushManager.receivedAppNewVersionUpdate(ctx, get(data, "version"), get(data, "appdevice"), get(data, "randomid"));
			} else if (type.equals(PushKey.RefreshFacilityBooking)) {
				PushManager.receivedRefreshFacilityBooking(ctx);
			} else if (type.equals(PushKey.OpenApp)) {
				// NotifyManager.notifyOpenApp reads the activity name and the extras array.
				JSONObject intentObject = new JSONObject();
				// A missing activity name goes in as "", so the key is always present in the
				// object.
				intentObject.put("android_activity", get(data, "android_activity"));
				// An absent android_intent becomes an empty array; text that is not a JSON array
				// throws JSONException here, which the catch below takes, and receivedOpenApp is
				// then not called.
				intentObject.put("android_intent", new JSONArray(F.mapGetOrDefault(data, "android_intent", "[]")));
				PushManager.receivedOpenApp(ctx, get(data, "content"), get(data, "extraIdentifier"), intentObject);
			}
		} catch (Exception e) {
			// An exception from parsing or from any handler is printed and kept inside dispatch,
			// so it does not escape onMessageReceived.
			e.printStackTrace();
		}
	}

	private static String get(Map<String, String> data, String key) {
		// Every string argument and the type itself come through here, with "" as the default for
		// an absent key.
		return F.mapGetOrDefault(data, key, "");
	}

	private static int num(Map<String, String> data, String key) {
		// Numbers are read as text first, so an absent key reaches F.parseIntOrZero as "".
		return F.parseIntOrZero(get(data, key));
	}
}
