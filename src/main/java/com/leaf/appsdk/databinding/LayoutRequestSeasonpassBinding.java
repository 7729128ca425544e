/*
 * Gives typed access to the season-pass request layout: four plain views, the root, and three
 * included sub-layouts, each wrapped in its own binding object. bind looks up the plain views and
 * the include IDs under the root, and it hands each included root to that binding class's bind. If
 * an ID is absent, it stops with a NullPointerException naming that ID; otherwise the private
 * constructor keeps every result in a final field.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutRequestSeasonpassBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView copyshareDescTV;

  @NonNull
  public final LinearLayout formLL;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * This is a nested binding rather than a view; its views are reached through this object, and
   * method2Title is built the same way.
   */
  @NonNull
  public final InflDarkgrayTitleTextviewBinding method1Title;

  @NonNull
  public final InflDarkgrayTitleTextviewBinding method2Title;

  @NonNull
  public final InflOneSeasonpassUrlBinding oneSeasonpassUrl;

  @NonNull
  public final FrameLayout root;

  private LayoutRequestSeasonpassBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView copyshareDescTV, @NonNull LinearLayout formLL,
      @NonNull LinearLayout mainContent, @NonNull InflDarkgrayTitleTextviewBinding method1Title,
      @NonNull InflDarkgrayTitleTextviewBinding method2Title,
      @NonNull InflOneSeasonpassUrlBinding oneSeasonpassUrl, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.copyshareDescTV = copyshareDescTV;
    this.formLL = formLL;
    this.mainContent = mainContent;
    this.method1Title = method1Title;
    this.method2Title = method2Title;
    this.oneSeasonpassUrl = oneSeasonpassUrl;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRequestSeasonpassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the view to parent only when asked, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static LayoutRequestSeasonpassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_request_seasonpass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRequestSeasonpassBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // Each break leaves id holding the lookup that failed, which the message after this block
    // reports.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.copyshareDescTV;
      TextView copyshareDescTV = (TextView) rootView.findViewById(id);
      if (copyshareDescTV == null) {
        break missingId;
      }

      id = R.id.formLL;
      LinearLayout formLL = (LinearLayout) rootView.findViewById(id);
      if (formLL == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The include's ID is looked up only as a plain View, and its presence is the one check made
      // here before that view is passed to the nested binding's bind.
      id = R.id.method1_title;
      View method1_title = rootView.findViewById(id);
      if (method1_title == null) {
        break missingId;
      }
      InflDarkgrayTitleTextviewBinding method1Title = InflDarkgrayTitleTextviewBinding.bind(method1_title);

      id = R.id.method2_title;
      View method2_title = rootView.findViewById(id);
      if (method2_title == null) {
        break missingId;
      }
      InflDarkgrayTitleTextviewBinding method2Title = InflDarkgrayTitleTextviewBinding.bind(method2_title);

      // The last include follows the same pattern; if method1_title or method2_title is missing,
      // this lookup never runs.
      id = R.id.one_seasonpass_url;
      View one_seasonpass_url = rootView.findViewById(id);
      if (one_seasonpass_url == null) {
        break missingId;
      }
      InflOneSeasonpassUrlBinding oneSeasonpassUrl = InflOneSeasonpassUrlBinding.bind(one_seasonpass_url);

      // root is not looked up by ID but taken from the top view, so a top view that is not a
      // FrameLayout throws ClassCastException once all the includes are bound.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutRequestSeasonpassBinding((FrameLayout) rootView, SV, copyshareDescTV, formLL,
          mainContent, method1Title, method2Title, oneSeasonpassUrl, root);
    }
    // Turns the failed integer ID into a name of the form package:id/entry, for example one ending
    // in id/method2_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
