/*
 * Binds the layout_write_wallpost layout. inflate builds the tree and bind looks up six views by
 * id into final fields, with the FrameLayout root kept both privately for getRoot and publicly as
 * root. bind stops at the first absent id in its fixed order and throws a NullPointerException
 * with that id's resource name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutWriteWallpostBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as MyScrollView, so the view with id SV in this layout must be a MyScrollView or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView addtv;

  /**
   * Plain EditText here, while the writenews binding types the same contentET id as
   * FloatingHintEditText; each binding casts to its own layout's type.
   */
  @NonNull
  public final EditText contentET;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  @NonNull
  public final LinearLayout photoLL;

  @NonNull
  public final LinearLayout postContent;

  @NonNull
  public final FrameLayout root;

  /**
   * Private, so only bind creates a binding, and only after all six lookups returned non-null
   * views.
   */
  private LayoutWriteWallpostBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView addtv, @NonNull EditText contentET,
      @NonNull HorizontalScrollView horizontalScrollView1, @NonNull LinearLayout photoLL,
      @NonNull LinearLayout postContent, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.addtv = addtv;
    this.contentET = contentET;
    this.horizontalScrollView1 = horizontalScrollView1;
    this.photoLL = photoLL;
    this.postContent = postContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWriteWallpostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWriteWallpostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the view detached while parent, if given, still sets its layout
    // parameters. Attaching happens only when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_write_wallpost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWriteWallpostBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.addtv;
      TextView addtv = rootView.findViewById(id);
      if (addtv == null) {
        break missingId;
      }

      id = R.id.contentET;
      EditText contentET = rootView.findViewById(id);
      if (contentET == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = rootView.findViewById(id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      id = R.id.photoLL;
      LinearLayout photoLL = rootView.findViewById(id);
      if (photoLL == null) {
        break missingId;
      }

      id = R.id.postContent;
      LinearLayout postContent = rootView.findViewById(id);
      if (postContent == null) {
        break missingId;
      }

      // The root needs no lookup. The cast fails with ClassCastException if the top view is not a
      // FrameLayout, and it runs only after all six lookups passed.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutWriteWallpostBinding((FrameLayout) rootView, SV, addtv, contentET,
          horizontalScrollView1, photoLL, postContent, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
