/*
 * Binds the views of layout_aboutus into final fields: a FrameLayout root holding a MyScrollView,
 * an ImageView, a RelativeLayout and three TextViews. inflate builds the tree and hands it to
 * bind. bind checks each ID in alphabetical field order, throws a NullPointerException naming the
 * first absent one, and otherwise constructs the binding. The root field is the layout root
 * itself, the same object getRoot() returns.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutAboutusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView aboutAppTv;

  @NonNull
  public final ImageView img;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView poweredbyTv;

  /**
   * The same object as rootView, assigned from a cast in bind instead of a lookup.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView text;

  private LayoutAboutusBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView aboutAppTv, @NonNull ImageView img, @NonNull RelativeLayout mainContent,
      @NonNull TextView poweredbyTv, @NonNull FrameLayout root, @NonNull TextView text) {
    this.rootView = rootView;
    this.SV = SV;
    this.aboutAppTv = aboutAppTv;
    this.img = img;
    this.mainContent = mainContent;
    this.poweredbyTv = poweredbyTv;
    this.root = root;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAboutusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAboutusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the FrameLayout root is what gets bound. attachToParent
    // then adds it to parent, which must be non-null in that case.
    View root = inflater.inflate(R.layout.layout_aboutus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAboutusBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id still set to that lookup's ID. For example, if
    // about_app_tv is absent, the message names it, even when poweredby_tv is also missing.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.about_app_tv;
      // A view with this ID that is not a TextView throws ClassCastException from the generic cast
      // rather than the missing-view exception.
      TextView aboutAppTv = rootView.findViewById(id);
      if (aboutAppTv == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.poweredby_tv;
      TextView poweredbyTv = rootView.findViewById(id);
      if (poweredbyTv == null) {
        break missingId;
      }

      // It throws ClassCastException if the layout root is not a FrameLayout. No lookup happens
      // here, so id keeps the previous value.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new LayoutAboutusBinding((FrameLayout) rootView, SV, aboutAppTv, img, mainContent,
          poweredbyTv, root, text);
    }
    // Reached only after a break. The resource name of id identifies the missing view, and
    // getResourceName throws Resources.NotFoundException for an ID with no entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
