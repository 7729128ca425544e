/*
 * Holds typed references to the views of the layout_make_appointment layout, so callers reach its
 * form fields, buttons, spinner and text views without searching the tree again. Either inflate
 * method builds the view tree from that resource and hands it to bind. bind finds each view by ID
 * beneath the given root and creates the holder only if every lookup succeeds. The root
 * FrameLayout is kept twice, as rootView behind getRoot and as the public root field, and both are
 * the same object.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

/**
 * All fields are final and are set once by the private constructor, so a holder never changes
 * after bind returns it.
 */
public final class LayoutMakeAppointmentBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same object as the public root field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final RelativeLayout appointmentRL;

  @NonNull
  public final TextView datetv;

  @NonNull
  public final FloatingHintEditText emailET;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final LinearLayout friendsLL;

  @NonNull
  public final Spinner groupspinner;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final LinearLayout loadingarea;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout makenow;

  @NonNull
  public final FloatingHintEditText messageET;

  @NonNull
  public final TextView name;

  @NonNull
  public final FloatingHintEditText nameET;

  @NonNull
  public final Button nowbtn;

  @NonNull
  public final FloatingHintEditText phoneET;

  @NonNull
  public final View preventclick;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final TextView successtv;

  @NonNull
  public final ImageView timeimg;

  @NonNull
  public final TextView timetv;

  @NonNull
  public final FloatingHintEditText vehicleET;

  /**
   * Private, so instances come only from bind after every lookup has returned a non-null view; the
   * arguments are stored as given, with no checks of their own.
   */
  private LayoutMakeAppointmentBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull RelativeLayout appointmentRL, @NonNull TextView datetv,
      @NonNull FloatingHintEditText emailET, @NonNull LinearLayout form,
      @NonNull LinearLayout friendsLL, @NonNull Spinner groupspinner, @NonNull MyImageView img,
      @NonNull LinearLayout loadingarea, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout makenow, @NonNull FloatingHintEditText messageET, @NonNull TextView name,
      @NonNull FloatingHintEditText nameET, @NonNull Button nowbtn,
      @NonNull FloatingHintEditText phoneET, @NonNull View preventclick, @NonNull FrameLayout root,
      @NonNull Button submitbtn, @NonNull TextView successtv, @NonNull ImageView timeimg,
      @NonNull TextView timetv, @NonNull FloatingHintEditText vehicleET) {
    this.rootView = rootView;
    this.SV = SV;
    this.appointmentRL = appointmentRL;
    this.datetv = datetv;
    this.emailET = emailET;
    this.form = form;
    this.friendsLL = friendsLL;
    this.groupspinner = groupspinner;
    this.img = img;
    this.loadingarea = loadingarea;
    this.mainContent = mainContent;
    this.makenow = makenow;
    this.messageET = messageET;
    this.name = name;
    this.nameET = nameET;
    this.nowbtn = nowbtn;
    this.phoneET = phoneET;
    this.preventclick = preventclick;
    this.root = root;
    this.submitbtn = submitbtn;
    this.successtv = successtv;
    this.timeimg = timeimg;
    this.timetv = timetv;
    this.vehicleET = vehicleET;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Typed as FrameLayout because bind casts the root to that class before building the holder.
    return rootView;
  }

  @NonNull
  public static LayoutMakeAppointmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root is attached nowhere and gets no parent-based layout
    // params; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMakeAppointmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, so inflate returns the layout's own root rather than the
    // parent; the parent is still passed so the root's layout params are made for that parent's
    // type.
    View root = inflater.inflate(R.layout.layout_make_appointment, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; the view is added before bind runs, so it stays in the parent even if bind then
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMakeAppointmentBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found is reported by its resource name.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming exactly the view
    // that was absent. For example, if nowbtn is missing, the block exits there with id equal to
    // R.id.nowbtn and no later lookup runs.
    missingId: {
      id = R.id.SV;
      // findViewById searches rootView and all its descendants, so these views may sit at any
      // depth; a view found with the wrong class fails with ClassCastException, not with the
      // missing-view error below.
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.appointmentRL;
      RelativeLayout appointmentRL = rootView.findViewById(id);
      if (appointmentRL == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.emailET;
      FloatingHintEditText emailET = rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = rootView.findViewById(id);
      if (form == null) {
        break missingId;
      }

      id = R.id.friendsLL;
      LinearLayout friendsLL = rootView.findViewById(id);
      if (friendsLL == null) {
        break missingId;
      }

      id = R.id.groupspinner;
      Spinner groupspinner = rootView.findViewById(id);
      if (groupspinner == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.loadingarea;
      LinearLayout loadingarea = rootView.findViewById(id);
      if (loadingarea == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.makenow;
      LinearLayout makenow = rootView.findViewById(id);
      if (makenow == null) {
        break missingId;
      }

      id = R.id.messageET;
      FloatingHintEditText messageET = rootView.findViewById(id);
      if (messageET == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nameET;
      FloatingHintEditText nameET = rootView.findViewById(id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.nowbtn;
      Button nowbtn = rootView.findViewById(id);
      if (nowbtn == null) {
        break missingId;
      }

      id = R.id.phoneET;
      FloatingHintEditText phoneET = rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      id = R.id.preventclick;
      // Declared only as View, so a view of any class with this ID is accepted.
      View preventclick = rootView.findViewById(id);
      if (preventclick == null) {
        break missingId;
      }

      // No lookup here: the root itself is cast, so a root that is not a FrameLayout throws
      // ClassCastException, and id is left holding R.id.preventclick.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      id = R.id.successtv;
      TextView successtv = rootView.findViewById(id);
      if (successtv == null) {
        break missingId;
      }

      id = R.id.timeimg;
      ImageView timeimg = rootView.findViewById(id);
      if (timeimg == null) {
        break missingId;
      }

      id = R.id.timetv;
      TextView timetv = rootView.findViewById(id);
      if (timetv == null) {
        break missingId;
      }

      id = R.id.vehicleET;
      FloatingHintEditText vehicleET = rootView.findViewById(id);
      if (vehicleET == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeed; rootView and root are passed as the same
      // object.
      return new LayoutMakeAppointmentBinding((FrameLayout) rootView, SV, appointmentRL, datetv,
          emailET, form, friendsLL, groupspinner, img, loadingarea, mainContent, makenow, messageET,
          name, nameET, nowbtn, phoneET, preventclick, root, submitbtn, successtv, timeimg, timetv,
          vehicleET);
    }
    // Reached only through a break. getResourceName returns the full package:type/entry name, so a
    // missing datetv gives a message ending in id/datetv, and callers get an exception instead of
    // a holder with null fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
