/*
 * Ties the view tree of R.layout.layout_house_property_info to typed references. inflate builds
 * the tree and hands it to bind, which looks up photosLV by id and wraps the FrameLayout root. A
 * binding object is made only once the required view is found; otherwise bind throws with the
 * missing id's resource name.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyListView;

/**
 * 房屋物业信息，图片列表
 */
public final class LayoutHousePropertyInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyListView photosLV;

  /**
   * Same object as rootView, set from the same cast in bind, so getRoot() and this field give one
   * view.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutHousePropertyInfoBinding(@NonNull FrameLayout rootView,
      @NonNull MyListView photosLV, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.photosLV = photosLV;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHousePropertyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHousePropertyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent supply layout parameters without attaching. Attaching
    // happens next only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.layout_house_property_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHousePropertyInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.photosLV;
      MyListView photosLV = rootView.findViewById(id);
      if (photosLV == null) {
        break missingId;
      }

      FrameLayout root = (FrameLayout) rootView;

      return new LayoutHousePropertyInfoBinding((FrameLayout) rootView, photosLV, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
