/*
 * Gives typed, final references to the views of layout_draw_photo, including a
 * FingerPaintImageView and seven plain views found by their color-named ids. The inflate methods
 * build the tree and call bind. bind finds each view by id in order, stops at the first that is
 * absent and throws with its resource name. If every view is found, the private constructor stores
 * them. The plain views are typed only as View, so bind checks that they exist, not what class
 * they are.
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

import tech.picnic.fingerpaintview.FingerPaintImageView;

public final class LayoutDrawPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout SV;

  @NonNull
  public final View blackView;

  @NonNull
  public final View blueView;

  @NonNull
  public final LinearLayout colorsLL;

  @NonNull
  public final View cyanView;

  /**
   * Assigned from a generic findViewById, so the view with id drawImg must be a
   * FingerPaintImageView or bind throws ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final FingerPaintImageView drawImg;

  @NonNull
  public final View greenView;

  @NonNull
  public final View purpleView;

  @NonNull
  public final View redView;

  /**
   * Same object as rootView; both come from the view given to bind.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final View whiteView;

  @NonNull
  public final View yellowView;

  /**
   * Only stores what bind found; it performs no checks of its own.
   */
  private LayoutDrawPhotoBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout SV,
      @NonNull View blackView, @NonNull View blueView, @NonNull LinearLayout colorsLL,
      @NonNull View cyanView, @NonNull FingerPaintImageView drawImg, @NonNull View greenView,
      @NonNull View purpleView, @NonNull View redView, @NonNull FrameLayout root,
      @NonNull View whiteView, @NonNull View yellowView) {
    this.rootView = rootView;
    this.SV = SV;
    this.blackView = blackView;
    this.blueView = blueView;
    this.colorsLL = colorsLL;
    this.cyanView = cyanView;
    this.drawImg = drawImg;
    this.greenView = greenView;
    this.purpleView = purpleView;
    this.redView = redView;
    this.root = root;
    this.whiteView = whiteView;
    this.yellowView = yellowView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDrawPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDrawPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own top view, which is what bind
    // needs, while parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.layout_draw_photo, parent, false);
    // A true flag requires a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDrawPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, and id is overwritten before each one. For example, if
      // cyanView is missing, SV, blackView, blueView and colorsLL are found first, and the
      // exception names cyanView, while drawImg and later views are never checked.
      id = R.id.SV;
      RelativeLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.blackView;
      View blackView = rootView.findViewById(id);
      if (blackView == null) {
        break missingId;
      }

      id = R.id.blueView;
      View blueView = rootView.findViewById(id);
      if (blueView == null) {
        break missingId;
      }

      id = R.id.colorsLL;
      LinearLayout colorsLL = rootView.findViewById(id);
      if (colorsLL == null) {
        break missingId;
      }

      id = R.id.cyanView;
      View cyanView = rootView.findViewById(id);
      if (cyanView == null) {
        break missingId;
      }

      id = R.id.drawImg;
      FingerPaintImageView drawImg = rootView.findViewById(id);
      if (drawImg == null) {
        break missingId;
      }

      id = R.id.greenView;
      View greenView = rootView.findViewById(id);
      if (greenView == null) {
        break missingId;
      }

      id = R.id.purpleView;
      View purpleView = rootView.findViewById(id);
      if (purpleView == null) {
        break missingId;
      }

      id = R.id.redView;
      View redView = rootView.findViewById(id);
      if (redView == null) {
        break missingId;
      }

      // The top view is cast rather than looked up, so a top view that is not a FrameLayout throws
      // ClassCastException here, before whiteView and yellowView are checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.whiteView;
      View whiteView = rootView.findViewById(id);
      if (whiteView == null) {
        break missingId;
      }

      id = R.id.yellowView;
      View yellowView = rootView.findViewById(id);
      if (yellowView == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed, so no argument is null.
      return new LayoutDrawPhotoBinding((FrameLayout) rootView, SV, blackView, blueView, colorsLL,
          cyanView, drawImg, greenView, purpleView, redView, root, whiteView, yellowView);
    }
    // Only reached through a break, so id holds the first missing view's id, which getResourceName
    // turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
