/*
 * Binds the views of the infl_darkgray_title_textview layout to public final fields, so callers
 * reach them without doing their own lookups. The layout has a LinearLayout root, two MyImageView
 * children of different classes, a View named line and a TextView. Either inflate overload builds
 * the view tree and passes it to bind. bind finds every child by ID and stops with an exception
 * naming the first ID it cannot find, and it can also be called on a view that is already
 * inflated.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyImageView;

public final class InflDarkgrayTitleTextviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyImageView helpImg;

  /**
   * This field is com.leaf.app.view.MyImageView, while helpImg is
   * com.leaf.common.view.MyImageView. If the layout puts a view of another class under imgright,
   * bind throws ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final com.leaf.app.view.MyImageView imgright;

  @NonNull
  public final View line;

  @NonNull
  public final TextView text;

  /**
   * The constructor is private, so instances come only from bind, which passes views it has
   * already found to be non-null.
   */
  private InflDarkgrayTitleTextviewBinding(@NonNull LinearLayout rootView,
      @NonNull MyImageView helpImg, @NonNull com.leaf.app.view.MyImageView imgright,
      @NonNull View line, @NonNull TextView text) {
    this.rootView = rootView;
    this.helpImg = helpImg;
    this.imgright = imgright;
    this.line = line;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflDarkgrayTitleTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflDarkgrayTitleTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use parent to build the root's
    // layout params without attaching the root. Attaching happens in the next step, and only when
    // the caller asks for it.
    View root = inflater.inflate(R.layout.infl_darkgray_title_textview, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflDarkgrayTitleTextviewBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // The four lookups run in a fixed order, and the first one that finds nothing ends the block.
    // For example, if help_img and imgright are found but line is not, id still holds R.id.line at
    // the break, so the message names line and text is never searched.
    missingId: {
      id = R.id.help_img;
      MyImageView helpImg = rootView.findViewById(id);
      if (helpImg == null) {
        break missingId;
      }

      id = R.id.imgright;
      com.leaf.app.view.MyImageView imgright = rootView.findViewById(id);
      if (imgright == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // This line is reached only after all four lookups succeed. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new InflDarkgrayTitleTextviewBinding((LinearLayout) rootView, helpImg, imgright, line,
          text);
    }
    // This line is reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
