/*
 * Binds the stores layout. inflate builds the tree from R.layout.layout_stores and hands its root
 * to bind. bind looks up nine required views by id: two list views, a scroll view, three tab
 * TextViews and three LinearLayouts. It stores them on a new binding together with the root. bind
 * checks each lookup in order and throws on the first absent id, so a caller gets either a binding
 * with every field non-null or no binding at all.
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
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;

public final class LayoutStoresBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final MyListView productsLV;

  @NonNull
  public final TextView producttab;

  @NonNull
  public final LinearLayout purchaseContent;

  @NonNull
  public final MyScrollView purchaseSV;

  @NonNull
  public final TextView purchasetab;

  /**
   * Holds the same object as rootView, since bind passes the cast root view for both.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final MyListView storesLV;

  @NonNull
  public final TextView storetab;

  @NonNull
  public final LinearLayout tabs;

  /**
   * The constructor is private, so a binding exists only after bind has found every view.
   */
  private LayoutStoresBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout mainContent,
      @NonNull MyListView productsLV, @NonNull TextView producttab,
      @NonNull LinearLayout purchaseContent, @NonNull MyScrollView purchaseSV,
      @NonNull TextView purchasetab, @NonNull FrameLayout root, @NonNull MyListView storesLV,
      @NonNull TextView storetab, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.mainContent = mainContent;
    this.productsLV = productsLV;
    this.producttab = producttab;
    this.purchaseContent = purchaseContent;
    this.purchaseSV = purchaseSV;
    this.purchasetab = purchasetab;
    this.root = root;
    this.storesLV = storesLV;
    this.storetab = storetab;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStoresBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStoresBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root. addView below then
    // attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_stores, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants. Each result takes its type from its
   * variable, so a view with a matching id but an incompatible class throws ClassCastException.
   */
  @NonNull
  public static LayoutStoresBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Example: with the first five views present and purchasetab absent, id holds R.id.purchasetab
    // at the break. storesLV, storetab and tabs are never checked, and the message names
    // purchasetab.
    missingId: {
      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.productsLV;
      MyListView productsLV = rootView.findViewById(id);
      if (productsLV == null) {
        break missingId;
      }

      id = R.id.producttab;
      TextView producttab = rootView.findViewById(id);
      if (producttab == null) {
        break missingId;
      }

      id = R.id.purchaseContent;
      LinearLayout purchaseContent = rootView.findViewById(id);
      if (purchaseContent == null) {
        break missingId;
      }

      id = R.id.purchaseSV;
      MyScrollView purchaseSV = rootView.findViewById(id);
      if (purchaseSV == null) {
        break missingId;
      }

      id = R.id.purchasetab;
      TextView purchasetab = rootView.findViewById(id);
      if (purchasetab == null) {
        break missingId;
      }

      // Reached only after six lookups succeed, so a root that is not a FrameLayout shows up as
      // ClassCastException only when none of those views is missing.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.storesLV;
      MyListView storesLV = rootView.findViewById(id);
      if (storesLV == null) {
        break missingId;
      }

      id = R.id.storetab;
      TextView storetab = rootView.findViewById(id);
      if (storetab == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutStoresBinding((FrameLayout) rootView, mainContent, productsLV, producttab,
          purchaseContent, purchaseSV, purchasetab, root, storesLV, storetab, tabs);
    }
    // getResourceName maps the numeric id to its package:type/entry name for the message. It
    // throws Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
