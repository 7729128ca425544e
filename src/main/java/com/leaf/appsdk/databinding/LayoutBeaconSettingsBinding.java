/*
 * Binds the R.layout.layout_beacon_settings hierarchy to typed fields, including two nested
 * bindings for title sections. inflate builds the view tree and passes it to bind. bind finds each
 * required view by ID in a fixed order and wraps the two title views with
 * InflDarkgrayTitleTextviewBinding.bind. Only after all of that succeeds does it call the private
 * constructor. A null lookup stops binding with an exception that names the missing ID.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutBeaconSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout beaconsLL;

  @NonNull
  public final LinearLayout blockedAdsLL;

  @NonNull
  public final LinearLayout blockedLL;

  /**
   * Holds a nested binding object rather than a view, built from the view found under
   * R.id.blocked_store_title; nearbyBeaconTitle is built the same way from
   * R.id.nearby_beacon_title.
   */
  @NonNull
  public final InflDarkgrayTitleTextviewBinding blockedStoreTitle;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final InflDarkgrayTitleTextviewBinding nearbyBeaconTitle;

  @NonNull
  public final LinearLayout nearbyBeaconsLL;

  @NonNull
  public final LinearLayout prefLL;

  @NonNull
  public final FrameLayout root;

  /**
   * Private, so every instance has passed the lookups in bind and all fields are set once.
   */
  private LayoutBeaconSettingsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout beaconsLL, @NonNull LinearLayout blockedAdsLL,
      @NonNull LinearLayout blockedLL,
      @NonNull InflDarkgrayTitleTextviewBinding blockedStoreTitle,
      @NonNull LinearLayout mainContent,
      @NonNull InflDarkgrayTitleTextviewBinding nearbyBeaconTitle,
      @NonNull LinearLayout nearbyBeaconsLL, @NonNull LinearLayout prefLL,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.beaconsLL = beaconsLL;
    this.blockedAdsLL = blockedAdsLL;
    this.blockedLL = blockedLL;
    this.blockedStoreTitle = blockedStoreTitle;
    this.mainContent = mainContent;
    this.nearbyBeaconTitle = nearbyBeaconTitle;
    this.nearbyBeaconsLL = nearbyBeaconsLL;
    this.prefLL = prefLL;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBeaconSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBeaconSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so the returned view is the layout's own root; when
    // attachToParent is true, parent must be non-null for the addView below.
    View view = inflater.inflate(R.layout.layout_beacon_settings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutBeaconSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it holding the ID of the first view that was
    // not found.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.beaconsLL;
      LinearLayout beaconsLL = rootView.findViewById(id);
      if (beaconsLL == null) {
        break missingId;
      }

      id = R.id.blockedAdsLL;
      LinearLayout blockedAdsLL = rootView.findViewById(id);
      if (blockedAdsLL == null) {
        break missingId;
      }

      id = R.id.blockedLL;
      LinearLayout blockedLL = rootView.findViewById(id);
      if (blockedLL == null) {
        break missingId;
      }

      id = R.id.blocked_store_title;
      // Fetched as a plain View because only the nested binding needs its concrete type; the null
      // check runs before wrapping, so a missing section is reported under its own ID.
      View blockedStoreTitle = rootView.findViewById(id);
      if (blockedStoreTitle == null) {
        break missingId;
      }
      // An exception thrown by the nested bind leaves this method as it is and does not go through
      // the missing-ID message below.
      InflDarkgrayTitleTextviewBinding binding_blockedStoreTitle = InflDarkgrayTitleTextviewBinding.bind(blockedStoreTitle);

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nearby_beacon_title;
      View nearbyBeaconTitle = rootView.findViewById(id);
      if (nearbyBeaconTitle == null) {
        break missingId;
      }
      InflDarkgrayTitleTextviewBinding binding_nearbyBeaconTitle = InflDarkgrayTitleTextviewBinding.bind(nearbyBeaconTitle);

      id = R.id.nearbyBeaconsLL;
      LinearLayout nearbyBeaconsLL = rootView.findViewById(id);
      if (nearbyBeaconsLL == null) {
        break missingId;
      }

      id = R.id.prefLL;
      LinearLayout prefLL = rootView.findViewById(id);
      if (prefLL == null) {
        break missingId;
      }

      // Cast rather than looked up, and only after every child lookup has succeeded; a top element
      // other than FrameLayout throws ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutBeaconSettingsBinding((FrameLayout) rootView, SV, beaconsLL, blockedAdsLL,
          blockedLL, binding_blockedStoreTitle, mainContent, binding_nearbyBeaconTitle,
          nearbyBeaconsLL, prefLL, root);
    }
    // getResourceName gives the package:type/entry form of the ID that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
