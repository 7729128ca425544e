/*
 * Each photo goes through one flow: the add button opens a gallery-or-camera dialog, and
 * onActivityResult sends the result to ConfirmPhotoActivity. Its callback resizes the final file
 * into currentImageFile and appends it to photoFiles and the strip of thumbnails. Submit uploads
 * the trimmed message and every file in photoFiles. currentImageFile is kept in the saved state
 * because the screen can be recreated while the camera is open.
 */
package com.leaf.app.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.app.obj.LeafActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a post with up to "max_photo" photos to the user's wall, or to the wall of group
 * "groupid" when it is above 0. A successful post sets justPostedWallPost so the wall reloads.
 */
public class WriteWallPostActivity extends LeafActivity {
    /**
     * Static, so it outlives this activity. Nothing here resets it to false.
     */
    public static boolean justPostedWallPost = false;

    private int groupid;
    private int maxPhoto;
    /**
     * Set just before the gallery or camera is opened and read in onActivityResult, so it must
     * survive recreation.
     */
    private File currentImageFile;
    /**
     * The upload sends these files in this order; removing a thumbnail also removes its file from
     * this list.
     */
    private ArrayList<File> photoFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, a screen rebuilt while the camera was open would have a null file at the
        // camera branch below.
        if (savedInstanceState != null && savedInstanceState.getString("currentImageFile") != null) {
            currentImageFile = new File(savedInstanceState.getString("currentImageFile"));
        }
        setContentView(R.layout.layout_write_wallpost);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(getString(R.string.write_x, getString(R.string.wall)));
        __delaySetupPage();
    }

    @Override
    protected void setupPage() {
        // Read from the intent here rather than in onCreate. 0, the default, is still sent to the
        // server as "0".
        groupid = getIntent().getIntExtra("groupid", 0);
        maxPhoto = getIntent().getIntExtra("max_photo", 0);

        if (maxPhoto > 0) {
            __setText(R.id.addtv, R.string.add_photo);
            findViewById(R.id.addtv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with max_photo 3 and three photos attached, a fourth tap shows
                    // the max message and opens no dialog.
                    if (photoFiles.size() >= maxPhoto) {
                        LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.max_x, "" + maxPhoto), null);
                        return;
                    }
                    String[] buttons = { getString(R.string.choose_photo), getString(R.string.take_photo) };
                    Runnable[] runnables = { new Runnable() {
                        @Override
                        public void run() {
                            currentImageFile = getNewPhotoFile();
                            __getGalleryPhoto();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            currentImageFile = getNewPhotoFile();
                            // The camera writes its shot into this file, which the 1888 branch
                            // then reads.
                            __getCameraPhoto(currentImageFile);
                        }
                    } };
                    int[] icons = { R.drawable.select_gallery, R.drawable.select_camera };
                    UI.showSelectionDialog(ctx, null, buttons, runnables, icons);
                }
            });
        } else {
            __hide(R.id.addtv);
            __hide(R.id.horizontalScrollView1);
        }

        __setupTopTextButton(1, getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAPI();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentImageFile != null) outState.putString("currentImageFile", currentImageFile.getAbsolutePath());
    }

    private File getNewPhotoFile() {
        return new File(F.TEMP_FOLDER_PATH + "wallpost_" + LeafUtility.getEpochSeconds() + ".jpg");
    }

    private void addPhotoView(final File f) {
        final LinearLayout parent = (LinearLayout) findViewById(R.id.photoLL);
        // Thumbnails are 100dp square, converted to pixels.
        int size = LeafUI.convertDpToPx(ctx, 100);
        final View itemView = LayoutInflater.from(ctx).inflate(R.layout.infl_one_attached_photo, parent, false);

        MyImageView img = itemView.findViewById(R.id.img);
        img.setupFilePhoto(f.getAbsolutePath(), 0, size, size);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openViewPhotoActivity_WebPhoto(ctx, "", f);
            }
        });
        itemView.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is removed from the list and deleted from disk, so it is not uploaded.
                photoFiles.remove(f);
                f.delete();
                parent.removeView(itemView);
            }
        });
        parent.addView(itemView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) return;

        String confirmPath;
        // 2888 is handled as a gallery pick: its content is copied to a fixed temp file. 1888 is
        // handled as a camera shot already saved in currentImageFile.
        if (requestCode == 2888) {
            File tempgallFile = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
            copyActivityResultGalleryContentToTempFile(data, tempgallFile);
            if (!tempgallFile.exists()) {
                F.toast(ctx, R.string.invalidrequest);
                return;
            }
            confirmPath = tempgallFile.getAbsolutePath();
        } else if (requestCode == 1888) {
            confirmPath = currentImageFile.getAbsolutePath();
        } else {
            return;
        }

        // Captured now, so the callback writes into the file chosen for this pick even if
        // currentImageFile changes later.
        final File target = currentImageFile;
        F.openConfirmPhotoActivity(ctx, confirmPath, new ConfirmPhotoActivity.FinalPhotoCallback() {
            @Override
            public void OnCallback(File finalfile) {
                // The confirmed photo is re-saved into target with 600 as the size argument. A
                // gallery photo first lands in target here. If target does not exist afterwards,
                // nothing is added.
                UI.resizeJpegPhotoAndResave(finalfile, target, 600);
                if (target.exists()) {
                    photoFiles.add(target);
                    addPhotoView(target);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void submitAPI() {
        String message = __getText(R.id.contentET).trim();
        // A post needs either text or at least one photo; whitespace-only text counts as empty.
        if (message.length() == 0 && photoFiles.size() == 0) {
            LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
            return;
        }

        __showLoadingIndicator(false);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("groupid", "" + groupid);
        postParams.put("message", message);
        ArrayList<LeafHttp.UploadFileInfo> fileInfos = new ArrayList<>();
        for (File f : photoFiles) {
            fileInfos.add(new LeafHttp.UploadFileInfo(f, "images[]", "image/jpeg"));
        }
        API.uploadAsync(ctx, "wall/post-wallpost.php", postParams, fileInfos, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // When finished is set, the response is ignored and no UI is touched.
                if (finished) return;
                __hideLoadingIndicator();
                if (ar.ok()) {
                    // Photos are deleted only after a successful post, so after a failure they
                    // stay attached for another try.
                    for (File f : photoFiles) f.delete();
                    justPostedWallPost = true;
                    finish();
                } else if (ar.statusCode(-4)) {
                    LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalid_photo) + " (#" + ar.string_2 + ")", null);
                } else {
                    ar.popupError(ctx);
                }
            }
        }, null);
    }
}
