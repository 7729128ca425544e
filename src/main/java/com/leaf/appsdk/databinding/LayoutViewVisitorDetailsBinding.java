/*
 * Binds the visitor details layout to typed references. inflate builds the view tree from the
 * resource, bind finds each required child by id under its root, and the private constructor
 * stores them in final public fields. A lookup that finds nothing stops bind at that id and throws
 * a NullPointerException naming it, so a returned binding has no null fields. The view with id
 * intercomUserRL is wrapped in a nested InflContactUserBinding instead of being exposed as a view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutViewVisitorDetailsBinding implements ViewBinding {
  /**
   * Top of the inflated tree. root holds the same FrameLayout, cast from it in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final Button callGuardBtn;

  @NonNull
  public final Button customBtn;

  @NonNull
  public final MyImageView faceimg;

  @NonNull
  public final Button guestlistBtn;

  @NonNull
  public final MyImageView icimg;

  @NonNull
  public final ImageView intercomChoiceImg;

  @NonNull
  public final TextView intercomChoiceTV;

  /**
   * A nested binding, not a view. Its own lookups are done by InflContactUserBinding.bind on the
   * view with id intercomUserRL.
   */
  @NonNull
  public final InflContactUserBinding intercomUserRL;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final MyImageView numplateimg;

  @NonNull
  public final LinearLayout photoLL;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView tv;

  /**
   * Private and called only from bind, once every lookup has returned non-null.
   */
  private LayoutViewVisitorDetailsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull Button callGuardBtn, @NonNull Button customBtn, @NonNull MyImageView faceimg,
      @NonNull Button guestlistBtn, @NonNull MyImageView icimg, @NonNull ImageView intercomChoiceImg,
      @NonNull TextView intercomChoiceTV, @NonNull InflContactUserBinding intercomUserRL,
      @NonNull LinearLayout mainContent, @NonNull MyImageView numplateimg,
      @NonNull LinearLayout photoLL, @NonNull FrameLayout root, @NonNull TextView tv) {
    this.rootView = rootView;
    this.SV = SV;
    this.callGuardBtn = callGuardBtn;
    this.customBtn = customBtn;
    this.faceimg = faceimg;
    this.guestlistBtn = guestlistBtn;
    this.icimg = icimg;
    this.intercomChoiceImg = intercomChoiceImg;
    this.intercomChoiceTV = intercomChoiceTV;
    this.intercomUserRL = intercomUserRL;
    this.mainContent = mainContent;
    this.numplateimg = numplateimg;
    this.photoLL = photoLL;
    this.root = root;
    this.tv = tv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the result detached. With no parent, the root's XML layout params cannot be resolved
   * against a container.
   */
  @NonNull
  public static LayoutViewVisitorDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static LayoutViewVisitorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is forced to false so the call returns the layout root, not the parent. That root
    // is what bind needs, and the manual addView above does the attaching.
    View root = inflater.inflate(R.layout.layout_view_visitor_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewVisitorDetailsBinding bind(@NonNull View rootView) {
    // Leaves the labelled block with the id of the first view that is missing.
    int id;
    // Only the first missing id in this order is reported. With both faceimg and tv absent, the
    // error names faceimg.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.callGuardBtn;
      Button callGuardBtn = rootView.findViewById(id);
      if (callGuardBtn == null) {
        break missingId;
      }

      id = R.id.customBtn;
      Button customBtn = rootView.findViewById(id);
      if (customBtn == null) {
        break missingId;
      }

      id = R.id.faceimg;
      MyImageView faceimg = rootView.findViewById(id);
      if (faceimg == null) {
        break missingId;
      }

      id = R.id.guestlistBtn;
      Button guestlistBtn = rootView.findViewById(id);
      if (guestlistBtn == null) {
        break missingId;
      }

      id = R.id.icimg;
      MyImageView icimg = rootView.findViewById(id);
      if (icimg == null) {
        break missingId;
      }

      id = R.id.intercomChoiceImg;
      ImageView intercomChoiceImg = rootView.findViewById(id);
      if (intercomChoiceImg == null) {
        break missingId;
      }

      id = R.id.intercomChoiceTV;
      TextView intercomChoiceTV = rootView.findViewById(id);
      if (intercomChoiceTV == null) {
        break missingId;
      }

      id = R.id.intercomUserRL;
      View intercomUserRL = rootView.findViewById(id);
      if (intercomUserRL == null) {
        break missingId;
      }
      // Child views under intercomUserRL are bound at once, before mainContent and the remaining
      // ids are checked.
      InflContactUserBinding binding_intercomUserRL = InflContactUserBinding.bind(intercomUserRL);

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.numplateimg;
      MyImageView numplateimg = rootView.findViewById(id);
      if (numplateimg == null) {
        break missingId;
      }

      id = R.id.photoLL;
      LinearLayout photoLL = rootView.findViewById(id);
      if (photoLL == null) {
        break missingId;
      }

      // root needs no lookup because it is rootView cast to FrameLayout. The cast throws
      // ClassCastException if the layout's top view is some other type.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      return new LayoutViewVisitorDetailsBinding((FrameLayout) rootView, SV, callGuardBtn, customBtn,
          faceimg, guestlistBtn, icimg, intercomChoiceImg, intercomChoiceTV, binding_intercomUserRL,
          mainContent, numplateimg, photoLL, root, tv);
    }
    // Converts the int id held at the break into its package:id/name string for the message, for
    // example one ending in id/tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
