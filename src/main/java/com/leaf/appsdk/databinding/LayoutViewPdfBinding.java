/*
 * Holds typed references for the PDF view layout: a RelativeLayout and a PDFView found by id, plus
 * the FrameLayout root. inflate builds the tree and calls bind, and bind throws a
 * NullPointerException naming the first id it cannot find.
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

import com.github.barteksc.pdfviewer.PDFView;
import com.leaf.appsdk.R;

public final class LayoutViewPdfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout SV;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final FrameLayout root;

  private LayoutViewPdfBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout SV,
      @NonNull PDFView pdfView, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.pdfView = pdfView;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done separately, so the returned
    // view is always the layout root.
    View root = inflater.inflate(R.layout.layout_view_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewPdfBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error below can name the one that was missing.
    int id;
    missingId: {
      id = R.id.SV;
      RelativeLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.pdfView;
      PDFView pdfView = rootView.findViewById(id);
      if (pdfView == null) {
        break missingId;
      }

      // This is also the object returned by getRoot; a root that is not a FrameLayout fails here
      // with ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutViewPdfBinding((FrameLayout) rootView, SV, pdfView, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
