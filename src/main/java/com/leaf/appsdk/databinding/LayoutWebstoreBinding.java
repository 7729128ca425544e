/*
 * Binds the web store layout, which holds five AdvancedWebView instances and a tab bar of four
 * tabs, each pairing a RelativeLayout with a plain View found under a matching _selected id.
 * inflate builds the tree from the resource and passes it to bind. bind looks up each required id
 * in a fixed order under the root and stops at the first one that finds nothing, throwing a
 * NullPointerException with that id's resource name. When every lookup succeeds, the private
 * constructor stores the views in final public fields, so a returned binding has no null field and
 * cannot be repointed.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

import im.delight.android.webview.AdvancedWebView;

public final class LayoutWebstoreBinding implements ViewBinding {
  /**
   * Inflated top view. The public root field is this same FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AdvancedWebView cartWebView;

  @NonNull
  public final AdvancedWebView categoriesWebView;

  @NonNull
  public final AdvancedWebView mainWebView;

  @NonNull
  public final AdvancedWebView profileWebView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final AdvancedWebView searchWebView;

  @NonNull
  public final LinearLayout tabbarRL;

  @NonNull
  public final RelativeLayout webstoreTabbarCart;

  /**
   * Exposed only as View with no narrower type. The same applies to the other three _selected
   * views.
   */
  @NonNull
  public final View webstoreTabbarCartSelected;

  @NonNull
  public final RelativeLayout webstoreTabbarCategories;

  @NonNull
  public final View webstoreTabbarCategoriesSelected;

  @NonNull
  public final RelativeLayout webstoreTabbarHome;

  @NonNull
  public final View webstoreTabbarHomeSelected;

  @NonNull
  public final RelativeLayout webstoreTabbarProfile;

  @NonNull
  public final View webstoreTabbarProfileSelected;

  /**
   * Private and called only by bind after every lookup has returned non-null.
   */
  private LayoutWebstoreBinding(@NonNull FrameLayout rootView,
      @NonNull AdvancedWebView cartWebView, @NonNull AdvancedWebView categoriesWebView,
      @NonNull AdvancedWebView mainWebView, @NonNull AdvancedWebView profileWebView,
      @NonNull FrameLayout root, @NonNull AdvancedWebView searchWebView,
      @NonNull LinearLayout tabbarRL, @NonNull RelativeLayout webstoreTabbarCart,
      @NonNull View webstoreTabbarCartSelected, @NonNull RelativeLayout webstoreTabbarCategories,
      @NonNull View webstoreTabbarCategoriesSelected, @NonNull RelativeLayout webstoreTabbarHome,
      @NonNull View webstoreTabbarHomeSelected, @NonNull RelativeLayout webstoreTabbarProfile,
      @NonNull View webstoreTabbarProfileSelected) {
    this.rootView = rootView;
    this.cartWebView = cartWebView;
    this.categoriesWebView = categoriesWebView;
    this.mainWebView = mainWebView;
    this.profileWebView = profileWebView;
    this.root = root;
    this.searchWebView = searchWebView;
    this.tabbarRL = tabbarRL;
    this.webstoreTabbarCart = webstoreTabbarCart;
    this.webstoreTabbarCartSelected = webstoreTabbarCartSelected;
    this.webstoreTabbarCategories = webstoreTabbarCategories;
    this.webstoreTabbarCategoriesSelected = webstoreTabbarCategoriesSelected;
    this.webstoreTabbarHome = webstoreTabbarHome;
    this.webstoreTabbarHomeSelected = webstoreTabbarHomeSelected;
    this.webstoreTabbarProfile = webstoreTabbarProfile;
    this.webstoreTabbarProfileSelected = webstoreTabbarProfileSelected;
  }

  /**
   * Returns the layout's top view for adding to a parent or setting as content. It is the same
   * object as root.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a detached binding. With a null parent, the root's XML layout params are not resolved.
   */
  @NonNull
  public static LayoutWebstoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent together with attachToParent true throws on the addView call.
   */
  @NonNull
  public static LayoutWebstoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the layout root rather than parent, which
    // bind needs for its FrameLayout cast.
    View root = inflater.inflate(R.layout.layout_webstore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebstoreBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first view that is missing.
    int id;
    // The order matters only for the error. If searchWebView and webstore_tabbar_home are both
    // absent, id still holds R.id.searchWebView at the break, and that name is reported.
    missingId: {
      id = R.id.cartWebView;
      AdvancedWebView cartWebView = rootView.findViewById(id);
      if (cartWebView == null) {
        break missingId;
      }

      id = R.id.categoriesWebView;
      AdvancedWebView categoriesWebView = rootView.findViewById(id);
      if (categoriesWebView == null) {
        break missingId;
      }

      id = R.id.mainWebView;
      AdvancedWebView mainWebView = rootView.findViewById(id);
      if (mainWebView == null) {
        break missingId;
      }

      id = R.id.profileWebView;
      AdvancedWebView profileWebView = rootView.findViewById(id);
      if (profileWebView == null) {
        break missingId;
      }

      // root needs no lookup because it is rootView itself. The cast throws ClassCastException if
      // the top view is not a FrameLayout, before searchWebView and the tab bar ids are checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchWebView;
      AdvancedWebView searchWebView = rootView.findViewById(id);
      if (searchWebView == null) {
        break missingId;
      }

      id = R.id.tabbarRL;
      LinearLayout tabbarRL = rootView.findViewById(id);
      if (tabbarRL == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_cart;
      RelativeLayout webstoreTabbarCart = rootView.findViewById(id);
      if (webstoreTabbarCart == null) {
        break missingId;
      }

      // Each _selected view is checked right after its tab, so a missing _selected view is named
      // even when its tab exists.
      id = R.id.webstore_tabbar_cart_selected;
      View webstoreTabbarCartSelected = rootView.findViewById(id);
      if (webstoreTabbarCartSelected == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_categories;
      RelativeLayout webstoreTabbarCategories = rootView.findViewById(id);
      if (webstoreTabbarCategories == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_categories_selected;
      View webstoreTabbarCategoriesSelected = rootView.findViewById(id);
      if (webstoreTabbarCategoriesSelected == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_home;
      RelativeLayout webstoreTabbarHome = rootView.findViewById(id);
      if (webstoreTabbarHome == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_home_selected;
      View webstoreTabbarHomeSelected = rootView.findViewById(id);
      if (webstoreTabbarHomeSelected == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_profile;
      RelativeLayout webstoreTabbarProfile = rootView.findViewById(id);
      if (webstoreTabbarProfile == null) {
        break missingId;
      }

      id = R.id.webstore_tabbar_profile_selected;
      View webstoreTabbarProfileSelected = rootView.findViewById(id);
      if (webstoreTabbarProfileSelected == null) {
        break missingId;
      }

      // Reached only if no break fired. rootView is cast again here and passed as both rootView
      // and root.
      return new LayoutWebstoreBinding((FrameLayout) rootView, cartWebView, categoriesWebView,
          mainWebView, profileWebView, root, searchWebView, tabbarRL, webstoreTabbarCart,
          webstoreTabbarCartSelected, webstoreTabbarCategories, webstoreTabbarCategoriesSelected,
          webstoreTabbarHome, webstoreTabbarHomeSelected, webstoreTabbarProfile,
          webstoreTabbarProfileSelected);
    }
    // Names the id left in id at the break, in package:id/name form, for example one ending in
    // id/webstore_tabbar_cart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
