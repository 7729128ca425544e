/*
 * Binds the dialog_select_product_attributes layout, whose root is a LinearLayout, to a done
 * button, a content LinearLayout and a MyScrollView. Inflating routes through bind, which looks up
 * done_button, mainContent and sv in that order. It throws NullPointerException naming the first
 * absent id, and otherwise returns a holder of final references.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class DialogSelectProductAttributesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final MyScrollView sv;

  private DialogSelectProductAttributesBinding(@NonNull LinearLayout rootView,
      @NonNull Button doneButton, @NonNull LinearLayout mainContent, @NonNull MyScrollView sv) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.mainContent = mainContent;
    this.sv = sv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectProductAttributesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectProductAttributesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the addView below does the attaching so that bind gets the
    // layout's root and not the parent.
    View root = inflater.inflate(R.layout.dialog_select_product_attributes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectProductAttributesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // The XML id done_button is stored in the camelCase field doneButton.
      id = R.id.done_button;
      Button doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.sv;
      MyScrollView sv = rootView.findViewById(id);
      if (sv == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout runs last, so a root of another type throws
      // ClassCastException only after all three children were found.
      return new DialogSelectProductAttributesBinding((LinearLayout) rootView, doneButton,
          mainContent, sv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
