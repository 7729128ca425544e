/*
 * Lets the user write a news post, personal notice or feedback enquiry for a group, with up to
 * four attachments, and then either post it to the server or keep it as a local draft row in the
 * announcements table. onCreate decides the group, type and recipient from the intent. When an
 * unsent draft is being edited, its values are first copied back into that intent. For feedback,
 * categories and houses are fetched from the server, or from a cached copy when offline, before
 * setupPage builds the form. Attachments come back through onActivityResult into imageFilenames,
 * which drives both the thumbnail strip and the upload. submitAPI posts everything and mirrors the
 * sent row locally, while leaving the screen or submitting feedback offline goes through
 * saveDraft.
 */
package com.leaf.app.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteNewsActivity extends LeafActivity {

    /**
     * gid is the target group and notice_touserid the notice recipient (0 unless a notice).
     * draft_announcementid is 0 for a fresh post and otherwise the local row being edited; rows
     * made by saveDraft have negative ids.
     */
    private int gid, notice_touserid = 0, draft_announcementid = 0;
    /**
     * Keys are category ids in insertion order, and the spinner position is mapped back through
     * keySet, so that order must match the adapter built from values(). Key -1 is the "please
     * select" placeholder and key 0 is uncategorized.
     */
    private LinkedHashMap<Integer, String> feedbackCategories;
    /**
     * Maps id_house to its unitid for the unit picker; key 0 is the "no specific unit" choice, and
     * the map stays empty when the server sends no houses.
     */
    private LinkedHashMap<Integer, String> feedbackHouses;
    private TextAndThumbnailView topTextAndThumbnailView;
    /**
     * Set true in onCreate and cleared once the content has been posted, deleted or saved, so
     * onBackPressed offers to save a draft at most once.
     */
    private boolean shouldSaveDraft = false;
    /**
     * Bare file names relative to F.ANNOUNCEMENTPHOTO_FOLDER_PATH; the same list is joined for the
     * database row and the post parameters, and turned into the upload file list.
     */
    private ArrayList<String> imageFilenames;
    private NewsType newstype;
    private int maxPhotoCnt = 4;
    /**
     * -1 means no category chosen yet, which submitAPI rejects for feedback; drafts reload their
     * stored value here.
     */
    private int id_feedback_category = -1;
    /**
     * 0 until processFeedbackCategoryResponse picks the first house the server lists.
     */
    private int feedback_id_house = 0;
    private String feedback_house_unitid = "";
    private String feedback_extra = "";

    /**
     * Destination file chosen before the gallery or camera is launched; it is saved in
     * onSaveInstanceState so a result that arrives after the activity is recreated still knows
     * where to write.
     */
    private File currentImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the pending attachment path written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("currentImageFile") != null) {
            currentImageFile = new File(savedInstanceState.getString("currentImageFile"));
        }
        setContentView(R.layout.layout_writenews);
        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle("");

        imageFilenames = new ArrayList<>();
        shouldSaveDraft = true;

        // When a draft id is passed, its row is loaded only if it is still unsent and not deleted.
        draft_announcementid = getIntent().getIntExtra("draft_announcementid", 0);
        if (draft_announcementid != 0) {
            DB db = DB.getInstance(ctx);
            boolean quit = false;
            try {
                db.beginTransaction(false);
                Cursor cursor = db.rawQuery("SELECT * FROM announcements WHERE sent = 0 AND deleted = 0 AND announcementid = '" + draft_announcementid + "'");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    DbAnnouncement ann = new DbAnnouncement(ctx, cursor);
                    __setText(R.id.titleET, ann.title);
                    __setText(R.id.contentET, ann.content);
                    imageFilenames = LeafUtility.splitStringToArrayList(ann.images_filename);
                    id_feedback_category = ann.id_feedback_category;
                    // The draft's group, type and recipient are written into the intent so the
                    // code below handles it exactly like a fresh launch with those extras.
                    getIntent().putExtra("groupid", ann.togroupid);
                    getIntent().putExtra("type", ann.newstype);
                    getIntent().putExtra("notice_to_userid", ann.notice_touserid);
                } else {
                    // No matching unsent draft, so the screen closes; finish is deferred until the
                    // transaction has ended.
                    quit = true;
                }
                cursor.close();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (quit) {
                finish();
                return;
            }
        }

        // Every type needs a group; a missing extra reads as 0 and closes the screen.
        gid = getIntent().getIntExtra("groupid", 0);
        if (gid == 0) {
            finish();
            return;
        }

        DbGroup group = DB.getGroupObject(ctx, gid);

        // A missing type extra leaves newstype null, which passes both permission checks below and
        // takes the non-feedback setup path.
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            if (type.equals("news")) {
                newstype = NewsType.News;
                // The group's own icon title is used when the group is known; otherwise the
                // generic news label fills the "write x" title.
                String iconTitle = (group != null ? DbGroup.getIconTitle(ctx, group.news_icon_title, ctx.getString(R.string.news)) : ctx.getString(R.string.news));
                __updateWindowTitle(String.format(getString(R.string.write_x), iconTitle));
            } else if (type.equals("notice")) {
                newstype = NewsType.Notice;
                // A notice without a recipient cannot be written, so the screen closes.
                notice_touserid = getIntent().getIntExtra("notice_to_userid", 0);
                if (notice_touserid == 0) {
                    finish();
                    return;
                }
                String iconTitle = (group != null ? DbGroup.getIconTitle(ctx, group.notice_icon_title, ctx.getString(R.string.personal_notice)) : ctx.getString(R.string.personal_notice));
                __updateWindowTitle(String.format(getString(R.string.write_x), iconTitle));
            } else if (type.equals("feedback")) {
                newstype = NewsType.Feedback;
                if (group != null) {
                    // An empty custom feedback title falls back to the generic new-enquiry title.
                    String iconTitle = DbGroup.getIconTitle(ctx, group.feedback_icon_title, "");
                    if (iconTitle.length() > 0) {
                        __updateWindowTitle(String.format(getString(R.string.write_x), iconTitle));
                    } else {
                        __updateWindowTitle(getString(R.string.new_feedback_enquiry));
                    }
                } else {
                    __updateWindowTitle(getString(R.string.new_feedback_enquiry));
                }

                feedback_extra = getIntent().getStringExtra("feedback_extra");
                if (feedback_extra == null) feedback_extra = "";
                // One particular feedback_extra value replaces the title with a fixed title and
                // subtitle; the value is also sent when categories are requested.
                if (feedback_extra.equals("whoopie")) {
                    __setWindowTitleAndSubtitle("Brightway Customer Service", getString(R.string.feedback_enquiry));
                }
            } else {
                finish();
                return;
            }
        }

        // Only news and notices are gated by role permissions here; feedback has no check in this
        // method.
        if (newstype == NewsType.News && !Settings.hasRolePermission("can_write_news", gid)) {
            finish();
            return;
        }
        if (newstype == NewsType.Notice && !Settings.hasRolePermission("can_write_notice", gid)) {
            finish();
            return;
        }

        // The form stays hidden until setupPage shows it, so feedback users never see it before
        // categories arrive.
        __hide(R.id.mainContent);

        if (newstype == NewsType.Feedback) {
            __show(R.id.feedbackCategorySpinner);
            feedbackCategories = new LinkedHashMap<>();
            feedbackHouses = new LinkedHashMap<>();
            // Feedback waits for the category request; setupPage is then called from
            // processFeedbackCategoryResponse instead of here.
            loadFeedbackCategoriesAsync();
        } else {
            __hide(R.id.feedbackCategorySpinner);
            // Other types need no server data, so the page is set up without a network round trip.
            __delaySetupPage();
        }
    }

    /**
     * Requests feedback categories for the group. On success, the raw response is cached on the
     * group row and then processed. With no internet, the cached copy is used when it parses as
     * ok. Any other outcome shows a retry button that runs this method again.
     */
    private void loadFeedbackCategoriesAsync() {
        API.postAsync(ctx, "announcement/feedback-category.php", "action=get&groupid=" + gid + "&feedback_extra=" + feedback_extra, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                if (ar.ok()) {
                    // The raw JSON is stored so a later offline visit can still build the spinner.
                    DB.getInstance(ctx).executeWithTransaction("UPDATE groups SET feedback_categories_api_cache = '" + DB.escapeSql(ar.rawData) + "' WHERE groupid = '" + gid + "'");
                    processFeedbackCategoryResponse(ar);
                } else {
                    if (ar.noInternet) {
                        ar.toastError(ctx);
                        DbGroup group = DB.getGroupObject(ctx, gid);
                        if (group != null && group.feedback_categories_api_cache != null && group.feedback_categories_api_cache.length() > 0) {
                            // The cached text is rebuilt into a response; a cache that no longer
                            // parses as ok falls through to the retry button.
                            API.APIResponse ar2 = new API.APIResponse(ctx, group.feedback_categories_api_cache);
                            if (ar2.ok()) {
                                processFeedbackCategoryResponse(ar2);
                                return;
                            }
                        }
                    } else {
                        ar.toastError(ctx);
                    }
                    ctx.__showCenterButton(new Runnable() {
                        @Override
                        public void run() {
                            loadFeedbackCategoriesAsync();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the category and house maps from the response, fills and wires the spinner, restores
     * a draft's category, and then builds the page.
     */
    private void processFeedbackCategoryResponse(API.APIResponse ar) {
        if (ar == null) {
            return;
        }

        // Both maps are cleared so processing a response again does not leave stale entries
        // behind.
        feedbackCategories.clear();
        feedbackHouses.clear();
        // The placeholder goes in first, so spinner position 0 maps to -1, which submitAPI
        // refuses.
        feedbackCategories.put(-1, getString(R.string.please_select));
        try {
            JSONArray categories = ar.obj.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject o = categories.getJSONObject(i);
                feedbackCategories.put(o.getInt("id_feedback_category"), o.getString("feedback_category_name"));
            }
            // The uncategorized entry (key 0) is added last unless the server sends
            // add_uncategorized_category as false; an absent flag counts as true.
            if (ar.obj.optBoolean("add_uncategorized_category", true)) {
                feedbackCategories.put(0, getString(R.string.uncategorized) + " / " + getString(R.string.other));
            }

            JSONArray houses = ar.obj.optJSONArray("houses");
            if (houses != null && houses.length() > 0) {
                for (int i = 0; i < houses.length(); i++) {
                    JSONObject o = houses.getJSONObject(i);
                    feedbackHouses.put(o.getInt("id_house"), o.getString("unitid"));
                    // The first house listed becomes the default unit. For example, with houses 7
                    // ("A-1") and 9 ("B-2"), the id becomes 7 and the unitid "A-1".
                    if (feedback_id_house == 0) {
                        feedback_id_house = o.getInt("id_house");
                        feedback_house_unitid = o.getString("unitid");
                    }
                }

                // The no-unit choice is added after the houses and only when at least one house
                // was sent.
                feedbackHouses.put(0, getString(R.string.no_specific_unit));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Spinner spinner = findViewById(R.id.feedbackCategorySpinner);
        spinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, feedbackCategories.values().toArray(new String[0])));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is converted back to a key through keySet order. For example, with
                // keys [-1, 12, 15, 0], position 2 selects category 15.
                id_feedback_category = feedbackCategories.keySet().toArray(new Integer[0])[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // A category kept from a draft is preselected if it is still offered; otherwise the
        // spinner stays on the placeholder.
        if (id_feedback_category >= 0) {
            List<Integer> list = Arrays.asList(feedbackCategories.keySet().toArray(new Integer[0]));
            int index = list.indexOf(id_feedback_category);
            if (index >= 0) spinner.setSelection(index);
        }

        setupPage();
    }

    @Override
    protected void setupPage() {
        LinearLayout mainContent = findViewById(R.id.mainContent);

        // The header row is inserted at index 0 so it sits above the rest of the form.
        topTextAndThumbnailView = new TextAndThumbnailView(ctx, mainContent);
        topTextAndThumbnailView.setBorderBtm(true);
        mainContent.addView(topTextAndThumbnailView.toView(), 0);

        // A notice header shows the recipient's photo and name; every other type shows the group.
        if (newstype == NewsType.Notice) {
            topTextAndThumbnailView.getLeftImageView().setupProfilePhoto(notice_touserid);
            topTextAndThumbnailView.setCenterText(DB.getUserName(ctx, notice_touserid));
        } else {
            topTextAndThumbnailView.getLeftImageView().setupGroupPhoto(gid);
            if (newstype == NewsType.Feedback) {
                // When houses are known, the second line of the header shows the current unit and
                // tapping the header opens the unit picker.
                if (feedbackHouses.size() > 0) {
                    topTextAndThumbnailView.setText(DB.getGroupName(ctx, gid), feedbackHouses.get(feedback_id_house), null);
                    topTextAndThumbnailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[] strings = new String[feedbackHouses.size()];
                            Runnable[] runnables = new Runnable[feedbackHouses.size()];
                            int i = 0;
                            // Each runnable captures its own map entry, so choosing an option sets
                            // both the house id and the unitid and updates the header's second
                            // line.
                            for (Map.Entry<Integer, String> e : feedbackHouses.entrySet()) {
                                strings[i] = e.getValue();
                                runnables[i] = new Runnable() {
                                    @Override
                                    public void run() {
                                        feedback_id_house = e.getKey();
                                        feedback_house_unitid = e.getValue();
                                        topTextAndThumbnailView.viewHolder.text2.setText(feedback_house_unitid);
                                    }
                                };
                                i++;
                            }
                            UI.showSelectionDialog(ctx, getString(R.string.please_select), strings, runnables);
                        }
                    });

                    // Opens the unit picker straight away when there is a choice. One house plus
                    // the no-unit entry already makes two.
                    if (feedbackHouses.size() > 1) {
                        topTextAndThumbnailView.toView().performClick();
                    }
                } else {
                    topTextAndThumbnailView.setCenterText(DB.getGroupName(ctx, gid));
                }
            } else {
                topTextAndThumbnailView.setCenterText(DB.getGroupName(ctx, gid));
            }
        }

        findViewById(R.id.addtv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap counts every attachment, PDFs included, against maxPhotoCnt.
                if (imageFilenames.size() >= maxPhotoCnt) {
                    LeafUI.showMessageBox(ctx, R.string.sorry, R.string.max_num_exceeded, null);
                    return;
                }

                // Feedback adds a third option that picks a file; its result is handled under the
                // file request code in onActivityResult.
                if (newstype == NewsType.Feedback) {
                    // for feedback, we also allow user to upload pdf
                    String[] buttons = { getString(R.string.choose_photo), getString(R.string.take_photo), getString(R.string.choose_file) };
                    Runnable[] runnables = { new Runnable() {
                        @Override
                        public void run() {
                            // The destination name is fixed before launching, so the result
                            // handler knows which file to fill.
                            currentImageFile = getNewTempCameraFile();
                            __getGalleryPhoto();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            currentImageFile = getNewTempCameraFile();
                            __getCameraPhoto(currentImageFile);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // No destination is set here; onActivityResult names the file after
                            // the picked file's extension.
                            __getGalleryFile();
                        }
                    } };
                    int[] icons = { R.drawable.select_gallery, R.drawable.select_camera, R.drawable.select_gallery };
                    UI.showSelectionDialog(ctx, null, buttons, runnables, icons);
                } else {
                    String[] buttons = { getString(R.string.choose_photo), getString(R.string.take_photo) };
                    Runnable[] runnables = { new Runnable() {
                        @Override
                        public void run() {
                            currentImageFile = getNewTempCameraFile();
                            __getGalleryPhoto();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            currentImageFile = getNewTempCameraFile();
                            __getCameraPhoto(currentImageFile);
                        }
                    } };
                    int[] icons = { R.drawable.select_gallery, R.drawable.select_camera };
                    UI.showSelectionDialog(ctx, null, buttons, runnables, icons);
                }
            }
        });

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAPI();
            }
        });

        ((LinearLayout) findViewById(R.id.photoLL)).removeAllViews();
        for (String filename : imageFilenames) {
            addPhotoView(filename);
        }

        findViewById(R.id.deletebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeafUI.showPrompt(ctx, getString(R.string.confirmation), getString(R.string.confirm_delete), getString(R.string.delete), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the draft row and clears shouldSaveDraft so closing does not
                        // write it back; the button is shown only when a draft is open.
                        DB.getInstance(ctx).executeWithTransaction("DELETE FROM announcements WHERE announcementid = " + draft_announcementid);
                        shouldSaveDraft = false;
                        finish();
                    }
                }, null);
            }
        });

        if (draft_announcementid != 0) {
            __show(R.id.deletebtn);
        } else {
            __hide(R.id.deletebtn);
        }

        __show(R.id.mainContent);
    }

    /**
     * Adds one 100dp thumbnail for a file in the announcement folder. Tapping the thumbnail opens
     * the photo viewer. Its x button removes the name from imageFilenames, deletes the file from
     * disk and drops the view.
     */
    private void addPhotoView(final String filename) {
        final LinearLayout parent = (LinearLayout) findViewById(R.id.photoLL);
        final File f = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + filename);
        int size = LeafUI.convertDpToPx(ctx, 100);

        LayoutInflater inflater = LayoutInflater.from(ctx.getBaseContext());
        final View itemView = inflater.inflate(R.layout.infl_one_attached_photo, parent, false);

        MyImageView img = itemView.findViewById(R.id.img);
        img.setupFilePhoto(f.getAbsolutePath(), 0, size, size);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F.openViewPhotoActivity_WebPhoto(ctx, "", f);
            }
        });

        itemView.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List.remove by value drops only the first matching name.
                imageFilenames.remove(filename);
                f.delete();
                parent.removeView(itemView);
            }
        });

        parent.addView(itemView);
    }

    private File getNewTempCameraFile() {
        // Names follow "<gid>_<unix seconds>.jpg"; for example, group 42 at 1700000000123 ms gives
        // "42_1700000000.jpg". Files created within the same second therefore share a name.
        return new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + gid + "_" + System.currentTimeMillis() / 1000L + ".jpg");
    }

    private File getNewTempFile(Uri fileUri) {
        // Same naming as getNewTempCameraFile, but the extension is taken from the picked file's
        // display name.
        String filename = getFileNameFromUri(fileUri);
        String fileExtension = getFileExtension(filename);
        return
                new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + gid + "_" + System.currentTimeMillis() / 1000L +
                        "." + fileExtension);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending destination path is kept; imageFilenames is not written to the bundle
        // here.
        if (currentImageFile != null) outState.putString("currentImageFile", currentImageFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        F.log("onActivityResult() requestCode=" + requestCode + " ; resultCode=" + resultCode);

        // Gallery result, per the log line. The picked content is copied to a fixed temp file and
        // shown on the confirm screen. Once confirmed, it is resized and resaved into
        // currentImageFile and then attached.
        if (requestCode == 2888 && resultCode == Activity.RESULT_OK) {
            F.log("onActivityResult() REQUESTCODE_GALLERY AND OK");

            File tempgallFile = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
            copyActivityResultGalleryContentToTempFile(data, tempgallFile);

            // If the copy produced no temp file, nothing is attached and an invalid-request toast
            // is shown.
            if (tempgallFile.exists()) {
                F.openConfirmPhotoActivity(ctx, tempgallFile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
                    @Override
                    public void OnCallback(File finalfile) {
                        UI.resizeJpegPhotoAndResave(finalfile, currentImageFile, 600);
                        gotImageSuccess();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            } else {
                F.toast(ctx, R.string.invalidrequest);
            }
        } else if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            F.log("onActivityResult() REQUESTCODE_CAMERA AND OK");

            F.openConfirmPhotoActivity(ctx,
                    currentImageFile.getAbsolutePath(),
                    new ConfirmPhotoActivity.FinalPhotoCallback() {
                        @Override
                        public void OnCallback(File finalfile) {
                            UI.resizeJpegPhotoAndResave(finalfile, currentImageFile, 600);
                            gotImageSuccess();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        } else if (requestCode == 28882 && resultCode == Activity.RESULT_OK) {
            F.log("onActivityResult() REQUESTCODE_FILE AND OK");

            currentImageFile = getNewTempFile(data.getData());
            copyActivityResultGalleryContentToTempFile(data, currentImageFile);

            imageFilenames.add(currentImageFile.getName());
            addPhotoView(currentImageFile.getName());
        }
    }

    /**
     * For file URIs, returns the last path segment. For content URIs, returns the provider's
     * DISPLAY_NAME. Any other scheme, or an empty cursor, yields null.
     */
    private String getFileNameFromUri(Uri uri) {
        String filename = null;
        if (uri.getScheme().equals("file")) {
            File file = new File(uri.getPath());
            filename = file.getName();
        } else if (uri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                filename = cursor.getString(columnIndex);
            }
            if (cursor != null) cursor.close();
        }
        return filename;
    }

    /**
     * Returns the text after the last dot, or null for a null name, a name without a dot, or one
     * ending in a dot. For example, "report.v2.pdf" gives "pdf" and "notes." gives null.
     */
    private String getFileExtension(String filename) {
        String path = filename;
        if (path != null) {
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex != -1 && dotIndex < path.length() - 1) {
                return (path.substring(dotIndex + 1));
            }
        }
        return null;
    }

    /**
     * Attaches the current file only if the resize step actually left a file on disk.
     */
    private void gotImageSuccess() {
        if (currentImageFile.exists()) {
            imageFilenames.add(currentImageFile.getName());
            addPhotoView(currentImageFile.getName());
        }
    }

    /**
     * Validates the form, asks for confirmation, then uploads the fields and every attachment. On
     * success, the posted item is mirrored into the local announcements table and opened.
     */
    private void submitAPI() {
        final String title = __getText(R.id.titleET);
        final String content = __getText(R.id.contentET);

        if (title.length() == 0 || content.length() == 0) {
            LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
            return;
        }

        // Feedback needs a real category; 0 (uncategorized) is accepted and only the -1
        // placeholder is refused.
        if (newstype == NewsType.Feedback && id_feedback_category == -1) {
            LeafUI.showMessageBox(ctx, getString(R.string.sorry), String.format(getString(R.string.x_is_required), getString(R.string.category)), null);
            return;
        }

        LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_post_news, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                __showLoadingIndicator(false);
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("groupid", "" + gid);
                postParams.put("title", title);
                postParams.put("content", content);
                postParams.put("images_filename", LeafUtility.joinList(imageFilenames));
                // Sent as the lower-cased enum name, for example "feedback", the same words
                // onCreate accepts as the type extra.
                postParams.put("newstype", newstype.name().toLowerCase());
                postParams.put("notice_touserid", "" + notice_touserid);

                if (newstype == NewsType.Feedback) {
                    postParams.put("id_feedback_category", "" + id_feedback_category);
                    postParams.put("feedback_id_house", "" + feedback_id_house);
                }

                ArrayList<LeafHttp.UploadFileInfo> fileInfos = new ArrayList<>();
                // The MIME type comes from the extension: exactly "pdf" (case-sensitive) is sent
                // as application/pdf and anything else as image/jpeg, all under the images[]
                // field.
                for (String filename : imageFilenames) {
                    if (getFileExtension(filename).equals("pdf")) {
                        fileInfos.add(new LeafHttp.UploadFileInfo(new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + filename), "images[]", "application/pdf"));
                    } else {
                        fileInfos.add(new LeafHttp.UploadFileInfo(new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH + filename), "images[]", "image/jpeg"));
                    }
                }
                API.uploadAsync(ctx, "announcement/post-new.php", postParams, fileInfos, new API.APIResponseHandler() {
                    @Override
                    public void processResponse(API.APIResponse ar) {
                        // The response can arrive after the screen is gone; with no context there
                        // is nothing left to update.
                        if (ctx == null) {
                            return;
                        }

                        __hideLoadingIndicator();

                        if (ar.ok()) {
                            // The server's new announcement id comes back in string_2; a missing
                            // or non-numeric value parses to 0 and is treated as a failure.
                            int announcementid = LeafUtility.parseIntOrZero(ar.string_2);
                            if (announcementid == 0) {
                                LeafUI.showMessageBox(ctx, R.string.error, R.string.invalidrequest, null);
                                return;
                            }

                            // An edited draft row is updated in place, and its negative id is
                            // replaced by the server id with sent = 1. A fresh post is inserted as
                            // a new row with the same values and the current user as author.
                            if (draft_announcementid != 0) {
                                DB.getInstance(ctx).executeWithTransaction("UPDATE announcements SET newstype = '" + newstype.name().toLowerCase() + "', notice_touserid = " + notice_touserid + ", announcementid = " + announcementid + ", togroupid = " + gid + ", title = '" + DB.escapeSql(__getText(R.id.titleET)) + "', content = '" + DB.escapeSql(__getText(R.id.contentET)) + "', images_filename = '" + DB.escapeSql(LeafUtility.joinList(imageFilenames)) + "', date = '" + LeafUtility.getSqlDateTimeString() + "', lastupdate = '" + LeafUtility.getSqlDateTimeString() + "', id_feedback_category = " + id_feedback_category + ", feedback_house_unitid = '" + DB.escapeSql(feedback_house_unitid) + "', read = 1, sent = 1 WHERE announcementid = " + draft_announcementid);
                            } else {
                                DB.getInstance(ctx).executeWithTransaction("INSERT INTO announcements (newstype, notice_touserid, announcementid, byuserid, togroupid, title, content, images_filename, date, lastupdate, id_feedback_category, feedback_house_unitid, read, sent) VALUES ('" + newstype.name().toLowerCase() + "', " + notice_touserid + ", " + announcementid + ", " + Settings.userid + ", " + gid + ", '" + DB.escapeSql(__getText(R.id.titleET)) + "', '" + DB.escapeSql(__getText(R.id.contentET)) + "', '" + DB.escapeSql(LeafUtility.joinList(imageFilenames)) + "', '" + LeafUtility.getSqlDateTimeString() + "', '" + LeafUtility.getSqlDateTimeString() + "', '" + id_feedback_category + "', '" + DB.escapeSql(feedback_house_unitid) + "', 1, 1)");
                            }

                            // Cleared so the finish that follows does not trigger the save-draft
                            // prompt.
                            shouldSaveDraft = false;
                            LeafUtility.toast(ctx, getString(R.string.saved));

                            F.openNewsActivity(ctx, announcementid);
                            finish();
                        } else {
                            // Status -4 reports an invalid photo, with the detail in string_2
                            // appended to the message.
                            if (ar.statusCode(-4)) {
                                String postfix = ar.string_2;
                                LeafUI.showMessageBox(ctx, getString(R.string.error), getString(R.string.invalid_photo) + " (#" + postfix + ")", null);
                            } else if (newstype == NewsType.Feedback && ar.noInternet) {
                                saveDraft(true);
                                UI.showMessageBox(ctx, R.string.offline, R.string.post_will_be_uploaded_when_online, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        shouldSaveDraft = false;
                                        finish();
                                    }
                                }, false);
                            } else {
                                ar.popupError(ctx);
                            }
                        }
                    }
                }, null);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeCount > 1) {

        }
    }

    /**
     * The base class can consume the back press first. A save-draft prompt appears only while
     * shouldSaveDraft is set and a title, content or attachment exists. Both answers clear the
     * flag and call onBackPressed again, which then falls through to super.
     */
    @Override
    public void onBackPressed() {
        if (!__onBackPressedBehaviors()) return;

        if (shouldSaveDraft && (__getText(R.id.titleET).length() > 0 || __getText(R.id.contentET).length() > 0 || imageFilenames.size() > 0)) {
            LeafUI.showPrompt(ctx, R.string.exit, R.string.confirm_exit_save_as_draft, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveDraft(false);
                    shouldSaveDraft = false;
                    onBackPressed();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    shouldSaveDraft = false;
                    onBackPressed();
                }
            });
            return;
        }

        super.onBackPressed();
    }

    /**
     * Writes the form into the announcements table with read = 1 and sent = 2 when submitted
     * offline or 0 for a plain draft. An open draft row is updated in place; otherwise a new row
     * is inserted.
     */
    private void saveDraft(boolean submittedButOffline) {
        if (draft_announcementid != 0) {
            DB.getInstance(ctx).executeWithTransaction("UPDATE announcements SET newstype = '" + newstype.name().toLowerCase() + "', notice_touserid = " + notice_touserid + ", togroupid = " + gid + ", title = '" + DB.escapeSql(__getText(R.id.titleET)) + "', content = '" + DB.escapeSql(__getText(R.id.contentET)) + "', images_filename = '" + DB.escapeSql(LeafUtility.joinList(imageFilenames)) + "', date = '" + LeafUtility.getSqlDateTimeString() + "', lastupdate = '" + LeafUtility.getSqlDateTimeString() + "', id_feedback_category = " + id_feedback_category + ", read = 1, sent = " + (submittedButOffline ? 2 : 0) + ", id_feedback_category = '" + id_feedback_category + "' WHERE announcementid = " + draft_announcementid);
        } else {
            // drafts get negative ids, one below the lowest id stored
            String val = DB.getInstance(ctx).queryDBFor1Item("SELECT announcementid FROM announcements ORDER BY announcementid ASC LIMIT 1");
            // The result is clamped to stay negative. For example, if the lowest stored id is 15,
            // 15 - 1 = 14 is not negative, so -1 is used; if it is -3, the draft gets -4.
            draft_announcementid = LeafUtility.parseIntOrZero(val) - 1;
            if (draft_announcementid >= 0) { draft_announcementid = -1; }

            // draft_announcementid now holds the new row's id, so a later save or submit updates
            // this row instead of inserting another.
            DB.getInstance(ctx).executeWithTransaction("INSERT INTO announcements (announcementid, newstype, notice_touserid, byuserid, togroupid, title, content, images_filename, date, lastupdate, id_feedback_category, read, sent) VALUES (" + draft_announcementid + ", '" + newstype.name().toLowerCase() + "', " + notice_touserid + ", " + Settings.userid + ", " + gid + ", '" + DB.escapeSql(__getText(R.id.titleET)) + "', '" + DB.escapeSql(__getText(R.id.contentET)) + "', '" + DB.escapeSql(LeafUtility.joinList(imageFilenames)) + "', '" + LeafUtility.getSqlDateTimeString() + "', '" + LeafUtility.getSqlDateTimeString() + "', " + id_feedback_category + ", 1, " + (submittedButOffline ? 2 : 0) + ")");
        }
        LeafUtility.toast(ctx, R.string.saved);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lower-cased names are what the server receives as newstype and what the local newstype
     * column stores.
     */
    private enum NewsType {
        News,
        Notice,
        Feedback
    }
}
