/*
 * Lets the signed-in user view, replace, rotate and delete either a profile photo or a face photo.
 * Two tabs switch between them, or the "singlemode" extra fixes one of them. The current tab picks
 * a filename prefix ("" or "fp") and a users-table md5 column. refreshPhotoAndUI uses these to
 * find the stored md5 and the local JPEG, downloading the JPEG when it is missing. Camera or
 * gallery pictures pass through a confirm screen and a resize into one shared temp file and are
 * then uploaded; server responses update the md5 column and the local file and redraw the page.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.main.LeafApplication;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotoActivity extends LeafActivity implements View.OnClickListener {

	/**
	 * The lowercased constant name ("profilephoto" or "facephoto") is sent as the photomode
	 * parameter on every upload, rotate and delete request.
	 */
	private enum Tab {
		ProfilePhoto,
		FacePhoto
	}
	/**
	 * Read again by each response handler and by the SyncProfilePhotoTask constructor to choose
	 * the prefix and column, so the tab buttons refuse to change it while isWorking is true.
	 */
	private Tab currentTab;
	/**
	 * The bitmap shown in the image view; it is recycled before being replaced and in onDestroy.
	 */
	private Bitmap photoBitmap;
	/**
	 * True while a camera or gallery pick, upload, rotate, sync or delete is pending; it blocks
	 * onClick actions and makes onBackPressed ask before leaving.
	 */
	private boolean isWorking = false;
	/**
	 * 200dp in pixels, used as both the target width and the target height when decoding the shown
	 * photo.
	 */
	private int dp200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_profilephoto);

		this.currentTab = Tab.ProfilePhoto;
		
		__setSideMenuAndBackBtn(false, true);
		
		// With the extra present the tabs are hidden: "facephoto" selects the face photo and any
		// other value the profile photo. Without it both tabs stay and the title is the generic
		// one.
		String str = getIntent().getStringExtra("singlemode");
		if (str != null) {
			findViewById(R.id.tabs).setVisibility(View.GONE);
			
			if (str.equals("facephoto")) {
				currentTab = Tab.FacePhoto;
				__setupWindowTitle(getString(R.string.facephoto));
			}
			else {
				currentTab = Tab.ProfilePhoto;
				__setupWindowTitle(getString(R.string.profilephoto));
			}
		}
		else {
			__setupWindowTitle(getString(R.string.change_photo));
		}


		// Must be set before setupPage, because refreshPhotoAndUI decodes with it.
		this.dp200 = LeafUI.convertDpToPx(ctx, 200);
		
		setupPage();
	}

	/**
	 * One temp path shared by camera capture, the resized confirmed image and the upload; a
	 * successful upload renames it into the real photo file.
	 */
	private File getTempCameraFile() {
		return new File (F.PROFILEPHOTO_FOLDER_PATH + ".temp.jpg");
	}
	

	@Override
	protected void setupPage() {
		findViewById(R.id.profilephototab).setOnClickListener(this);
		findViewById(R.id.facephototab).setOnClickListener(this);
		
		// Draws the current tab's state before the action buttons receive their listeners.
		refreshPhotoAndUI();
		
		findViewById(R.id.camerabtn).setOnClickListener(this);
		findViewById(R.id.gallerybtn).setOnClickListener(this);
		findViewById(R.id.deletebtn).setOnClickListener(this);
		findViewById(R.id.rotateleftbtn).setOnClickListener(this);
		findViewById(R.id.rotaterightbtn).setOnClickListener(this);
	}
	
	/**
	 * Sets up tab highlighting and buttons for currentTab, then reads the stored md5 for
	 * Settings.userid. An empty md5 or "0" means no photo and shows the placeholder. Otherwise it
	 * shows the local file prefix + userid + ".jpg", for example "fp42.jpg" for user 42's face
	 * photo. If that file is absent it downloads prefix + userid + "_" + md5 + ".jpg" and calls
	 * itself again on success, when the file now exists.
	 */
	private void refreshPhotoAndUI() {
		String desc = getString(R.string.profilephoto_visible_to_all);
		String field = "profile_photo_md5";

		String uploadPhotoPrefix = "";
		
		if (currentTab == Tab.ProfilePhoto) {
			UI.setTabSelected(ctx, R.id.facephototab, false);
			UI.setTabSelected(ctx, R.id.profilephototab, true);
			
			findViewById(R.id.gallerybtn).setVisibility(View.VISIBLE);
			findViewById(R.id.rotateleftbtn).setVisibility(View.VISIBLE);
			findViewById(R.id.rotaterightbtn).setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams)findViewById(R.id.camerabtn).getLayoutParams()).weight = 1.0f;
			
			field = "profile_photo_md5";
			uploadPhotoPrefix = "";
		}
		else {
				
			// Face photo tab: rotation and gallery are hidden, and the camera button's weight goes
			// from 1 to 2.
			desc = getString(R.string.facephoto_visible_to_sec);
			
			if (Settings.settings_show_upload_face_photo == 1) {
				desc = this.getString(R.string.upload_face_photo_to_enable_face_recognition_function) + "\n" + desc;
			}
			
			UI.setTabSelected(ctx, R.id.facephototab, true);
			UI.setTabSelected(ctx, R.id.profilephototab, false);
			
			findViewById(R.id.rotateleftbtn).setVisibility(View.INVISIBLE);
			findViewById(R.id.rotaterightbtn).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.gallerybtn).setVisibility(View.GONE);
			((LinearLayout.LayoutParams)findViewById(R.id.camerabtn).getLayoutParams()).weight = 2.0f;
			
			field = "face_photo_md5";

			uploadPhotoPrefix = "fp";
		}
		
		((TextView)findViewById(R.id.desc)).setText(desc);
		
		String md5 = DB.getInstance(ctx).queryDBFor1Item("SELECT " + field + " FROM users WHERE userid = " + Settings.userid);
		
		F.log("md5=" + md5);
		
		// "0" is the value deletePhotoResponse writes after a photo is removed.
		if (md5.length() > 0 && !md5.equals("0")) {
			final File file = new File(F.PROFILEPHOTO_FOLDER_PATH + uploadPhotoPrefix + Settings.userid + ".jpg");

			if (file.exists()) {
				
				F.log("file exists");
				
				// The previous bitmap is released before a new one is decoded, so repeated
				// refreshes do not keep old pixel buffers alive.
				if (this.photoBitmap != null) {
					this.photoBitmap.recycle();
				}
				this.photoBitmap = LeafUI.decodeSampledBitmapFromFile(F.PROFILEPHOTO_FOLDER_PATH + uploadPhotoPrefix + Settings.userid + ".jpg", dp200, dp200);
				((ImageView)findViewById(R.id.img)).setImageBitmap(photoBitmap);
				
				findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						F.openViewPhotoActivity_WebPhoto(ctx, "", file);
					}
				});
				
			}
			else {
				F.log("file not exists");
				
				// The indicator stays until one of the two download callbacks hides it.
				__showLoadingIndicator(false);
				
				// Local copy is missing, fetch it from the cloud and refresh afterwards
				String url = ctx.getString(R.string.appspecific_cloud_upload_url) + "profilephotos/" + uploadPhotoPrefix + Settings.userid + "_" + md5 + ".jpg";
				
				LeafHttp.downloadFileAsync(ctx, url, file, null, new Runnable() {

					@Override
					public void run() {
						__hideLoadingIndicator();
						refreshPhotoAndUI();
					}
					
				}, new Runnable() {

					@Override
					public void run() {
						__hideLoadingIndicator();
						
						LeafUI.showMessageBox(ctx, R.string.error, R.string.download_fail, null);
					}
					
				});
				
			}
			
			// The photo area becomes visible even while the download is still running.
			findViewById(R.id.img).setVisibility(View.VISIBLE);
			findViewById(R.id.nophoto).setVisibility(View.GONE);
			findViewById(R.id.hasphotoLL).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.img).setVisibility(View.GONE);
			findViewById(R.id.nophoto).setVisibility(View.VISIBLE);
			findViewById(R.id.hasphotoLL).setVisibility(View.GONE);
		}

		// Hides the retry button left over from a failed upload on every refresh.
		findViewById(R.id.retrybtn).setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Clears the busy state set when the camera or gallery was launched, including when the
		// user cancelled.
		setWorking(false);
		
		// Gallery result: the picked content is first copied to a temp file, and if no file
		// results the request is rejected with a toast.
		if (requestCode == 2888 && resultCode == RESULT_OK) {
			
			File file = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
			copyActivityResultGalleryContentToTempFile(data, file);

			if (file.exists()) {
				F.openConfirmPhotoActivity(ctx, file.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {

					@Override
					public void OnCallback(File finalfile) {
						// The confirmed image is resized and resaved into the temp camera file,
						// which gotImageSuccess then uploads. The cancel runnable does nothing, so
						// the page stays as it was.
						UI.resizeJpegPhotoAndResave(finalfile, getTempCameraFile(), 300);
						gotImageSuccess();
					}
				}, new Runnable() {

					@Override
					public void run() {
					}
				});
			}
			else {
				F.toast(ctx, R.string.invalidrequest);
			}
			
		}
		else if (requestCode == 1888 && resultCode == RESULT_OK) {
			
			// Camera result: __getCameraPhoto was given the temp camera file as its target, so
			// that file goes straight to confirmation.
			F.openConfirmPhotoActivity(ctx, getTempCameraFile().getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {

				@Override
				public void OnCallback(File finalfile) {
					UI.resizeJpegPhotoAndResave(finalfile, getTempCameraFile(), 300);
					gotImageSuccess();
				}
			}, new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * Uploads the temp camera file as multipart field "file" with the photomode parameter, and
	 * returns silently if the file is missing. The retry button calls it again with the same temp
	 * file.
	 */
	private void gotImageSuccess() {
		if (!getTempCameraFile().exists()) {
			return;
		}
		
		findViewById(R.id.retrybtn).setVisibility(View.GONE);
		
		this.setWorking(true);
		LeafUtility.toast(ctx, R.string.uploading);

		LinkedHashMap<String, String> uploadParams = new LinkedHashMap<String, String>();
		uploadParams.put("photomode", currentTab.toString().toLowerCase());
		
		ArrayList<LeafHttp.UploadFileInfo> uploadFiles = new ArrayList<LeafHttp.UploadFileInfo>();
		uploadFiles.add(new LeafHttp.UploadFileInfo(getTempCameraFile(), "file", "image/jpeg"));
		
		API.uploadAsync(ctx, "user/change-profile-photo.php", uploadParams, uploadFiles, uploadPhotoResponse(), null);
	}
	
	@SuppressWarnings("synthetic-access")
	private void rotate(String direction) {
		LeafUtility.toast(ctx, R.string.rotating);

		// The rotation is done by the server; the handler downloads the rotated image from the URL
		// it returns.
		API.postAsync(ctx, "user/rotate-profile-photo.php", "photomode=" + currentTab.toString().toLowerCase() + "&direction=" + direction, this.rotatePhotoResponse());
	}
	
	/**
	 * Keeps the busy flag and the loading indicator in step, so every busy state is visible to the
	 * user.
	 */
	private void setWorking(boolean w) {
		this.isWorking = w;
		
		if (w) {
			__showLoadingIndicator(false);
		}
		else {
			__hideLoadingIndicator();
		}
	}

	@SuppressWarnings("synthetic-access")
	private API.APIResponseHandler rotatePhotoResponse() {
		return new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// The response is dropped if the activity's context is gone.
				if (ctx == null) return;
				setWorking(false);
				
				if (ar.ok()) {
					try {
						JSONObject jobj = ar.obj;
						
						String photourl = jobj.getString("url");
						String md5 = jobj.getString("md5");
						
						// setWorking(false) above is immediately undone here, so the page stays
						// busy until SyncProfilePhotoTask finishes.
						setWorking(true);
						
						SyncProfilePhotoTask syncTask = new SyncProfilePhotoTask(photourl, md5);
						
						// From API 11 onward this runs on the shared thread pool instead of the
						// default serial executor.
						if (F.api11above()) {
							syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else {
							syncTask.execute();
						}
					} catch (JSONException e) {
						LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalidrequest), null);
						e.printStackTrace();
					}
				}
				else {
					ar.popupError(ctx);
				}
			}
		};
	}
	
	@SuppressWarnings("synthetic-access")
	private API.APIResponseHandler deletePhotoResponse() {
		return new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;
				
				setWorking(false);
				
				if (ar.ok()) {
					String uploadPhotoPrefix = "";
					String md5Field = "profile_photo_md5";
					
					if (currentTab == Tab.FacePhoto) {
						uploadPhotoPrefix = "fp";
						md5Field = "face_photo_md5";
					}
					
					// Writes "0" as the no-photo marker and deletes the local copy, so the refresh
					// below shows the placeholder.
					DB.getInstance(ctx).executeWithTransaction("UPDATE users SET " + md5Field + " = '0' WHERE userid = " + Settings.userid);
					File realFile = new File(F.PROFILEPHOTO_FOLDER_PATH + uploadPhotoPrefix + Settings.userid + ".jpg");
					realFile.delete();
				
					LeafUtility.toast(ctx, R.string.deleted);
					refreshPhotoAndUI();
					
				}
				else {
					ar.popupError(ctx);
				}
			}
		};
	}
	
	
	@SuppressWarnings("synthetic-access")
	private API.APIResponseHandler uploadPhotoResponse() {
		return new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;
				setWorking(false);
				
				if (ar.ok()) {
					
					String uploadPhotoPrefix = "";
					String md5Field = "profile_photo_md5";
					
					if (currentTab == Tab.FacePhoto) {
						uploadPhotoPrefix = "fp";
						md5Field = "face_photo_md5";
					}
					
					String newmd5 = ar.string_2;
					
					// The new md5 is accepted only at exactly 32 characters, the length of a hex
					// MD5 digest. Any other length is reported as an invalid request, and the temp
					// file stays where it is.
					if (newmd5.length() == 32) {
						File realFile = new File(F.PROFILEPHOTO_FOLDER_PATH + uploadPhotoPrefix + Settings.userid + ".jpg");
						// Moving the temp file to the real name lets refreshPhotoAndUI find it
						// locally and skip the download.
						getTempCameraFile().renameTo(realFile);

						DB.getInstance(ctx).executeWithTransaction("UPDATE users SET " + md5Field + " = " + DatabaseUtils.sqlEscapeString(newmd5) + " WHERE userid = " + Settings.userid);

						
						LeafUtility.toast(ctx, R.string.success);
						
						refreshPhotoAndUI();
					}
					else {
						LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalidrequest), null);
					}
				}
				else {
					// Status -2 and -3 get their own messages. Any other failure shows the server
					// error and offers a retry button that re-runs gotImageSuccess.
					if (ar.statusCode(-2)) {
						LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalid_photo), null);
					}
					else if (ar.statusCode(-3)) {
						LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.nophoto), null);
					}
					else {
						ar.popupError(ctx);
						
						findViewById(R.id.retrybtn).setVisibility(View.VISIBLE);
						
						findViewById(R.id.retrybtn).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								findViewById(R.id.retrybtn).setVisibility(View.GONE);
								gotImageSuccess();
							}
						});
					}
				}
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When the base back-press behaviours return false, back handling stops here.
		if (! __onBackPressedBehaviors()) {
			return;
		}
		
		
		// While a request is pending, leaving requires confirmation; the confirming button calls
		// exit.
		if (this.isWorking) {
			LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.confirm_quit_still_working),
					getString(R.string.yes), getString(R.string.exit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
						
					}, null);
		}
		else {
			exit();
		}
	}

	/**
	 * Outside SDK mode the activity is first removed from the application's activity stack, then
	 * the normal back behaviour finishes it.
	 */
	private void exit() {
		if (! LeafAppSDKManager.getIsSdkMode()) {	
			((LeafApplication) getApplicationContext()).popActivity(this);
		}
		
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the last decoded bitmap when the activity is destroyed.
		if (this.photoBitmap != null) {
			this.photoBitmap.recycle();
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		// A tab click is ignored while busy or when that tab is already selected; otherwise the
		// page is redrawn for the new tab.
		if (v.getId() == R.id.profilephototab) {
			if (isWorking) {
				return;
			}
			if (currentTab == Tab.ProfilePhoto) return;
			currentTab = Tab.ProfilePhoto;
			
			refreshPhotoAndUI();
		}
		else if (v.getId() == R.id.facephototab) {
			if (isWorking) {
				return;
			}
			if (currentTab == Tab.FacePhoto) return;
			currentTab = Tab.FacePhoto;
			
			refreshPhotoAndUI();
		}
		else if (v.getId() == R.id.camerabtn) {
			if (isWorking) {
				return;
			}
			
			// For the face photo, an instruction dialog is shown first, and the camera opens only
			// after it is dismissed.
			if (currentTab == Tab.FacePhoto) {
				
				UI.showMessageBox(ctx, R.string.facephoto, R.string.take_clear_photo_of_face, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The busy flag is set through the runnable handed to __getCameraPhoto and
						// cleared in onActivityResult.
						__getCameraPhoto(getTempCameraFile(), new Runnable() {

							@Override
							public void run() {
								setWorking(true);
							}
							
						});
					}
				}, false);
			}
			else {
				__getCameraPhoto(getTempCameraFile(), new Runnable() {

					@Override
					public void run() {
						setWorking(true);
					}
					
				});
			}
		}
		else if (v.getId() == R.id.gallerybtn) {
			if (isWorking) {
				return;
			}
			
			// Busy is set right after the gallery is launched; onActivityResult clears it whatever
			// the result.
			__getGalleryPhoto();
			
			setWorking(true);
		}
		else if (v.getId() == R.id.deletebtn) {
			if (isWorking) {
				return;
			}
			
			// Deletion asks first; the server call and the busy state begin only after the user
			// confirms.
			LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.confirm_delete),
					getString(R.string.delete), getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setWorking(true);
							LeafUtility.toast(ctx, R.string.deleting);
							API.postAsync(ctx, "user/remove-profile-photo.php", "photomode=" + currentTab.toString().toLowerCase(), deletePhotoResponse());
						}
						
					}, null);
		}
		else if (v.getId() == R.id.rotateleftbtn) {
			if (isWorking) {
				return;
			}
			
			// Busy is set before the request so that repeated rotate taps are ignored until
			// rotatePhotoResponse clears it.
			setWorking(true);
			rotate("left");
		}
		else if (v.getId() == R.id.rotaterightbtn) {
			if (isWorking) {
				return;
			}
			
			setWorking(true);
			rotate("right");
		}
	}
	
	/**
	 * Downloads a URL into the temp camera file in the background. On success it uploads that file
	 * with the same parameters as gotImageSuccess and handles the reply with uploadPhotoResponse;
	 * on failure it shows an error box.
	 */
	private class DownloadProfilePhotoAndUploadTask extends AsyncTask<Void, Void, Boolean> {

		String url;
		
		public DownloadProfilePhotoAndUploadTask(String url) {
			this.url = url;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return LeafHttp.downloadFile(url, getTempCameraFile());
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (ctx == null) return;
			setWorking(false);
			
			if (result) {
				if (ctx != null) {
					setWorking(true);
					LinkedHashMap<String, String> uploadParams = new LinkedHashMap<String, String>();
					uploadParams.put("photomode", currentTab.toString().toLowerCase());
					
					ArrayList<LeafHttp.UploadFileInfo> uploadFiles = new ArrayList<LeafHttp.UploadFileInfo>();
					uploadFiles.add(new LeafHttp.UploadFileInfo(getTempCameraFile(), "file", "image/jpeg"));
					
					API.uploadAsync(ctx, "user/change-profile-photo.php", uploadParams, uploadFiles, uploadPhotoResponse(), null);
				}
			}
			else {
				if (ctx != null) {
					LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.error), null);
				}
			}
		}
		
	}
	
	
	/**
	 * Captures the prefix and md5 column from currentTab when constructed, downloads the rotated
	 * image over the real photo file in the background, and only after a successful download
	 * stores the new md5 and refreshes. A failed download leaves the stored md5 unchanged.
	 */
	private class SyncProfilePhotoTask extends AsyncTask<Void, Void, Boolean> {

		String url;
		File realFile;
		String md5;
		String jpgprefix = "";
		String fieldname = "";
		
		public SyncProfilePhotoTask(String url, String md5) {
			this.url = url;
			this.md5 = md5;
			
			jpgprefix = "";
			fieldname = "profile_photo_md5";
			if (currentTab == Tab.FacePhoto) {
				jpgprefix = "fp";
				fieldname = "face_photo_md5";
			}
			
			realFile = new File(F.PROFILEPHOTO_FOLDER_PATH + jpgprefix + Settings.userid + ".jpg");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return LeafHttp.downloadFile(url, realFile);
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (ctx == null) return;
			setWorking(false);
			
			if (result) {

				LeafUtility.toast(ctx, R.string.success);
				// sqlEscapeString quotes the md5 so it is written as a string literal.
				DB.getInstance(ctx).executeWithTransaction("UPDATE users SET " + fieldname + " = " + DatabaseUtils.sqlEscapeString(md5) + " WHERE userid = " + Settings.userid);
			
				if (ctx != null) {
					refreshPhotoAndUI();
				}
			}
			else {
				if (ctx != null) {
					LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.error), null);
				}
			}
		}
		
	}

}
