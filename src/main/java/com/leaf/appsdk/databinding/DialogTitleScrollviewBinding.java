/*
 * Binds the dialog_title_scrollview layout, whose root is a LinearLayout, to a title TextView, a
 * MyScrollView and another LinearLayout. inflate creates the tree and calls bind, which throws
 * NullPointerException naming the first of ll, sv and title that it cannot find, and otherwise
 * returns the holder. dialogroot is the root itself, not a separate child.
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

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class DialogTitleScrollviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogroot;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final MyScrollView sv;

  @NonNull
  public final TextView title;

  private DialogTitleScrollviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogroot, @NonNull LinearLayout ll, @NonNull MyScrollView sv,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.dialogroot = dialogroot;
    this.ll = ll;
    this.sv = sv;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTitleScrollviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTitleScrollviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root that bind casts to
    // LinearLayout, never the parent.
    View root = inflater.inflate(R.layout.dialog_title_scrollview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTitleScrollviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException at once, and dialogroot is always the same object as getRoot().
      LinearLayout dialogroot = (LinearLayout) rootView;

      id = R.id.ll;
      LinearLayout ll = rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.sv;
      MyScrollView sv = rootView.findViewById(id);
      if (sv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DialogTitleScrollviewBinding((LinearLayout) rootView, dialogroot, ll, sv, title);
    }
    // With title missing, ll and sv have already been found, id holds R.id.title, and the message
    // ends with a name of the form package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
