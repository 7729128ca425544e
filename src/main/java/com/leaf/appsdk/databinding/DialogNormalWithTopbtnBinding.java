/*
 * Binds the dialog_normal_with_topbtn layout, a RelativeLayout root, to typed fields for its
 * scroll container, content LinearLayout, title RelativeLayout and TextView, an ImageButton and a
 * Button. inflate builds the tree detached, optionally adds it to a parent, and calls bind. bind
 * checks six ids in order and either returns the holder or throws, naming the first missing view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class DialogNormalWithTopbtnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found as a descendant under R.id.SV rather than being the root, which here is a
   * RelativeLayout.
   */
  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final ImageButton deletebtn;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final TextView titletv;

  @NonNull
  public final Button topRightBtn;

  private DialogNormalWithTopbtnBinding(@NonNull RelativeLayout rootView, @NonNull MyScrollView SV,
      @NonNull ImageButton deletebtn, @NonNull LinearLayout mainContent,
      @NonNull RelativeLayout titleRL, @NonNull TextView titletv, @NonNull Button topRightBtn) {
    this.rootView = rootView;
    this.SV = SV;
    this.deletebtn = deletebtn;
    this.mainContent = mainContent;
    this.titleRL = titleRL;
    this.titletv = titletv;
    this.topRightBtn = topRightBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNormalWithTopbtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNormalWithTopbtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout parameters during inflation; attaching is left to the check
    // below, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_normal_with_topbtn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNormalWithTopbtnBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it holds the id of the view that was
    // missing.
    int id;
    // Order is SV, deletebtn, mainContent, titleRL, titletv, topRightBtn; if deletebtn and titletv
    // are both missing, the message names deletebtn.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.deletebtn;
      ImageButton deletebtn = rootView.findViewById(id);
      if (deletebtn == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.titleRL;
      RelativeLayout titleRL = rootView.findViewById(id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.titletv;
      TextView titletv = rootView.findViewById(id);
      if (titletv == null) {
        break missingId;
      }

      id = R.id.topRightBtn;
      Button topRightBtn = rootView.findViewById(id);
      if (topRightBtn == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a RelativeLayout, even though
      // all six children were found.
      return new DialogNormalWithTopbtnBinding((RelativeLayout) rootView, SV, deletebtn,
          mainContent, titleRL, titletv, topRightBtn);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
