package com.leaf.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;

/**
 * Foreground service that loops the alarm sound for a panic event. It stops itself unless the user
 * is logged in and the intent carries a complete event.
 */
public class PanicRingService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	private void log(String s)
	{
		F.log("PanicRingService: " + s);
	}

	@Override
	public void onDestroy()
	{
		log("onDestroy()");
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			if(originalVolume != -999) //we changed the max volume.. now set the volume back original 
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(audioStreamType, originalVolume, 0);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		handleCommand(intent);
        return START_STICKY;
	}
	
	private MediaPlayer mMediaPlayer;
	/**
	 * -999 means the stream volume was never raised, so onDestroy leaves the volume alone.
	 */
	private int originalVolume = -999;
	private int audioStreamType = AudioManager.STREAM_NOTIFICATION;
	private Intent thisIntent;
	
	public void handleCommand(Intent intent)
	{
		thisIntent = intent;
		
		//abort if not logged in yet
		if(Settings.isLoggedIn() == false)
		{
			stopSelf();
			return;
		}

		//a sticky restart delivers no intent
		if(intent == null)
		{
			stopSelf();
			return;
		}
				
		String name = intent.getStringExtra("name");
		int userid = intent.getIntExtra("userid", 0);
		String msg = intent.getStringExtra("msg");
		int eventid = intent.getIntExtra("eventid", 0);
		String time = intent.getStringExtra("time");
		
		// All five extras are required, and a userid or eventid of 0 counts as missing. Without
		// them the service stops and never goes foreground.
		if(name != null && userid != 0 && msg != null && eventid != 0 && time != null)
		{
			Notification panicNotification = NotifyManager.getPanicNotification(this, name, userid, msg, eventid, time);
			// There is none in SDK mode or with emergency receiving off: nothing to ring for.
			if(panicNotification == null)
			{
				stopSelf();
				return;
			}
			// The notification id comes from the event id, so the same event always maps to the
			// same id.
			startForeground(("panic" + eventid).hashCode(), panicNotification);
			log("start and go foreground");
		}
		else
		{
			stopSelf();
			return;
		}

		int key = intent.getIntExtra("key", 0);
		
		// Later commands act on the player that is already ringing.
		if(mMediaPlayer == null) try {
			mMediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm);
			
			mMediaPlayer.setAudioStreamType(audioStreamType);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setVolume(1.0f, 1.0f);
			
			// This runs before the volume change, so if prepare throws, the volume is never
			// raised. The exception is printed and the broken player dropped; the event's
			// notification stays, and the next command tries a new player.
			mMediaPlayer.prepare();
			final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			SharedPreferences sp = F.getDefaultSharedPreferences(getApplicationContext());
			String option = sp.getString("panicbutton_volume", "max");
			// Only the "max" option saves and raises the volume. Any other stored value keeps the
			// current level.
			if(option.equals("max"))
			{
				originalVolume = mAudioManager.getStreamVolume(audioStreamType);
				mAudioManager.setStreamVolume(audioStreamType, mAudioManager.getStreamMaxVolume(audioStreamType), 0);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mAudioManager.setStreamVolume(audioStreamType, originalVolume, 0); //set back to original
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			return;
		}
		
		// key picks the action: 0 starts playback if idle, 1 pauses, 2 pauses and rewinds to the
		// start. Other values do nothing.
		if(key == 0)
		{
			if(mMediaPlayer.isPlaying() == false) mMediaPlayer.start();
		}
		else if(key == 1)
		{
			if(mMediaPlayer.isPlaying()) mMediaPlayer.pause();
		}
		else if(key == 2)
		{
			if(mMediaPlayer.isPlaying())
			{
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
