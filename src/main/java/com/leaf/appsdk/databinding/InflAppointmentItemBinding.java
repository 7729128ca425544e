/*
 * Binds the infl_appointment_item layout, a RelativeLayout root with twenty-five required
 * children: buttons, an image button, text views, image views, plain View fields, a seek bar, a
 * nested RelativeLayout and an included section. inflate inflates the layout detached, optionally
 * adds it to a parent, and hands the root to bind. bind looks up each child by id in field order
 * and stops at the first missing one, throwing with its resource name; otherwise it builds the
 * binding with every field set once. The included section is stored not as a view but as an
 * InflHowtouseAppointmentBinding built from the found view, so its contents are reached through
 * that binding.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflAppointmentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button approvebtn;

  @NonNull
  public final MyImageView calImg;

  @NonNull
  public final ImageButton changedatetimebtn;

  @NonNull
  public final TextView changedatetimelabel;

  @NonNull
  public final MyImageView clockImg;

  @NonNull
  public final TextView datetv;

  @NonNull
  public final TextView fromtv;

  /**
   * Holds a nested binding rather than a view; bind creates it from the child with id howitworks.
   */
  @NonNull
  public final InflHowtouseAppointmentBinding howitworks;

  @NonNull
  public final MyImageView img;

  /**
   * line, line1 and line2 are typed only as View, so their lookups make no cast and accept any
   * view type.
   */
  @NonNull
  public final View line;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final MyImageView msgArrow;

  @NonNull
  public final TextView msgTV;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rangetv;

  @NonNull
  public final Button rejectbtn;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final MyImageView statusImg;

  /**
   * A RelativeLayout inside the root, distinct from rootView, found by id like the other children.
   */
  @NonNull
  public final RelativeLayout statusRL;

  @NonNull
  public final TextView statustv;

  @NonNull
  public final TextView timetv;

  @NonNull
  public final TextView tolerancetv;

  @NonNull
  public final TextView untiltv;

  @NonNull
  public final TextView want;

  private InflAppointmentItemBinding(@NonNull RelativeLayout rootView, @NonNull Button approvebtn,
      @NonNull MyImageView calImg, @NonNull ImageButton changedatetimebtn,
      @NonNull TextView changedatetimelabel, @NonNull MyImageView clockImg, @NonNull TextView datetv,
      @NonNull TextView fromtv, @NonNull InflHowtouseAppointmentBinding howitworks,
      @NonNull MyImageView img, @NonNull View line, @NonNull View line1, @NonNull View line2,
      @NonNull MyImageView msgArrow, @NonNull TextView msgTV, @NonNull TextView name,
      @NonNull TextView rangetv, @NonNull Button rejectbtn, @NonNull SeekBar seekbar,
      @NonNull MyImageView statusImg, @NonNull RelativeLayout statusRL, @NonNull TextView statustv,
      @NonNull TextView timetv, @NonNull TextView tolerancetv, @NonNull TextView untiltv,
      @NonNull TextView want) {
    this.rootView = rootView;
    this.approvebtn = approvebtn;
    this.calImg = calImg;
    this.changedatetimebtn = changedatetimebtn;
    this.changedatetimelabel = changedatetimelabel;
    this.clockImg = clockImg;
    this.datetv = datetv;
    this.fromtv = fromtv;
    this.howitworks = howitworks;
    this.img = img;
    this.line = line;
    this.line1 = line1;
    this.line2 = line2;
    this.msgArrow = msgArrow;
    this.msgTV = msgTV;
    this.name = name;
    this.rangetv = rangetv;
    this.rejectbtn = rejectbtn;
    this.seekbar = seekbar;
    this.statusImg = statusImg;
    this.statusRL = statusRL;
    this.statustv = statustv;
    this.timetv = timetv;
    this.tolerancetv = tolerancetv;
    this.untiltv = untiltv;
    this.want = want;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflAppointmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so no parent is available to give the root its
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflAppointmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; parent only informs the root's layout params, and attaching is
    // done in the next step.
    View root = inflater.inflate(R.layout.infl_appointment_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflAppointmentItemBinding bind(@NonNull View rootView) {
    // The id of the last looked-up view is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.approvebtn;
      // findViewById searches the root and its descendants; a view with this id that is not a
      // Button throws ClassCastException rather than the named missing-view error.
      Button approvebtn = (Button) rootView.findViewById(id);
      if (approvebtn == null) {
        break missingId;
      }

      id = R.id.cal_img;
      MyImageView calImg = (MyImageView) rootView.findViewById(id);
      if (calImg == null) {
        break missingId;
      }

      id = R.id.changedatetimebtn;
      ImageButton changedatetimebtn = (ImageButton) rootView.findViewById(id);
      if (changedatetimebtn == null) {
        break missingId;
      }

      id = R.id.changedatetimelabel;
      TextView changedatetimelabel = (TextView) rootView.findViewById(id);
      if (changedatetimelabel == null) {
        break missingId;
      }

      id = R.id.clock_img;
      MyImageView clockImg = (MyImageView) rootView.findViewById(id);
      if (clockImg == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = (TextView) rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.fromtv;
      TextView fromtv = (TextView) rootView.findViewById(id);
      if (fromtv == null) {
        break missingId;
      }

      id = R.id.howitworks;
      // Looked up as a plain View first, so a missing include is reported by its own id, like any
      // other child, before the nested binding is created.
      View howitworks = rootView.findViewById(id);
      if (howitworks == null) {
        break missingId;
      }
      // The found view is passed as the nested binding's root; any exception that call throws
      // leaves this bind before the remaining lookups run, so a later missing child of this layout
      // would not be reported.
      InflHowtouseAppointmentBinding binding_howitworks = InflHowtouseAppointmentBinding.bind(howitworks);

      id = R.id.img;
      MyImageView img = (MyImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.line;
      // No cast, so only absence can fail this lookup; the same holds for line1 and line2.
      View line = rootView.findViewById(id);
      if (line == null) {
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

      id = R.id.msg_arrow;
      MyImageView msgArrow = (MyImageView) rootView.findViewById(id);
      if (msgArrow == null) {
        break missingId;
      }

      id = R.id.msgTV;
      TextView msgTV = (TextView) rootView.findViewById(id);
      if (msgTV == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rangetv;
      TextView rangetv = (TextView) rootView.findViewById(id);
      if (rangetv == null) {
        break missingId;
      }

      id = R.id.rejectbtn;
      Button rejectbtn = (Button) rootView.findViewById(id);
      if (rejectbtn == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = (SeekBar) rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.status_img;
      MyImageView statusImg = (MyImageView) rootView.findViewById(id);
      if (statusImg == null) {
        break missingId;
      }

      id = R.id.statusRL;
      // Looked up by its own id; it is never the root, which is cast separately when the binding
      // is built.
      RelativeLayout statusRL = (RelativeLayout) rootView.findViewById(id);
      if (statusRL == null) {
        break missingId;
      }

      id = R.id.statustv;
      TextView statustv = (TextView) rootView.findViewById(id);
      if (statustv == null) {
        break missingId;
      }

      id = R.id.timetv;
      TextView timetv = (TextView) rootView.findViewById(id);
      if (timetv == null) {
        break missingId;
      }

      id = R.id.tolerancetv;
      TextView tolerancetv = (TextView) rootView.findViewById(id);
      if (tolerancetv == null) {
        break missingId;
      }

      id = R.id.untiltv;
      TextView untiltv = (TextView) rootView.findViewById(id);
      if (untiltv == null) {
        break missingId;
      }

      id = R.id.want;
      TextView want = (TextView) rootView.findViewById(id);
      if (want == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeed and the nested binding is built; the
      // root is cast last, so a root that is not a RelativeLayout throws ClassCastException only
      // at this point.
      return new InflAppointmentItemBinding((RelativeLayout) rootView, approvebtn, calImg,
          changedatetimebtn, changedatetimelabel, clockImg, datetv, fromtv, binding_howitworks, img,
          line, line1, line2, msgArrow, msgTV, name, rangetv, rejectbtn, seekbar, statusImg,
          statusRL, statustv, timetv, tolerancetv, untiltv, want);
    }
    // id holds the first failed lookup, so a layout lacking both msgTV and want reports msgTV,
    // which is looked up first, with a name ending in id/msgTV.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException at bind time instead of a null field used
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
