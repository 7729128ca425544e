/*
 * Binds the infl_dropdown_item layout to public final fields. The layout is a LinearLayout root
 * holding a MyImageView, a View named line and a TextView. inflate builds the view tree and hands
 * it to bind. bind finds the three children by ID and throws with the name of the first one it
 * cannot find.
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

public final class InflDropdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is declared as com.leaf.app.view.MyImageView. A view of another class under
   * R.id.img makes bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final MyImageView img;

  @NonNull
  public final View line;

  @NonNull
  public final TextView text;

  /**
   * The constructor is private, so every instance comes from bind with all three children already
   * found.
   */
  private InflDropdownItemBinding(@NonNull LinearLayout rootView, @NonNull MyImageView img,
      @NonNull View line, @NonNull TextView text) {
    this.rootView = rootView;
    this.img = img;
    this.line = line;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created with parent's layout params but is not attached by the inflater. The
    // caller's flag decides attachment below.
    View root = inflater.inflate(R.layout.infl_dropdown_item, parent, false);
    // A true attachToParent with a null parent ends in NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflDropdownItemBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // The lookup order is img, line, text. For example, if img is found and line is not, id holds
    // R.id.line at the break and text is never searched.
    missingId: {
      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the root is not a LinearLayout, even when all
      // three children exist.
      return new InflDropdownItemBinding((LinearLayout) rootView, img, line, text);
    }
    // getResourceName maps the ID held in id to its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
