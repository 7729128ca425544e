/*
 * Wraps the dialog_normal layout, a ScrollView root holding one LinearLayout found under R.id.ll,
 * in a holder with typed fields. inflate creates the tree and passes it to bind, which requires
 * that LinearLayout and otherwise throws with its resource name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogNormalBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final ScrollView sv;

  private DialogNormalBinding(@NonNull ScrollView rootView, @NonNull LinearLayout ll,
      @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.ll = ll;
    this.sv = sv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNormalBinding bind(@NonNull View rootView) {
    // Set before the lookup, so on a break it still names the view that was not found.
    int id;
    missingId: {
      id = R.id.ll;
      LinearLayout ll = rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      // Not looked up: sv is the root cast to ScrollView, identical to the value getRoot returns.
      ScrollView sv = (ScrollView) rootView;

      return new DialogNormalBinding((ScrollView) rootView, ll, sv);
    }
    // Reached only when ll is absent, since that is the sole break in the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
