/*
 * Binds the infl_howtouse_appointment layout to public final fields. The layout is a LinearLayout
 * root holding a TextView, a Button and a View named line. inflate builds the view tree and hands
 * it to bind. bind looks up the three children by ID in a fixed order and throws naming the first
 * one missing. bind can also be applied to a view inflated elsewhere.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflHowtouseAppointmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is named howtouseTv, but bind finds it under R.id.howtouse_tv.
   */
  @NonNull
  public final TextView howtouseTv;

  @NonNull
  public final Button leafidcardbtn;

  @NonNull
  public final View line;

  /**
   * The constructor is private, so every instance comes from bind with all three views already
   * present.
   */
  private InflHowtouseAppointmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView howtouseTv, @NonNull Button leafidcardbtn, @NonNull View line) {
    this.rootView = rootView;
    this.howtouseTv = howtouseTv;
    this.leafidcardbtn = leafidcardbtn;
    this.line = line;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflHowtouseAppointmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflHowtouseAppointmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent contributes only layout params. Attachment is left to the
    // next step.
    View root = inflater.inflate(R.layout.infl_howtouse_appointment, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflHowtouseAppointmentBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // The order is howtouse_tv, leafidcardbtn, line. For example, if howtouse_tv is found but
    // leafidcardbtn is not, id holds R.id.leafidcardbtn at the break and line is never searched.
    missingId: {
      id = R.id.howtouse_tv;
      TextView howtouseTv = rootView.findViewById(id);
      if (howtouseTv == null) {
        break missingId;
      }

      id = R.id.leafidcardbtn;
      Button leafidcardbtn = rootView.findViewById(id);
      if (leafidcardbtn == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all three
      // lookups succeed.
      return new InflHowtouseAppointmentBinding((LinearLayout) rootView, howtouseTv, leafidcardbtn,
          line);
    }
    // This line is reached only via a break. getResourceName turns the held ID into the name shown
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
