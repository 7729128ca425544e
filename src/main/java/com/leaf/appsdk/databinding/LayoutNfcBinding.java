/*
 * Wraps the view tree of the layout_nfc layout in an object whose public final fields point at its
 * child views. Both inflate overloads build the tree and then call bind, and callers holding an
 * already inflated tree can call bind directly. bind looks up every required id in a fixed order
 * and stops at the first one that is absent. An instance therefore exists only when all eleven
 * child views and the FrameLayout root were found. It keeps no state beyond these references,
 * which are set once in the constructor.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class LayoutNfcBinding implements ViewBinding {
  /**
   * The top-level inflated view, returned by getRoot; the public root field below holds the same
   * object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final RelativeLayout loading;

  @NonNull
  public final TextView loadingtext;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final LinearLayout nfcDisabled;

  @NonNull
  public final RelativeLayout nfcEnabled;

  @NonNull
  public final TextView nfcNo;

  @NonNull
  public final Button nfcbtn;

  @NonNull
  public final ImageView nfcnow;

  @NonNull
  public final FloatingHintEditText patrolPersonNameET;

  @NonNull
  public final ProgressBar progressBar1;

  /**
   * Not looked up by id: bind fills it by casting rootView, so it is always identical to what
   * getRoot returns.
   */
  @NonNull
  public final FrameLayout root;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private LayoutNfcBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull RelativeLayout loading, @NonNull TextView loadingtext,
      @NonNull RelativeLayout mainContent, @NonNull LinearLayout nfcDisabled,
      @NonNull RelativeLayout nfcEnabled, @NonNull TextView nfcNo, @NonNull Button nfcbtn,
      @NonNull ImageView nfcnow, @NonNull FloatingHintEditText patrolPersonNameET,
      @NonNull ProgressBar progressBar1, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.loading = loading;
    this.loadingtext = loadingtext;
    this.mainContent = mainContent;
    this.nfcDisabled = nfcDisabled;
    this.nfcEnabled = nfcEnabled;
    this.nfcNo = nfcNo;
    this.nfcbtn = nfcbtn;
    this.nfcnow = nfcnow;
    this.patrolPersonNameET = patrolPersonNameET;
    this.progressBar1 = progressBar1;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNfcBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, which bind needs, rather than
    // the parent; a given parent only supplies layout params. Attaching is done by addView
    // instead, so attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.layout_nfc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNfcBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is assigned before each findViewById, so at a break it still holds the id that failed.
    // For example, if SV and loading are found but loadingtext is not, the exception below names
    // loadingtext, and no later id is checked.
    missingId: {
      id = R.id.SV;
      // findViewById infers its return type from the variable, so a view with this id but of
      // another class throws ClassCastException here rather than breaking out.
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.loading;
      RelativeLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loadingtext;
      TextView loadingtext = rootView.findViewById(id);
      if (loadingtext == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nfc_disabled;
      LinearLayout nfcDisabled = rootView.findViewById(id);
      if (nfcDisabled == null) {
        break missingId;
      }

      id = R.id.nfc_enabled;
      RelativeLayout nfcEnabled = rootView.findViewById(id);
      if (nfcEnabled == null) {
        break missingId;
      }

      id = R.id.nfc_no;
      TextView nfcNo = rootView.findViewById(id);
      if (nfcNo == null) {
        break missingId;
      }

      id = R.id.nfcbtn;
      Button nfcbtn = rootView.findViewById(id);
      if (nfcbtn == null) {
        break missingId;
      }

      id = R.id.nfcnow;
      ImageView nfcnow = rootView.findViewById(id);
      if (nfcnow == null) {
        break missingId;
      }

      id = R.id.patrolPersonNameET;
      FloatingHintEditText patrolPersonNameET = rootView.findViewById(id);
      if (patrolPersonNameET == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // Runs only after all lookups succeed; a root view that is not a FrameLayout throws
      // ClassCastException here instead of the missing-view error.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutNfcBinding((FrameLayout) rootView, SV, loading, loadingtext, mainContent,
          nfcDisabled, nfcEnabled, nfcNo, nfcbtn, nfcnow, patrolPersonNameET, progressBar1, root);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message, so bind never returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
