/*
 * Binds R.layout.layout_callsettings: a scroll view, a content container, three CheckBox fields
 * and the FrameLayout root. inflate creates the tree and passes it to bind, which fetches each
 * view by ID and constructs the object only after all of them are found. The fields hold view
 * references only, so checkbox state is read from the views themselves.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutCallsettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final CheckBox echoCb;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final CheckBox noiseCb;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final CheckBox vadCb;

  private LayoutCallsettingsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull CheckBox echoCb, @NonNull LinearLayout mainContent, @NonNull CheckBox noiseCb,
      @NonNull FrameLayout root, @NonNull CheckBox vadCb) {
    this.rootView = rootView;
    this.SV = SV;
    this.echoCb = echoCb;
    this.mainContent = mainContent;
    this.noiseCb = noiseCb;
    this.root = root;
    this.vadCb = vadCb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the layout root's layout_ attributes without LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; parent must be non-null if
    // attachToParent is true.
    View view = inflater.inflate(R.layout.layout_callsettings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutCallsettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so if echo_cb and vad_cb are both missing, id still holds
    // R.id.echo_cb at the break and only echo_cb appears in the message.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.echo_cb;
      CheckBox echoCb = rootView.findViewById(id);
      if (echoCb == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.noise_cb;
      CheckBox noiseCb = rootView.findViewById(id);
      if (noiseCb == null) {
        break missingId;
      }

      // The root is cast rather than found by ID; a root that is not a FrameLayout throws
      // ClassCastException before vad_cb is checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.vad_cb;
      CheckBox vadCb = rootView.findViewById(id);
      if (vadCb == null) {
        break missingId;
      }

      return new LayoutCallsettingsBinding((FrameLayout) rootView, SV, echoCb, mainContent, noiseCb,
          root, vadCb);
    }
    // Builds the message from the resource name of the ID that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
