/*
 * Binds R.layout.layout_loginsync under a FrameLayout root. inflate creates the tree and hands it
 * over, and bind finds the MyScrollView SV, the mainContent LinearLayout, the ProgressBar
 * progressBar1 and the statustv TextView. The four lookups run in field order, and the binding is
 * built only after all of them succeed. Otherwise the first missing id is named in a
 * NullPointerException.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutLoginsyncBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final ProgressBar progressBar1;

  /**
   * Same FrameLayout as rootView, exposed as a public field.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView statustv;

  private LayoutLoginsyncBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout mainContent, @NonNull ProgressBar progressBar1,
      @NonNull FrameLayout root, @NonNull TextView statustv) {
    this.rootView = rootView;
    this.SV = SV;
    this.mainContent = mainContent;
    this.progressBar1 = progressBar1;
    this.root = root;
    this.statustv = statustv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginsyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginsyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the layout's root rather than the parent, which
    // bind needs. Attaching with true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_loginsync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginsyncBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // This cast sits between lookups without setting id, because the root itself is the
      // FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.statustv;
      TextView statustv = rootView.findViewById(id);
      if (statustv == null) {
        break missingId;
      }

      return new LayoutLoginsyncBinding((FrameLayout) rootView, SV, mainContent, progressBar1, root,
          statustv);
    }
    // If statustv is the missing view, id still holds R.id.statustv from the last assignment, so
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
