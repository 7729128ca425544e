/*
 * Collects the views of one wall post entry: the author image and name, the date, the message with
 * its see-more text, the like button and count, the option icon, the image grid, the reply
 * containers and the approve/reject moderation row. inflate creates the layout and hands it to
 * bind. bind looks up each view under the root in a fixed order and throws on the first one that
 * is missing, so a returned instance has every field non-null. mainRL is the root view itself, so
 * mainRL and getRoot() give the same object.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflWallpostItemBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * This is found by id lookup, unlike mainRL, which is simply the root.
   */
  public final RelativeLayout RL;

  public final Button approvebtn;

  public final TextView datetv;

  public final ImageButton likebtn;

  public final ImageView likecntimg;

  public final TextView likecnttv;

  /**
   * Alias of rootView, assigned in bind without any lookup or null check.
   */
  public final RelativeLayout mainRL;

  public final TextView msgtv;

  public final TextView nametv;

  public final MyImageView optionimg;

  public final Button rejectbtn;

  public final LinearLayout replyLL;

  public final TextView replytv;

  public final LinearLayout replywrapLL;

  public final TextView seemoretv;

  public final MyImageView userimg;

  public final RelativeLayout wallDataRL;

  /**
   * Typed with the felipecsl AsymmetricGridView. The implicit cast in bind throws
   * ClassCastException if the layout holds a different widget under this id.
   */
  public final AsymmetricGridView wallImageGridView;

  public final RelativeLayout wallModerationRL;

  private InflWallpostItemBinding(RelativeLayout rootView, RelativeLayout RL, Button approvebtn,
      TextView datetv, ImageButton likebtn, ImageView likecntimg, TextView likecnttv,
      RelativeLayout mainRL, TextView msgtv, TextView nametv, MyImageView optionimg,
      Button rejectbtn, LinearLayout replyLL, TextView replytv, LinearLayout replywrapLL,
      TextView seemoretv, MyImageView userimg, RelativeLayout wallDataRL,
      AsymmetricGridView wallImageGridView, RelativeLayout wallModerationRL) {
    this.rootView = rootView;
    this.RL = RL;
    this.approvebtn = approvebtn;
    this.datetv = datetv;
    this.likebtn = likebtn;
    this.likecntimg = likecntimg;
    this.likecnttv = likecnttv;
    this.mainRL = mainRL;
    this.msgtv = msgtv;
    this.nametv = nametv;
    this.optionimg = optionimg;
    this.rejectbtn = rejectbtn;
    this.replyLL = replyLL;
    this.replytv = replytv;
    this.replywrapLL = replywrapLL;
    this.seemoretv = seemoretv;
    this.userimg = userimg;
    this.wallDataRL = wallDataRL;
    this.wallImageGridView = wallImageGridView;
    this.wallModerationRL = wallModerationRL;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static InflWallpostItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InflWallpostItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is used only to resolve layout params during inflation. Attaching happens explicitly
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.infl_wallpost_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InflWallpostItemBinding bind(View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is set before every lookup, so a break leaves it naming the failing view. If likebtn and
    // replytv are both missing, the loop stops at likebtn, the fourth check, and the message names
    // that view.
    missingId: {
      id = R.id.RL;
      RelativeLayout RL = rootView.findViewById(id);
      if (RL == null) {
        break missingId;
      }

      id = R.id.approvebtn;
      Button approvebtn = rootView.findViewById(id);
      if (approvebtn == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.likebtn;
      ImageButton likebtn = rootView.findViewById(id);
      if (likebtn == null) {
        break missingId;
      }

      id = R.id.likecntimg;
      ImageView likecntimg = rootView.findViewById(id);
      if (likecntimg == null) {
        break missingId;
      }

      id = R.id.likecnttv;
      TextView likecnttv = rootView.findViewById(id);
      if (likecnttv == null) {
        break missingId;
      }

      // mainRL needs no lookup because it is the root. This cast throws first if the layout root
      // is not a RelativeLayout.
      RelativeLayout mainRL = (RelativeLayout) rootView;

      id = R.id.msgtv;
      TextView msgtv = rootView.findViewById(id);
      if (msgtv == null) {
        break missingId;
      }

      id = R.id.nametv;
      TextView nametv = rootView.findViewById(id);
      if (nametv == null) {
        break missingId;
      }

      id = R.id.optionimg;
      MyImageView optionimg = rootView.findViewById(id);
      if (optionimg == null) {
        break missingId;
      }

      id = R.id.rejectbtn;
      Button rejectbtn = rootView.findViewById(id);
      if (rejectbtn == null) {
        break missingId;
      }

      id = R.id.replyLL;
      LinearLayout replyLL = rootView.findViewById(id);
      if (replyLL == null) {
        break missingId;
      }

      id = R.id.replytv;
      TextView replytv = rootView.findViewById(id);
      if (replytv == null) {
        break missingId;
      }

      id = R.id.replywrapLL;
      LinearLayout replywrapLL = rootView.findViewById(id);
      if (replywrapLL == null) {
        break missingId;
      }

      id = R.id.seemoretv;
      TextView seemoretv = rootView.findViewById(id);
      if (seemoretv == null) {
        break missingId;
      }

      id = R.id.userimg;
      MyImageView userimg = rootView.findViewById(id);
      if (userimg == null) {
        break missingId;
      }

      id = R.id.wallDataRL;
      RelativeLayout wallDataRL = rootView.findViewById(id);
      if (wallDataRL == null) {
        break missingId;
      }

      id = R.id.wallImageGridView;
      AsymmetricGridView wallImageGridView = rootView.findViewById(id);
      if (wallImageGridView == null) {
        break missingId;
      }

      id = R.id.wallModerationRL;
      RelativeLayout wallModerationRL = rootView.findViewById(id);
      if (wallModerationRL == null) {
        break missingId;
      }

      // Many arguments share a type (several TextViews, RelativeLayouts and MyImageViews). Their
      // order must follow the constructor exactly, because a swap would still compile and bind the
      // wrong views.
      return new InflWallpostItemBinding((RelativeLayout) rootView, RL, approvebtn, datetv, likebtn,
          likecntimg, likecnttv, mainRL, msgtv, nametv, optionimg, rejectbtn, replyLL, replytv,
          replywrapLL, seemoretv, userimg, wallDataRL, wallImageGridView, wallModerationRL);
    }
    // getResourceName converts the numeric id of the first missing view into its resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
