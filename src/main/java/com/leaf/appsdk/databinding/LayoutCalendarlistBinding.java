/*
 * Gives typed access to the R.layout.layout_calendarlist views: two tab TextViews, the past and
 * upcoming content containers, a ViewFlipper, and the surrounding scroll and layout containers.
 * Callers get an instance from inflate, which builds the tree and delegates to bind, or from bind
 * on an existing tree. bind resolves all nine public references before the private constructor
 * stores them, so a partly bound object is never produced.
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

public final class LayoutCalendarlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView innerSV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout pastcontent;

  @NonNull
  public final TextView pasttab;

  /**
   * Same object as the private rootView, exposed publicly as a FrameLayout.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout tabs;

  @NonNull
  public final LinearLayout upcomingcontent;

  @NonNull
  public final TextView upcomingtab;

  @NonNull
  public final ViewFlipper viewFlipper;

  private LayoutCalendarlistBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView innerSV,
      @NonNull LinearLayout mainContent, @NonNull LinearLayout pastcontent,
      @NonNull TextView pasttab, @NonNull FrameLayout root, @NonNull LinearLayout tabs,
      @NonNull LinearLayout upcomingcontent, @NonNull TextView upcomingtab,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.innerSV = innerSV;
    this.mainContent = mainContent;
    this.pastcontent = pastcontent;
    this.pasttab = pasttab;
    this.root = root;
    this.tabs = tabs;
    this.upcomingcontent = upcomingcontent;
    this.upcomingtab = upcomingtab;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCalendarlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout root's layout_ attributes produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCalendarlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attaching to parent happens only on request, and
    // parent must then be non-null.
    View view = inflater.inflate(R.layout.layout_calendarlist, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutCalendarlistBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so on a break the exception below names exactly the
    // view that was absent.
    missingId: {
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

      // This cast sits between lookups, so with pasttab present and a root that is not a
      // FrameLayout, ClassCastException is thrown before tabs and the later IDs are checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.upcomingcontent;
      LinearLayout upcomingcontent = rootView.findViewById(id);
      if (upcomingcontent == null) {
        break missingId;
      }

      id = R.id.upcomingtab;
      TextView upcomingtab = rootView.findViewById(id);
      if (upcomingtab == null) {
        break missingId;
      }

      // The field is viewFlipper but the ID is view_flipper, so an error for this view names
      // view_flipper.
      id = R.id.view_flipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      return new LayoutCalendarlistBinding((FrameLayout) rootView, innerSV, mainContent, pastcontent,
          pasttab, root, tabs, upcomingcontent, upcomingtab, viewFlipper);
    }
    // Reached only through a break; getResourceName turns id into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
