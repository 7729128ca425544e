/*
 * Holds typed references to the views of the layout_search layout, so callers reach them without
 * repeated lookups. An instance comes from either inflate overload, which builds the view tree and
 * hands it to bind, or from calling bind on a tree already inflated elsewhere. bind looks up each
 * required id in a fixed order and wraps the searchRL subtree in its own InflSearchboxBinding. It
 * throws on the first id it cannot find, so every instance it returns has all of its fields set.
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

public final class LayoutSearchBinding implements ViewBinding {
  /**
   * Same FrameLayout object as the public root field, because bind passes the cast root view for
   * both; getRoot returns this one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout SV;

  @NonNull
  public final TextView grouptab;

  @NonNull
  public final LinearLayout resultLL;

  @NonNull
  public final MyScrollView resultSV;

  @NonNull
  public final FrameLayout root;

  /**
   * Holds a nested binding built from the view with id searchRL, not a plain view, so the views
   * inside that sub-layout are reached through it.
   */
  @NonNull
  public final InflSearchboxBinding searchRL;

  @NonNull
  public final LinearLayout tabs;

  @NonNull
  public final TextView usertab;

  private LayoutSearchBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout SV,
      @NonNull TextView grouptab, @NonNull LinearLayout resultLL, @NonNull MyScrollView resultSV,
      @NonNull FrameLayout root, @NonNull InflSearchboxBinding searchRL,
      @NonNull LinearLayout tabs, @NonNull TextView usertab) {
    this.rootView = rootView;
    this.SV = SV;
    this.grouptab = grouptab;
    this.resultLL = resultLL;
    this.resultSV = resultSV;
    this.root = root;
    this.searchRL = searchRL;
    this.tabs = tabs;
    this.usertab = usertab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets a non-null parent supply layout params to the
    // new root, while attaching stays under this method's control; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.SV;
      LinearLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.grouptab;
      TextView grouptab = rootView.findViewById(id);
      if (grouptab == null) {
        break missingId;
      }

      id = R.id.resultLL;
      LinearLayout resultLL = rootView.findViewById(id);
      if (resultLL == null) {
        break missingId;
      }

      id = R.id.resultSV;
      MyScrollView resultSV = rootView.findViewById(id);
      if (resultSV == null) {
        break missingId;
      }

      // The cast comes after the SV through resultSV lookups, so a root that is not a FrameLayout
      // throws ClassCastException only once those four ids were found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchRL;
      View searchRL = rootView.findViewById(id);
      if (searchRL == null) {
        break missingId;
      }
      // Hands the found view to InflSearchboxBinding.bind, which does the lookups for the views
      // inside that sub-layout.
      InflSearchboxBinding binding_searchRL = InflSearchboxBinding.bind(searchRL);

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.usertab;
      TextView usertab = rootView.findViewById(id);
      if (usertab == null) {
        break missingId;
      }

      return new LayoutSearchBinding((FrameLayout) rootView, SV, grouptab, resultLL, resultSV, root,
          binding_searchRL, tabs, usertab);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message names the
    // missing view by its id name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
