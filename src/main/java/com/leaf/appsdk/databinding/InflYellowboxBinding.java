/*
 * Wraps the layout infl_yellowbox, whose root is itself a TextView, so text and getRoot() return
 * the same object. inflate builds the layout and hands its root to bind. bind requires a non-null
 * root and casts it to TextView without any child lookups.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

import java.util.Objects;

public final class InflYellowboxBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private InflYellowboxBinding(@NonNull TextView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InflYellowboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflYellowboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the TextView itself. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.infl_yellowbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflYellowboxBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is "rootView".
    Objects.requireNonNull(rootView, "rootView");
    // A root that is not a TextView throws ClassCastException.
    TextView text = (TextView) rootView;

    return new InflYellowboxBinding((TextView) rootView, text);
  }
}
