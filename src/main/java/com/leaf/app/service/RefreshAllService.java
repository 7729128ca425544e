/*
 * Gathers the chat, smart-lock, emergency-chat, settings, announcement and calendar refresh
 * requests into one post to user/refresh-all.php, then hands each part of the reply to that
 * section's handler and sends pending reports. Every start, from the job queue or from
 * onStartCommand, passes the intent to a new thread that runs handleCommand. A static timestamp
 * shared by all instances and guarded by the class lock lets at most one run through per minute.
 */
package com.leaf.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.leaf.app.nfc.NfcCheckInV1Activity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;

public class RefreshAllService extends JobIntentService
{
	/**
	 * Time in milliseconds of the last run that passed the throttle, with 0 meaning none yet;
	 * being static, the limit holds across service instances.
	 */
	private static long lastrun;
	private Context ctx = this;
	private Intent thisIntent;

	private void log(String s)
	{
		F.log("RefreshAllService: " + s);
	}

	@Override
	protected void onHandleWork(Intent intent)
	{
		log("onHandleWork");
		ctx = this;
		thisIntent = intent;

		// The work runs on its own thread, so onHandleWork returns at once and the job queue
		// counts the work as done while the refresh may still be running.
		new Thread(new Runnable(){
			public void run()
			{
				handleCommand();
			}
		}).start();
	}

@Override
public int onStartCommand(Intent intent, int flags, int startid)
{
	// Direct starts take the same thread path as queued work.
	onHandleWork(intent);
	return START_STICKY;
}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		log("onDestroy()");
	}


	public void handleCommand()
	{
		synchronized(RefreshAllService.class)
		{
		// Example: with the last run at t, a call at t+59,999 ms gives a difference under 60,000
		// and stops, while one at t+60,000 runs. The stamp is set before the login check, so a
		// logged-out attempt also starts a new minute.
		if(lastrun > 0 && System.currentTimeMillis() - lastrun < 1 * 60 * 1000) //within 1 min
		{
			log("last run within 1 min. return.");
			stopSelf();
			return;
		}
		lastrun = System.currentTimeMillis();
		}

		Settings.initVariables(ctx); //load settings before the login check
		if(Settings.isLoggedIn() == false)
		{
			stopSelf();
			return;
		}

		log("started");

		String postParams = null;
		String postUrl;

		//get new chat
		postUrl = "user/refresh-all.php";
		// Each section's own parameter string is URL-encoded and sent as the value of one param_
		// field, so its & and = characters don't break the outer form.
		postParams = "param_refreshchat=" + F.urlEncode(API.refreshChatAsyncGetPostParameters(ctx));

		//smartlock
		postParams += "&param_refreshsmartlock=" + F.urlEncode("get=1");

		//emergency chat
		if(Settings.enable_emergency_receive == 1)
			postParams += "&param_refreshemergencychat=" + F.urlEncode(API.refreshEmergencyChatGetPostParameters(ctx));

		//refresh setting, with the offline NFC touches
		NfcCheckInV1Activity.OfflineNfcTouchesV1 nt = NfcCheckInV1Activity.getOfflineNfcTouchesJsonArray(ctx);
		// The same offline NFC touch set nt goes to the settings response handler below, tying the
		// reply to the touches that were sent.
		postParams += "&param_refreshsetting=" + F.urlEncode(API.refreshSettingGetPostParameters(ctx, nt));

		//get latest announcement
		postParams += "&param_refreshannouncement=" + F.urlEncode(API.refreshAnnouncementAsyncGetPostParameters(ctx, false).toParamString());

		//get latest events
		postParams += "&param_refreshcalendar=" + F.urlEncode(API.refreshCalendarEventAsyncGetPostParameters(ctx));

		API.postAsync(ctx, postUrl, postParams, new API.APIResponseHandler()
		{
			public void processResponse(API.APIResponse ar)
			{
				API.APIResponse res;
				//get new chat
				try
				{
					// A missing key makes optString return an empty string. Each section has its
					// own try, so a failure in one still lets the later sections run.
					res = new API.APIResponse(ctx, ar.obj.optString("refreshchat_response"));
					API.refreshChatAsyncResponseHandler(ctx, res, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				//smartlock
				try
				{
					res = new API.APIResponse(ctx, ar.obj.optString("refreshsmartlock_response"));
					API.syncSmartLocksResponseHandler(ctx, res, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				//emergency chat
				if(Settings.enable_emergency_receive == 1)
				{
					// The setting is read again when the reply arrives, and this part of the reply
					// is parsed only if emergency receiving is still on.
					try
					{
						res = new API.APIResponse(ctx, ar.obj.optString("refreshemergencychat_response"));
						API.refreshEmergencyChatResponseHandler(ctx, res);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				//refresh setting
				try
				{
					res = new API.APIResponse(ctx, ar.obj.optString("refreshsetting_response"));
					API.refreshSettingsAsyncResponseHandler(ctx, res, nt, null, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				//get latest announcement
				try
				{
					res = new API.APIResponse(ctx, ar.obj.optString("refreshannouncement_response"));
					API.refreshAnnouncementAsyncResponseHandler(ctx, res, null, false);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				//get latest events
				try
				{
					res = new API.APIResponse(ctx, ar.obj.optString("refreshcalendar_response"));
					API.refreshCalendarEventAsyncResponseHandler(ctx, res, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		//send pending reports
		API.sendPendingReport(ctx);

		// Reached right after the request is handed to postAsync and the pending reports are sent,
		// without waiting for processResponse.
		stopSelf();
	}
}
