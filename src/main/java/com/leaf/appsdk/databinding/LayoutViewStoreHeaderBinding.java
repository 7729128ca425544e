/*
 * Binds the store header layout, whose root is itself a MyScrollView. It exposes the layout's text
 * views, images, spinner, containers, progress bar and an included contact sub-layout as typed
 * fields. The inflate overloads create the tree and pass it to bind. bind casts the root, looks up
 * each remaining id in a fixed order, wraps the included layout in its own binding, and passes all
 * of them to the private constructor. The first id with no matching view leads to a
 * NullPointerException naming it.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MaterialProgressBar;
import com.leaf.common.view.MyScrollView;

public final class LayoutViewStoreHeaderBinding implements ViewBinding {
  /**
   * Typed as MyScrollView, unlike the other bindings here whose root is a FrameLayout; bind fails
   * with ClassCastException on any other root type.
   */
  @NonNull
  private final MyScrollView rootView;

  /**
   * Not a separate child: bind stores the root itself here, so SV and getRoot return the same
   * object.
   */
  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView allhourstv;

  @NonNull
  public final Spinner catSpinner;

  @NonNull
  public final LinearLayout catSpinnerWrap;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageButton favbtn;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final MyImageView mapimg;

  @NonNull
  public final MyImageView openimg;

  @NonNull
  public final LinearLayout openinghoursLL;

  @NonNull
  public final TextView opennowtv;

  /**
   * Sub-binding for an included layout; the contact views are reached through its fields.
   */
  @NonNull
  public final InflContactUserBinding ownerRL;

  @NonNull
  public final LinearLayout productLL;

  @NonNull
  public final MaterialProgressBar productsProgressBar;

  @NonNull
  public final TextView seemoretv;

  @NonNull
  public final LinearLayout storeContent;

  @NonNull
  public final TextView storetitle;

  @NonNull
  public final TextView todayhourstv;

  @NonNull
  public final MyImageView webimg;

  @NonNull
  public final LinearLayout websiteLL;

  private LayoutViewStoreHeaderBinding(@NonNull MyScrollView rootView, @NonNull MyScrollView SV,
      @NonNull TextView address, @NonNull TextView allhourstv, @NonNull Spinner catSpinner,
      @NonNull LinearLayout catSpinnerWrap, @NonNull TextView category, @NonNull TextView desc,
      @NonNull TextView distance, @NonNull ImageButton favbtn,
      @NonNull LinearLayout mainContent, @NonNull MyImageView mapimg,
      @NonNull MyImageView openimg, @NonNull LinearLayout openinghoursLL,
      @NonNull TextView opennowtv, @NonNull InflContactUserBinding ownerRL,
      @NonNull LinearLayout productLL, @NonNull MaterialProgressBar productsProgressBar,
      @NonNull TextView seemoretv, @NonNull LinearLayout storeContent,
      @NonNull TextView storetitle, @NonNull TextView todayhourstv, @NonNull MyImageView webimg,
      @NonNull LinearLayout websiteLL) {
    this.rootView = rootView;
    this.SV = SV;
    this.address = address;
    this.allhourstv = allhourstv;
    this.catSpinner = catSpinner;
    this.catSpinnerWrap = catSpinnerWrap;
    this.category = category;
    this.desc = desc;
    this.distance = distance;
    this.favbtn = favbtn;
    this.mainContent = mainContent;
    this.mapimg = mapimg;
    this.openimg = openimg;
    this.openinghoursLL = openinghoursLL;
    this.opennowtv = opennowtv;
    this.ownerRL = ownerRL;
    this.productLL = productLL;
    this.productsProgressBar = productsProgressBar;
    this.seemoretv = seemoretv;
    this.storeContent = storeContent;
    this.storetitle = storetitle;
    this.todayhourstv = todayhourstv;
    this.webimg = webimg;
    this.websiteLL = websiteLL;
  }

  /**
   * Overrides getRoot with the narrower MyScrollView return type, so callers get the scroll view
   * without a cast.
   */
  @Override
  @NonNull
  public MyScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewStoreHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewStoreHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params to the inflated root; attaching happens below,
    // and parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_view_store_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewStoreHeaderBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; the error path reads it to name the missing view.
    int id;
    missingId: {
      // SV comes from casting the root rather than from findViewById, and no id is set yet. A
      // wrong root type therefore fails here with ClassCastException instead of the missing-id
      // error.
      MyScrollView SV = (MyScrollView) rootView;

      id = R.id.address;
      // findViewById searches the root and all its descendants, so a view with this id anywhere in
      // the tree satisfies the check.
      TextView address = rootView.findViewById(id);
      if (address == null) {
        break missingId;
      }

      id = R.id.allhourstv;
      TextView allhourstv = rootView.findViewById(id);
      if (allhourstv == null) {
        break missingId;
      }

      id = R.id.catSpinner;
      Spinner catSpinner = rootView.findViewById(id);
      if (catSpinner == null) {
        break missingId;
      }

      id = R.id.catSpinnerWrap;
      LinearLayout catSpinnerWrap = rootView.findViewById(id);
      if (catSpinnerWrap == null) {
        break missingId;
      }

      id = R.id.category;
      TextView category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = rootView.findViewById(id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.favbtn;
      ImageButton favbtn = rootView.findViewById(id);
      if (favbtn == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.mapimg;
      MyImageView mapimg = rootView.findViewById(id);
      if (mapimg == null) {
        break missingId;
      }

      id = R.id.openimg;
      MyImageView openimg = rootView.findViewById(id);
      if (openimg == null) {
        break missingId;
      }

      id = R.id.openinghoursLL;
      LinearLayout openinghoursLL = rootView.findViewById(id);
      if (openinghoursLL == null) {
        break missingId;
      }

      id = R.id.opennowtv;
      TextView opennowtv = rootView.findViewById(id);
      if (opennowtv == null) {
        break missingId;
      }

      id = R.id.ownerRL;
      View ownerRL = rootView.findViewById(id);
      if (ownerRL == null) {
        break missingId;
      }
      // The contact sub-layout's bind checks its own children, so a failure there names an id from
      // that layout.
      InflContactUserBinding binding_ownerRL = InflContactUserBinding.bind(ownerRL);

      id = R.id.productLL;
      LinearLayout productLL = rootView.findViewById(id);
      if (productLL == null) {
        break missingId;
      }

      id = R.id.productsProgressBar;
      MaterialProgressBar productsProgressBar = rootView.findViewById(id);
      if (productsProgressBar == null) {
        break missingId;
      }

      id = R.id.seemoretv;
      TextView seemoretv = rootView.findViewById(id);
      if (seemoretv == null) {
        break missingId;
      }

      id = R.id.storeContent;
      LinearLayout storeContent = rootView.findViewById(id);
      if (storeContent == null) {
        break missingId;
      }

      id = R.id.storetitle;
      TextView storetitle = rootView.findViewById(id);
      if (storetitle == null) {
        break missingId;
      }

      id = R.id.todayhourstv;
      TextView todayhourstv = rootView.findViewById(id);
      if (todayhourstv == null) {
        break missingId;
      }

      id = R.id.webimg;
      MyImageView webimg = rootView.findViewById(id);
      if (webimg == null) {
        break missingId;
      }

      id = R.id.websiteLL;
      LinearLayout websiteLL = rootView.findViewById(id);
      if (websiteLL == null) {
        break missingId;
      }

      // rootView is cast again for the constructor; it is the same object already held as SV.
      return new LayoutViewStoreHeaderBinding((MyScrollView) rootView, SV, address, allhourstv,
          catSpinner, catSpinnerWrap, category, desc, distance, favbtn, mainContent, mapimg, openimg,
          openinghoursLL, opennowtv, binding_ownerRL, productLL, productsProgressBar, seemoretv,
          storeContent, storetitle, todayhourstv, webimg, websiteLL);
    }
    // Reached only through a break, with id holding the first lookup that returned null. For
    // example, if opennowtv is absent, later views such as ownerRL are never looked up and the
    // message names opennowtv.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so a caller that wants to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
