/*
 * Turns the dialog_enterguestdetails layout into an object with one final field per required view,
 * so callers read fields instead of repeating findViewById lookups. Both inflate overloads build
 * the view tree from that layout and then hand its root to bind, which is the only caller of the
 * private constructor. bind checks eighteen child ids in a fixed order and stops at the first one
 * that is absent, throwing a NullPointerException that names that id. An instance therefore exists
 * only when every child was found and the root is a ScrollView.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class DialogEnterguestdetailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView carparkBayNumberDescTV;

  @NonNull
  public final FloatingHintEditText carparkBayNumberET;

  @NonNull
  public final FloatingHintEditText carplateET;

  @NonNull
  public final ImageButton deletebtn;

  @NonNull
  public final FloatingHintEditText emailET;

  @NonNull
  public final MyImageView facePhotoImg;

  @NonNull
  public final TextView facePhotoLabel;

  @NonNull
  public final RelativeLayout facePhotoRL;

  @NonNull
  public final MyImageView favImg;

  @NonNull
  public final TextView icDescTV;

  @NonNull
  public final FloatingHintEditText icET;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView messagetv;

  @NonNull
  public final FloatingHintEditText nameET;

  @NonNull
  public final Button okbtn;

  @NonNull
  public final FloatingHintEditText phoneET;

  @NonNull
  public final TextView requiredfieldtv;

  @NonNull
  public final Button tellbtn;

  private DialogEnterguestdetailsBinding(@NonNull ScrollView rootView,
      @NonNull TextView carparkBayNumberDescTV, @NonNull FloatingHintEditText carparkBayNumberET,
      @NonNull FloatingHintEditText carplateET, @NonNull ImageButton deletebtn,
      @NonNull FloatingHintEditText emailET, @NonNull MyImageView facePhotoImg,
      @NonNull TextView facePhotoLabel, @NonNull RelativeLayout facePhotoRL,
      @NonNull MyImageView favImg, @NonNull TextView icDescTV, @NonNull FloatingHintEditText icET,
      @NonNull LinearLayout ll, @NonNull TextView messagetv, @NonNull FloatingHintEditText nameET,
      @NonNull Button okbtn, @NonNull FloatingHintEditText phoneET,
      @NonNull TextView requiredfieldtv, @NonNull Button tellbtn) {
    this.rootView = rootView;
    this.carparkBayNumberDescTV = carparkBayNumberDescTV;
    this.carparkBayNumberET = carparkBayNumberET;
    this.carplateET = carplateET;
    this.deletebtn = deletebtn;
    this.emailET = emailET;
    this.facePhotoImg = facePhotoImg;
    this.facePhotoLabel = facePhotoLabel;
    this.facePhotoRL = facePhotoRL;
    this.favImg = favImg;
    this.icDescTV = icDescTV;
    this.icET = icET;
    this.ll = ll;
    this.messagetv = messagetv;
    this.nameET = nameET;
    this.okbtn = okbtn;
    this.phoneET = phoneET;
    this.requiredfieldtv = requiredfieldtv;
    this.tellbtn = tellbtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterguestdetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no layout params from a container and
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterguestdetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here even when the caller asked to attach. LayoutInflater
    // returns the parent when it attaches, so bind would get the wrong view; attaching by hand
    // below keeps the layout root in hand.
    View root = inflater.inflate(R.layout.dialog_enterguestdetails, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but passing attachToParent true needs a non-null parent, since it is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and all of its descendants, so a child is found however deeply
   * it is nested. Any tree built from this layout can be passed, not only one from inflate.
   */
  @NonNull
  public static DialogEnterguestdetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each failed check breaks out of this labelled block and skips the return at its end, so the
    // two statements after the block run only when a lookup failed.
    missingId: {
      id = R.id.carparkBayNumberDescTV;
      TextView carparkBayNumberDescTV = rootView.findViewById(id);
      if (carparkBayNumberDescTV == null) {
        break missingId;
      }

      id = R.id.carparkBayNumberET;
      FloatingHintEditText carparkBayNumberET = rootView.findViewById(id);
      if (carparkBayNumberET == null) {
        break missingId;
      }

      id = R.id.carplateET;
      FloatingHintEditText carplateET = rootView.findViewById(id);
      if (carplateET == null) {
        break missingId;
      }

      id = R.id.deletebtn;
      ImageButton deletebtn = rootView.findViewById(id);
      if (deletebtn == null) {
        break missingId;
      }

      id = R.id.emailET;
      FloatingHintEditText emailET = rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.facePhotoImg;
      MyImageView facePhotoImg = rootView.findViewById(id);
      if (facePhotoImg == null) {
        break missingId;
      }

      id = R.id.facePhotoLabel;
      TextView facePhotoLabel = rootView.findViewById(id);
      if (facePhotoLabel == null) {
        break missingId;
      }

      id = R.id.facePhotoRL;
      RelativeLayout facePhotoRL = rootView.findViewById(id);
      if (facePhotoRL == null) {
        break missingId;
      }

      id = R.id.favImg;
      MyImageView favImg = rootView.findViewById(id);
      if (favImg == null) {
        break missingId;
      }

      id = R.id.icDescTV;
      TextView icDescTV = rootView.findViewById(id);
      if (icDescTV == null) {
        break missingId;
      }

      id = R.id.icET;
      FloatingHintEditText icET = rootView.findViewById(id);
      if (icET == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.messagetv;
      TextView messagetv = rootView.findViewById(id);
      if (messagetv == null) {
        break missingId;
      }

      id = R.id.nameET;
      FloatingHintEditText nameET = rootView.findViewById(id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.okbtn;
      Button okbtn = rootView.findViewById(id);
      if (okbtn == null) {
        break missingId;
      }

      id = R.id.phoneET;
      FloatingHintEditText phoneET = rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      id = R.id.requiredfieldtv;
      TextView requiredfieldtv = rootView.findViewById(id);
      if (requiredfieldtv == null) {
        break missingId;
      }

      id = R.id.tellbtn;
      Button tellbtn = rootView.findViewById(id);
      if (tellbtn == null) {
        break missingId;
      }

      // The cast runs only after every child check, so a root that is not a ScrollView fails here
      // with ClassCastException, not with the missing-view message.
      return new DialogEnterguestdetailsBinding((ScrollView) rootView, carparkBayNumberDescTV,
          carparkBayNumberET, carplateET, deletebtn, emailET, facePhotoImg, facePhotoLabel,
          facePhotoRL, favImg, icDescTV, icET, ll, messagetv, nameET, okbtn, phoneET,
          requiredfieldtv, tellbtn);
    }
    // getResourceName turns the int id into its "package:id/name" form. For example, if carplateET
    // is the first absent view, the message ends in ":id/carplateET", even when later views are
    // also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
