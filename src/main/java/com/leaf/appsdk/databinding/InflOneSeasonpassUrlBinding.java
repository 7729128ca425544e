/*
 * Binds a small layout with a text view, an edit field and two buttons to typed fields. The
 * inflate overloads build the tree from the layout resource and pass its root to bind. bind
 * resolves the four children by ID in order and throws, naming the first one it cannot find. Only
 * then does the private constructor store the root and the children in final fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflOneSeasonpassUrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button copyBtn;

  @NonNull
  public final EditText et;

  @NonNull
  public final Button shareBtn;

  @NonNull
  public final TextView tv;

  /**
   * copyBtn and shareBtn share the Button type, so swapping them in bind's call would still
   * compile but bind each field to the other button.
   */
  private InflOneSeasonpassUrlBinding(@NonNull LinearLayout rootView, @NonNull Button copyBtn,
      @NonNull EditText et, @NonNull Button shareBtn, @NonNull TextView tv) {
    this.rootView = rootView;
    this.copyBtn = copyBtn;
    this.et = et;
    this.shareBtn = shareBtn;
    this.tv = tv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflOneSeasonpassUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOneSeasonpassUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives parent-based layout params without attaching. parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.infl_one_seasonpass_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOneSeasonpassUrlBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.copyBtn;
      Button copyBtn = (Button) rootView.findViewById(id);
      if (copyBtn == null) {
        break missingId;
      }

      id = R.id.et;
      EditText et = (EditText) rootView.findViewById(id);
      if (et == null) {
        break missingId;
      }

      // R.id.shareBtn is also used by other layouts, but findViewById only searches this root's
      // tree, so it resolves to this layout's button.
      id = R.id.shareBtn;
      Button shareBtn = (Button) rootView.findViewById(id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = (TextView) rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new InflOneSeasonpassUrlBinding((LinearLayout) rootView, copyBtn, et, shareBtn, tv);
    }
    // id still holds the failed lookup. For example, if et is missing, the message names the et
    // entry and shareBtn and tv are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
