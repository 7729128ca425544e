/*
 * Wraps the dialog_quantity layout so callers get typed references to its twenty-one child views
 * and the RelativeLayout root. Either inflate overload builds the view tree and passes it to bind,
 * or a caller can pass an already inflated tree straight to bind. bind looks up each child by id
 * in a fixed order and stops at the first absent one, throwing NullPointerException with that id's
 * resource name. Only when every lookup succeeds does it build the instance, and the instance
 * holds nothing but these final references.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class DialogQuantityBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows ViewBinding's return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyScrollView attrSV;

  @NonNull
  public final MyImageView coinimg;

  @NonNull
  public final TextView customizeTv;

  @NonNull
  public final TextView errortv;

  @NonNull
  public final RelativeLayout leafPointsRL;

  @NonNull
  public final View line;

  @NonNull
  public final TextView lowstockTV;

  @NonNull
  public final Button minusbtn;

  @NonNull
  public final Button plusbtn;

  @NonNull
  public final TextView pointsDiscounttv;

  @NonNull
  public final TextView pointsNeededtv;

  @NonNull
  public final FloatingHintEditText quantityET;

  @NonNull
  public final RelativeLayout quantityRL;

  @NonNull
  public final LinearLayout selectedAttrLL;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final TextView subtotalpricetv;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final RelativeLayout totalRL;

  @NonNull
  public final TextView totaltv;

  @NonNull
  public final TextView unitpricetv;

  @NonNull
  public final CheckBox usePointsCB;

  /**
   * Private so that instances come only from bind, which has already confirmed that every argument
   * was found in the tree; the constructor copies references and does no null checks of its own.
   */
  private DialogQuantityBinding(@NonNull RelativeLayout rootView, @NonNull MyScrollView attrSV,
      @NonNull MyImageView coinimg, @NonNull TextView customizeTv, @NonNull TextView errortv,
      @NonNull RelativeLayout leafPointsRL, @NonNull View line, @NonNull TextView lowstockTV,
      @NonNull Button minusbtn, @NonNull Button plusbtn, @NonNull TextView pointsDiscounttv,
      @NonNull TextView pointsNeededtv, @NonNull FloatingHintEditText quantityET,
      @NonNull RelativeLayout quantityRL, @NonNull LinearLayout selectedAttrLL,
      @NonNull Button submitbtn, @NonNull TextView subtotalpricetv, @NonNull RelativeLayout titleRL,
      @NonNull RelativeLayout totalRL, @NonNull TextView totaltv, @NonNull TextView unitpricetv,
      @NonNull CheckBox usePointsCB) {
    this.rootView = rootView;
    this.attrSV = attrSV;
    this.coinimg = coinimg;
    this.customizeTv = customizeTv;
    this.errortv = errortv;
    this.leafPointsRL = leafPointsRL;
    this.line = line;
    this.lowstockTV = lowstockTV;
    this.minusbtn = minusbtn;
    this.plusbtn = plusbtn;
    this.pointsDiscounttv = pointsDiscounttv;
    this.pointsNeededtv = pointsNeededtv;
    this.quantityET = quantityET;
    this.quantityRL = quantityRL;
    this.selectedAttrLL = selectedAttrLL;
    this.submitbtn = submitbtn;
    this.subtotalpricetv = subtotalpricetv;
    this.titleRL = titleRL;
    this.totalRL = totalRL;
    this.totaltv = totaltv;
    this.unitpricetv = unitpricetv;
    this.usePointsCB = usePointsCB;
  }

  /**
   * Returns the same view that was passed to bind, where it was cast to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to produce
   * LayoutParams, and nothing is attached; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static DialogQuantityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuantityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams suited to that
    // parent without adding the view. Attaching is done by hand below, so bind always receives the
    // inflated layout root rather than the parent that inflate would return if attachToRoot were
    // true.
    View root = inflater.inflate(R.layout.dialog_quantity, parent, false);
    // With attachToParent true and a null parent, the addView call throws NullPointerException
    // before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuantityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Labelled block: a failed lookup breaks out to the throw below with id still holding the
    // missing view's id, and control cannot fall through to the throw because the block ends in a
    // return.
    missingId: {
      id = R.id.attrSV;
      MyScrollView attrSV = rootView.findViewById(id);
      if (attrSV == null) {
        break missingId;
      }

      id = R.id.coinimg;
      MyImageView coinimg = rootView.findViewById(id);
      if (coinimg == null) {
        break missingId;
      }

      id = R.id.customizeTv;
      TextView customizeTv = rootView.findViewById(id);
      if (customizeTv == null) {
        break missingId;
      }

      id = R.id.errortv;
      TextView errortv = rootView.findViewById(id);
      if (errortv == null) {
        break missingId;
      }

      id = R.id.leafPointsRL;
      RelativeLayout leafPointsRL = rootView.findViewById(id);
      if (leafPointsRL == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.lowstockTV;
      TextView lowstockTV = rootView.findViewById(id);
      if (lowstockTV == null) {
        break missingId;
      }

      id = R.id.minusbtn;
      Button minusbtn = rootView.findViewById(id);
      if (minusbtn == null) {
        break missingId;
      }

      id = R.id.plusbtn;
      Button plusbtn = rootView.findViewById(id);
      if (plusbtn == null) {
        break missingId;
      }

      // Ids with underscores become camelCase fields, so R.id.points_discounttv fills
      // pointsDiscounttv and R.id.points_neededtv fills pointsNeededtv.
      id = R.id.points_discounttv;
      TextView pointsDiscounttv = rootView.findViewById(id);
      if (pointsDiscounttv == null) {
        break missingId;
      }

      id = R.id.points_neededtv;
      TextView pointsNeededtv = rootView.findViewById(id);
      if (pointsNeededtv == null) {
        break missingId;
      }

      id = R.id.quantityET;
      FloatingHintEditText quantityET = rootView.findViewById(id);
      if (quantityET == null) {
        break missingId;
      }

      id = R.id.quantityRL;
      RelativeLayout quantityRL = rootView.findViewById(id);
      if (quantityRL == null) {
        break missingId;
      }

      id = R.id.selectedAttrLL;
      LinearLayout selectedAttrLL = rootView.findViewById(id);
      if (selectedAttrLL == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      id = R.id.subtotalpricetv;
      TextView subtotalpricetv = rootView.findViewById(id);
      if (subtotalpricetv == null) {
        break missingId;
      }

      id = R.id.titleRL;
      RelativeLayout titleRL = rootView.findViewById(id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.totalRL;
      RelativeLayout totalRL = rootView.findViewById(id);
      if (totalRL == null) {
        break missingId;
      }

      id = R.id.totaltv;
      TextView totaltv = rootView.findViewById(id);
      if (totaltv == null) {
        break missingId;
      }

      id = R.id.unitpricetv;
      TextView unitpricetv = rootView.findViewById(id);
      if (unitpricetv == null) {
        break missingId;
      }

      id = R.id.usePointsCB;
      CheckBox usePointsCB = rootView.findViewById(id);
      if (usePointsCB == null) {
        break missingId;
      }

      // The root is cast only after all twenty-one lookups succeed, so a root that is not a
      // RelativeLayout yields ClassCastException rather than the missing-view message.
      return new DialogQuantityBinding((RelativeLayout) rootView, attrSV, coinimg, customizeTv,
          errortv, leafPointsRL, line, lowstockTV, minusbtn, plusbtn, pointsDiscounttv,
          pointsNeededtv, quantityET, quantityRL, selectedAttrLL, submitbtn, subtotalpricetv,
          titleRL, totalRL, totaltv, unitpricetv, usePointsCB);
    }
    // Example: if quantityET is absent, the twelfth lookup breaks with id = R.id.quantityET and
    // the message ends with a name of the form package:id/quantityET. The eleven views before it
    // were found, and the nine after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
