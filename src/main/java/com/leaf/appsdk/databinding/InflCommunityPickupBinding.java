/*
 * Holds typed references to a pickup form whose root is a LinearLayout: a community spinner, a
 * time spinner and a time label. The field ll refers to the root itself. Both inflate overloads
 * funnel into bind, which looks up the three children by ID and throws for the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflCommunityPickupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner communitySpinner;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final Spinner timespinner;

  @NonNull
  public final TextView timetv;

  private InflCommunityPickupBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner communitySpinner, @NonNull LinearLayout ll, @NonNull Spinner timespinner,
      @NonNull TextView timetv) {
    this.rootView = rootView;
    this.communitySpinner = communitySpinner;
    this.ll = ll;
    this.timespinner = timespinner;
    this.timetv = timetv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflCommunityPickupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the form is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflCommunityPickupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The form is added to the parent by hand only when attachToParent is true, so in that case a
    // null parent fails on the addView call.
    View root = inflater.inflate(R.layout.infl_community_pickup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflCommunityPickupBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.communitySpinner;
      Spinner communitySpinner = rootView.findViewById(id);
      if (communitySpinner == null) {
        break missingId;
      }

      // ll is the root view itself rather than a child found by ID, so it needs no null check and
      // can never be the cause of the exception. ll and getRoot() return the same LinearLayout,
      // and this cast throws ClassCastException if the root is not one.
      LinearLayout ll = (LinearLayout) rootView;

      id = R.id.timespinner;
      Spinner timespinner = rootView.findViewById(id);
      if (timespinner == null) {
        break missingId;
      }

      id = R.id.timetv;
      TextView timetv = rootView.findViewById(id);
      if (timetv == null) {
        break missingId;
      }

      // The root is cast again here, and the resulting view is the same object stored in ll.
      return new InflCommunityPickupBinding((LinearLayout) rootView, communitySpinner, ll,
          timespinner, timetv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
