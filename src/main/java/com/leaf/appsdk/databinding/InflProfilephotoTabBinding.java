/*
 * Gives typed access to the profile-photo tab layout: a RelativeLayout root holding two border
 * views, an ImageView and a ProgressBar, all in final fields. The inflate overloads build the
 * layout, optionally attach it, and pass its root to bind. bind looks up each child by id and
 * throws with the name of the first one absent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflProfilephotoTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View borderleft;

  @NonNull
  public final View borderright;

  @NonNull
  public final ImageView profilephotoImg;

  @NonNull
  public final ProgressBar profilephotoImgLoading;

  private InflProfilephotoTabBinding(@NonNull RelativeLayout rootView, @NonNull View borderleft,
      @NonNull View borderright, @NonNull ImageView profilephotoImg,
      @NonNull ProgressBar profilephotoImgLoading) {
    this.rootView = rootView;
    this.borderleft = borderleft;
    this.borderright = borderright;
    this.profilephotoImg = profilephotoImg;
    this.profilephotoImgLoading = profilephotoImgLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflProfilephotoTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. Otherwise parent is used only for the
   * root's layout params.
   */
  @NonNull
  public static InflProfilephotoTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infl_profilephoto_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflProfilephotoTabBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first null. For example, if borderleft is found
    // but borderright is not, the message names borderright even if later views are also missing.
    missingId: {
      id = R.id.borderleft;
      View borderleft = rootView.findViewById(id);
      if (borderleft == null) {
        break missingId;
      }

      id = R.id.borderright;
      View borderright = rootView.findViewById(id);
      if (borderright == null) {
        break missingId;
      }

      // The ids here use underscores while the fields do not, so search by the id when changing
      // the layout.
      id = R.id.profilephoto_img;
      ImageView profilephotoImg = rootView.findViewById(id);
      if (profilephotoImg == null) {
        break missingId;
      }

      id = R.id.profilephoto_img_loading;
      ProgressBar profilephotoImgLoading = rootView.findViewById(id);
      if (profilephotoImgLoading == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws after all four lookups pass.
      return new InflProfilephotoTabBinding((RelativeLayout) rootView, borderleft, borderright,
          profilephotoImg, profilephotoImgLoading);
    }
    // Reached only by a break, with id set to the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
