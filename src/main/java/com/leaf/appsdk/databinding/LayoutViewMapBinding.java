/*
 * Inflates the layout_view_map layout and keeps its views, found once by id, in final fields. Both
 * inflate overloads pass the inflated tree to bind. bind checks each required view in turn and
 * hands them to the private constructor, or throws naming the first id it cannot find.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MapWrapperLayout;
import com.leaf.appsdk.R;

public final class LayoutViewMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout RL;

  @NonNull
  public final Button closemapBtn;

  @NonNull
  public final TextView eventCountTV;

  @NonNull
  public final Button eventfitboundBtn;

  @NonNull
  public final Button fitboundBtn;

  @NonNull
  public final Button gohomeBtn;

  @NonNull
  public final MapWrapperLayout map;

  @NonNull
  public final ProgressBar mapLoading;

  @NonNull
  public final TextView nolocationTV;

  @NonNull
  public final Button refreshBtn;

  /**
   * Same object as rootView; bind casts its argument instead of looking this field up by id.
   */
  @NonNull
  public final FrameLayout root;

  /**
   * Arguments must stay in the order bind uses; neighbouring Button parameters share a type, so a
   * swap compiles but binds the wrong buttons.
   */
  private LayoutViewMapBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout RL,
      @NonNull Button closemapBtn, @NonNull TextView eventCountTV,
      @NonNull Button eventfitboundBtn, @NonNull Button fitboundBtn, @NonNull Button gohomeBtn,
      @NonNull MapWrapperLayout map, @NonNull ProgressBar mapLoading,
      @NonNull TextView nolocationTV, @NonNull Button refreshBtn, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.RL = RL;
    this.closemapBtn = closemapBtn;
    this.eventCountTV = eventCountTV;
    this.eventfitboundBtn = eventfitboundBtn;
    this.fitboundBtn = fitboundBtn;
    this.gohomeBtn = gohomeBtn;
    this.map = map;
    this.mapLoading = mapLoading;
    this.nolocationTV = nolocationTV;
    this.refreshBtn = refreshBtn;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root comes back for bind, with the parent
    // only supplying layout params; a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_view_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed check breaks straight to the throw below, leaving id on the failing lookup. If map
    // were missing, id would hold R.id.map and the remaining lookups would be skipped.
    missingId: {
      id = R.id.RL;
      RelativeLayout RL = (RelativeLayout) rootView.findViewById(id);
      if (RL == null) {
        break missingId;
      }

      id = R.id.closemapBtn;
      Button closemapBtn = (Button) rootView.findViewById(id);
      if (closemapBtn == null) {
        break missingId;
      }

      id = R.id.eventCountTV;
      TextView eventCountTV = (TextView) rootView.findViewById(id);
      if (eventCountTV == null) {
        break missingId;
      }

      id = R.id.eventfitboundBtn;
      Button eventfitboundBtn = (Button) rootView.findViewById(id);
      if (eventfitboundBtn == null) {
        break missingId;
      }

      id = R.id.fitboundBtn;
      Button fitboundBtn = (Button) rootView.findViewById(id);
      if (fitboundBtn == null) {
        break missingId;
      }

      id = R.id.gohomeBtn;
      Button gohomeBtn = (Button) rootView.findViewById(id);
      if (gohomeBtn == null) {
        break missingId;
      }

      id = R.id.map;
      MapWrapperLayout map = (MapWrapperLayout) rootView.findViewById(id);
      if (map == null) {
        break missingId;
      }

      // The resource id is map_loading while the field is mapLoading, so search by the resource
      // spelling.
      id = R.id.map_loading;
      ProgressBar mapLoading = (ProgressBar) rootView.findViewById(id);
      if (mapLoading == null) {
        break missingId;
      }

      id = R.id.nolocationTV;
      TextView nolocationTV = (TextView) rootView.findViewById(id);
      if (nolocationTV == null) {
        break missingId;
      }

      id = R.id.refreshBtn;
      Button refreshBtn = (Button) rootView.findViewById(id);
      if (refreshBtn == null) {
        break missingId;
      }

      // This is a cast, not a lookup: no null check is needed, and a layout whose outer view is
      // not a FrameLayout throws ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutViewMapBinding((FrameLayout) rootView, RL, closemapBtn, eventCountTV,
          eventfitboundBtn, fitboundBtn, gohomeBtn, map, mapLoading, nolocationTV, refreshBtn,
          root);
    }
    // getResourceName turns the stored int id into its package:type/entry name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
