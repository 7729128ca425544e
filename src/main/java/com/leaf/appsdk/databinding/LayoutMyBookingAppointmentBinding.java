/*
 * Binds the layout_my_booking_appointment resource: inflate builds the view tree and bind finds
 * its three tab labels, three content containers, the tab row, a scroll view, a main container and
 * a ViewFlipper by ID. If any of these is missing, bind throws with that view's resource name. The
 * root FrameLayout is exposed through getRoot and, as the same object, through the root field.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutMyBookingAppointmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout futurecontent;

  @NonNull
  public final TextView futuretab;

  @NonNull
  public final MyScrollView innerSV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout pastcontent;

  @NonNull
  public final TextView pasttab;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout tabs;

  @NonNull
  public final LinearLayout todaycontent;

  @NonNull
  public final TextView todaytab;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private, so the only way to get an instance is bind, after every view has been found.
   */
  private LayoutMyBookingAppointmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout futurecontent, @NonNull TextView futuretab,
      @NonNull MyScrollView innerSV, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout pastcontent, @NonNull TextView pasttab, @NonNull FrameLayout root,
      @NonNull LinearLayout tabs, @NonNull LinearLayout todaycontent, @NonNull TextView todaytab,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.futurecontent = futurecontent;
    this.futuretab = futuretab;
    this.innerSV = innerSV;
    this.mainContent = mainContent;
    this.pastcontent = pastcontent;
    this.pasttab = pasttab;
    this.root = root;
    this.tabs = tabs;
    this.todaycontent = todaycontent;
    this.todaytab = todaytab;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMyBookingAppointmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMyBookingAppointmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout's own root; the parent only decides the type of
    // its layout params.
    View root = inflater.inflate(R.layout.layout_my_booking_appointment, parent, false);
    // parent must be non-null whenever attachToParent is true; the view is added before bind runs
    // and stays added if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMyBookingAppointmentBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found is reported by its resource name.
    int id;
    // id always holds the ID of the lookup in progress, so a break reports the first absent view.
    // For example, if todaycontent is missing, seven lookups have passed and id equals
    // R.id.todaycontent.
    missingId: {
      id = R.id.futurecontent;
      LinearLayout futurecontent = rootView.findViewById(id);
      if (futurecontent == null) {
        break missingId;
      }

      id = R.id.futuretab;
      TextView futuretab = rootView.findViewById(id);
      if (futuretab == null) {
        break missingId;
      }

      id = R.id.innerSV;
      MyScrollView innerSV = rootView.findViewById(id);
      if (innerSV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.pastcontent;
      LinearLayout pastcontent = rootView.findViewById(id);
      if (pastcontent == null) {
        break missingId;
      }

      id = R.id.pasttab;
      TextView pasttab = rootView.findViewById(id);
      if (pasttab == null) {
        break missingId;
      }

      // Casts the root instead of searching, so a root that is not a FrameLayout throws
      // ClassCastException; id still names pasttab.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.todaycontent;
      LinearLayout todaycontent = rootView.findViewById(id);
      if (todaycontent == null) {
        break missingId;
      }

      id = R.id.todaytab;
      TextView todaytab = rootView.findViewById(id);
      if (todaytab == null) {
        break missingId;
      }

      // The resource ID is view_flipper while the field is viewFlipper, so an error message for it
      // shows view_flipper.
      id = R.id.view_flipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      // Reached only after all 10 lookups returned views; rootView and root are passed as the same
      // object.
      return new LayoutMyBookingAppointmentBinding((FrameLayout) rootView, futurecontent, futuretab,
          innerSV, mainContent, pastcontent, pasttab, root, tabs, todaycontent, todaytab,
          viewFlipper);
    }
    // Reached only through a break; the message ends with the missing view's type/entry name, such
    // as id/futuretab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
