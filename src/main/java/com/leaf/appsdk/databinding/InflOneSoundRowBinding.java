/*
 * Binds a sound row layout to typed fields: four plain views, two text views, a progress bar and
 * two image views. Either inflate overload builds the tree from the layout resource and passes its
 * root to bind. bind looks up all nine children by ID in order and throws on the first one not
 * found, naming it. Only when all nine are present does the private constructor store them and the
 * root in final fields. Callers can then, for example, show or hide downloading, icon and stopicon
 * directly.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflOneSoundRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * b1 to b4 are typed as plain View, so their lookups take whatever view type carries each ID,
   * with no cast.
   */
  @NonNull
  public final View b1;

  @NonNull
  public final View b2;

  @NonNull
  public final View b3;

  @NonNull
  public final View b4;

  @NonNull
  public final TextView dateTV;

  @NonNull
  public final ProgressBar downloading;

  @NonNull
  public final TextView durationTV;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView stopicon;

  /**
   * b1 to b4 share one type, as do dateTV and durationTV, and icon and stopicon. A swap within any
   * pair still compiles but binds the wrong views, so bind's argument order must follow this list.
   */
  private InflOneSoundRowBinding(@NonNull RelativeLayout rootView, @NonNull View b1,
      @NonNull View b2, @NonNull View b3, @NonNull View b4, @NonNull TextView dateTV,
      @NonNull ProgressBar downloading, @NonNull TextView durationTV, @NonNull ImageView icon,
      @NonNull ImageView stopicon) {
    this.rootView = rootView;
    this.b1 = b1;
    this.b2 = b2;
    this.b3 = b3;
    this.b4 = b4;
    this.dateTV = dateTV;
    this.downloading = downloading;
    this.durationTV = durationTV;
    this.icon = icon;
    this.stopicon = stopicon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneSoundRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row gets no parent layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneSoundRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies its layout params without attaching, and addView attaches
    // afterwards. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.infl_one_sound_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneSoundRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Every break skips the return and reaches the throw with id set to the view that was not
    // found.
    missingId: {
      id = R.id.b1;
      View b1 = rootView.findViewById(id);
      if (b1 == null) {
        break missingId;
      }

      id = R.id.b2;
      View b2 = rootView.findViewById(id);
      if (b2 == null) {
        break missingId;
      }

      id = R.id.b3;
      View b3 = rootView.findViewById(id);
      if (b3 == null) {
        break missingId;
      }

      id = R.id.b4;
      View b4 = rootView.findViewById(id);
      if (b4 == null) {
        break missingId;
      }

      id = R.id.dateTV;
      TextView dateTV = (TextView) rootView.findViewById(id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.downloading;
      // This cast throws ClassCastException, not the missing-view exception, if the view with this
      // ID exists but is not a ProgressBar.
      ProgressBar downloading = (ProgressBar) rootView.findViewById(id);
      if (downloading == null) {
        break missingId;
      }

      id = R.id.durationTV;
      TextView durationTV = (TextView) rootView.findViewById(id);
      if (durationTV == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.stopicon;
      ImageView stopicon = (ImageView) rootView.findViewById(id);
      if (stopicon == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new InflOneSoundRowBinding((RelativeLayout) rootView, b1, b2, b3, b4,
          dateTV, downloading, durationTV, icon, stopicon);
    }
    // Only the first missing ID is named. For example, if b3 is absent, b1 and b2 pass, id holds
    // R.id.b3, and b4 and the remaining views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
