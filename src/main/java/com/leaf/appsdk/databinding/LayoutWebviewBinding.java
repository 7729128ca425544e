/*
 * Connects the layout_webview layout to typed references. inflate builds the view tree from the
 * layout resource and passes it to bind, which looks up the holder, the progress bar and the
 * AdvancedWebView by id and stores them in final fields. When any of them is absent, bind throws a
 * NullPointerException naming the first absent id, so a returned binding never holds a null view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

import im.delight.android.webview.AdvancedWebView;

public final class LayoutWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout childWebViewHolderLL;

  @NonNull
  public final ProgressBar loadingProgressbar;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final AdvancedWebView webview;

  private LayoutWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout childWebViewHolderLL, @NonNull ProgressBar loadingProgressbar,
      @NonNull FrameLayout root, @NonNull AdvancedWebView webview) {
    this.rootView = rootView;
    this.childWebViewHolderLL = childWebViewHolderLL;
    this.loadingProgressbar = loadingProgressbar;
    this.root = root;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view yet. When attachToParent is true the view is added below, and a null parent then makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.layout_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.childWebViewHolderLL;
      LinearLayout childWebViewHolderLL = rootView.findViewById(id);
      if (childWebViewHolderLL == null) {
        break missingId;
      }

      id = R.id.loading_progressbar;
      ProgressBar loadingProgressbar = rootView.findViewById(id);
      if (loadingProgressbar == null) {
        break missingId;
      }

      // The root needs no lookup, but the cast throws ClassCastException if the inflated top view
      // is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.webview;
      AdvancedWebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new LayoutWebviewBinding((FrameLayout) rootView, childWebViewHolderLL,
          loadingProgressbar, root, webview);
    }
    // id still holds the lookup that failed, so the message carries its full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
