/*
 * Binds the dialog_smartlock layout, whose root is a ScrollView, to two MyImageView fields, a
 * RelativeLayout container and two text views. inflate builds the tree and defers to bind, which
 * finds each child by id. It throws NullPointerException with the resource name of the first
 * missing child, and otherwise returns a holder of final references. sv is the root itself rather
 * than a child found by lookup.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class DialogSmartlockBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final TextView pressTV;

  @NonNull
  public final ScrollView sv;

  @NonNull
  public final MyImageView tickimg;

  private DialogSmartlockBinding(@NonNull ScrollView rootView, @NonNull MyImageView img,
      @NonNull RelativeLayout mainContent, @NonNull TextView nameTV, @NonNull TextView pressTV,
      @NonNull ScrollView sv, @NonNull MyImageView tickimg) {
    this.rootView = rootView;
    this.img = img;
    this.mainContent = mainContent;
    this.nameTV = nameTV;
    this.pressTV = pressTV;
    this.sv = sv;
    this.tickimg = tickimg;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSmartlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, which bind then casts to
    // ScrollView.
    View root = inflater.inflate(R.layout.dialog_smartlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartlockBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.pressTV;
      TextView pressTV = rootView.findViewById(id);
      if (pressTV == null) {
        break missingId;
      }

      // This root cast sits between lookups, so a root that is not a ScrollView throws
      // ClassCastException before tickimg is checked, even if tickimg is also missing.
      ScrollView sv = (ScrollView) rootView;

      id = R.id.tickimg;
      MyImageView tickimg = rootView.findViewById(id);
      if (tickimg == null) {
        break missingId;
      }

      return new DialogSmartlockBinding((ScrollView) rootView, img, mainContent, nameTV, pressTV,
          sv, tickimg);
    }
    // Only a break reaches here. If pressTV were missing, id would be R.id.pressTV, and sv and
    // tickimg would never be touched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
