/*
 * Wraps the order view layout and holds a typed reference to each of its named child views, so
 * callers need no lookups of their own. Either inflate overload builds the view tree and hands it
 * to bind. bind finds each required view by id in a fixed order, wraps the three included
 * sub-layouts in their own bindings, and passes everything to the private constructor. A missing
 * view stops bind with a NullPointerException naming the first absent id.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutViewOrderBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind casts it to FrameLayout, so a layout whose top element is
   * another type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView dateTV;

  @NonNull
  public final LinearLayout finalTotalLL;

  @NonNull
  public final TextView finalTotalTV;

  /**
   * Binding for an included sub-layout rather than a plain view; that layout's own children are
   * reached through its fields.
   */
  @NonNull
  public final InflDarkgrayTitleTextviewBinding finalTotalTitleLL;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final LinearLayout ordersLL;

  @NonNull
  public final InflYellowboxBinding ordersSplittedTV;

  @NonNull
  public final InflContactUserBinding ownerRL;

  @NonNull
  public final LinearLayout ownerarea;

  @NonNull
  public final TextView paidtv;

  @NonNull
  public final LinearLayout remarkLL;

  @NonNull
  public final TextView remarkTV;

  /**
   * Same object as rootView, kept as a public field so the top frame can also be reached by name.
   */
  @NonNull
  public final FrameLayout root;

  private LayoutViewOrderBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView dateTV, @NonNull LinearLayout finalTotalLL,
      @NonNull TextView finalTotalTV,
      @NonNull InflDarkgrayTitleTextviewBinding finalTotalTitleLL, @NonNull TextView nameTV,
      @NonNull LinearLayout ordersLL, @NonNull InflYellowboxBinding ordersSplittedTV,
      @NonNull InflContactUserBinding ownerRL, @NonNull LinearLayout ownerarea,
      @NonNull TextView paidtv, @NonNull LinearLayout remarkLL, @NonNull TextView remarkTV,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.dateTV = dateTV;
    this.finalTotalLL = finalTotalLL;
    this.finalTotalTV = finalTotalTV;
    this.finalTotalTitleLL = finalTotalTitleLL;
    this.nameTV = nameTV;
    this.ordersLL = ordersLL;
    this.ordersSplittedTV = ordersSplittedTV;
    this.ownerRL = ownerRL;
    this.ownerarea = ownerarea;
    this.paidtv = paidtv;
    this.remarkLL = remarkLL;
    this.remarkTV = remarkTV;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the layout attributes written on the root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params and the
    // returned view is the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.layout_view_order, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewOrderBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds the id of the view that was not
    // found.
    int id;
    // Any failed lookup breaks out of this block to the error path below; reaching the return
    // means every required view was found.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.dateTV;
      TextView dateTV = rootView.findViewById(id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.finalTotalLL;
      LinearLayout finalTotalLL = rootView.findViewById(id);
      if (finalTotalLL == null) {
        break missingId;
      }

      id = R.id.finalTotalTV;
      TextView finalTotalTV = rootView.findViewById(id);
      if (finalTotalTV == null) {
        break missingId;
      }

      id = R.id.finalTotalTitleLL;
      View finalTotalTitleLL = rootView.findViewById(id);
      if (finalTotalTitleLL == null) {
        break missingId;
      }
      // The included view is found as a plain View and handed to the sub-binding's bind, which
      // checks that layout's own children and can throw for one of its ids.
      InflDarkgrayTitleTextviewBinding binding_finalTotalTitleLL = InflDarkgrayTitleTextviewBinding.bind(finalTotalTitleLL);

      id = R.id.nameTV;
      TextView nameTV = rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.ordersLL;
      LinearLayout ordersLL = rootView.findViewById(id);
      if (ordersLL == null) {
        break missingId;
      }

      id = R.id.ordersSplittedTV;
      View ordersSplittedTV = rootView.findViewById(id);
      if (ordersSplittedTV == null) {
        break missingId;
      }
      InflYellowboxBinding binding_ordersSplittedTV = InflYellowboxBinding.bind(ordersSplittedTV);

      id = R.id.ownerRL;
      View ownerRL = rootView.findViewById(id);
      if (ownerRL == null) {
        break missingId;
      }
      InflContactUserBinding binding_ownerRL = InflContactUserBinding.bind(ownerRL);

      id = R.id.ownerarea;
      LinearLayout ownerarea = rootView.findViewById(id);
      if (ownerarea == null) {
        break missingId;
      }

      id = R.id.paidtv;
      TextView paidtv = rootView.findViewById(id);
      if (paidtv == null) {
        break missingId;
      }

      id = R.id.remarkLL;
      LinearLayout remarkLL = rootView.findViewById(id);
      if (remarkLL == null) {
        break missingId;
      }

      id = R.id.remarkTV;
      TextView remarkTV = rootView.findViewById(id);
      if (remarkTV == null) {
        break missingId;
      }

      // Cast of the same object passed as rootView, so both constructor arguments refer to one
      // FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutViewOrderBinding((FrameLayout) rootView, SV, dateTV, finalTotalLL,
          finalTotalTV, binding_finalTotalTitleLL, nameTV, ordersLL, binding_ordersSplittedTV,
          binding_ownerRL, ownerarea, paidtv, remarkLL, remarkTV, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; once one lookup fails, the later ones are never
    // tried.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
