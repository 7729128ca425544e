/*
 * Uploads the recent device log for a SIP call to sip/log.php, with the call id and optional extra
 * parameters, when settings allow it.
 */
package com.leaf.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.leaf.app.database.DB;
import com.leaf.app.util.API;
import com.leaf.app.util.F;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SipStatIntentService extends JobIntentService
{
	private Context ctx;

	@Override
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		onHandleIntent(intent);
		return START_STICKY;
	}

	@Override
	protected void onHandleWork(Intent intent)
	{
		onHandleIntent(intent);
	}


	/**
	 * Both entry points run this on the calling thread. A null callid returns without calling
	 * stopSelf.
	 */
	protected void onHandleIntent(Intent intent)
	{
		ctx = this;

		if(intent != null)
		{
			String callid = intent.getStringExtra("callid");
			F.log("SipStatIntentService handleIntent() callid="+callid);
			String extraParam = intent.getStringExtra("extraparam");

			if(callid == null) return;

			// && binds tighter than ||, so force_report_sip_logs set to 1 is enough on its own.
			// Otherwise the user preference and auto_report_sip_logs must both be on.
			if(DB.getSettings(ctx, "force_report_sip_logs").equals("1")
			   || F.getDefaultSharedPreferences(ctx).getBoolean("allow_report_logs", false) == true && DB.getSettings(ctx, "auto_report_sip_logs").equals("1")) //if setting is 1
				reportLog(callid, extraParam);
		}
		else stopSelf();
	}

	private void reportLog(String callid, String extraParam)
	{
		try
		{
			// -t 900 dumps the last 900 lines and exits instead of following, so the read loop
			// below reaches end of stream.
			Process process = Runtime.getRuntime().exec("logcat -t 900 -v time");
			BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line + "\n");
			}

			String postUrl = "sip/log.php";
			// extraParam is appended as it is, without encoding, so the caller must supply its
			// leading & and encoded values. The server's reply is ignored.
			String postParams = "cid=" + F.urlEncode(callid) + "&log=" + F.urlEncode(log.toString()) + (extraParam != null ? extraParam : "");
			API.postAsync(ctx, postUrl, postParams, new API.APIResponseHandler()
			{
				public void processResponse(API.APIResponse ar)
				{
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
