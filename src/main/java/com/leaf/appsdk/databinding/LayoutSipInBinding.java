/*
 * Holds typed references to the nineteen public views of the layout_sip_in layout, plus the
 * private root returned by getRoot. Both inflate overloads inflate layout_sip_in, optionally add
 * it to a parent, then pass the root to bind. bind is the only caller of the private constructor.
 * It looks up each id in one fixed order and stops at the first lookup that returns null, throwing
 * with that id's resource name. An instance therefore either has every field non-null or is never
 * built, and its fields are final, so they keep pointing at the same views for the binding's whole
 * life.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class LayoutSipInBinding implements ViewBinding {
  /**
   * Same object as the public root field; bind casts the view it was given to FrameLayout and
   * stores it in both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button answerbtn;

  @NonNull
  public final RelativeLayout btnarea;

  @NonNull
  public final RelativeLayout btnarea2;

  @NonNull
  public final TextView calldirectiontv;

  @NonNull
  public final RelativeLayout callinfoRL;

  @NonNull
  public final TextView callingname;

  @NonNull
  public final Button hangupbtn;

  @NonNull
  public final Button hangupbtn2;

  /**
   * Typed as a plain View, so bind accepts any view type carrying the id line without a cast
   * failing.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ImageView loudspeakerImg;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView noMicPermissionTv;

  @NonNull
  public final ImageView noloudspeakerImg;

  @NonNull
  public final RelativeLayout photoRL;

  @NonNull
  public final MyImageView profilePhotoImageView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button speakerbtn;

  @NonNull
  public final TextView statustv;

  @NonNull
  public final LinearLayout topLL;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private LayoutSipInBinding(@NonNull FrameLayout rootView, @NonNull Button answerbtn,
      @NonNull RelativeLayout btnarea, @NonNull RelativeLayout btnarea2,
      @NonNull TextView calldirectiontv, @NonNull RelativeLayout callinfoRL,
      @NonNull TextView callingname, @NonNull Button hangupbtn, @NonNull Button hangupbtn2,
      @NonNull View line, @NonNull ImageView loudspeakerImg, @NonNull RelativeLayout mainContent,
      @NonNull TextView noMicPermissionTv, @NonNull ImageView noloudspeakerImg,
      @NonNull RelativeLayout photoRL, @NonNull MyImageView profilePhotoImageView,
      @NonNull FrameLayout root, @NonNull Button speakerbtn, @NonNull TextView statustv,
      @NonNull LinearLayout topLL) {
    this.rootView = rootView;
    this.answerbtn = answerbtn;
    this.btnarea = btnarea;
    this.btnarea2 = btnarea2;
    this.calldirectiontv = calldirectiontv;
    this.callinfoRL = callinfoRL;
    this.callingname = callingname;
    this.hangupbtn = hangupbtn;
    this.hangupbtn2 = hangupbtn2;
    this.line = line;
    this.loudspeakerImg = loudspeakerImg;
    this.mainContent = mainContent;
    this.noMicPermissionTv = noMicPermissionTv;
    this.noloudspeakerImg = noloudspeakerImg;
    this.photoRL = photoRL;
    this.profilePhotoImageView = profilePhotoImageView;
    this.root = root;
    this.speakerbtn = speakerbtn;
    this.statustv = statustv;
    this.topLL = topLL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSipInBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is not attached and takes no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSipInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here; when attachToParent is true the view is added below by addView
    // instead. That call needs a non-null parent and throws NullPointerException if it is null.
    View root = inflater.inflate(R.layout.layout_sip_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSipInBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order and the first null wins. For example, if both hangupbtn2 and
    // statustv are absent, id still holds hangupbtn2 when the block is left, so the message names
    // hangupbtn2.
    missingId: {
      id = R.id.answerbtn;
      Button answerbtn = rootView.findViewById(id);
      if (answerbtn == null) {
        break missingId;
      }

      id = R.id.btnarea;
      RelativeLayout btnarea = rootView.findViewById(id);
      if (btnarea == null) {
        break missingId;
      }

      id = R.id.btnarea2;
      RelativeLayout btnarea2 = rootView.findViewById(id);
      if (btnarea2 == null) {
        break missingId;
      }

      id = R.id.calldirectiontv;
      TextView calldirectiontv = rootView.findViewById(id);
      if (calldirectiontv == null) {
        break missingId;
      }

      id = R.id.callinfoRL;
      RelativeLayout callinfoRL = rootView.findViewById(id);
      if (callinfoRL == null) {
        break missingId;
      }

      id = R.id.callingname;
      TextView callingname = rootView.findViewById(id);
      if (callingname == null) {
        break missingId;
      }

      id = R.id.hangupbtn;
      Button hangupbtn = rootView.findViewById(id);
      if (hangupbtn == null) {
        break missingId;
      }

      id = R.id.hangupbtn2;
      Button hangupbtn2 = rootView.findViewById(id);
      if (hangupbtn2 == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // The resource id is loudspeaker_img while the field is loudspeakerImg; renaming the id in
      // the layout means updating this lookup as well.
      id = R.id.loudspeaker_img;
      ImageView loudspeakerImg = rootView.findViewById(id);
      if (loudspeakerImg == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.noMicPermissionTv;
      TextView noMicPermissionTv = rootView.findViewById(id);
      if (noMicPermissionTv == null) {
        break missingId;
      }

      id = R.id.noloudspeaker_img;
      ImageView noloudspeakerImg = rootView.findViewById(id);
      if (noloudspeakerImg == null) {
        break missingId;
      }

      id = R.id.photoRL;
      RelativeLayout photoRL = rootView.findViewById(id);
      if (photoRL == null) {
        break missingId;
      }

      id = R.id.profilePhotoImageView;
      MyImageView profilePhotoImageView = rootView.findViewById(id);
      if (profilePhotoImageView == null) {
        break missingId;
      }

      // The cast comes after the profilePhotoImageView lookup, so a root that is not a FrameLayout
      // throws ClassCastException only once all earlier ids were found, and before speakerbtn,
      // statustv and topLL are checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.speakerbtn;
      Button speakerbtn = rootView.findViewById(id);
      if (speakerbtn == null) {
        break missingId;
      }

      id = R.id.statustv;
      TextView statustv = rootView.findViewById(id);
      if (statustv == null) {
        break missingId;
      }

      id = R.id.topLL;
      LinearLayout topLL = rootView.findViewById(id);
      if (topLL == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order, since several neighbours
      // share a type (three TextViews, several Buttons and RelativeLayouts) and a swap would still
      // compile.
      return new LayoutSipInBinding((FrameLayout) rootView, answerbtn, btnarea, btnarea2,
          calldirectiontv, callinfoRL, callingname, hangupbtn, hangupbtn2, line, loudspeakerImg,
          mainContent, noMicPermissionTv, noloudspeakerImg, photoRL, profilePhotoImageView, root,
          speakerbtn, statustv, topLL);
    }
    // Reached only through a break, so id holds the first missing view's id; getResourceName turns
    // it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
