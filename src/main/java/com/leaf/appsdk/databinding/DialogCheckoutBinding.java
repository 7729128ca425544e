/*
 * Binds the dialog_checkout layout, rooted at a RelativeLayout, to four typed child views. inflate
 * builds the hierarchy and passes it to bind. bind looks up bubblesLL, nextbtn, titleRL and uiLL
 * in that order. It returns an instance only when all four are found; otherwise it throws a
 * NullPointerException with the resource name of the first missing id.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogCheckoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bubblesLL;

  @NonNull
  public final Button nextbtn;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final LinearLayout uiLL;

  private DialogCheckoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bubblesLL,
      @NonNull Button nextbtn, @NonNull RelativeLayout titleRL, @NonNull LinearLayout uiLL) {
    this.rootView = rootView;
    this.bubblesLL = bubblesLL;
    this.nextbtn = nextbtn;
    this.titleRL = titleRL;
    this.uiLL = uiLL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller places getRoot() itself.
   */
  @NonNull
  public static DialogCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view; attaching happens afterwards through addView. That step
   * requires a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static DialogCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bubblesLL;
      LinearLayout bubblesLL = rootView.findViewById(id);
      if (bubblesLL == null) {
        break missingId;
      }

      id = R.id.nextbtn;
      Button nextbtn = rootView.findViewById(id);
      if (nextbtn == null) {
        break missingId;
      }

      id = R.id.titleRL;
      RelativeLayout titleRL = rootView.findViewById(id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.uiLL;
      LinearLayout uiLL = rootView.findViewById(id);
      if (uiLL == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new DialogCheckoutBinding((RelativeLayout) rootView, bubblesLL, nextbtn, titleRL, uiLL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
