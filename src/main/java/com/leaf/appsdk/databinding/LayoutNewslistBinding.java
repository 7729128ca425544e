/*
 * Gives typed access to the views of the layout_newslist layout, whose root must be a FrameLayout.
 * inflate builds the tree from R.layout.layout_newslist and hands its root to bind, and bind can
 * also be called on a tree built elsewhere. bind resolves each required ID under the root and
 * constructs the binding only when all are found. Otherwise it throws a NullPointerException
 * naming the first missing ID, so a returned binding never holds a null view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyListView;

/**
 * Follows the same shape as LayoutNewsBinding: final public fields, a private constructor, and
 * bind as the constructor's only caller.
 */
public final class LayoutNewslistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout SV;

  @NonNull
  public final ImageView clearFilterKeywordImg;

  @NonNull
  public final TextView completedtab;

  @NonNull
  public final LinearLayout feedbackStatusTabsLL;

  @NonNull
  public final TextView feedbacktab;

  @NonNull
  public final EditText filterKeywordET;

  @NonNull
  public final RelativeLayout filterWrapRL;

  @NonNull
  public final FlexboxLayout filtersFlexLayout;

  @NonNull
  public final MyListView newsListView;

  @NonNull
  public final TextView newstab;

  @NonNull
  public final TextView notcompletedtab;

  @NonNull
  public final TextView noticetab;

  /**
   * Same object as rootView, filled in bind by casting rootView rather than by an ID lookup.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout tabs;

  /**
   * Parameter order must match the argument order in bind's return statement. Most parameters are
   * TextView or LinearLayout, so a swap would compile but would bind the wrong views.
   */
  private LayoutNewslistBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout SV,
      @NonNull ImageView clearFilterKeywordImg, @NonNull TextView completedtab,
      @NonNull LinearLayout feedbackStatusTabsLL, @NonNull TextView feedbacktab,
      @NonNull EditText filterKeywordET, @NonNull RelativeLayout filterWrapRL,
      @NonNull FlexboxLayout filtersFlexLayout, @NonNull MyListView newsListView,
      @NonNull TextView newstab, @NonNull TextView notcompletedtab, @NonNull TextView noticetab,
      @NonNull FrameLayout root, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.SV = SV;
    this.clearFilterKeywordImg = clearFilterKeywordImg;
    this.completedtab = completedtab;
    this.feedbackStatusTabsLL = feedbackStatusTabsLL;
    this.feedbacktab = feedbacktab;
    this.filterKeywordET = filterKeywordET;
    this.filterWrapRL = filterWrapRL;
    this.filtersFlexLayout = filtersFlexLayout;
    this.newsListView = newsListView;
    this.newstab = newstab;
    this.notcompletedtab = notcompletedtab;
    this.noticetab = noticetab;
    this.root = root;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewslistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only so the inflater can build the root's LayoutParams. Passing false returns
    // the layout's own root, which bind then casts to FrameLayout.
    View root = inflater.inflate(R.layout.layout_newslist, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewslistBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it holding the ID that was not found.
    missingId: {
      id = R.id.SV;
      LinearLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.clearFilterKeywordImg;
      ImageView clearFilterKeywordImg = rootView.findViewById(id);
      if (clearFilterKeywordImg == null) {
        break missingId;
      }

      id = R.id.completedtab;
      TextView completedtab = rootView.findViewById(id);
      if (completedtab == null) {
        break missingId;
      }

      id = R.id.feedbackStatusTabsLL;
      LinearLayout feedbackStatusTabsLL = rootView.findViewById(id);
      if (feedbackStatusTabsLL == null) {
        break missingId;
      }

      id = R.id.feedbacktab;
      TextView feedbacktab = rootView.findViewById(id);
      if (feedbacktab == null) {
        break missingId;
      }

      id = R.id.filterKeywordET;
      EditText filterKeywordET = rootView.findViewById(id);
      if (filterKeywordET == null) {
        break missingId;
      }

      id = R.id.filterWrapRL;
      RelativeLayout filterWrapRL = rootView.findViewById(id);
      if (filterWrapRL == null) {
        break missingId;
      }

      id = R.id.filtersFlexLayout;
      // Example: if filtersFlexLayout is absent, the lookups of SV through filterWrapRL succeed
      // and the break fires with id equal to R.id.filtersFlexLayout. newsListView and the later
      // IDs are never checked, so only that first missing ID is reported.
      FlexboxLayout filtersFlexLayout = rootView.findViewById(id);
      if (filtersFlexLayout == null) {
        break missingId;
      }

      id = R.id.newsListView;
      MyListView newsListView = rootView.findViewById(id);
      if (newsListView == null) {
        break missingId;
      }

      id = R.id.newstab;
      TextView newstab = rootView.findViewById(id);
      if (newstab == null) {
        break missingId;
      }

      id = R.id.notcompletedtab;
      TextView notcompletedtab = rootView.findViewById(id);
      if (notcompletedtab == null) {
        break missingId;
      }

      id = R.id.noticetab;
      TextView noticetab = rootView.findViewById(id);
      if (noticetab == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, before the tabs lookup
      // runs.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutNewslistBinding((FrameLayout) rootView, SV, clearFilterKeywordImg,
          completedtab, feedbackStatusTabsLL, feedbacktab, filterKeywordET, filterWrapRL,
          filtersFlexLayout, newsListView, newstab, notcompletedtab, noticetab, root, tabs);
    }
    // Converts the failing numeric ID into its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
