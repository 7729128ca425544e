/*
 * Gives typed access to the scan layout: a CctvView, a container and the root FrameLayout. The
 * inflate overloads build the tree and hand it to bind, which finds the two IDs, casts the root,
 * and passes all three to the private constructor. A missing ID ends binding with a
 * NullPointerException that names it.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.cctv.view.CctvView;

public final class LayoutScanBarcodeQrcodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CctvView cctvView;

  /**
   * Unlike the other content containers in this package, this one is typed as a RelativeLayout, so
   * a different layout type under this ID fails the cast in bind.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final FrameLayout root;

  private LayoutScanBarcodeQrcodeBinding(@NonNull FrameLayout rootView,
      @NonNull CctvView cctvView, @NonNull RelativeLayout mainContent, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.cctvView = cctvView;
    this.mainContent = mainContent;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScanBarcodeQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view; the view is added to parent here, so a true flag with a
   * null parent throws NullPointerException.
   */
  @NonNull
  public static LayoutScanBarcodeQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_scan_barcode_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScanBarcodeQrcodeBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // cctvView is checked first, so a tree missing both views reports cctvView, and id keeps the
    // value of the failed lookup when the break leaves the block.
    missingId: {
      id = R.id.cctvView;
      CctvView cctvView = (CctvView) rootView.findViewById(id);
      if (cctvView == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = (RelativeLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The root is cast rather than found by ID; a root that is not a FrameLayout throws
      // ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutScanBarcodeQrcodeBinding((FrameLayout) rootView, cctvView, mainContent, root);
    }
    // Reached only through a break; the message carries the ID's resource name, of the form
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
