/*
 * Gives typed access to a search box layout: a clear button and a search field inside a
 * RelativeLayout root, which doubles as searchRL. The inflate overloads build the layout and pass
 * its root to bind. bind looks up the two children and throws naming the first one absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class InflSearchboxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView clearbtn;

  @NonNull
  public final FloatingHintEditText searchET;

  /**
   * This is the same object as the root, not a separate child.
   */
  @NonNull
  public final RelativeLayout searchRL;

  private InflSearchboxBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView clearbtn,
      @NonNull FloatingHintEditText searchET, @NonNull RelativeLayout searchRL) {
    this.rootView = rootView;
    this.clearbtn = clearbtn;
    this.searchET = searchET;
    this.searchRL = searchRL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflSearchboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflSearchboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent sets the root's layout params; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.infl_searchbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflSearchboxBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.clearbtn;
      MyImageView clearbtn = rootView.findViewById(id);
      if (clearbtn == null) {
        break missingId;
      }

      id = R.id.searchET;
      // The view with this id must be a FloatingHintEditText, or the typed assignment throws
      // ClassCastException.
      FloatingHintEditText searchET = rootView.findViewById(id);
      if (searchET == null) {
        break missingId;
      }

      // Taken from the root rather than looked up by id, so it can never be the view reported as
      // missing.
      RelativeLayout searchRL = (RelativeLayout) rootView;

      return new InflSearchboxBinding((RelativeLayout) rootView, clearbtn, searchET, searchRL);
    }
    // Only a missing clearbtn or searchET leads here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
