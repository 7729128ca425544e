/*
 * Gives typed access to the order-view layout: a RelativeLayout root and fifteen named children,
 * held in final fields so callers need no further lookups. Instances come only from inflate or
 * bind. The inflate overloads build the layout, optionally attach it to a parent, and pass its
 * root to bind. bind finds each child by id, wraps the titleLL child in its own nested binding,
 * and throws as soon as a required view is absent. No field is reassigned after construction.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflOneViewOrderBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers get the same root object that bind
   * received.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout collectionLL;

  @NonNull
  public final TextView collectionTV;

  @NonNull
  public final TextView collectionTitleTV;

  @NonNull
  public final LinearLayout itemsLL;

  @NonNull
  public final LinearLayout itemsarea;

  @NonNull
  public final TextView statusTV;

  @NonNull
  public final TextView subtotallabeltv;

  @NonNull
  public final TextView subtotaltv;

  /**
   * Unlike the other fields, this one is a nested binding object rather than a View, so the
   * title's children are reached through that binding's own fields.
   */
  @NonNull
  public final InflDarkgrayTitleTextviewBinding titleLL;

  @NonNull
  public final LinearLayout totalLL;

  @NonNull
  public final LinearLayout totalLabelLL;

  @NonNull
  public final TextView totallabeltv;

  @NonNull
  public final TextView totaltaxlabeltv;

  @NonNull
  public final TextView totaltaxtv;

  @NonNull
  public final TextView totaltv;

  /**
   * Only bind calls this, and bind calls it only after every lookup returned non-null, so each
   * field of a built instance refers to a real view.
   */
  private InflOneViewOrderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout collectionLL, @NonNull TextView collectionTV,
      @NonNull TextView collectionTitleTV, @NonNull LinearLayout itemsLL,
      @NonNull LinearLayout itemsarea, @NonNull TextView statusTV,
      @NonNull TextView subtotallabeltv, @NonNull TextView subtotaltv,
      @NonNull InflDarkgrayTitleTextviewBinding titleLL, @NonNull LinearLayout totalLL,
      @NonNull LinearLayout totalLabelLL, @NonNull TextView totallabeltv,
      @NonNull TextView totaltaxlabeltv, @NonNull TextView totaltaxtv, @NonNull TextView totaltv) {
    this.rootView = rootView;
    this.collectionLL = collectionLL;
    this.collectionTV = collectionTV;
    this.collectionTitleTV = collectionTitleTV;
    this.itemsLL = itemsLL;
    this.itemsarea = itemsarea;
    this.statusTV = statusTV;
    this.subtotallabeltv = subtotallabeltv;
    this.subtotaltv = subtotaltv;
    this.titleLL = titleLL;
    this.totalLL = totalLL;
    this.totalLabelLL = totalLabelLL;
    this.totallabeltv = totallabeltv;
    this.totaltaxlabeltv = totaltaxlabeltv;
    this.totaltaxtv = totaltaxtv;
    this.totaltv = totaltv;
  }

  /**
   * Returns the root typed as RelativeLayout, which the interface's View return type allows.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a parent and is left detached, ready to be
   * added somewhere later.
   */
  @NonNull
  public static InflOneViewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced for addView.
   */
  @NonNull
  public static InflOneViewOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater use the parent only to build layout params for
    // the root; any attaching is done separately by the addView below.
    View root = inflater.inflate(R.layout.infl_one_view_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root may already be attached, so a missing view throws while the root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static InflOneViewOrderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each step stores the id before the lookup, so on a break the id still holds the view that
    // failed. For example, if collectionLL and collectionTV are found but collectionTitleTV is
    // not, the break leaves id as R.id.collectionTitleTV and the message names that entry.
    missingId: {
      id = R.id.collectionLL;
      LinearLayout collectionLL = rootView.findViewById(id);
      if (collectionLL == null) {
        break missingId;
      }

      id = R.id.collectionTV;
      TextView collectionTV = rootView.findViewById(id);
      if (collectionTV == null) {
        break missingId;
      }

      id = R.id.collectionTitleTV;
      TextView collectionTitleTV = rootView.findViewById(id);
      if (collectionTitleTV == null) {
        break missingId;
      }

      id = R.id.itemsLL;
      LinearLayout itemsLL = rootView.findViewById(id);
      if (itemsLL == null) {
        break missingId;
      }

      id = R.id.itemsarea;
      LinearLayout itemsarea = rootView.findViewById(id);
      if (itemsarea == null) {
        break missingId;
      }

      id = R.id.statusTV;
      TextView statusTV = rootView.findViewById(id);
      if (statusTV == null) {
        break missingId;
      }

      id = R.id.subtotallabeltv;
      TextView subtotallabeltv = rootView.findViewById(id);
      if (subtotallabeltv == null) {
        break missingId;
      }

      id = R.id.subtotaltv;
      TextView subtotaltv = rootView.findViewById(id);
      if (subtotaltv == null) {
        break missingId;
      }

      id = R.id.titleLL;
      // Looked up as a plain View because it is only wrapped in its nested binding; that wrapping
      // happens only after the eight earlier lookups succeed.
      View titleLL = rootView.findViewById(id);
      if (titleLL == null) {
        break missingId;
      }
      InflDarkgrayTitleTextviewBinding binding_titleLL = InflDarkgrayTitleTextviewBinding.bind(titleLL);

      id = R.id.totalLL;
      LinearLayout totalLL = rootView.findViewById(id);
      if (totalLL == null) {
        break missingId;
      }

      id = R.id.totalLabelLL;
      LinearLayout totalLabelLL = rootView.findViewById(id);
      if (totalLabelLL == null) {
        break missingId;
      }

      id = R.id.totallabeltv;
      TextView totallabeltv = rootView.findViewById(id);
      if (totallabeltv == null) {
        break missingId;
      }

      id = R.id.totaltaxlabeltv;
      TextView totaltaxlabeltv = rootView.findViewById(id);
      if (totaltaxlabeltv == null) {
        break missingId;
      }

      id = R.id.totaltaxtv;
      TextView totaltaxtv = rootView.findViewById(id);
      if (totaltaxtv == null) {
        break missingId;
      }

      id = R.id.totaltv;
      TextView totaltv = rootView.findViewById(id);
      if (totaltv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a RelativeLayout, and
      // this check comes only after every child was found.
      return new InflOneViewOrderBinding((RelativeLayout) rootView, collectionLL, collectionTV,
          collectionTitleTV, itemsLL, itemsarea, statusTV, subtotallabeltv, subtotaltv,
          binding_titleLL, totalLL, totalLabelLL, totallabeltv, totaltaxlabeltv, totaltaxtv,
          totaltv);
    }
    // This line is reached only through a break. getResourceName gives the package:type/entry form
    // of the failing id, and this local missingId is separate from the label of the same name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException, so callers catching a different type will
    // not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
