/*
 * Gives typed access to a resident item row: a LinearLayout root with thirteen named children,
 * among them four CheckBoxes, two MyImageView images, text fields and spacer views. The inflate
 * overloads build the layout, optionally attach it, and pass its root to bind. bind resolves every
 * child by id in a fixed order and throws naming the first one missing. The fields are final and
 * set once, so a binding always refers to the views of one inflated row.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflResidentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout agentLL;

  @NonNull
  public final TextView belowimgTV;

  /**
   * Held as plain View, as is marginbtm, so only the id has to match, not the view class.
   */
  @NonNull
  public final View borderbtm;

  @NonNull
  public final CheckBox dontstayhereCB;

  /**
   * The lookup assigns straight into this type, so the view with this id must be a MyImageView or
   * a subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final MyImageView dontstayhereHelp;

  @NonNull
  public final CheckBox forrentCB;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final View marginbtm;

  @NonNull
  public final LinearLayout memberLL;

  @NonNull
  public final CheckBox movedinCB;

  @NonNull
  public final LinearLayout otherFieldLL;

  @NonNull
  public final CheckBox rentedoutCB;

  @NonNull
  public final TextView unitid;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private InflResidentItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout agentLL,
      @NonNull TextView belowimgTV, @NonNull View borderbtm, @NonNull CheckBox dontstayhereCB,
      @NonNull MyImageView dontstayhereHelp, @NonNull CheckBox forrentCB, @NonNull MyImageView img,
      @NonNull View marginbtm, @NonNull LinearLayout memberLL, @NonNull CheckBox movedinCB,
      @NonNull LinearLayout otherFieldLL, @NonNull CheckBox rentedoutCB, @NonNull TextView unitid) {
    this.rootView = rootView;
    this.agentLL = agentLL;
    this.belowimgTV = belowimgTV;
    this.borderbtm = borderbtm;
    this.dontstayhereCB = dontstayhereCB;
    this.dontstayhereHelp = dontstayhereHelp;
    this.forrentCB = forrentCB;
    this.img = img;
    this.marginbtm = marginbtm;
    this.memberLL = memberLL;
    this.movedinCB = movedinCB;
    this.otherFieldLL = otherFieldLL;
    this.rentedoutCB = rentedoutCB;
    this.unitid = unitid;
  }

  /**
   * Returns the LinearLayout root that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflResidentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static InflResidentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets matching layout params; the false flag leaves
    // attaching to the addView below.
    View root = inflater.inflate(R.layout.infl_resident_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflResidentItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The thirteen lookups run in field order and break on the first null. For example, if agentLL
    // through dontstayhereCB are found but the help image is not, id stays R.id.dontstayhere_help
    // and that name is reported.
    missingId: {
      id = R.id.agentLL;
      LinearLayout agentLL = rootView.findViewById(id);
      if (agentLL == null) {
        break missingId;
      }

      id = R.id.belowimgTV;
      TextView belowimgTV = rootView.findViewById(id);
      if (belowimgTV == null) {
        break missingId;
      }

      id = R.id.borderbtm;
      View borderbtm = rootView.findViewById(id);
      if (borderbtm == null) {
        break missingId;
      }

      id = R.id.dontstayhereCB;
      CheckBox dontstayhereCB = rootView.findViewById(id);
      if (dontstayhereCB == null) {
        break missingId;
      }

      // This id has an underscore while the field dontstayhereHelp does not.
      id = R.id.dontstayhere_help;
      MyImageView dontstayhereHelp = rootView.findViewById(id);
      if (dontstayhereHelp == null) {
        break missingId;
      }

      id = R.id.forrentCB;
      CheckBox forrentCB = rootView.findViewById(id);
      if (forrentCB == null) {
        break missingId;
      }

      // Like dontstayhereHelp, this view must be a MyImageView for the typed assignment to
      // succeed.
      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.marginbtm;
      View marginbtm = rootView.findViewById(id);
      if (marginbtm == null) {
        break missingId;
      }

      id = R.id.memberLL;
      LinearLayout memberLL = rootView.findViewById(id);
      if (memberLL == null) {
        break missingId;
      }

      id = R.id.movedinCB;
      CheckBox movedinCB = rootView.findViewById(id);
      if (movedinCB == null) {
        break missingId;
      }

      id = R.id.otherFieldLL;
      LinearLayout otherFieldLL = rootView.findViewById(id);
      if (otherFieldLL == null) {
        break missingId;
      }

      id = R.id.rentedoutCB;
      CheckBox rentedoutCB = rootView.findViewById(id);
      if (rentedoutCB == null) {
        break missingId;
      }

      id = R.id.unitid;
      TextView unitid = rootView.findViewById(id);
      if (unitid == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or the cast throws here.
      return new InflResidentItemBinding((LinearLayout) rootView, agentLL, belowimgTV, borderbtm,
          dontstayhereCB, dontstayhereHelp, forrentCB, img, marginbtm, memberLL, movedinCB,
          otherFieldLL, rentedoutCB, unitid);
    }
    // Turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
