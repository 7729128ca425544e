/*
 * Builds list rows for in/out records, each showing one of three kinds of record: an access-card
 * entry, a visitor entry or a generic entry. They are checked in that order, so the first non-null
 * one wins. getView fills a reused text-and-thumbnail row. For visitor and generic rows that have
 * a photo URL, it asks the base adapter to load the image under the "visitorphoto" tag.
 * onBitmapLoaded stores each result in a map keyed by list position and refreshes the list on the
 * UI thread, so the next getView for that position finds the bitmap and shows it.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.app.obj.InOutRecord;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.F;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.viewholder.TextAndThumbnailViewHolderItem;

import java.util.LinkedHashMap;
import java.util.List;

public class InOutRecordArrayAdapter extends com.leaf.common.adapter.MyArrayAdapter<InOutRecord> {

    /**
     * Holds loaded thumbnails keyed by list position rather than by record, so a row shows
     * whatever bitmap was stored for its index.
     */
    private LinkedHashMap<Integer, Bitmap> visitorPhotoBitmap;

    public InOutRecordArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        visitorPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
    }

    public InOutRecordArrayAdapter(Context context, int resource, List<InOutRecord> items) {
        super(context, resource, items);
        visitorPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
    }

    @Override
    protected void onBitmapLoaded(String type, final int position, final Bitmap bmp) {
        // Only "visitorphoto" results are cached; any other type is just logged, yet the list is
        // still refreshed below.
        if (type.equals("visitorphoto")) {
            if (visitorPhotoBitmap == null)
                visitorPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
            visitorPhotoBitmap.put(position, bmp);
        } else {
            F.log("onBitmapLoaded type " + type);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final InOutRecord f = getItem(position);

        View v;
        TextAndThumbnailViewHolderItem vh;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.infl_text_thumbnail_view, parent, false);
            vh = new TextAndThumbnailViewHolderItem(v);
            v.setTag(vh);
        } else {
            v = convertView;
            vh = (TextAndThumbnailViewHolderItem)convertView.getTag();
        }

        TextAndThumbnailView tattv = new TextAndThumbnailView(getContext(), v, vh);

        if (f.accessCardRecord != null) {

            // An empty card name falls back to the two numbers joined by a space, e.g. num1 "12"
            // and num2 "A" give "12 A".
            String line1 = (f.accessCardRecord.card_name.length() > 0) ? f.accessCardRecord.card_name : f.accessCardRecord.num1 + " " + f.accessCardRecord.num2;
            String line2 = f.accessCardRecord.group_name;
            // Guardhouse and lane are appended only when non-empty, so line2 can read "group :
            // guardhouse" with the lane on a second line.
            if (f.accessCardRecord.guardhouse_name.length() > 0)
                line2 += " : " + f.accessCardRecord.guardhouse_name;
            if (f.accessCardRecord.lane_name.length() > 0)
                line2 += "\n" + f.accessCardRecord.lane_name;
            String line3 = f.accessCardRecord.entry_date;

            tattv.setText(line1, line2, line3);

            // Any direction other than exactly "in" or "out" clears the corner label.
            if (f.accessCardRecord.direction.equals("in")) {
                tattv.setTopRightMiniText(R.string.in);
            } else if (f.accessCardRecord.direction.equals("out")) {
                tattv.setTopRightMiniText(R.string.out);
            } else {
                tattv.setTopRightMiniText("");
            }

            // Status 1 shows a green tick; every other value shows a cross.
            if (f.accessCardRecord.status == 1) {
                tattv.getRightImageView().setImageResource(R.drawable.icon_tick_green);
            } else {
                tattv.getRightImageView().setImageResource(R.drawable.icon_cross2);
            }
            tattv.getRightImageView().setPadding(20, 20, 20, 20);
            tattv.getRightImageView().setImageAlpha(200);

        } else if (f.visitorRecord != null) {

            String line1 = f.visitorRecord.group_name;
            if (f.visitorRecord.in_guardhouse_name.length() > 0)
                line1 += " : " + f.visitorRecord.in_guardhouse_name;

            String line2 = "";
            // Residents get the ID-card label after their name; other visitor types show the bare
            // name.
            if (f.visitorRecord.visitor_type.equals("resident")) {
                line2 = f.visitorRecord.visitor_name + " (" + getContext().getString(R.string.id_card) + ")";
            } else {
                line2 += f.visitorRecord.visitor_name;
            }

            String line3 = f.visitorRecord.entry_date;
            // When the flag is 1, line3 becomes two lines, the in time then the out time, e.g. "In
            // @  <entry_date>" and "Out  @  <left_date>".
            if (f.visitorRecord.has_in_out_time == 1) {
                line3 = getContext().getString(R.string.in) + "  @  " + line3;
                line3 += "\n" + getContext().getString(R.string.out) + "  @  " + f.visitorRecord.left_date;
            }

            // The first two arguments are swapped here, so the visitor name is the first line and
            // the group/guardhouse text the second.
            tattv.setText(line2, line1, line3);

            // A positive value is used as a string resource id; otherwise the raw visitor type is
            // shown.
            if (f.visitorRecord.visitor_type_translated > 0) {
                tattv.setTopRightMiniText(F.capitalizeFirstChar(getContext().getString(f.visitorRecord.visitor_type_translated)));
            } else {
                tattv.setTopRightMiniText(F.capitalizeFirstChar(f.visitorRecord.visitor_type));
            }

            final MyImageView imgView = tattv.getRightImageView();
            String photofull = "";
            // Photo priority is face, then number plate, then ID-card photo; the first non-empty
            // URL is used.
            if (f.visitorRecord.face_photo.length() > 0) {
                photofull = f.visitorRecord.face_photo;
            } else if (f.visitorRecord.numplate_photo.length() > 0) {
                photofull = f.visitorRecord.numplate_photo;
            } else if (f.visitorRecord.ic_photo.length() > 0) {
                photofull = f.visitorRecord.ic_photo;
            }
            if (photofull.length() > 0) {

                // Until the bitmap for this position is cached, the image is hidden with INVISIBLE
                // so it keeps its space, and a 40dp by 40dp load is requested with the same tag
                // that onBitmapLoaded checks.
                if (visitorPhotoBitmap == null || !visitorPhotoBitmap.containsKey(position)) {

                    imgView.setVisibility(View.INVISIBLE);
                    int w = LeafUI.convertDpToPx(getContext(), 40);
                    int h = LeafUI.convertDpToPx(getContext(), 40);
                    loadUrlImageToCacheAsync("visitorphoto", position, photofull, "vis-", w, h, 0, 0);

                } else {
                    // Setting the bitmap is posted to the view's queue, so it happens after the
                    // current getView returns.
                    imgView.post(new Runnable() {
                        @Override
                        public void run() {
                            imgView.setImageBitmap(visitorPhotoBitmap.get(position));
                            imgView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // With no photo URL the image is removed with GONE, which frees its space.
                imgView.setVisibility(View.GONE);
            }
            imgView.setPadding(20, 20, 20, 20);
            imgView.setImageAlpha(200);

        } else if (f.genericInOutRecord != null) {

            String line1 = f.genericInOutRecord.line1;
            String line2 = f.genericInOutRecord.line2;

            tattv.setText(line1, line2, null);

            tattv.setTopRightMiniText(F.capitalizeFirstChar(f.genericInOutRecord.type));

            final MyImageView imgView = tattv.getRightImageView();
            String photofull = f.genericInOutRecord.photo_url;
            if (photofull.length() > 0) {

                // Generic rows share the visitor cache and tag, so both kinds of row look up
                // bitmaps by position in the same map.
                if (visitorPhotoBitmap == null || !visitorPhotoBitmap.containsKey(position)) {

                    imgView.setVisibility(View.INVISIBLE);
                    int w = LeafUI.convertDpToPx(getContext(), 40);
                    int h = LeafUI.convertDpToPx(getContext(), 40);
                    loadUrlImageToCacheAsync("visitorphoto", position, photofull, "vis-", w, h, 0, 0);

                } else {
                    imgView.post(new Runnable() {
                        @Override
                        public void run() {
                            imgView.setImageBitmap(visitorPhotoBitmap.get(position));
                            imgView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                imgView.setVisibility(View.GONE);
            }
            imgView.setPadding(20, 20, 20, 20);
            imgView.setImageAlpha(200);
        }

        tattv.toView().setClickable(false);

        return tattv.toView();
    }

}
