/*
 * Binds the facility booking layout's views, including a facility list, a scroll view for one
 * facility, and booking, closed and description panels, to typed fields. inflate builds the tree
 * from R.layout.layout_facilitybooking, optionally adds it to a parent, and calls bind. bind
 * checks every required id in a fixed order and casts each to its declared type. For the included
 * big-photo block it builds a nested InflBigphotoTextItemBinding. A returned instance therefore
 * has every field set; otherwise bind throws, naming the first missing view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;

/**
 * Fields are final and set once, so the binding stays tied to the single view tree it was built
 * from.
 */
public final class LayoutFacilitybookingBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as root, since both come from the view passed to
   * bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView availtimetv;

  @NonNull
  public final Button bookbtn;

  @NonNull
  public final TextView bookedlabeltv;

  @NonNull
  public final TextView bookedtv;

  @NonNull
  public final RelativeLayout bookingRL;

  @NonNull
  public final RelativeLayout choosedateRL;

  @NonNull
  public final RelativeLayout closedRL;

  @NonNull
  public final TextView closedtv;

  @NonNull
  public final TextView datetv;

  @NonNull
  public final RelativeLayout descContent;

  @NonNull
  public final TextView desctv;

  @NonNull
  public final MyListView facilityLV;

  @NonNull
  public final RelativeLayout iteminfo;

  /**
   * A nested binding rather than a view: bind wraps the included layout's root with
   * InflBigphotoTextItemBinding.bind, so its inner views are reached through this object.
   */
  @NonNull
  public final InflBigphotoTextItemBinding oneFacilityBigPhoto;

  @NonNull
  public final MyScrollView oneFacilitySV;

  @NonNull
  public final TextView openingtv;

  @NonNull
  public final TextView paymentlabeltv;

  @NonNull
  public final TextView paymenttv;

  @NonNull
  public final TextView quantitytv;

  /**
   * Identical to rootView; bind casts the given root rather than finding it by id.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView seemoretv;

  @NonNull
  public final TextView sessiontv;

  @NonNull
  public final Button viewBookingBtn;

  /**
   * Private so that only bind constructs it, after every view has been found and null-checked.
   */
  private LayoutFacilitybookingBinding(@NonNull FrameLayout rootView, @NonNull TextView availtimetv,
      @NonNull Button bookbtn, @NonNull TextView bookedlabeltv, @NonNull TextView bookedtv,
      @NonNull RelativeLayout bookingRL, @NonNull RelativeLayout choosedateRL,
      @NonNull RelativeLayout closedRL, @NonNull TextView closedtv, @NonNull TextView datetv,
      @NonNull RelativeLayout descContent, @NonNull TextView desctv,
      @NonNull MyListView facilityLV, @NonNull RelativeLayout iteminfo,
      @NonNull InflBigphotoTextItemBinding oneFacilityBigPhoto,
      @NonNull MyScrollView oneFacilitySV, @NonNull TextView openingtv,
      @NonNull TextView paymentlabeltv, @NonNull TextView paymenttv, @NonNull TextView quantitytv,
      @NonNull FrameLayout root, @NonNull TextView seemoretv, @NonNull TextView sessiontv,
      @NonNull Button viewBookingBtn) {
    this.rootView = rootView;
    this.availtimetv = availtimetv;
    this.bookbtn = bookbtn;
    this.bookedlabeltv = bookedlabeltv;
    this.bookedtv = bookedtv;
    this.bookingRL = bookingRL;
    this.choosedateRL = choosedateRL;
    this.closedRL = closedRL;
    this.closedtv = closedtv;
    this.datetv = datetv;
    this.descContent = descContent;
    this.desctv = desctv;
    this.facilityLV = facilityLV;
    this.iteminfo = iteminfo;
    this.oneFacilityBigPhoto = oneFacilityBigPhoto;
    this.oneFacilitySV = oneFacilitySV;
    this.openingtv = openingtv;
    this.paymentlabeltv = paymentlabeltv;
    this.paymenttv = paymenttv;
    this.quantitytv = quantitytv;
    this.root = root;
    this.seemoretv = seemoretv;
    this.sessiontv = sessiontv;
    this.viewBookingBtn = viewBookingBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // The outermost FrameLayout; it is what callers attach or display to show the whole booking
    // screen.
    return rootView;
  }

  @NonNull
  public static LayoutFacilitybookingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_width and layout_height attributes cannot become
    // LayoutParams, so the caller must set them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFacilitybookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that the inflater returns the layout's own root; the
    // parent only helps build LayoutParams.
    View root = inflater.inflate(R.layout.layout_facilitybooking, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so a missing view fails here even
    // after the root was added to the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutFacilitybookingBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.availtimetv;
      // findViewById also searches nested children, so depth in the layout does not matter, but a
      // repeated id returns only the first match.
      TextView availtimetv = (TextView) rootView.findViewById(id);
      if (availtimetv == null) {
        break missingId;
      }

      id = R.id.bookbtn;
      Button bookbtn = (Button) rootView.findViewById(id);
      if (bookbtn == null) {
        break missingId;
      }

      id = R.id.bookedlabeltv;
      TextView bookedlabeltv = (TextView) rootView.findViewById(id);
      if (bookedlabeltv == null) {
        break missingId;
      }

      id = R.id.bookedtv;
      TextView bookedtv = (TextView) rootView.findViewById(id);
      if (bookedtv == null) {
        break missingId;
      }

      id = R.id.bookingRL;
      RelativeLayout bookingRL = (RelativeLayout) rootView.findViewById(id);
      if (bookingRL == null) {
        break missingId;
      }

      id = R.id.choosedateRL;
      RelativeLayout choosedateRL = (RelativeLayout) rootView.findViewById(id);
      if (choosedateRL == null) {
        break missingId;
      }

      id = R.id.closedRL;
      RelativeLayout closedRL = (RelativeLayout) rootView.findViewById(id);
      if (closedRL == null) {
        break missingId;
      }

      id = R.id.closedtv;
      TextView closedtv = (TextView) rootView.findViewById(id);
      if (closedtv == null) {
        break missingId;
      }

      id = R.id.datetv;
      TextView datetv = (TextView) rootView.findViewById(id);
      if (datetv == null) {
        break missingId;
      }

      id = R.id.descContent;
      RelativeLayout descContent = (RelativeLayout) rootView.findViewById(id);
      if (descContent == null) {
        break missingId;
      }

      id = R.id.desctv;
      TextView desctv = (TextView) rootView.findViewById(id);
      if (desctv == null) {
        break missingId;
      }

      id = R.id.facilityLV;
      MyListView facilityLV = (MyListView) rootView.findViewById(id);
      if (facilityLV == null) {
        break missingId;
      }

      id = R.id.iteminfo;
      RelativeLayout iteminfo = (RelativeLayout) rootView.findViewById(id);
      if (iteminfo == null) {
        break missingId;
      }

      id = R.id.oneFacilityBigPhoto;
      // Fetched as a plain View because only its presence is tested here; its children are checked
      // by the nested binding.
      View oneFacilityBigPhoto = rootView.findViewById(id);
      if (oneFacilityBigPhoto == null) {
        break missingId;
      }
      // A failure inside the nested bind escapes from here, before the ids that follow are
      // checked.
      InflBigphotoTextItemBinding binding_oneFacilityBigPhoto = InflBigphotoTextItemBinding.bind(oneFacilityBigPhoto);

      id = R.id.oneFacilitySV;
      MyScrollView oneFacilitySV = (MyScrollView) rootView.findViewById(id);
      if (oneFacilitySV == null) {
        break missingId;
      }

      id = R.id.openingtv;
      TextView openingtv = (TextView) rootView.findViewById(id);
      if (openingtv == null) {
        break missingId;
      }

      id = R.id.paymentlabeltv;
      TextView paymentlabeltv = (TextView) rootView.findViewById(id);
      if (paymentlabeltv == null) {
        break missingId;
      }

      id = R.id.paymenttv;
      TextView paymenttv = (TextView) rootView.findViewById(id);
      if (paymenttv == null) {
        break missingId;
      }

      id = R.id.quantitytv;
      TextView quantitytv = (TextView) rootView.findViewById(id);
      if (quantitytv == null) {
        break missingId;
      }

      // No lookup: this is the root already in hand, so no null check applies.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.seemoretv;
      TextView seemoretv = (TextView) rootView.findViewById(id);
      if (seemoretv == null) {
        break missingId;
      }

      id = R.id.sessiontv;
      TextView sessiontv = (TextView) rootView.findViewById(id);
      if (sessiontv == null) {
        break missingId;
      }

      id = R.id.viewBookingBtn;
      Button viewBookingBtn = (Button) rootView.findViewById(id);
      if (viewBookingBtn == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order, since many share a type and a
      // swap would still compile; rootView is passed twice, as rootView and as root.
      return new LayoutFacilitybookingBinding((FrameLayout) rootView, availtimetv, bookbtn,
          bookedlabeltv, bookedtv, bookingRL, choosedateRL, closedRL, closedtv, datetv, descContent,
          desctv, facilityLV, iteminfo, binding_oneFacilityBigPhoto, oneFacilitySV, openingtv,
          paymentlabeltv, paymenttv, quantitytv, root, seemoretv, sessiontv, viewBookingBtn);
    }
    // For example, if sessiontv is absent, id still holds R.id.sessiontv, and the message carries
    // a name in the form package:id/sessiontv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
