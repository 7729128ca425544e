/*
 * Binds the views of layout_aboutgroup into final fields: a FrameLayout root that holds a
 * MyScrollView, a MyImageView, a RelativeLayout, a ProgressBar and two TextViews. inflate creates
 * the tree and passes the root to bind. bind looks up each ID in alphabetical field order, throws
 * a NullPointerException that names the first absent ID, and otherwise builds the binding through
 * the private constructor. The root field and getRoot() hold the same FrameLayout.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutAboutgroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final ProgressBar progressBar1;

  /**
   * The same object as rootView, taken from a cast in bind rather than a lookup.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private LayoutAboutgroupBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull MyImageView img, @NonNull RelativeLayout mainContent,
      @NonNull ProgressBar progressBar1, @NonNull FrameLayout root, @NonNull TextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.SV = SV;
    this.img = img;
    this.mainContent = mainContent;
    this.progressBar1 = progressBar1;
    this.root = root;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAboutgroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAboutgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only shapes the root's layout params. Attaching happens below, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_aboutgroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAboutgroupBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw at the end. Since id still holds that lookup's ID,
    // the error message can name the missing view.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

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

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // The root is cast, not looked up. It throws ClassCastException if the layout root is not a
      // FrameLayout, and id is left unchanged because no break can follow this line.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      // Takes the first view with this ID found under the root, so a duplicate ID deeper in the
      // tree is not bound.
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new LayoutAboutgroupBinding((FrameLayout) rootView, SV, img, mainContent, progressBar1,
          root, text, title);
    }
    // Reached only after a break. getResourceName converts the ID into its "package:type/entry"
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
