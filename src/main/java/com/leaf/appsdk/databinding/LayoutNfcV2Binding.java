/*
 * Binds the layout_nfc_v2 layout, which holds the views of layout_nfc_single_patrol_job plus NFC,
 * tag-scan and single-job views. Both inflate overloads funnel into bind. bind resolves twenty-two
 * child views in a fixed order, casts the root to FrameLayout partway through, and stops at the
 * first id that is missing or of the wrong class. The resulting binding holds only final
 * references set once by the constructor. getRoot and the public root field return the same
 * object.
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

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class LayoutNfcV2Binding implements ViewBinding {
  /**
   * Returned by getRoot; identical to root, since both are the view given to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout nfcDisabled;

  @NonNull
  public final RelativeLayout nfcEnabled;

  @NonNull
  public final TextView nfcNo;

  @NonNull
  public final Button nfcbtn;

  @NonNull
  public final TextView offlineModeTV;

  /**
   * Typed as plain View, so the lookup for this id accepts any view class, unlike the other
   * fields.
   */
  @NonNull
  public final View patrolPersonNameBorder;

  @NonNull
  public final FloatingHintEditText patrolPersonNameET;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView scanTagImg;

  @NonNull
  public final RelativeLayout scanTagImgRL;

  @NonNull
  public final LinearLayout singlePatrolJobCheckpointsLL;

  @NonNull
  public final TextView singlePatrolJobDateTV;

  @NonNull
  public final TextView singlePatrolJobDayAndIndexTV;

  @NonNull
  public final TextView singlePatrolJobDescTV;

  @NonNull
  public final TextView singlePatrolJobRouteNameTV;

  @NonNull
  public final Button singlePatrolJobStartButton;

  @NonNull
  public final TextView singlePatrolJobStatusTV;

  @NonNull
  public final LinearLayout singlePatrolJobWrapLL;

  @NonNull
  public final TextView taskDescTodayTV;

  @NonNull
  public final TextView todayTaskLabelTV;

  @NonNull
  public final LinearLayout todayWrapLL;

  @NonNull
  public final LinearLayout todaysRoutesLL;

  /**
   * All twenty-four arguments are positional, and long runs share a type, such as the TextViews
   * for the single-job date, day, description, route name and status. Reordering them would
   * compile silently and bind the wrong views.
   */
  private LayoutNfcV2Binding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout nfcDisabled, @NonNull RelativeLayout nfcEnabled,
      @NonNull TextView nfcNo, @NonNull Button nfcbtn, @NonNull TextView offlineModeTV,
      @NonNull View patrolPersonNameBorder, @NonNull FloatingHintEditText patrolPersonNameET,
      @NonNull FrameLayout root, @NonNull ImageView scanTagImg,
      @NonNull RelativeLayout scanTagImgRL, @NonNull LinearLayout singlePatrolJobCheckpointsLL,
      @NonNull TextView singlePatrolJobDateTV, @NonNull TextView singlePatrolJobDayAndIndexTV,
      @NonNull TextView singlePatrolJobDescTV, @NonNull TextView singlePatrolJobRouteNameTV,
      @NonNull Button singlePatrolJobStartButton, @NonNull TextView singlePatrolJobStatusTV,
      @NonNull LinearLayout singlePatrolJobWrapLL, @NonNull TextView taskDescTodayTV,
      @NonNull TextView todayTaskLabelTV, @NonNull LinearLayout todayWrapLL,
      @NonNull LinearLayout todaysRoutesLL) {
    this.rootView = rootView;
    this.SV = SV;
    this.nfcDisabled = nfcDisabled;
    this.nfcEnabled = nfcEnabled;
    this.nfcNo = nfcNo;
    this.nfcbtn = nfcbtn;
    this.offlineModeTV = offlineModeTV;
    this.patrolPersonNameBorder = patrolPersonNameBorder;
    this.patrolPersonNameET = patrolPersonNameET;
    this.root = root;
    this.scanTagImg = scanTagImg;
    this.scanTagImgRL = scanTagImgRL;
    this.singlePatrolJobCheckpointsLL = singlePatrolJobCheckpointsLL;
    this.singlePatrolJobDateTV = singlePatrolJobDateTV;
    this.singlePatrolJobDayAndIndexTV = singlePatrolJobDayAndIndexTV;
    this.singlePatrolJobDescTV = singlePatrolJobDescTV;
    this.singlePatrolJobRouteNameTV = singlePatrolJobRouteNameTV;
    this.singlePatrolJobStartButton = singlePatrolJobStartButton;
    this.singlePatrolJobStatusTV = singlePatrolJobStatusTV;
    this.singlePatrolJobWrapLL = singlePatrolJobWrapLL;
    this.taskDescTodayTV = taskDescTodayTV;
    this.todayTaskLabelTV = todayTaskLabelTV;
    this.todayWrapLL = todayWrapLL;
    this.todaysRoutesLL = todaysRoutesLL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNfcV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNfcV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects. The parent,
    // if any, only supplies layout params; attaching is done by addView, which throws
    // NullPointerException when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.layout_nfc_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNfcV2Binding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is updated before each lookup, so after a break it names the first view that failed. For
    // example, if everything through scanTagImg is found but scanTagImgRL is absent, the message
    // names scanTagImgRL, and the twelve later lookups never run.
    missingId: {
      id = R.id.SV;
      // findViewById takes its type from the variable, so a view with this id but another class
      // throws ClassCastException rather than breaking out.
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.nfc_disabled;
      LinearLayout nfcDisabled = rootView.findViewById(id);
      if (nfcDisabled == null) {
        break missingId;
      }

      id = R.id.nfc_enabled;
      RelativeLayout nfcEnabled = rootView.findViewById(id);
      if (nfcEnabled == null) {
        break missingId;
      }

      id = R.id.nfc_no;
      TextView nfcNo = rootView.findViewById(id);
      if (nfcNo == null) {
        break missingId;
      }

      id = R.id.nfcbtn;
      Button nfcbtn = rootView.findViewById(id);
      if (nfcbtn == null) {
        break missingId;
      }

      id = R.id.offlineModeTV;
      TextView offlineModeTV = rootView.findViewById(id);
      if (offlineModeTV == null) {
        break missingId;
      }

      id = R.id.patrolPersonNameBorder;
      // Because the variable is a plain View, any view carrying this id satisfies the lookup; only
      // its absence breaks out.
      View patrolPersonNameBorder = rootView.findViewById(id);
      if (patrolPersonNameBorder == null) {
        break missingId;
      }

      id = R.id.patrolPersonNameET;
      FloatingHintEditText patrolPersonNameET = rootView.findViewById(id);
      if (patrolPersonNameET == null) {
        break missingId;
      }

      // Placed midway: a root that is not a FrameLayout throws ClassCastException here, after the
      // first eight lookups and before scanTagImg.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.scanTagImg;
      ImageView scanTagImg = rootView.findViewById(id);
      if (scanTagImg == null) {
        break missingId;
      }

      id = R.id.scanTagImgRL;
      RelativeLayout scanTagImgRL = rootView.findViewById(id);
      if (scanTagImgRL == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobCheckpointsLL;
      LinearLayout singlePatrolJobCheckpointsLL = rootView.findViewById(id);
      if (singlePatrolJobCheckpointsLL == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobDateTV;
      TextView singlePatrolJobDateTV = rootView.findViewById(id);
      if (singlePatrolJobDateTV == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobDayAndIndexTV;
      TextView singlePatrolJobDayAndIndexTV = rootView.findViewById(id);
      if (singlePatrolJobDayAndIndexTV == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobDescTV;
      TextView singlePatrolJobDescTV = rootView.findViewById(id);
      if (singlePatrolJobDescTV == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobRouteNameTV;
      TextView singlePatrolJobRouteNameTV = rootView.findViewById(id);
      if (singlePatrolJobRouteNameTV == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobStartButton;
      Button singlePatrolJobStartButton = rootView.findViewById(id);
      if (singlePatrolJobStartButton == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobStatusTV;
      TextView singlePatrolJobStatusTV = rootView.findViewById(id);
      if (singlePatrolJobStatusTV == null) {
        break missingId;
      }

      id = R.id.singlePatrolJobWrapLL;
      LinearLayout singlePatrolJobWrapLL = rootView.findViewById(id);
      if (singlePatrolJobWrapLL == null) {
        break missingId;
      }

      id = R.id.taskDescTodayTV;
      TextView taskDescTodayTV = rootView.findViewById(id);
      if (taskDescTodayTV == null) {
        break missingId;
      }

      id = R.id.todayTaskLabelTV;
      TextView todayTaskLabelTV = rootView.findViewById(id);
      if (todayTaskLabelTV == null) {
        break missingId;
      }

      id = R.id.todayWrapLL;
      LinearLayout todayWrapLL = rootView.findViewById(id);
      if (todayWrapLL == null) {
        break missingId;
      }

      id = R.id.todaysRoutesLL;
      LinearLayout todaysRoutesLL = rootView.findViewById(id);
      if (todaysRoutesLL == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so both it and root refer to the same
      // FrameLayout.
      return new LayoutNfcV2Binding((FrameLayout) rootView, SV, nfcDisabled, nfcEnabled, nfcNo,
          nfcbtn, offlineModeTV, patrolPersonNameBorder, patrolPersonNameET, root, scanTagImg,
          scanTagImgRL, singlePatrolJobCheckpointsLL, singlePatrolJobDateTV,
          singlePatrolJobDayAndIndexTV, singlePatrolJobDescTV, singlePatrolJobRouteNameTV,
          singlePatrolJobStartButton, singlePatrolJobStatusTV, singlePatrolJobWrapLL,
          taskDescTodayTV, todayTaskLabelTV, todayWrapLL, todaysRoutesLL);
    }
    // Only reached through a break; getResourceName supplies the readable name, so bind either
    // returns a full binding or throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
