/*
 * Gives typed, direct access to the views of the infl_bigphoto_text_item layout. Both inflate
 * overloads build the view tree and pass its root to bind. bind resolves fifteen child views by ID
 * and hands them, with the LinearLayout root, to the private constructor. The result is one final
 * field per view, so callers never call findViewById themselves. bind either returns an instance
 * with every field set or throws, so no field of a returned instance is null.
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

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflBigphotoTextItemBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed LinearLayout because bind casts the
   * root to that type before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout attrRL;

  @NonNull
  public final RelativeLayout belowphotoRL;

  @NonNull
  public final LinearLayout borderLL;

  @NonNull
  public final TextView cartcnt;

  @NonNull
  public final MyImageView cartimg;

  @NonNull
  public final View centerline;

  @NonNull
  public final MyImageView favimg;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final TextView lefttext;

  @NonNull
  public final TextView lefttext2;

  @NonNull
  public final RelativeLayout mainRL;

  @NonNull
  public final MyImageView moneyimg;

  @NonNull
  public final TextView righttext;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text2;

  /**
   * Private, so instances come only from bind, and only after every argument has been found
   * non-null.
   */
  private InflBigphotoTextItemBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout attrRL, @NonNull RelativeLayout belowphotoRL,
      @NonNull LinearLayout borderLL, @NonNull TextView cartcnt, @NonNull MyImageView cartimg,
      @NonNull View centerline, @NonNull MyImageView favimg, @NonNull MyImageView img,
      @NonNull TextView lefttext, @NonNull TextView lefttext2, @NonNull RelativeLayout mainRL,
      @NonNull MyImageView moneyimg, @NonNull TextView righttext, @NonNull TextView text,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.attrRL = attrRL;
    this.belowphotoRL = belowphotoRL;
    this.borderLL = borderLL;
    this.cartcnt = cartcnt;
    this.cartimg = cartimg;
    this.centerline = centerline;
    this.favimg = favimg;
    this.img = img;
    this.lefttext = lefttext;
    this.lefttext2 = lefttext2;
    this.mainRL = mainRL;
    this.moneyimg = moneyimg;
    this.righttext = righttext;
    this.text = text;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflBigphotoTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the root's layout_* attributes and leaves the
    // root detached. The caller must then add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflBigphotoTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build layout params that suit it, and
    // attachToRoot stays false. Attaching is done below with addView instead. With attachToRoot
    // true, inflate would return the parent rather than the inflated root, and bind needs the
    // inflated root.
    View root = inflater.inflate(R.layout.infl_bigphoto_text_item, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflBigphotoTextItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, and the first lookup that returns null breaks out of
    // this block at once. id therefore names the first missing view. For example, if only
    // R.id.favimg is absent, six lookups succeed, the seventh breaks, and the message names
    // favimg.
    missingId: {
      id = R.id.attrRL;
      RelativeLayout attrRL = rootView.findViewById(id);
      if (attrRL == null) {
        break missingId;
      }

      id = R.id.belowphotoRL;
      RelativeLayout belowphotoRL = rootView.findViewById(id);
      if (belowphotoRL == null) {
        break missingId;
      }

      id = R.id.borderLL;
      LinearLayout borderLL = rootView.findViewById(id);
      if (borderLL == null) {
        break missingId;
      }

      id = R.id.cartcnt;
      TextView cartcnt = rootView.findViewById(id);
      if (cartcnt == null) {
        break missingId;
      }

      id = R.id.cartimg;
      MyImageView cartimg = rootView.findViewById(id);
      if (cartimg == null) {
        break missingId;
      }

      id = R.id.centerline;
      View centerline = rootView.findViewById(id);
      if (centerline == null) {
        break missingId;
      }

      id = R.id.favimg;
      MyImageView favimg = rootView.findViewById(id);
      if (favimg == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.lefttext;
      TextView lefttext = rootView.findViewById(id);
      if (lefttext == null) {
        break missingId;
      }

      id = R.id.lefttext2;
      TextView lefttext2 = rootView.findViewById(id);
      if (lefttext2 == null) {
        break missingId;
      }

      id = R.id.mainRL;
      RelativeLayout mainRL = rootView.findViewById(id);
      if (mainRL == null) {
        break missingId;
      }

      id = R.id.moneyimg;
      MyImageView moneyimg = rootView.findViewById(id);
      if (moneyimg == null) {
        break missingId;
      }

      id = R.id.righttext;
      TextView righttext = rootView.findViewById(id);
      if (righttext == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, even when all
      // fifteen IDs were found beneath it.
      return new InflBigphotoTextItemBinding((LinearLayout) rootView, attrRL, belowphotoRL,
          borderLL, cartcnt, cartimg, centerline, favimg, img, lefttext, lefttext2, mainRL,
          moneyimg, righttext, text, text2);
    }
    // This line is reached only through a break, so id always holds an ID that was just looked up.
    // getResourceName turns it into a readable name of the form package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
