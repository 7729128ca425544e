/*
 * Synchronizes groups on a background thread, then tells either a caller's Messenger or the
 * welcome screen that the sync finished. Afterwards it counts the pending join requests stored in
 * the groups table and posts a notification when there are any. Both onHandleWork and
 * onStartCommand start this same thread path, and the service stops itself when it is done or the
 * user is not logged in.
 */
package com.leaf.app.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;

public class SyncService extends JobIntentService
{
	/**
	 * Extra key under which the caller puts a Messenger; it is read only when
	 * notify_activity_when_done is true.
	 */
	public static final String EXTRA_MESSENGER = "com.leaf.app.service.SyncService";
	private Context ctx = this;
	private Intent thisIntent;
	private DbGroup newJoinedGroup = null;
	/**
	 * Baseline subtracted from the counted requests. It is reset to 0 at the start of each sync,
	 * so the notification reports the full count.
	 */
	private int totalJoinRequests = 0;

	@Override
	protected void onHandleWork(Intent intent)
	{
		onHandleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		onHandleIntent(intent);
		return START_STICKY;
	}

	protected void onHandleIntent(Intent intent)
	{
		ctx = this;
		thisIntent = intent;

		new Thread(new Runnable(){
			public void run()
			{
				handleCommand();
			}
		}).start();
	}


	public void onDestroy()
	{
		super.onDestroy();
		F.log("SyncService completed. onDestroy()");
	}


	public void handleCommand()
	{
		Settings.initVariables(ctx); //load settings before the login check
		if(Settings.isLoggedIn() == false)
		{
			stopSelf();
			return;
		}

		F.log("SyncService start.");
		start_sync();
    }
	

	private void start_sync()
	{
		totalJoinRequests = 0;
		try {
			SyncGroupAPI.startSynchronous(ctx);
			
			// When there is no intent, nobody is notified, but the join-request count still runs.
			if(thisIntent != null)
			{
				if(thisIntent.getBooleanExtra("notify_activity_when_done", false))
				{
					//we need to notify the activity when service done..
					F.log("SyncService: Notify Activity");
					// The message bundle carries only the intent's "type" extra back to the
					// caller.
					Messenger messenger = (Messenger) thisIntent.getExtras().get(EXTRA_MESSENGER);
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("type", thisIntent.getStringExtra("type"));
					msg.setData(bundle);
					try
					{
						messenger.send(msg);
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
				else if(WelcomeActivity.instance != null && WelcomeActivity.instance.finished == false)
					WelcomeActivity.instance.syncGroupSuccess();
			}
			

			DB db = DB.getInstance(ctx);
			try
			{
				F.log("SyncService: check join group requests");
				// The transaction is always ended in the finally block, so an exception while
				// counting does not leave it open.
				db.beginTransaction(false);
				//count all join group requests
				int n = 0;
				Cursor cr = db.rawQuery("SELECT requestedtojoin FROM groups");
				if (cr.getCount() > 0)
				{
					cr.moveToFirst();
					while (cr.isAfterLast() == false)
					{
						String requested = cr.getString(cr.getColumnIndex("requestedtojoin"));
						// Each group's requestedtojoin field is a comma-separated list. Example:
						// "3,7" adds 2, while an empty field is skipped because splitting "" would
						// still yield one element.
						if(requested.length() != 0) n += requested.split(",").length;
						cr.moveToNext();
					}
				}

				cr.close();

				// With the baseline at 0, any positive count n posts a notification for n
				// requests.
				if (n > totalJoinRequests)
					NotifyManager.notifyNewJoinGroupRequests(this, n - totalJoinRequests);

				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		F.log("End of SyncService. stopSelf()..");
		// Also reached after an exception is caught above, so the service stops either way.
		stopSelf();
	}

}
