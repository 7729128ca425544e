/*
 * Inflates the layout_view_managementfee layout and gathers its views into one binding object
 * whose fields are final references set once. Both inflate overloads hand the inflated tree to
 * bind. bind finds each view by id in a fixed order, checks that it is present, and calls the
 * private constructor. A missing required id makes bind throw rather than return a binding with
 * null fields.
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

public final class LayoutViewManagementfeeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final MyImageView groupimg;

  @NonNull
  public final TextView invoicedateTV;

  @NonNull
  public final TextView invoiceidTV;

  @NonNull
  public final LinearLayout listLL;

  @NonNull
  public final TextView lotnumberTV;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView nametv;

  @NonNull
  public final TextView paidtv;

  @NonNull
  public final Button paybtn;

  @NonNull
  public final RelativeLayout paybtnRL;

  /**
   * Same object as rootView, because bind casts its argument rather than searching for a child
   * with this id.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView totaltv;

  @NonNull
  public final TextView unitidTV;

  /**
   * Parameter order has to match the call at the end of bind; several neighbouring parameters are
   * TextViews, so a swap would compile and bind the wrong views.
   */
  private LayoutViewManagementfeeBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull MyImageView groupimg, @NonNull TextView invoicedateTV,
      @NonNull TextView invoiceidTV, @NonNull LinearLayout listLL, @NonNull TextView lotnumberTV,
      @NonNull LinearLayout mainContent, @NonNull TextView nametv, @NonNull TextView paidtv,
      @NonNull Button paybtn, @NonNull RelativeLayout paybtnRL, @NonNull FrameLayout root,
      @NonNull TextView totaltv, @NonNull TextView unitidTV) {
    this.rootView = rootView;
    this.SV = SV;
    this.groupimg = groupimg;
    this.invoicedateTV = invoicedateTV;
    this.invoiceidTV = invoiceidTV;
    this.listLL = listLL;
    this.lotnumberTV = lotnumberTV;
    this.mainContent = mainContent;
    this.nametv = nametv;
    this.paidtv = paidtv;
    this.paybtn = paybtn;
    this.paybtnRL = paybtnRL;
    this.root = root;
    this.totaltv = totaltv;
    this.unitidTV = unitidTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewManagementfeeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the caller places getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutViewManagementfeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root that bind needs, while the parent
    // still supplies layout params. Attaching happens on the next lines and works only when parent
    // is non-null.
    View root = inflater.inflate(R.layout.layout_view_managementfee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViewManagementfeeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed check breaks out of this block to the throw below, with id set to the lookup that
    // failed. For example, if listLL is absent, id holds R.id.listLL and the later lookups never
    // run.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.groupimg;
      MyImageView groupimg = (MyImageView) rootView.findViewById(id);
      if (groupimg == null) {
        break missingId;
      }

      id = R.id.invoicedateTV;
      TextView invoicedateTV = (TextView) rootView.findViewById(id);
      if (invoicedateTV == null) {
        break missingId;
      }

      id = R.id.invoiceidTV;
      TextView invoiceidTV = (TextView) rootView.findViewById(id);
      if (invoiceidTV == null) {
        break missingId;
      }

      id = R.id.listLL;
      LinearLayout listLL = (LinearLayout) rootView.findViewById(id);
      if (listLL == null) {
        break missingId;
      }

      id = R.id.lotnumberTV;
      TextView lotnumberTV = (TextView) rootView.findViewById(id);
      if (lotnumberTV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nametv;
      TextView nametv = (TextView) rootView.findViewById(id);
      if (nametv == null) {
        break missingId;
      }

      id = R.id.paidtv;
      TextView paidtv = (TextView) rootView.findViewById(id);
      if (paidtv == null) {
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

      // Not a lookup, so there is no null check: the argument is cast directly, and a
      // non-FrameLayout root throws ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.totaltv;
      TextView totaltv = (TextView) rootView.findViewById(id);
      if (totaltv == null) {
        break missingId;
      }

      id = R.id.unitidTV;
      TextView unitidTV = (TextView) rootView.findViewById(id);
      if (unitidTV == null) {
        break missingId;
      }

      // Reached only after every lookup found its view; rootView fills both the private rootView
      // and the public root.
      return new LayoutViewManagementfeeBinding((FrameLayout) rootView, SV, groupimg, invoicedateTV,
          invoiceidTV, listLL, lotnumberTV, mainContent, nametv, paidtv, paybtn, paybtnRL, root,
          totaltv, unitidTV);
    }
    // getResourceName converts the recorded int id into its package:type/entry name, so the
    // exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
