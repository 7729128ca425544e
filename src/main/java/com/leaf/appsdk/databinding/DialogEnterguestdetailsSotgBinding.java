/*
 * Binds the dialog_enterguestdetails_sotg layout into an object holding the same eighteen child
 * ids as DialogEnterguestdetailsBinding, checked in the same order. Here the six input fields are
 * plain EditText, not FloatingHintEditText. The flow is the same: an inflate overload builds the
 * tree, then bind looks up each id in turn. bind stops at the first absent view with a
 * NullPointerException naming it; otherwise it passes every view to the private constructor. The
 * root must be a ScrollView.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class DialogEnterguestdetailsSotgBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView carparkBayNumberDescTV;

  /**
   * A plain EditText type accepts any EditText subclass declared in the layout; a view that is not
   * an EditText fails with ClassCastException in bind.
   */
  @NonNull
  public final EditText carparkBayNumberET;

  @NonNull
  public final EditText carplateET;

  @NonNull
  public final ImageButton deletebtn;

  @NonNull
  public final EditText emailET;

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
  public final EditText icET;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView messagetv;

  @NonNull
  public final EditText nameET;

  @NonNull
  public final Button okbtn;

  @NonNull
  public final EditText phoneET;

  @NonNull
  public final TextView requiredfieldtv;

  @NonNull
  public final Button tellbtn;

  /**
   * Reached only from bind after all eighteen lookups succeeded, so no field can be null.
   */
  private DialogEnterguestdetailsSotgBinding(@NonNull ScrollView rootView,
      @NonNull TextView carparkBayNumberDescTV, @NonNull EditText carparkBayNumberET,
      @NonNull EditText carplateET, @NonNull ImageButton deletebtn, @NonNull EditText emailET,
      @NonNull MyImageView facePhotoImg, @NonNull TextView facePhotoLabel,
      @NonNull RelativeLayout facePhotoRL, @NonNull MyImageView favImg, @NonNull TextView icDescTV,
      @NonNull EditText icET, @NonNull LinearLayout ll, @NonNull TextView messagetv,
      @NonNull EditText nameET, @NonNull Button okbtn, @NonNull EditText phoneET,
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
  public static DialogEnterguestdetailsSotgBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the returned root has no parent layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterguestdetailsSotgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout root itself; attaching
    // to the parent is done by hand below when asked.
    View root = inflater.inflate(R.layout.dialog_enterguestdetails_sotg, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent fails here, because parent is
      // dereferenced.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterguestdetailsSotgBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // A null result at any step jumps past the return to the error code after the block; reaching
    // the return means all eighteen were found.
    missingId: {
      id = R.id.carparkBayNumberDescTV;
      TextView carparkBayNumberDescTV = rootView.findViewById(id);
      if (carparkBayNumberDescTV == null) {
        break missingId;
      }

      id = R.id.carparkBayNumberET;
      EditText carparkBayNumberET = rootView.findViewById(id);
      if (carparkBayNumberET == null) {
        break missingId;
      }

      id = R.id.carplateET;
      EditText carplateET = rootView.findViewById(id);
      if (carplateET == null) {
        break missingId;
      }

      id = R.id.deletebtn;
      ImageButton deletebtn = rootView.findViewById(id);
      if (deletebtn == null) {
        break missingId;
      }

      id = R.id.emailET;
      EditText emailET = rootView.findViewById(id);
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
      EditText icET = rootView.findViewById(id);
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
      EditText nameET = rootView.findViewById(id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.okbtn;
      Button okbtn = rootView.findViewById(id);
      if (okbtn == null) {
        break missingId;
      }

      id = R.id.phoneET;
      EditText phoneET = rootView.findViewById(id);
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

      // The root cast is checked only here, after the child lookups, so a non-ScrollView root
      // gives ClassCastException rather than the missing-view message.
      return new DialogEnterguestdetailsSotgBinding((ScrollView) rootView, carparkBayNumberDescTV,
          carparkBayNumberET, carplateET, deletebtn, emailET, facePhotoImg, facePhotoLabel,
          facePhotoRL, favImg, icDescTV, icET, ll, messagetv, nameET, okbtn, phoneET,
          requiredfieldtv, tellbtn);
    }
    // Reports only the first failure. For example, if emailET and nameET are both absent, only the
    // emailET name appears, because emailET is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
