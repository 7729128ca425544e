/*
 * Gives typed, final references to the five child views of layout_custom_infowindow, whose top
 * view is a LinearLayout. The inflate methods create that tree and call bind. bind finds each
 * child by id and throws with the resource name of the first missing one. Unlike the
 * FrameLayout-based bindings, it keeps no separate root field; only getRoot exposes the top view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class LayoutCustomInfowindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final View border2;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final TextView snippet;

  @NonNull
  public final TextView title;

  private LayoutCustomInfowindowBinding(@NonNull LinearLayout rootView, @NonNull View border,
      @NonNull View border2, @NonNull ImageButton button, @NonNull TextView snippet,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.border = border;
    this.border2 = border2;
    this.button = button;
    this.snippet = snippet;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomInfowindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomInfowindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the layout's own top view, and parent is used
    // only for its layout parameters.
    View root = inflater.inflate(R.layout.layout_custom_infowindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomInfowindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if title is the only id missing, border, border2, button and snippet are found
    // first, and the break leaves id set to R.id.title for the message.
    missingId: {
      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }

      id = R.id.border2;
      View border2 = rootView.findViewById(id);
      if (border2 == null) {
        break missingId;
      }

      id = R.id.button;
      ImageButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.snippet;
      TextView snippet = rootView.findViewById(id);
      if (snippet == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast only succeeds if the layout's top element is a LinearLayout; otherwise
      // ClassCastException is thrown here, after all five children were found.
      return new LayoutCustomInfowindowBinding((LinearLayout) rootView, border, border2, button,
          snippet, title);
    }
    // Reached only after a break, with id naming the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
