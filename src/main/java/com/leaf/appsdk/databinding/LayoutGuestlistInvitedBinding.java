/*
 * Holds typed, final references to every required child of the invited guest list layout, whose
 * root must be a FrameLayout. inflate builds the tree from the layout resource and passes it to
 * bind, which can also be used alone on a tree that already exists. bind resolves the ids in a
 * fixed order and throws at the first one with no matching view, naming it, so a returned binding
 * has all its fields set. getRoot and the root field expose the same view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.leaf.common.view.MyScrollView;

public final class LayoutGuestlistInvitedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final ImageView calImg;

  @NonNull
  public final ImageView clockImg;

  @NonNull
  public final TextView datetv;

  @NonNull
  public final TextView grouptv;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final RelativeLayout inviteContent;

  @NonNull
  public final TextView invitedtv;

  /**
   * line1 and line2 are declared as plain View, so bind accepts a view of any class with these
   * ids.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final ImageView locImg;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rangetv;

  /**
   * The same object as rootView, cast from the view given to bind.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView timetv;

  @NonNull
  public final TextView tolerancetv;

  /**
   * Private; only bind calls it, once all lookups have succeeded.
   */
  private LayoutGuestlistInvitedBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull ImageView calImg, @NonNull ImageView clockImg, @NonNull TextView datetv,
      @NonNull TextView grouptv, @NonNull MyImageView img, @NonNull RelativeLayout inviteContent,
      @NonNull TextView invitedtv, @NonNull View line1, @NonNull View line2,
      @NonNull ImageView locImg, @NonNull LinearLayout mainContent, @NonNull TextView name,
      @NonNull TextView rangetv, @NonNull FrameLayout root, @NonNull TextView timetv,
      @NonNull TextView tolerancetv) {
    this.rootView = rootView;
    this.SV = SV;
    this.calImg = calImg;
    this.clockImg = clockImg;
    this.datetv = datetv;
    this.grouptv = grouptv;
    this.img = img;
    this.inviteContent = inviteContent;
    this.invitedtv = invitedtv;
    this.line1 = line1;
    this.line2 = line2;
    this.locImg = locImg;
    this.mainContent = mainContent;
    this.name = name;
    this.rangetv = rangetv;
    this.root = root;
    this.timetv = timetv;
    this.tolerancetv = tolerancetv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuestlistInvitedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuestlistInvitedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the root's layout params. Attaching happens through addView, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_guestlist_invited, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuestlistInvitedBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Example: if cal_img is absent, SV passes, id becomes R.id.cal_img, the null check breaks
    // out, and the exception after the block names cal_img.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.cal_img;
      // The assignment casts the found view to ImageView, so a view of another class with this id
      // throws ClassCastException rather than the missing-view error.
      ImageView calImg = rootView.findViewById(id);
      if (calImg == null) {
        break missingId;
      }

      id = R.id.clock_img;
      ImageView clockImg = rootView.findViewById(id);
      if (clockImg == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.grouptv;
      TextView grouptv = rootView.findViewById(id);
      if (grouptv == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.inviteContent;
      RelativeLayout inviteContent = rootView.findViewById(id);
      if (inviteContent == null) {
        break missingId;
      }

      id = R.id.invitedtv;
      TextView invitedtv = rootView.findViewById(id);
      if (invitedtv == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = rootView.findViewById(id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.loc_img;
      ImageView locImg = rootView.findViewById(id);
      if (locImg == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rangetv;
      TextView rangetv = rootView.findViewById(id);
      if (rangetv == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException, after the
      // lookups through rangetv have already passed.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.timetv;
      TextView timetv = rootView.findViewById(id);
      if (timetv == null) {
        break missingId;
      }

      id = R.id.tolerancetv;
      TextView tolerancetv = rootView.findViewById(id);
      if (tolerancetv == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds. rootView fills both the private root and the
      // public root field.
      return new LayoutGuestlistInvitedBinding((FrameLayout) rootView, SV, calImg, clockImg, datetv,
          grouptv, img, inviteContent, invitedtv, line1, line2, locImg, mainContent, name, rangetv,
          root, timetv, tolerancetv);
    }
    // id still holds the missing view's id. getResourceName gives its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
