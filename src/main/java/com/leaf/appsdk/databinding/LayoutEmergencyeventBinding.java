/*
 * Binds the views of the emergency event layout to typed fields, so callers reach them without
 * repeated lookups. Both inflate overloads build the view tree from
 * R.layout.layout_emergencyevent, optionally add it to a parent, and hand the root to bind. bind
 * looks up each required id under that root and casts the result to its declared type. For the
 * included chat block it builds a nested LayoutChatBinding instead of exposing a raw view. bind
 * either returns a fully populated instance through the private constructor or throws, so every
 * public field of a returned object is set.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MapWrapperLayout;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

/**
 * All fields are final and assigned once in the constructor, so one instance keeps pointing at the
 * same views for its whole life; re-inflating needs a new binding.
 */
public final class LayoutEmergencyeventBinding implements ViewBinding {
  /**
   * Backs getRoot; it is the same object as the public root field, since bind passes the cast
   * rootView for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout SV;

  @NonNull
  public final Button activebtn;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final LinearLayout cctvLL;

  @NonNull
  public final MyScrollView cctvSV;

  @NonNull
  public final TextView cctvtab;

  /**
   * Holds a nested binding rather than a view: bind wraps the included layout's root with
   * LayoutChatBinding.bind, so the chat block's child views are reached through this object.
   */
  @NonNull
  public final LayoutChatBinding chatinc;

  @NonNull
  public final TextView chattab;

  @NonNull
  public final MyScrollView detailSV;

  @NonNull
  public final LinearLayout detailsContent;

  @NonNull
  public final TextView detailtab;

  @NonNull
  public final MyImageView eventimg;

  @NonNull
  public final TextView eventstatustv;

  @NonNull
  public final Button fitboundBtn;

  @NonNull
  public final Button gohomeBtn;

  @NonNull
  public final Button gotoeventBtn;

  @NonNull
  public final TextView lastupdatetv;

  @NonNull
  public final MapWrapperLayout map;

  @NonNull
  public final RelativeLayout mapcontent;

  @NonNull
  public final TextView maptab;

  @NonNull
  public final TextView nametv;

  @NonNull
  public final TextView nolocationtv;

  @NonNull
  public final TextView notifiedtv;

  /**
   * Refers to the very view passed to bind, cast to FrameLayout; it is not looked up by id, so it
   * is identical to what getRoot returns.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button sharebtn;

  @NonNull
  public final RelativeLayout soundRL;

  @NonNull
  public final ImageView soundimg;

  @NonNull
  public final ProgressBar soundprogressbar;

  @NonNull
  public final TextView soundtv;

  @NonNull
  public final ImageView stopimg;

  @NonNull
  public final LinearLayout tabs;

  @NonNull
  public final TextView triggerdatetv;

  @NonNull
  public final Button unfollowbtn;

  @NonNull
  public final TextView unfollowedtv;

  @NonNull
  public final MyImageView userimg;

  /**
   * Filled from R.id.view_flipper, so the field name and the layout id differ; search the layout
   * for view_flipper, not viewFlipper.
   */
  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private so that bind is the only way in, which guarantees every argument has passed its null
   * check before it is stored.
   */
  private LayoutEmergencyeventBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout SV,
      @NonNull Button activebtn, @NonNull ImageView arrow, @NonNull LinearLayout cctvLL,
      @NonNull MyScrollView cctvSV, @NonNull TextView cctvtab, @NonNull LayoutChatBinding chatinc,
      @NonNull TextView chattab, @NonNull MyScrollView detailSV,
      @NonNull LinearLayout detailsContent, @NonNull TextView detailtab,
      @NonNull MyImageView eventimg, @NonNull TextView eventstatustv, @NonNull Button fitboundBtn,
      @NonNull Button gohomeBtn, @NonNull Button gotoeventBtn, @NonNull TextView lastupdatetv,
      @NonNull MapWrapperLayout map, @NonNull RelativeLayout mapcontent, @NonNull TextView maptab,
      @NonNull TextView nametv, @NonNull TextView nolocationtv, @NonNull TextView notifiedtv,
      @NonNull FrameLayout root, @NonNull Button sharebtn, @NonNull RelativeLayout soundRL,
      @NonNull ImageView soundimg, @NonNull ProgressBar soundprogressbar, @NonNull TextView soundtv,
      @NonNull ImageView stopimg, @NonNull LinearLayout tabs, @NonNull TextView triggerdatetv,
      @NonNull Button unfollowbtn, @NonNull TextView unfollowedtv, @NonNull MyImageView userimg,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.SV = SV;
    this.activebtn = activebtn;
    this.arrow = arrow;
    this.cctvLL = cctvLL;
    this.cctvSV = cctvSV;
    this.cctvtab = cctvtab;
    this.chatinc = chatinc;
    this.chattab = chattab;
    this.detailSV = detailSV;
    this.detailsContent = detailsContent;
    this.detailtab = detailtab;
    this.eventimg = eventimg;
    this.eventstatustv = eventstatustv;
    this.fitboundBtn = fitboundBtn;
    this.gohomeBtn = gohomeBtn;
    this.gotoeventBtn = gotoeventBtn;
    this.lastupdatetv = lastupdatetv;
    this.map = map;
    this.mapcontent = mapcontent;
    this.maptab = maptab;
    this.nametv = nametv;
    this.nolocationtv = nolocationtv;
    this.notifiedtv = notifiedtv;
    this.root = root;
    this.sharebtn = sharebtn;
    this.soundRL = soundRL;
    this.soundimg = soundimg;
    this.soundprogressbar = soundprogressbar;
    this.soundtv = soundtv;
    this.stopimg = stopimg;
    this.tabs = tabs;
    this.triggerdatetv = triggerdatetv;
    this.unfollowbtn = unfollowbtn;
    this.unfollowedtv = unfollowedtv;
    this.userimg = userimg;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmergencyeventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmergencyeventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching LayoutParams; attaching is
    // always false here and done by hand below, so that bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.layout_emergencyevent, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmergencyeventBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.SV;
      // findViewById searches rootView and all its descendants, so a view nested at any depth is
      // found, but a duplicated id yields only the first match.
      LinearLayout SV = (LinearLayout) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.activebtn;
      Button activebtn = (Button) rootView.findViewById(id);
      if (activebtn == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = (ImageView) rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.cctvLL;
      LinearLayout cctvLL = (LinearLayout) rootView.findViewById(id);
      if (cctvLL == null) {
        break missingId;
      }

      id = R.id.cctvSV;
      MyScrollView cctvSV = (MyScrollView) rootView.findViewById(id);
      if (cctvSV == null) {
        break missingId;
      }

      id = R.id.cctvtab;
      TextView cctvtab = (TextView) rootView.findViewById(id);
      if (cctvtab == null) {
        break missingId;
      }

      id = R.id.chatinc;
      // The include is fetched as a plain View because only its presence is checked here; its own
      // children are resolved by the nested binding.
      View chatinc = rootView.findViewById(id);
      if (chatinc == null) {
        break missingId;
      }
      // If LayoutChatBinding.bind fails on a missing inner view, that failure escapes from here
      // before the remaining ids are checked.
      LayoutChatBinding binding_chatinc = LayoutChatBinding.bind(chatinc);

      id = R.id.chattab;
      TextView chattab = (TextView) rootView.findViewById(id);
      if (chattab == null) {
        break missingId;
      }

      id = R.id.detailSV;
      MyScrollView detailSV = (MyScrollView) rootView.findViewById(id);
      if (detailSV == null) {
        break missingId;
      }

      id = R.id.detailsContent;
      LinearLayout detailsContent = (LinearLayout) rootView.findViewById(id);
      if (detailsContent == null) {
        break missingId;
      }

      id = R.id.detailtab;
      TextView detailtab = (TextView) rootView.findViewById(id);
      if (detailtab == null) {
        break missingId;
      }

      id = R.id.eventimg;
      MyImageView eventimg = (MyImageView) rootView.findViewById(id);
      if (eventimg == null) {
        break missingId;
      }

      id = R.id.eventstatustv;
      TextView eventstatustv = (TextView) rootView.findViewById(id);
      if (eventstatustv == null) {
        break missingId;
      }

      id = R.id.fitboundBtn;
      Button fitboundBtn = (Button) rootView.findViewById(id);
      if (fitboundBtn == null) {
        break missingId;
      }

      id = R.id.gohomeBtn;
      Button gohomeBtn = (Button) rootView.findViewById(id);
      if (gohomeBtn == null) {
        break missingId;
      }

      id = R.id.gotoeventBtn;
      Button gotoeventBtn = (Button) rootView.findViewById(id);
      if (gotoeventBtn == null) {
        break missingId;
      }

      id = R.id.lastupdatetv;
      TextView lastupdatetv = (TextView) rootView.findViewById(id);
      if (lastupdatetv == null) {
        break missingId;
      }

      id = R.id.map;
      MapWrapperLayout map = (MapWrapperLayout) rootView.findViewById(id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapcontent;
      RelativeLayout mapcontent = (RelativeLayout) rootView.findViewById(id);
      if (mapcontent == null) {
        break missingId;
      }

      id = R.id.maptab;
      TextView maptab = (TextView) rootView.findViewById(id);
      if (maptab == null) {
        break missingId;
      }

      id = R.id.nametv;
      TextView nametv = (TextView) rootView.findViewById(id);
      if (nametv == null) {
        break missingId;
      }

      id = R.id.nolocationtv;
      TextView nolocationtv = (TextView) rootView.findViewById(id);
      if (nolocationtv == null) {
        break missingId;
      }

      id = R.id.notifiedtv;
      TextView notifiedtv = (TextView) rootView.findViewById(id);
      if (notifiedtv == null) {
        break missingId;
      }

      // No lookup or null check is needed because this is the root already in hand; the cast fails
      // only if the layout's root is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.sharebtn;
      Button sharebtn = (Button) rootView.findViewById(id);
      if (sharebtn == null) {
        break missingId;
      }

      id = R.id.soundRL;
      RelativeLayout soundRL = (RelativeLayout) rootView.findViewById(id);
      if (soundRL == null) {
        break missingId;
      }

      id = R.id.soundimg;
      ImageView soundimg = (ImageView) rootView.findViewById(id);
      if (soundimg == null) {
        break missingId;
      }

      id = R.id.soundprogressbar;
      ProgressBar soundprogressbar = (ProgressBar) rootView.findViewById(id);
      if (soundprogressbar == null) {
        break missingId;
      }

      id = R.id.soundtv;
      TextView soundtv = (TextView) rootView.findViewById(id);
      if (soundtv == null) {
        break missingId;
      }

      id = R.id.stopimg;
      ImageView stopimg = (ImageView) rootView.findViewById(id);
      if (stopimg == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = (LinearLayout) rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.triggerdatetv;
      TextView triggerdatetv = (TextView) rootView.findViewById(id);
      if (triggerdatetv == null) {
        break missingId;
      }

      id = R.id.unfollowbtn;
      Button unfollowbtn = (Button) rootView.findViewById(id);
      if (unfollowbtn == null) {
        break missingId;
      }

      id = R.id.unfollowedtv;
      TextView unfollowedtv = (TextView) rootView.findViewById(id);
      if (unfollowedtv == null) {
        break missingId;
      }

      id = R.id.userimg;
      MyImageView userimg = (MyImageView) rootView.findViewById(id);
      if (userimg == null) {
        break missingId;
      }

      id = R.id.view_flipper;
      ViewFlipper viewFlipper = (ViewFlipper) rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order exactly, since many share
      // the same type and a swap would compile yet bind the wrong views; rootView appears twice,
      // as both rootView and root.
      return new LayoutEmergencyeventBinding((FrameLayout) rootView, SV, activebtn, arrow, cctvLL,
          cctvSV, cctvtab, binding_chatinc, chattab, detailSV, detailsContent, detailtab, eventimg,
          eventstatustv, fitboundBtn, gohomeBtn, gotoeventBtn, lastupdatetv, map, mapcontent, maptab,
          nametv, nolocationtv, notifiedtv, root, sharebtn, soundRL, soundimg, soundprogressbar,
          soundtv, stopimg, tabs, triggerdatetv, unfollowbtn, unfollowedtv, userimg, viewFlipper);
    }
    // For example, if the arrow view is absent, id still holds R.id.arrow when the block is left,
    // so getResourceName yields a name in the form package:id/arrow for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
