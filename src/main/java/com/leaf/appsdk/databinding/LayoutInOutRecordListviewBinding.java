/*
 * Binds R.layout.layout_in_out_record_listview under a FrameLayout root. inflate builds the tree
 * and passes it to bind, which finds three filter TextViews, the filterByLL LinearLayout and the
 * MyListView listview by id. Lookups run one after another and each stores its id first, so the
 * first one that returns null decides which id the error names. A binding holds no state beyond
 * these final view references, set once in the private constructor.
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

public final class LayoutInOutRecordListviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dateFilterTV;

  @NonNull
  public final LinearLayout filterByLL;

  @NonNull
  public final TextView groupFilterTV;

  @NonNull
  public final MyListView listview;

  /**
   * Holds the same FrameLayout as the private rootView field; bind passes the one cast view for
   * both.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView typeFilterTV;

  private LayoutInOutRecordListviewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView dateFilterTV, @NonNull LinearLayout filterByLL,
      @NonNull TextView groupFilterTV, @NonNull MyListView listview, @NonNull FrameLayout root,
      @NonNull TextView typeFilterTV) {
    this.rootView = rootView;
    this.dateFilterTV = dateFilterTV;
    this.filterByLL = filterByLL;
    this.groupFilterTV = groupFilterTV;
    this.listview = listview;
    this.root = root;
    this.typeFilterTV = typeFilterTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInOutRecordListviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInOutRecordListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_in_out_record_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInOutRecordListviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just tried, which
    // skips the constructor call and reaches the throw below.
    missingId: {
      id = R.id.dateFilterTV;
      TextView dateFilterTV = rootView.findViewById(id);
      if (dateFilterTV == null) {
        break missingId;
      }

      id = R.id.filterByLL;
      LinearLayout filterByLL = rootView.findViewById(id);
      if (filterByLL == null) {
        break missingId;
      }

      id = R.id.groupFilterTV;
      TextView groupFilterTV = rootView.findViewById(id);
      if (groupFilterTV == null) {
        break missingId;
      }

      id = R.id.listview;
      MyListView listview = rootView.findViewById(id);
      if (listview == null) {
        break missingId;
      }

      // This is a cast rather than a lookup, because the root view itself is the FrameLayout. A
      // root of another type fails here with ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.typeFilterTV;
      TextView typeFilterTV = rootView.findViewById(id);
      if (typeFilterTV == null) {
        break missingId;
      }

      return new LayoutInOutRecordListviewBinding((FrameLayout) rootView, dateFilterTV, filterByLL,
          groupFilterTV, listview, root, typeFilterTV);
    }
    // For example, if groupFilterTV is absent, id is R.id.groupFilterTV and the message ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
