/*
 * Binds the infl_edittext_plusminus layout to public final fields. The layout is a RelativeLayout
 * root holding two TextViews, two Buttons and a FloatingHintEditText. The inflate overloads build
 * the view tree and call bind. bind resolves each child by ID in a fixed order and throws a
 * NullPointerException naming the first missing ID. After binding, callers work with the exposed
 * views directly; the binding itself adds no listeners or state.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class InflEdittextPlusminusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView desctv;

  @NonNull
  public final TextView errortv;

  @NonNull
  public final Button minusbtn;

  /**
   * This field must be a FloatingHintEditText in the layout. A view of any other class under
   * R.id.numberET makes bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final FloatingHintEditText numberET;

  @NonNull
  public final Button plusbtn;

  /**
   * The constructor is private and is reached only from bind, after all five views are known to be
   * non-null.
   */
  private InflEdittextPlusminusBinding(@NonNull RelativeLayout rootView, @NonNull TextView desctv,
      @NonNull TextView errortv, @NonNull Button minusbtn, @NonNull FloatingHintEditText numberET,
      @NonNull Button plusbtn) {
    this.rootView = rootView;
    this.desctv = desctv;
    this.errortv = errortv;
    this.minusbtn = minusbtn;
    this.numberET = numberET;
    this.plusbtn = plusbtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflEdittextPlusminusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflEdittextPlusminusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent supplies only layout params. Attaching is a
    // separate step controlled by attachToParent.
    View root = inflater.inflate(R.layout.infl_edittext_plusminus, parent, false);
    // parent must not be null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflEdittextPlusminusBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // The five lookups run as desctv, errortv, minusbtn, numberET, plusbtn. For example, if only
    // plusbtn is absent, the first four succeed and id ends as R.id.plusbtn, which is the name the
    // exception reports.
    missingId: {
      id = R.id.desctv;
      TextView desctv = rootView.findViewById(id);
      if (desctv == null) {
        break missingId;
      }

      id = R.id.errortv;
      TextView errortv = rootView.findViewById(id);
      if (errortv == null) {
        break missingId;
      }

      id = R.id.minusbtn;
      Button minusbtn = rootView.findViewById(id);
      if (minusbtn == null) {
        break missingId;
      }

      id = R.id.numberET;
      FloatingHintEditText numberET = rootView.findViewById(id);
      if (numberET == null) {
        break missingId;
      }

      id = R.id.plusbtn;
      Button plusbtn = rootView.findViewById(id);
      if (plusbtn == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after the
      // lookups succeed.
      return new InflEdittextPlusminusBinding((RelativeLayout) rootView, desctv, errortv, minusbtn,
          numberET, plusbtn);
    }
    // This line is reached only by a break. The numeric ID in id is turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
