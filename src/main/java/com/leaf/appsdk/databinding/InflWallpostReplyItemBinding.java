/*
 * Binds the reply row layout: a LinearLayout root that holds an inner RelativeLayout, the poster
 * image, the name, date and message text, and three views typed only as View. inflate inflates the
 * layout and hands the root to bind. bind checks each id in a fixed order and throws with the name
 * of the first view that is missing, so every field of a returned instance is non-null.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflWallpostReplyItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * borderbtm, leftMarker and marginbtm are typed as plain View, so bind accepts any widget under
   * these ids. Without a cast, callers can change only generic properties such as visibility.
   */
  public final View borderbtm;

  public final TextView datetv;

  public final MyImageView img;

  public final View leftMarker;

  public final View marginbtm;

  public final TextView msgtv;

  public final TextView nametv;

  public final RelativeLayout theRL;

  private InflWallpostReplyItemBinding(LinearLayout rootView, View borderbtm, TextView datetv,
      MyImageView img, View leftMarker, View marginbtm, TextView msgtv, TextView nametv,
      RelativeLayout theRL) {
    this.rootView = rootView;
    this.borderbtm = borderbtm;
    this.datetv = datetv;
    this.img = img;
    this.leftMarker = leftMarker;
    this.marginbtm = marginbtm;
    this.msgtv = msgtv;
    this.nametv = nametv;
    this.theRL = theRL;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static InflWallpostReplyItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InflWallpostReplyItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-derived layout params. The
    // addView below throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.infl_wallpost_reply_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InflWallpostReplyItemBinding bind(View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is updated before each lookup. If msgtv is missing, the break leaves id at R.id.msgtv,
    // and the exception below reports that view.
    missingId: {
      id = R.id.borderbtm;
      View borderbtm = rootView.findViewById(id);
      if (borderbtm == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.leftMarker;
      View leftMarker = rootView.findViewById(id);
      if (leftMarker == null) {
        break missingId;
      }

      id = R.id.marginbtm;
      View marginbtm = rootView.findViewById(id);
      if (marginbtm == null) {
        break missingId;
      }

      id = R.id.msgtv;
      TextView msgtv = rootView.findViewById(id);
      if (msgtv == null) {
        break missingId;
      }

      id = R.id.nametv;
      TextView nametv = rootView.findViewById(id);
      if (nametv == null) {
        break missingId;
      }

      id = R.id.theRL;
      RelativeLayout theRL = rootView.findViewById(id);
      if (theRL == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout. The TextView
      // and View arguments share types, so their order must match the constructor.
      return new InflWallpostReplyItemBinding((LinearLayout) rootView, borderbtm, datetv, img,
          leftMarker, marginbtm, msgtv, nametv, theRL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
