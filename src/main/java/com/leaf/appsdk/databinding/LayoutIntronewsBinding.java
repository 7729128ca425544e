/*
 * Binds R.layout.layout_intronews into typed fields under a FrameLayout root: a MyScrollView SV, a
 * LinearLayout mainContent, the titletv and content TextViews, a MyImageView img and the Button
 * requestbtn. inflate creates the tree and passes it to bind. Only bind calls the private
 * constructor, and only after every lookup has succeeded, so every field of a built object is
 * non-null.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutIntronewsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView content;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final Button requestbtn;

  /**
   * Alias of rootView, kept public as its own field; both come from one cast in bind.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView titletv;

  private LayoutIntronewsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView content, @NonNull MyImageView img, @NonNull LinearLayout mainContent,
      @NonNull Button requestbtn, @NonNull FrameLayout root, @NonNull TextView titletv) {
    this.rootView = rootView;
    this.SV = SV;
    this.content = content;
    this.img = img;
    this.mainContent = mainContent;
    this.requestbtn = requestbtn;
    this.root = root;
    this.titletv = titletv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIntronewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIntronewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it is used only for layout parameters during inflation. The addView
    // below attaches the view, and attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.layout_intronews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIntronewsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each findViewById so that a break leaves it on the view that was missing.
    // Lookups run in field order, so if both content and img are missing, the error names content.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.requestbtn;
      Button requestbtn = rootView.findViewById(id);
      if (requestbtn == null) {
        break missingId;
      }

      // Requires the root view to be a FrameLayout; no search is made, since the root is the view
      // itself.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.titletv;
      TextView titletv = rootView.findViewById(id);
      if (titletv == null) {
        break missingId;
      }

      return new LayoutIntronewsBinding((FrameLayout) rootView, SV, content, img, mainContent,
          requestbtn, root, titletv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
