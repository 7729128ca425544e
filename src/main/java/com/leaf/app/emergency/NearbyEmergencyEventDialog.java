/*
 * Shows nearby emergency events from a JSON array one page at a time, with currindex marking the
 * event on screen. show() or show(int) picks the start page and wires the prev, next and close
 * buttons, then buildUI rebinds every view and click listener for the current event. From the page
 * a user can navigate to the event, play its sound through a background download and AudioQueue,
 * or join it through the API and a local history table. When opened from WelcomeActivity, each
 * page also focuses the matching marker on ViewMapActivity.instance, and the view-map button is
 * hidden.
 */
package com.leaf.app.emergency;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.leaf.app.ViewMapActivity;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafDialog;
import com.leaf.app.util.API;
import com.leaf.app.util.AudioQueue;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyEmergencyEventDialog extends LeafDialog {
    
    /**
     * Set to null by clearMem; only the join response handler checks for that before using it.
     */
    private Context ctx;
    /**
     * Each entry is read for eventid, nickname, date, msg, image, participants,
     * profilephoto_thumb, lat, lng, sound and userid; a missing key aborts the rest of buildUI for
     * that page.
     */
    public JSONArray events;
    /**
     * Zero-based page index; prev and next keep it between 0 and events.length()-1.
     */
    private int currindex = 0;
    private boolean isCalledFromWelcomeActivity;
    /**
     * Sound most recently handed to AudioQueue, stopped on close and on every page rebuild.
     */
    private File lastPlayedFile;
    /**
     * Computed once so every thumbnail is loaded at 50dp square in pixels.
     */
    private int dp50;

    public NearbyEmergencyEventDialog(Context context, JSONArray ja, boolean calledFromWelcomeActivity) {

        super(context);

        isCalledFromWelcomeActivity = calledFromWelcomeActivity;
        ctx = context;
        events = ja;
        dp50 = LeafUI.convertDpToPx(ctx, 50);

        // A window feature must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    	
        setContentView(R.layout.dialog_nearby_event);

        if(isCalledFromWelcomeActivity) {

            findViewById(R.id.viewmapbtn).setVisibility(View.GONE);
            // View alpha needs API 11, so older devices only get the more opaque background
            // colour.
            if(F.api11above()) {
                findViewById(R.id.main).setAlpha(0.95f);
                findViewById(R.id.main).setBackgroundColor(Color.parseColor("#ccffffff"));
            } else {
                findViewById(R.id.main).setBackgroundColor(Color.parseColor("#bbffffff"));
            }

        } else {

            findViewById(R.id.viewmapbtn).setVisibility(View.VISIBLE);
            findViewById(R.id.viewmapbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REORDER_TO_FRONT brings an existing WelcomeActivity forward with the
                    // "nearby" type, and NEW_TASK allows the start when ctx is not an Activity.
                    Intent intent = new Intent(ctx, WelcomeActivity.class);
                    intent.putExtra("type", "nearby");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    dismiss();
                }
            });
        }
    }
    
    /**
     * currindex is left unchanged here, so a shorter array makes buildUI's
     * getJSONObject(currindex) throw, which buildUI catches and logs.
     */
    public void setEventJSONArray(JSONArray ja) {
    	events = ja;
    }
    
    /**
     * Scans every entry without breaking, so the last match wins; with no match the previous
     * currindex is kept, and an entry that fails to parse is logged and skipped.
     */
    public void show(int eventid) {
    	
    	if(events==null || events.length()==0) return;
    	
    	for(int i=0;i<events.length();i++) {
    		try {
				if(events.getJSONObject(i).getInt("eventid") == eventid) {
					currindex = i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	this.show();
    }
    
    @Override
	public void show() {

		// With no events the dialog is never shown.
		if(events==null || events.length()==0) return;
		
		buildUI();
		
		
		// Listeners are reassigned on each show, replacing the previous ones rather than stacking.
		findViewById(R.id.prevbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(events==null) return;
				if(currindex > 0) {
					currindex--;
					buildUI();
				}
			}
		});
		
		findViewById(R.id.nextbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(events==null) return;
				// Stops at the last page, e.g. with 3 events and currindex 2, 2+1 equals 3 so
				// nothing changes.
				if((currindex+1) != events.length()) {
					currindex++;
					buildUI();
				}
			}
		});
		
		
		findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                LeafUtility.vibrate(ctx, 30);
                // Stops any playing event sound so it does not outlive the dialog.
                AudioQueue.stopSound(lastPlayedFile);
				dismiss();
			}
		});
		
		super.show();
	}
      
    /**
     * Releases the context and events and drops any pending callbacks and messages on handler;
     * after this, the guards in the sound task and the join response return early.
     */
    public void clearMem() {
    	
    	ctx = null;
    	events = null;

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Rebinds the whole dialog for events[currindex]; every listener that depends on the event is
     * cleared first and set again only when its data allows it.
     */
    private synchronized void buildUI() {

        LeafUtility.vibrate(ctx, 40);

        // For currindex 1 of 5 events the arguments are "2" and "5".
        String str = String.format(ctx.getString(R.string.event_x_of_y), "" + (currindex+1), "" + events.length());

        ((TextView)findViewById(R.id.eventpopupTV)).setText(str);
        
        // The prev button text is near-transparent on the first page and the next button on the
        // last, matching the bounds checks in show().
        if(currindex==0) {
        	((Button)findViewById(R.id.prevbtn)).setTextColor(Color.parseColor("#22ffffff"));
        } else {
        	((Button)findViewById(R.id.prevbtn)).setTextColor(Color.parseColor("#ffffff"));
        }
        
        if(currindex + 1==events.length()) {
        	((Button)findViewById(R.id.nextbtn)).setTextColor(Color.parseColor("#22ffffff"));
        } else {
        	((Button)findViewById(R.id.nextbtn)).setTextColor(Color.parseColor("#ffffff"));
        }

        // Resets loading spinners, the stop button and click listeners so nothing left over from
        // the previous page fires for this one.
        findViewById(R.id.eventtype_img_loading).setVisibility(View.GONE);
        findViewById(R.id.sound_img_loading).setVisibility(View.GONE);

        findViewById(R.id.stop_img).setVisibility(View.GONE); // hide stop button

        findViewById(R.id.eventtype_img).setOnClickListener(null); // remove click listener
        findViewById(R.id.sound_img).setOnClickListener(null); // remove click listener
        findViewById(R.id.stop_img).setOnClickListener(null); // remove click listener
        findViewById(R.id.navigate_img).setOnClickListener(null); // remove click listener


        try {
        	
        	final JSONObject obj = events.getJSONObject(currindex);
            final int eventid = obj.getInt("eventid");
        	
            // Keeps the map in step with the dialog: it centres on and selects the event's marker
            // if the map activity exists and has one.
            if(isCalledFromWelcomeActivity) {
                if(ViewMapActivity.instance != null) {
                    if(ViewMapActivity.instance.eventMarkers.containsKey(eventid) ) {

                        Marker m = ViewMapActivity.instance.eventMarkers.get(eventid);
                        ViewMapActivity.instance.goToMarker(m, false);
                        ViewMapActivity.instance.markerOnClick(m, false);
                    }
                }
            }

        	((TextView)findViewById(R.id.nameTV)).setText(obj.getString("nickname"));
        	((TextView)findViewById(R.id.dateTV)).setText(LeafUtility.convertToSmartDateTime(ctx, obj.getString("date")));
        	
        	// Default icon and label; the msg checks below are exact, case-sensitive matches.
        	int resid = R.drawable.panic_emergency;
        	int msgresid = R.string.emergency;

        	

            MyImageView photo = (MyImageView)findViewById(R.id.eventtype_img);


        	if(obj.getString("msg").equals("Fire")) {
        		resid = R.drawable.panic_fire;
        		msgresid = R.string.fire;
        	} else if(obj.getString("msg").equals("Ambulance")) {
        		resid = R.drawable.panic_ambulance;
        		msgresid = R.string.ambulance;
        	} else if(obj.getString("msg").equals("Burglar")) {
        		resid = R.drawable.panic_thief;
        		msgresid = R.string.burglar;
        	} else if(obj.getString("msg").equals("Testing")) {
        		resid = R.drawable.panic_testing;
        		msgresid = R.string.testing;
            } else {

                // Only a msg that matches none of the known types uses the event's own image, and
                // only if the URL is non-empty; otherwise the default emergency icon stays.
                final String imageurl = obj.getString("image");
                if(imageurl.length() > 0) {

                    findViewById(R.id.eventtype_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "evt-" prefix matches the one passed to setupUrlPhoto_CacheOnly
                            // below, so the viewer can reuse the cached thumbnail file name.
                            File imagefile = new File(ctx.getCacheDir(), "evt-"+LeafUtility.getFilenameFromPath(imageurl));
                            LeafUtility.openViewPhotoActivity_WebPhoto(ctx, imageurl, imagefile);
                        }
                    });

                    photo.recycle(); // empty it
                    // Zero skips the resource branch below so the URL load is not overwritten; the
                    // photo hides the spinner once it is done.
                    resid = 0;

                    findViewById(R.id.eventtype_img_loading).setVisibility(View.VISIBLE);
                    photo.viewToHideAfterDone = findViewById(R.id.eventtype_img_loading);
                    photo.setupUrlPhoto_CacheOnly(imageurl, 0, "evt-", dp50, dp50);
                }
            }

            if(resid > 0) {

                findViewById(R.id.eventtype_img_loading).setVisibility(View.GONE);

                photo.recycle(); // empty it

                photo.setupResourcePhoto(resid, dp50, dp50);

            }

        	((TextView)findViewById(R.id.typeTV)).setText(ctx.getString(R.string.type)+": "+ctx.getString(msgresid));
        	((TextView)findViewById(R.id.countTV)).setText(ctx.getString(R.string.x_participants, obj.getString("participants")));
        	
        	

            photo = (MyImageView)findViewById(R.id.profilephoto_img);
        	// An empty thumbnail URL falls back to the bundled no-profile image.
        	if(obj.getString("profilephoto_thumb").length() > 0) {
                photo.recycle();
                photo.setupUrlPhoto_CacheOnly(obj.getString("profilephoto_thumb"), R.drawable.no_profile_photo, "user-", dp50, dp50);
            } else {
                photo.recycle(); // empty it

                photo.setupResourcePhoto(R.drawable.no_profile_photo, dp50, dp50);
            }

            double lat = 0;
            double lng = 0;
            // Coordinates arrive as strings; if parsing fails the longitude is forced to 0, which
            // disables navigation below.
            try {
                lat = Double.parseDouble(obj.getString("lat"));
                lng = Double.parseDouble(obj.getString("lng"));
            } catch(Exception e) {
                lng = 0;
            }

            // Both values must be non-zero, e.g. lat "3.1" with an unparsable lng leaves lng 0 and
            // the icon dimmed at alpha 55 of 255 with no listener.
            if(lat!=0 && lng!=0) {
                ((ImageView) findViewById(R.id.navigate_img)).setAlpha(255);
                findViewById(R.id.navigate_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Empty saddr leaves the start point to the maps app; the destination
                            // reuses the raw lat and lng strings from the event.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + obj.getString("lat") + "," + obj.getString("lng")));
                            ctx.startActivity(intent);
                            LeafUtility.toast(ctx, R.string.navigation);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ((ImageView)findViewById(R.id.navigate_img)).setAlpha(55);
            }

            // Changing page stops the previous event's sound.
            AudioQueue.stopSound(lastPlayedFile);

            if(obj.getString("sound").length() == 0) {
                ((ImageView)findViewById(R.id.sound_img)).setAlpha(55);
            } else {
                ((ImageView)findViewById(R.id.sound_img)).setAlpha(255);
                findViewById(R.id.sound_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A fresh task runs on each tap; on API 11+ the thread pool lets it
                            // run in parallel with other AsyncTasks instead of the serial default.
                            DownloadSoundTask task = new DownloadSoundTask(eventid, obj.getString("sound"));
                            if(F.api11above()) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else {
                                task.execute(new Void[0]);
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        	
        	
        	// Distance is shown only when a last known location is stored.
        	if(Settings.lastlocation.length() > 0) { // only if there is location
	        	LatLng location;
	        	String str2 = "";
	            location = new LatLng(lat, lng);

	            double dist = 0;
	            
	        	// For the user's own event dist stays 0, so the text reads "0" km.
	        	if(obj.getInt("userid") != Settings.userid) {

                    if(isCalledFromWelcomeActivity) {
                        if(ViewMapActivity.instance != null) {
                            if(ViewMapActivity.instance.eventMarkers.containsKey(eventid) ) {
                                // The map marker's position wins over the parsed coordinates when
                                // it is available.
                                location = ViewMapActivity.instance.eventMarkers.get(eventid).getPosition();
                            }
                        }
                    }

                    LatLng lastlocationlatlng = F.splitCoordinatesToLatLng(Settings.lastlocation);
	        		dist = LeafUtility.getDistanceFromLatLonInKm(lastlocationlatlng.latitude, lastlocationlatlng.longitude, location.latitude, location.longitude);
	        	}
	            
	            // Up to two decimals with no trailing zeros, e.g. 1.234 becomes "1.23" and 2.0
	            // becomes "2".
	            DecimalFormat formatOneDecimal = new DecimalFormat("#.##");
	        	str2 = formatOneDecimal.format(dist);
	            
	        	((TextView)findViewById(R.id.distanceTV)).setText(ctx.getString(R.string.x_km_from_you, str2));
        	

                findViewById(R.id.distanceTV).setVisibility(View.VISIBLE);
        	} else {

        	    findViewById(R.id.distanceTV).setVisibility(View.GONE);
            }
	        

        	
        	///////////////////// join emergency event ////////////////
        	
        	boolean hasHistory = false;
            // Any existing history row for this eventid means the user has already joined, which
            // decides the join button's label and action.
            DB db = DB.getInstance(ctx);
        	try {
        	    db.beginTransaction(false);
        	    
        	    Cursor cur;
        	    cur = db.rawQuery("SELECT * FROM emergency_histories WHERE eventid = " + eventid);
        	    if(cur.getCount()!=0) {
        	        // means we already have this event in our history
        	        hasHistory = true;
        	    }
        	    cur.close();

        	    db.setTransactionSuccessful();
        	} finally {
        	    db.endTransaction();
        	}
            
            // A joined event opens directly; otherwise tapping asks for confirmation and joins
            // through the API.
            if(hasHistory) {
                ((Button)findViewById(R.id.joinbtn)).setText(R.string.tap_to_goto_event);
                findViewById(R.id.joinbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        F.openEmergencyEventActivity(ctx, eventid, true);
                        dismiss();
                    }
                });
            } else {
                ((Button)findViewById(R.id.joinbtn)).setText(R.string.tap_to_join_event);
                findViewById(R.id.joinbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LeafUtility.vibrate(ctx, 30);

                        LeafUI.showPrompt(ctx, ctx.getString(R.string.emergency_event), ctx.getString(R.string.prompt_join_event), ctx.getString(R.string.yes), ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LeafUtility.toast(ctx, ctx.getString(R.string.loading)+"..");
                                // Posts the join with the dialog as the caller; status code -3
                                // takes the same path as success.
                                API.postAsync(NearbyEmergencyEventDialog.this, "emergency/join.php", "eventid=" + eventid, new API.APIResponseHandler() {
                                    @Override
                                    public void processResponse(API.APIResponse ar) {

                                        // The dialog may have been cleared by clearMem while the
                                        // request was running.
                                        if(ctx==null) return;

                                        if(!ar.ok() && !ar.statusCode(-3)) {
                                            ar.toastError(ctx);
                                        } else {
                                            try {
                                                JSONObject obj = ar.obj;
                                                // Stores the returned user, then records the event
                                                // locally with isactive 0 and lastupdate set to the
                                                // event date; INSERT OR IGNORE skips the row instead
                                                // of failing on a constraint conflict.
                                                DB.saveOneUser(ctx, obj.getInt("userid"), obj.getString("name"), obj.getString("profile_photo_md5"), obj.getString("email"), null);
                                                DB.getInstance(ctx).executeWithTransaction("INSERT OR IGNORE INTO emergency_histories (eventid, userid, msg, date, image_filename, lastupdate, isactive)" +
                                                        " VALUES (" + obj.getInt("eventid") + ", " + obj.getInt("userid") + ", '" + DB.escapeSql(obj.getString("msg")) + "', '" + DB.escapeSql(obj.getString("date")) + "', " +
                                                        "'" + DB.escapeSql(obj.getString("image_filename")) + "', '" + DB.escapeSql(obj.getString("date")) + "', 0)");


                                                // Uses the eventid from the response, not the
                                                // captured one, to open the event screen.
                                                F.openEmergencyEventActivity(ctx, obj.getInt("eventid"), true);
                                                dismiss();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Any missing field in the response aborts the save
                                                // and open and shows a generic error.
                                                LeafUtility.toast(ctx, R.string.invalidrequest);
                                            }
                                        }
                                    }
                                });
                            }
                        }, null);
                    }
                });
            }
        	///////////////////////////////////////////
        	
        } catch(JSONException e) {
        	e.printStackTrace();
        }
    }

    /**
     * Fetches an event's sound file off the UI thread and plays it only if that event is still the
     * page on screen.
     */
    private class DownloadSoundTask extends AsyncTask<Void, Void, File> {
        // this task will happen even if dialog is closed..

        int eventid;
        String url;
        boolean canceled = false;

        public DownloadSoundTask(int eventid, String url) {

            this.eventid = eventid;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.sound_img_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Void... param) {

            // Checks the bundled sound folder first, then the "evt--" cache file, and only then
            // downloads into the cache; a failed download returns null.
            String filename = LeafUtility.getFilenameFromPath(url, true);

            File file = new File(ctx.getCacheDir(), "evt--"+filename);

            File file2 = new File(F.EMERGENCYSOUND_FOLDER_PATH + filename);

            if (file2.exists()) {

                file = file2;

            } else if (!file.exists()) {

                if(!LeafHttp.downloadFile(url, file)) {
                    file = null;
                }
            }
            return file;
        }


        @Override
        protected void onPostExecute(final File file) {
            super.onPostExecute(file);
            findViewById(R.id.sound_img_loading).setVisibility(View.GONE);

            // Stops here if the task was cancelled or the dialog was cleared after the download
            // started.
            if(canceled) return;

            if(events == null) return;

            if(file == null) {
                // error
                LeafUtility.toast(ctx, R.string.error);
            } else {

                // success download
                try {
                    // Compares as strings, because the user may have paged to another event during
                    // the download; a JSON error here is only logged and playback goes ahead.
                    if(!events.getJSONObject(currindex).getString("eventid").equals("" + eventid)) {
                        return;
                    }
                } catch(JSONException e) {

                    e.printStackTrace();
                }

                // Recorded so that closing the dialog or changing page can stop this sound.
                lastPlayedFile = file;
                // The three runnables show the stop button when playback starts, hide it when it
                // ends, and report failure to play.
                AudioQueue.AudioQueueItem item = new AudioQueue.AudioQueueItem(file, AudioQueue.AudioSource.EventSound, true, new Runnable() {
                    @Override
                    public void run() {
                        // start
                        findViewById(R.id.stop_img).setVisibility(View.VISIBLE);
                        // Warns when getCurrentVolume reports below 30.
                        if(LeafUtility.getCurrentVolume(ctx) < 30) {
                            LeafUtility.toast(ctx, R.string.turn_up_volume);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // stop
                        findViewById(R.id.stop_img).setVisibility(View.GONE);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // error
                        LeafUtility.toast(ctx, R.string.failed_to_play);
                    }
                });
                AudioQueue.playOrAddToQueue(item);

                // Bound to this specific file, so the stop button ends this sound only.
                findViewById(R.id.stop_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioQueue.stopSound(file);
                    }
                });
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Read in onPostExecute to skip playback after cancellation.
            canceled = true;
        }
    }

}
