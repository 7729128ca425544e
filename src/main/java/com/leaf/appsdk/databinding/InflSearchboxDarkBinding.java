/*
 * Gives typed access to the dark search box layout: a RelativeLayout root, also exposed as
 * searchRL, holding clear and refresh buttons, a loading ProgressBar and an EditText. The inflate
 * overloads build the layout, optionally attach it, and pass its root to bind. bind finds the four
 * children in field order and throws naming the first one missing.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflSearchboxDarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyImageView clearbtn;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final MyImageView refreshbtn;

  /**
   * Typed as a plain EditText, so any EditText subclass with this id passes.
   */
  @NonNull
  public final EditText searchET;

  /**
   * Refers to the root object itself; it is not looked up by id.
   */
  @NonNull
  public final RelativeLayout searchRL;

  private InflSearchboxDarkBinding(@NonNull RelativeLayout rootView, @NonNull MyImageView clearbtn,
      @NonNull ProgressBar loadingProgressBar, @NonNull MyImageView refreshbtn,
      @NonNull EditText searchET, @NonNull RelativeLayout searchRL) {
    this.rootView = rootView;
    this.clearbtn = clearbtn;
    this.loadingProgressBar = loadingProgressBar;
    this.refreshbtn = refreshbtn;
    this.searchET = searchET;
    this.searchRL = searchRL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflSearchboxDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflSearchboxDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params; addView below attaches the root when asked, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.infl_searchbox_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflSearchboxDarkBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Four lookups run in order. For example, if clearbtn and loadingProgressBar are found but
    // refreshbtn is not, the message names refreshbtn.
    missingId: {
      id = R.id.clearbtn;
      MyImageView clearbtn = rootView.findViewById(id);
      if (clearbtn == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.refreshbtn;
      MyImageView refreshbtn = rootView.findViewById(id);
      if (refreshbtn == null) {
        break missingId;
      }

      id = R.id.searchET;
      EditText searchET = rootView.findViewById(id);
      if (searchET == null) {
        break missingId;
      }

      // Both this field and rootView get the same RelativeLayout, so the root must be of that
      // class or the cast throws.
      RelativeLayout searchRL = (RelativeLayout) rootView;

      return new InflSearchboxDarkBinding((RelativeLayout) rootView, clearbtn, loadingProgressBar,
          refreshbtn, searchET, searchRL);
    }
    // Reached only when one of the four lookups broke out, with id holding that view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
