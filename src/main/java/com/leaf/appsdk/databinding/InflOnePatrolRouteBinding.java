/*
 * Binds the five required children of the infl_one_patrol_route layout, a LinearLayout root
 * holding four TextViews and one MyImageView. The inflate overloads produce the tree, and bind
 * checks and collects the children. The private constructor then stores them, so they stay fixed
 * for the life of the instance.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOnePatrolRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView indexTV;

  @NonNull
  public final TextView routeNameTV;

  @NonNull
  public final MyImageView routeStatusIconImg;

  @NonNull
  public final TextView routeStatusTV;

  @NonNull
  public final TextView timeTV;

  private InflOnePatrolRouteBinding(@NonNull LinearLayout rootView, @NonNull TextView indexTV,
      @NonNull TextView routeNameTV, @NonNull MyImageView routeStatusIconImg,
      @NonNull TextView routeStatusTV, @NonNull TextView timeTV) {
    this.rootView = rootView;
    this.indexTV = indexTV;
    this.routeNameTV = routeNameTV;
    this.routeStatusIconImg = routeStatusIconImg;
    this.routeStatusTV = routeStatusTV;
    this.timeTV = timeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOnePatrolRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOnePatrolRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the inflated root itself rather than the
    // parent, which is the view bind must receive; addView then attaches it when requested.
    View root = inflater.inflate(R.layout.infl_one_patrol_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOnePatrolRouteBinding bind(@NonNull View rootView) {
    int id;
    // indexTV is checked first and timeTV last, and id keeps the ID of whichever lookup returned
    // null. So with indexTV missing, the message names indexTV regardless of the others.
    missingId: {
      id = R.id.indexTV;
      TextView indexTV = (TextView) rootView.findViewById(id);
      if (indexTV == null) {
        break missingId;
      }

      id = R.id.routeNameTV;
      TextView routeNameTV = (TextView) rootView.findViewById(id);
      if (routeNameTV == null) {
        break missingId;
      }

      id = R.id.routeStatusIconImg;
      MyImageView routeStatusIconImg = (MyImageView) rootView.findViewById(id);
      if (routeStatusIconImg == null) {
        break missingId;
      }

      id = R.id.routeStatusTV;
      TextView routeStatusTV = (TextView) rootView.findViewById(id);
      if (routeStatusTV == null) {
        break missingId;
      }

      id = R.id.timeTV;
      TextView timeTV = (TextView) rootView.findViewById(id);
      if (timeTV == null) {
        break missingId;
      }

      // The rootView cast to LinearLayout throws ClassCastException if bind is given any other
      // view type.
      return new InflOnePatrolRouteBinding((LinearLayout) rootView, indexTV, routeNameTV,
          routeStatusIconImg, routeStatusTV, timeTV);
    }
    // The resource name, not the numeric ID, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
