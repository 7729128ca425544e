/*
 * Inflates the layout_view_facilitybooking layout and resolves its views by id into one object of
 * final references. Either inflate overload passes the inflated tree to bind. bind looks up each
 * view in a fixed order, wraps two of them in their own binding classes, and passes everything to
 * the private constructor. No state is shared between instances: each binding holds only the views
 * of the tree it was built from. If any required id is absent, bind throws instead of returning a
 * partly filled binding.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

/**
 * Only bind creates instances, since the constructor is private; callers reach the views through
 * the public final fields and the outer view through getRoot.
 */
public final class LayoutViewFacilitybookingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final RelativeLayout bookingContent;

  /**
   * Holds the binding built from the view with id border, not that view itself; the children are
   * reached through this object.
   */
  @NonNull
  public final InflGraySeperatorBinding border;

  @NonNull
  public final TextView dateTV;

  @NonNull
  public final TextView datelabel;

  @NonNull
  public final TextView descTV;

  @NonNull
  public final MyImageView faceimg;

  /**
   * Like border, this is a nested binding produced from the facilitybigphoto view, so its children
   * are reached through it.
   */
  @NonNull
  public final InflBigphotoTextItemBinding facilitybigphoto;

  @NonNull
  public final TextView googleCalendarIntegrationTV;

  @NonNull
  public final TextView guestTV;

  @NonNull
  public final TextView guestlabel;

  @NonNull
  public final Button guestlistBtn;

  @NonNull
  public final LinearLayout guestlistLL;

  @NonNull
  public final TextView guestlistlabel;

  @NonNull
  public final MyImageView helpimg;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView paidtv;

  @NonNull
  public final TextView payDescriptionTV;

  @NonNull
  public final Button paybtn;

  @NonNull
  public final RelativeLayout paybtnRL;

  /**
   * Found under R.id.payment_countdownTV; the field name drops the underscore, so search for the
   * id by its resource spelling.
   */
  @NonNull
  public final TextView paymentCountdownTV;

  @NonNull
  public final LinearLayout paymentLL;

  @NonNull
  public final TextView paymentTV;

  @NonNull
  public final TextView paymentlabel;

  @NonNull
  public final TextView quantityTV;

  @NonNull
  public final TextView quantitylabel;

  @NonNull
  public final Button receiptbtn;

  @NonNull
  public final TextView refundedtv;

  /**
   * Same object as rootView: bind casts the view it was given instead of looking it up, so root
   * and getRoot() always agree.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final TextView titlelabel;

  /**
   * Most parameters share the type TextView, so swapping two arguments in the call from bind still
   * compiles but binds the wrong views; keep this order and the call's order in step.
   */
  private LayoutViewFacilitybookingBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull RelativeLayout bookingContent, @NonNull InflGraySeperatorBinding border,
      @NonNull TextView dateTV, @NonNull TextView datelabel, @NonNull TextView descTV,
      @NonNull MyImageView faceimg, @NonNull InflBigphotoTextItemBinding facilitybigphoto,
      @NonNull TextView googleCalendarIntegrationTV, @NonNull TextView guestTV,
      @NonNull TextView guestlabel, @NonNull Button guestlistBtn, @NonNull LinearLayout guestlistLL,
      @NonNull TextView guestlistlabel, @NonNull MyImageView helpimg,
      @NonNull LinearLayout mainContent, @NonNull TextView paidtv, @NonNull TextView payDescriptionTV,
      @NonNull Button paybtn, @NonNull RelativeLayout paybtnRL,
      @NonNull TextView paymentCountdownTV, @NonNull LinearLayout paymentLL,
      @NonNull TextView paymentTV, @NonNull TextView paymentlabel, @NonNull TextView quantityTV,
      @NonNull TextView quantitylabel, @NonNull Button receiptbtn, @NonNull TextView refundedtv,
      @NonNull FrameLayout root, @NonNull RelativeLayout titleRL, @NonNull TextView titleTV,
      @NonNull TextView titlelabel) {
    this.rootView = rootView;
    this.SV = SV;
    this.bookingContent = bookingContent;
    this.border = border;
    this.dateTV = dateTV;
    this.datelabel = datelabel;
    this.descTV = descTV;
    this.faceimg = faceimg;
    this.facilitybigphoto = facilitybigphoto;
    this.googleCalendarIntegrationTV = googleCalendarIntegrationTV;
    this.guestTV = guestTV;
    this.guestlabel = guestlabel;
    this.guestlistBtn = guestlistBtn;
    this.guestlistLL = guestlistLL;
    this.guestlistlabel = guestlistlabel;
    this.helpimg = helpimg;
    this.mainContent = mainContent;
    this.paidtv = paidtv;
    this.payDescriptionTV = payDescriptionTV;
    this.paybtn = paybtn;
    this.paybtnRL = paybtnRL;
    this.paymentCountdownTV = paymentCountdownTV;
    this.paymentLL = paymentLL;
    this.paymentTV = paymentTV;
    this.paymentlabel = paymentlabel;
    this.quantityTV = quantityTV;
    this.quantitylabel = quantitylabel;
    this.receiptbtn = receiptbtn;
    this.refundedtv = refundedtv;
    this.root = root;
    this.titleRL = titleRL;
    this.titleTV = titleTV;
    this.titlelabel = titlelabel;
  }

  /**
   * Returns the outermost FrameLayout, which is the view to add to a parent or set as content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout attributes on the XML root get no container to resolve
   * against; the caller must add the returned getRoot() to a parent itself.
   */
  @NonNull
  public static LayoutViewFacilitybookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewFacilitybookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, and
    // bind needs that root. The parent is still passed so the root gets layout params that suit
    // it, and attaching happens separately below.
    View root = inflater.inflate(R.layout.layout_view_facilitybooking, parent, false);
    // A true flag requires a non-null parent; if parent is null here, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewFacilitybookingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Every break leaves this block early, skips the return, and lands on the throw below with id
    // still holding the lookup that failed. Lookups run in the listed order, so if both dateTV and
    // paybtn were absent, id would hold R.id.dateTV and only that view would be named.
    missingId: {
      id = R.id.SV;
      // Each cast assumes the view under this id has the declared class; a view of another type
      // makes the cast throw ClassCastException rather than reaching the missing-view path.
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.bookingContent;
      RelativeLayout bookingContent = (RelativeLayout) rootView.findViewById(id);
      if (bookingContent == null) {
        break missingId;
      }

      id = R.id.border;
      // Fetched as a plain View with no cast because it is only handed to
      // InflGraySeperatorBinding.bind, and the binding keeps that call's result.
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }
      InflGraySeperatorBinding borderBinding = InflGraySeperatorBinding.bind(border);

      id = R.id.dateTV;
      TextView dateTV = (TextView) rootView.findViewById(id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.datelabel;
      TextView datelabel = (TextView) rootView.findViewById(id);
      if (datelabel == null) {
        break missingId;
      }

      id = R.id.descTV;
      TextView descTV = (TextView) rootView.findViewById(id);
      if (descTV == null) {
        break missingId;
      }

      id = R.id.faceimg;
      MyImageView faceimg = (MyImageView) rootView.findViewById(id);
      if (faceimg == null) {
        break missingId;
      }

      id = R.id.facilitybigphoto;
      View facilitybigphoto = rootView.findViewById(id);
      if (facilitybigphoto == null) {
        break missingId;
      }
      InflBigphotoTextItemBinding facilitybigphotoBinding = InflBigphotoTextItemBinding.bind(facilitybigphoto);

      id = R.id.googleCalendarIntegrationTV;
      TextView googleCalendarIntegrationTV = (TextView) rootView.findViewById(id);
      if (googleCalendarIntegrationTV == null) {
        break missingId;
      }

      id = R.id.guestTV;
      TextView guestTV = (TextView) rootView.findViewById(id);
      if (guestTV == null) {
        break missingId;
      }

      id = R.id.guestlabel;
      TextView guestlabel = (TextView) rootView.findViewById(id);
      if (guestlabel == null) {
        break missingId;
      }

      id = R.id.guestlistBtn;
      Button guestlistBtn = (Button) rootView.findViewById(id);
      if (guestlistBtn == null) {
        break missingId;
      }

      id = R.id.guestlistLL;
      LinearLayout guestlistLL = (LinearLayout) rootView.findViewById(id);
      if (guestlistLL == null) {
        break missingId;
      }

      id = R.id.guestlistlabel;
      TextView guestlistlabel = (TextView) rootView.findViewById(id);
      if (guestlistlabel == null) {
        break missingId;
      }

      id = R.id.helpimg;
      MyImageView helpimg = (MyImageView) rootView.findViewById(id);
      if (helpimg == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.paidtv;
      TextView paidtv = (TextView) rootView.findViewById(id);
      if (paidtv == null) {
        break missingId;
      }

      id = R.id.payDescriptionTV;
      TextView payDescriptionTV = (TextView) rootView.findViewById(id);
      if (payDescriptionTV == null) {
        break missingId;
      }

      id = R.id.paybtn;
      Button paybtn = (Button) rootView.findViewById(id);
      if (paybtn == null) {
        break missingId;
      }

      id = R.id.paybtnRL;
      RelativeLayout paybtnRL = (RelativeLayout) rootView.findViewById(id);
      if (paybtnRL == null) {
        break missingId;
      }

      id = R.id.payment_countdownTV;
      TextView paymentCountdownTV = (TextView) rootView.findViewById(id);
      if (paymentCountdownTV == null) {
        break missingId;
      }

      id = R.id.paymentLL;
      LinearLayout paymentLL = (LinearLayout) rootView.findViewById(id);
      if (paymentLL == null) {
        break missingId;
      }

      id = R.id.paymentTV;
      TextView paymentTV = (TextView) rootView.findViewById(id);
      if (paymentTV == null) {
        break missingId;
      }

      id = R.id.paymentlabel;
      TextView paymentlabel = (TextView) rootView.findViewById(id);
      if (paymentlabel == null) {
        break missingId;
      }

      id = R.id.quantityTV;
      TextView quantityTV = (TextView) rootView.findViewById(id);
      if (quantityTV == null) {
        break missingId;
      }

      id = R.id.quantitylabel;
      TextView quantitylabel = (TextView) rootView.findViewById(id);
      if (quantitylabel == null) {
        break missingId;
      }

      id = R.id.receiptbtn;
      Button receiptbtn = (Button) rootView.findViewById(id);
      if (receiptbtn == null) {
        break missingId;
      }

      id = R.id.refundedtv;
      TextView refundedtv = (TextView) rootView.findViewById(id);
      if (refundedtv == null) {
        break missingId;
      }

      // This is not a lookup: the root passed in becomes the root field, so no null check applies,
      // and the cast throws ClassCastException if the layout's outer view is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.titleRL;
      RelativeLayout titleRL = (RelativeLayout) rootView.findViewById(id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = (TextView) rootView.findViewById(id);
      if (titleTV == null) {
        break missingId;
      }

      id = R.id.titlelabel;
      TextView titlelabel = (TextView) rootView.findViewById(id);
      if (titlelabel == null) {
        break missingId;
      }

      // Only reached when every lookup succeeded; rootView is passed twice, once as the private
      // rootView and once as the public root.
      return new LayoutViewFacilitybookingBinding((FrameLayout) rootView, SV, bookingContent,
          borderBinding, dateTV, datelabel, descTV, faceimg, facilitybigphotoBinding,
          googleCalendarIntegrationTV, guestTV, guestlabel, guestlistBtn, guestlistLL,
          guestlistlabel, helpimg, mainContent, paidtv, payDescriptionTV, paybtn, paybtnRL,
          paymentCountdownTV, paymentLL, paymentTV, paymentlabel, quantityTV, quantitylabel,
          receiptbtn, refundedtv, root, titleRL, titleTV, titlelabel);
    }
    // getResourceName turns the failing int id into its package:type/entry name, so the message
    // says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
