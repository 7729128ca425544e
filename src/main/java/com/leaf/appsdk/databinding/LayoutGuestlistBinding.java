/*
 * Gives typed, final access to every required child of the guest list layout, whose root must be a
 * FrameLayout. inflate builds the view tree from the layout resource and passes it to bind; bind
 * can also be called on its own for a tree that already exists. Lookups run in a fixed order, and
 * the first id with no matching view aborts with an exception that names it, so a returned binding
 * never holds a null field. The root view is reachable both through getRoot and through the root
 * field.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutGuestlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final CheckBox checkboxOvernight;

  @NonNull
  public final CheckBox checkboxTolerance;

  @NonNull
  public final TextView detailtab;

  @NonNull
  public final LinearLayout eventDetailContent;

  @NonNull
  public final LinearLayout eventFormLL;

  @NonNull
  public final TextView fromtv;

  @NonNull
  public final LinearLayout guestLL;

  @NonNull
  public final LinearLayout guestlistContent;

  @NonNull
  public final TextView guesttab;

  /**
   * SV and innerSV share the MyScrollView class and are told apart only by id. If their ids were
   * swapped in the layout, the fields would swap with no error.
   */
  @NonNull
  public final MyScrollView innerSV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final EditText overnightet;

  @NonNull
  public final TextView overnighttv;

  @NonNull
  public final TextView rangetv;

  /**
   * The same object as rootView, because bind casts the one given view for both.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final LinearLayout tabs;

  @NonNull
  public final RelativeLayout toleranceRL;

  @NonNull
  public final TextView tolerancetv;

  @NonNull
  public final TextView untiltv;

  /**
   * Private, so it is reached only from bind, after all lookups have returned non-null views.
   */
  private LayoutGuestlistBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull CheckBox checkboxOvernight, @NonNull CheckBox checkboxTolerance,
      @NonNull TextView detailtab, @NonNull LinearLayout eventDetailContent,
      @NonNull LinearLayout eventFormLL, @NonNull TextView fromtv, @NonNull LinearLayout guestLL,
      @NonNull LinearLayout guestlistContent, @NonNull TextView guesttab,
      @NonNull MyScrollView innerSV, @NonNull LinearLayout mainContent,
      @NonNull EditText overnightet, @NonNull TextView overnighttv, @NonNull TextView rangetv,
      @NonNull FrameLayout root, @NonNull SeekBar seekbar, @NonNull LinearLayout tabs,
      @NonNull RelativeLayout toleranceRL, @NonNull TextView tolerancetv,
      @NonNull TextView untiltv) {
    this.rootView = rootView;
    this.SV = SV;
    this.checkboxOvernight = checkboxOvernight;
    this.checkboxTolerance = checkboxTolerance;
    this.detailtab = detailtab;
    this.eventDetailContent = eventDetailContent;
    this.eventFormLL = eventFormLL;
    this.fromtv = fromtv;
    this.guestLL = guestLL;
    this.guestlistContent = guestlistContent;
    this.guesttab = guesttab;
    this.innerSV = innerSV;
    this.mainContent = mainContent;
    this.overnightet = overnightet;
    this.overnighttv = overnighttv;
    this.rangetv = rangetv;
    this.root = root;
    this.seekbar = seekbar;
    this.tabs = tabs;
    this.toleranceRL = toleranceRL;
    this.tolerancetv = tolerancetv;
    this.untiltv = untiltv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuestlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuestlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by addView, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_guestlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuestlistBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Example: if checkbox_tolerance is absent, SV and checkbox_overnight pass, id becomes
    // R.id.checkbox_tolerance, the null check breaks out, and the exception after the block names
    // that id.
    missingId: {
      id = R.id.SV;
      // The assignment casts the found view to the declared type, so a view with this id but the
      // wrong class throws ClassCastException instead of the missing-view error.
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.checkbox_overnight;
      CheckBox checkboxOvernight = rootView.findViewById(id);
      if (checkboxOvernight == null) {
        break missingId;
      }

      id = R.id.checkbox_tolerance;
      CheckBox checkboxTolerance = rootView.findViewById(id);
      if (checkboxTolerance == null) {
        break missingId;
      }

      id = R.id.detailtab;
      TextView detailtab = rootView.findViewById(id);
      if (detailtab == null) {
        break missingId;
      }

      id = R.id.eventDetailContent;
      LinearLayout eventDetailContent = rootView.findViewById(id);
      if (eventDetailContent == null) {
        break missingId;
      }

      id = R.id.eventFormLL;
      LinearLayout eventFormLL = rootView.findViewById(id);
      if (eventFormLL == null) {
        break missingId;
      }

      id = R.id.fromtv;
      TextView fromtv = rootView.findViewById(id);
      if (fromtv == null) {
        break missingId;
      }

      id = R.id.guestLL;
      LinearLayout guestLL = rootView.findViewById(id);
      if (guestLL == null) {
        break missingId;
      }

      id = R.id.guestlistContent;
      LinearLayout guestlistContent = rootView.findViewById(id);
      if (guestlistContent == null) {
        break missingId;
      }

      id = R.id.guesttab;
      TextView guesttab = rootView.findViewById(id);
      if (guesttab == null) {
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

      id = R.id.overnightet;
      EditText overnightet = rootView.findViewById(id);
      if (overnightet == null) {
        break missingId;
      }

      id = R.id.overnighttv;
      TextView overnighttv = rootView.findViewById(id);
      if (overnighttv == null) {
        break missingId;
      }

      id = R.id.rangetv;
      TextView rangetv = rootView.findViewById(id);
      if (rangetv == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a FrameLayout throws
      // ClassCastException here, after the lookups through rangetv have already passed.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toleranceRL;
      RelativeLayout toleranceRL = rootView.findViewById(id);
      if (toleranceRL == null) {
        break missingId;
      }

      id = R.id.tolerancetv;
      TextView tolerancetv = rootView.findViewById(id);
      if (tolerancetv == null) {
        break missingId;
      }

      id = R.id.untiltv;
      TextView untiltv = rootView.findViewById(id);
      if (untiltv == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. rootView supplies both the private root and
      // the public root field.
      return new LayoutGuestlistBinding((FrameLayout) rootView, SV, checkboxOvernight,
          checkboxTolerance, detailtab, eventDetailContent, eventFormLL, fromtv, guestLL,
          guestlistContent, guesttab, innerSV, mainContent, overnightet, overnighttv, rangetv, root,
          seekbar, tabs, toleranceRL, tolerancetv, untiltv);
    }
    // id holds the id of the first view that was not found. getResourceName gives its
    // package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
