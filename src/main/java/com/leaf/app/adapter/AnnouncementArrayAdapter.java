/*
 * Builds the rows of an announcement list, where each row shows a title, subtitles, a thumbnail, a
 * right-hand badge and read, draft or pinned markers. getView picks a display format for the
 * item's group and news type, parsing it once and caching it. It then lets the item's custom
 * display lines override the default texts and requests a thumbnail from one of several sources.
 * Loaded bitmaps come back through onBitmapLoaded, which stores them by announcement id and
 * refreshes the list so that getView runs again and finds them. setNewstype must be called before
 * rows are drawn.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.news.IntroNewsActivity;
import com.leaf.app.news.NewsListActivity;
import com.leaf.app.news.WriteNewsActivity;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.viewholder.TextAndThumbnailViewHolderItem;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementArrayAdapter extends MyArrayAdapter<DbAnnouncement> {
    /**
     * Thumbnails keyed by announcement id, because every load call in getView passes
     * item.announcementid as the position argument.
     */
    private LinkedHashMap<Integer, Bitmap> newsPhotoBitmap;
    /**
     * Parsed list formats keyed by group id plus news type, for example group 12 with type "news"
     * gives "12news". A null value is also stored and means the group has no usable format, so
     * lookups use containsKey rather than checking the value for null.
     */
    private LinkedHashMap<String, JSONArray> listFormatJsonArrayCache;
    /**
     * Selects which group format applies and forms part of the cache key. getView calls equals on
     * it, so it has to be set before the first row is drawn.
     */
    private String newstype;
    private int inflViewResourceId;
    /**
     * Pixel size used for every thumbnail request, converted from 30dp for the current screen
     * density.
     */
    private int dp50;

    /**
     * Both constructors set up the same state: an empty format cache, the row layout id, an empty
     * bitmap map and the thumbnail size.
     */
    public AnnouncementArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        listFormatJsonArrayCache = new LinkedHashMap<String, JSONArray>();

        inflViewResourceId = textViewResourceId;
        newsPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
        dp50 = LeafUI.convertDpToPx(context, 30);
    }

    public AnnouncementArrayAdapter(Context context, int resource,
                                    List<DbAnnouncement> objects) {
        super(context, resource, objects);

        listFormatJsonArrayCache = new LinkedHashMap<String, JSONArray>();

        inflViewResourceId = resource;
        newsPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
        dp50 = LeafUI.convertDpToPx(context, 30);
    }

    /**
     * Set this before the list is shown. Changing it later makes rows use cache entries under new
     * keys; entries under the old type are kept.
     */
    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    @Override
    protected void onBitmapLoaded(String type, int pos, Bitmap bmp) {
        if (type.equals("newsphoto")) {
            if (newsPhotoBitmap == null)
                newsPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
            newsPhotoBitmap.put(pos, bmp);
        } else {
            F.log("onBitmapLoaded type " + type);
        }

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                AnnouncementArrayAdapter.this.notifyDataSetChanged();
            }
        });
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the holder kept in the view's tag. A recycled view with no tag
        // is replaced by a fresh inflation.
        final DbAnnouncement item = getItem(position);
        View view = null;
        TextAndThumbnailViewHolderItem vh = null;
        if (convertView != null && convertView.getTag() != null) {
            vh = (TextAndThumbnailViewHolderItem) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(getContext()).inflate(
                    inflViewResourceId, parent, false);
            vh = new TextAndThumbnailViewHolderItem(view);
            view.setTag(vh);
        }

        JSONArray listFormatArray = null;
        if (item.group != null) {
            // The parsed list format is cached per group and news type
            if (listFormatJsonArrayCache.containsKey(item.group.groupid + newstype)) {
                listFormatArray = listFormatJsonArrayCache.get(item.group.groupid + newstype);
            } else {
                // The format is chosen from the news type. "news" and "notice" use their own group
                // fields. A feedback item reads the entry named by the news type from a JSON
                // object and falls back to the old single format. Any other case stays empty, so
                // no array is produced.
                String listFormat = "";
                if (newstype.equals("news")) {
                    listFormat = item.group.news_list_display_format;
                } else if (newstype.equals("notice")) {
                    listFormat = item.group.notice_list_display_format;
                } else if (item.is_feedback_module == 1) {
                    if (item.group.feedback_list_display_formats.length() > 0) {
                        try {
                            listFormat = new JSONObject(item.group.feedback_list_display_formats).optString(newstype);
                            if (listFormat.length() <= 0)
                                listFormat = "";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (listFormat.length() == 0 && item.group.feedback_list_display_format_old.length() > 0)
                        listFormat = item.group.feedback_list_display_format_old;
                }

                // A format that is unparseable or an empty array leaves listFormatArray null. That
                // null is still cached, so a broken format is parsed at most once per key.
                if (listFormat.length() > 0) {
                    try {
                        listFormatArray = new JSONArray(listFormat);
                        if (listFormatArray.length() == 0)
                            listFormatArray = null;
                    } catch (Exception e) {
                        F.log("problematic listformat=" + listFormat);
                        e.printStackTrace();
                    }
                }

                listFormatJsonArrayCache.put(item.group.groupid + newstype, listFormatArray);
            }
        }


        final TextAndThumbnailViewHolderItem vhfinal = vh;
        final View viewfinal = view;
        final TextAndThumbnailView itemView = new TextAndThumbnailView(
                this.getContext(), viewfinal, vhfinal);

        // An item with sent equal to 0 counts as a draft. A draft opens the editor on click and
        // gets a red left marker.
        final boolean isDraft = (item.sent == 0);

        String title = item.getTitlePlusLabel(getContext());
        String subtitle = ((item.group != null) ? item.group.groupname : "");
        String subsubtitle = item.date_Smart;
        String subsubtitle2 = null;

        // The default subtitle holds the group name. Notices prepend the recipient, either "to
        // you" when the recipient is the signed-in user or the recipient's name otherwise.
        // Feedback items prepend their translated status.
        if (item.newstype.equals("notice")) {
            subtitle = ((item.notice_touserid == Settings.userid) ? getContext().getString(R.string.personal_notice_to_you)
                    : String.format(getContext().getString(R.string.personal_notice_to_x), item.notice_tousername)) + "\n" + subtitle;
        } else if (item.is_feedback_module == 1) {
            String status = getContext().getString(R.string.status) + ": " + item.getFeedback_status_translated(getContext(), true);
            subtitle = (item.feedback_severity.length() > 0 ? "" + status : status) + "\n" + subtitle;
        } else if (item.newstype.equals("news") && getContext().getPackageName().equals("com.leaf.ewcommunity")) {
            if (F.api23above())
                itemView.getLeftImageView().setForeground(null);
        }


        String leftImageSource = null;
        String boxRightText = null;
        String boxRightBgColor = null;
        String boxRightTextColor = null;
        String lowerRightText = null;
        // Each non-null entry overrides a default. Index 0 is the image source, 1 the title, 2 the
        // subtitle, 3 the second subtitle and 4 the top-right date text. Indexes 0 to 4 are read
        // without a length check, so the returned array must have at least five entries.
        String[] custText = item.getCustomDisplayLines(this.getContext(), listFormatArray);
        if (custText[0] != null) {
            leftImageSource = custText[0];
        } else {
            leftImageSource = "photo";
        }

        if (custText[1] != null)
            title = custText[1];

        if (custText[2] != null)
            subtitle = custText[2];

        if (custText[3] != null)
            subsubtitle2 = custText[3];

        if (custText[4] != null)
            subsubtitle = custText[4];

        // Right box format: text::background color::text color
        if (custText.length >= 6 && custText[5] != null) {
            boxRightText = custText[5];
            int idx = 0;
            for (String s : boxRightText.split("::")) {
                if (idx == 0) {
                    boxRightText = s;
                } else if (idx == 1) {
                    String bgColor = s;
                    if (bgColor.contains("%feedback_priority_bg_color%"))
                        bgColor = bgColor.replace("%feedback_priority_bg_color%",
                                item.getFeedbackPriorityBackgroundColorRGB());

                    boxRightBgColor = bgColor.replace("#", "");
                } else if (idx == 2) {
                    String textColor = s;
                    boxRightTextColor = textColor.replace("#", "");
                }
                idx++;
            }
        }

        // The unread chat count is appended to the second subtitle and also kept for the
        // lower-right text. Further down it replaces the right box text as well.
        if (item.group_chat_enabled == 1) {
            if (item.unreadChatCountCache > 0) {
                if (subsubtitle2 == null)
                    subsubtitle2 = "";
                subsubtitle2 += item.unreadChatCountCache + " " + getContext().getString(R.string.unread_chat);

                lowerRightText = item.unreadChatCountCache + " " + getContext().getString(R.string.unread_chat);
            }
        }


        itemView.setText(title, subtitle, subsubtitle2);

        itemView.setBorderBtm(true);


        // The label colour is applied only when it starts with "#" and is at least 7 characters
        // long. A colour that fails to parse is logged and leaves the label uncoloured.
        if (item.label != null && item.label.length() > 0 && item.label_color != null) {
            if (item.label_color.length() >= 7 && item.label_color.startsWith("#")) {
                try {
                    int color = Color.parseColor(item.label_color);
                    UI.textviewSetColor(itemView.viewHolder.text, item.label, color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (item.is_pinned == 1) {
            itemView.getTopLeftCornerImageView().setupResourcePhoto(R.drawable.icon_pinned_topleft);
        } else {
            itemView.hideTopLeftCornerImageView();
        }

        // An item with this id gets no date text. Its thumbnail comes from the launcher icon
        // resource, and clicking it opens the intro screen instead of the announcement.
        if (item.announcementid == Integer.MAX_VALUE) {
            itemView.setTopRightMiniText("");

            if (newsPhotoBitmap != null && newsPhotoBitmap.containsKey(item.announcementid)) {
                itemView.getLeftImageView().post(new Runnable() {
                    public void run() {
                        itemView.getLeftImageView().setImageBitmap(newsPhotoBitmap.get(item.announcementid));
                        itemView.getLeftImageView().setVisibility(View.VISIBLE);
                    }
                });
            } else {
                loadResourceImageAsync("newsphoto", item.announcementid, R.drawable.ic_launcher, dp50, dp50, 0);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(getContext(), IntroNewsActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getContext().startActivity(it);
                }
            });
        } else {

            itemView.setTopRightMiniText(subsubtitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A sent item opens in the news viewer. A draft opens in the editor with its
                    // id passed as "draft_announcementid".
                    if (!isDraft) {
                        F.openNewsActivity(getContext(), item.announcementid);
                    } else {
                        Intent it3 = new Intent(getContext(), WriteNewsActivity.class);
                        it3.putExtra("draft_announcementid", item.announcementid);
                        it3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getContext().startActivity(it3);
                    }
                }
            });

            // Work orders get no long-press menu. For other types the menu offers one action:
            // remove if the item is not deleted, restore if it is. The action asks for
            // confirmation and then refreshes the list, which requires the context to be a
            // NewsListActivity.
            if (!newstype.equals("work_order")) {
                itemView.toView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        UI.showSelectionDialog(((Activity) getContext()), getContext().getString(R.string.actions), new String[]{
                                        getContext().getString(item.deleted == 0 ? R.string.remove_from_list : R.string.restore)
                                }, new Runnable[]{
                                        new Runnable() {
                                            public void run() {
                                                LeafUI.showPrompt(getContext(), R.string.confirmation, R.string.are_you_sure, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (item.deleted == 0) {

                                                            item.delete(getContext());
                                                            F.toast(getContext(), R.string.removed);
                                                        } else {
                                                            item.undelete(getContext());
                                                            F.toast(getContext(), R.string.restored);
                                                        }
                                                        ((NewsListActivity) getContext()).refreshList(false, true);
                                                    }
                                                }, null);
                                            }
                                        }
                                }
                        );
                        return true;
                    }
                });
            }


            // An empty image source from the display lines hides the thumbnail. Otherwise the
            // sources are tried in order: a bitmap already loaded, the photo of the notice's
            // recipient, an announcement image or URL, and finally the target group's photo.
            if (leftImageSource.length() <= 0) {
                itemView.hideLeftImageView();
            } else {

                if (newsPhotoBitmap != null && newsPhotoBitmap.containsKey(item.announcementid)) {
                    itemView.getLeftImageView().post(new Runnable() {
                        public void run() {
                            itemView.getLeftImageView().setImageBitmap(newsPhotoBitmap.get(item.announcementid));
                            itemView.getLeftImageView().setVisibility(View.VISIBLE);
                        }
                    });
                } else if (item.notice_touserid > 0) {
                    loadUserPhotoThumbnailAsync("newsphoto",
                            item.announcementid, item.notice_touserid, dp50, dp50);
                } else if (item.images_filename.length() > 0 || item.list_icon_url.length() > 0 || leftImageSource.startsWith("http")) {
                    // When several sources are present, the later assignments win. list_icon_url
                    // beats an http image source, which beats the first uploaded image file. Only
                    // the uploaded-file case keeps localFile true.
                    String url = "";
                    String filename = "";
                    if (item.images_filename.length() > 0) {
                        filename = LeafUtility.splitStringToArrayList(item.images_filename).get(0);
                        url = getContext().getString(R.string.appspecific_cloud_upload_url) + "announcementphotos/" + filename;
                    }

                    boolean localFile = true;
                    if (leftImageSource.startsWith("http")) {
                        url = leftImageSource;
                        filename = F.getFilenameFromPath(leftImageSource);
                        localFile = false;
                    }
                    if (item.list_icon_url.length() > 0) {
                        url = item.list_icon_url;
                        filename = F.getFilenameFromPath(item.list_icon_url);
                        localFile = false;
                    }

                    // The downloaded image is stored under this filename in the announcement photo
                    // folder, so the same name is reused on later draws.
                    File file = new File(F.ANNOUNCEMENTPHOTO_FOLDER_PATH
                            + filename
                    );

                    // When an uploaded image is not on disk yet, the group photo is requested
                    // first as a thumbnail. This announcement id is then cleared from the
                    // inherited imageDownloadStarted set, under the adapter lock, before the URL
                    // load below is requested for the same id.
                    if (!file.exists() && localFile) {
                        loadGroupPhotoThumbnailAsync("newsphoto",
                                item.announcementid, item.togroupid, dp50, dp50);
                        synchronized (this) {
                            imageDownloadStarted.remove(Integer.valueOf(item.announcementid));
                        }
                    }

                    loadUrlImageToFileAsync("newsphoto",
                            item.announcementid, url, file,
                            dp50, dp50, R.drawable.no_group_photo_big, 0
                    );
                } else {
                    loadGroupPhotoThumbnailAsync("newsphoto",
                            item.announcementid, item.togroupid, dp50, dp50);
                }
            }
        }


        // The unread marker shows for unread items. For notices it shows only when the notice is
        // addressed to the signed-in user, and any unread chat forces it on.
        boolean targetShow = (item.read == 0);
        if (newstype.equals("notice")) {
            if (item.notice_touserid != Settings.userid)
                targetShow = false;
        }

        if (item.group_chat_enabled == 1) {
            if (item.unreadChatCountCache > 0) {
                boxRightText = "" + item.unreadChatCountCache;
                targetShow = true;
            }
        }

        itemView.setRightBoxText(boxRightText);

        // Colours come from the parsed right box format. A value that Color.parseColor rejects is
        // silently ignored, leaving the view's existing colour.
        if (boxRightBgColor != null) {
            try {
                itemView.viewHolder.boxright.setBackgroundColor(Color.parseColor("#" + boxRightBgColor));
            } catch (Exception e) { }
        }

        if (boxRightTextColor != null) {
            try {
                itemView.viewHolder.boxright.setTextColor(Color.parseColor("#" + boxRightTextColor));
            } catch (Exception e) { }
        }

        // With the matching package name, unread state is shown as a red dot in the right image,
        // which is otherwise recycled and hidden. Other apps use the left marker instead.
        if (getContext().getPackageName().equals("com.leaf.ewcommunity")) {
                if (targetShow) {
                    itemView.viewHolder.imgright.setVisibility(View.VISIBLE);
                    itemView.viewHolder.imgright.setupResourcePhoto(R.drawable.red_dot);
                } else {
                    itemView.viewHolder.imgright.recycle();
                    itemView.viewHolder.imgright.setVisibility(View.GONE);
                }
        } else {
            itemView.showLeftMarker(targetShow);
        }


        if (isDraft) {
            itemView.showLeftMarkerRed(true);
        }

        if (lowerRightText != null) {
            UI.textviewSetColor(itemView.viewHolder.text3, lowerRightText, getContext().getResources().getColor(R.color.appPrimaryColor2));
        }

        // Notice subtitles carry a recipient line plus the group name, so the subtitle view is
        // allowed to wrap.
        if (item.notice_touserid > 0) {
            itemView.viewHolder.text2.setSingleLine(false);
        }


        return itemView.toView();
    }


}
