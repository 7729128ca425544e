/*
 * Binds the dialog_cart layout to typed fields: eight views found by id, plus mainRL, which is the
 * root itself. inflate builds the hierarchy and hands it to bind. bind checks each looked-up view
 * and throws a NullPointerException naming the first missing id. The root RelativeLayout is
 * therefore reachable both through getRoot and through mainRL.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogCartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout belowRL;

  @NonNull
  public final LinearLayout headerLL;

  @NonNull
  public final LinearLayout itemsLL;

  /**
   * line is typed as plain View, so the layout may use any view class under that id.
   */
  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout mainRL;

  @NonNull
  public final Button remarkBtn;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView totaltv;

  private DialogCartBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout belowRL,
      @NonNull LinearLayout headerLL, @NonNull LinearLayout itemsLL, @NonNull View line,
      @NonNull RelativeLayout mainRL, @NonNull Button remarkBtn, @NonNull Button submitbtn,
      @NonNull TextView title, @NonNull TextView totaltv) {
    this.rootView = rootView;
    this.belowRL = belowRL;
    this.headerLL = headerLL;
    this.itemsLL = itemsLL;
    this.line = line;
    this.mainRL = mainRL;
    this.remarkBtn = remarkBtn;
    this.submitbtn = submitbtn;
    this.title = title;
    this.totaltv = totaltv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, leaving placement of getRoot() to the caller.
   */
  @NonNull
  public static DialogCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because the root is added with addView after
   * inflation rather than by the inflater.
   */
  @NonNull
  public static DialogCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id, so a break leaves the id of the first missing view for the
    // message after the block.
    missingId: {
      id = R.id.belowRL;
      RelativeLayout belowRL = rootView.findViewById(id);
      if (belowRL == null) {
        break missingId;
      }

      id = R.id.headerLL;
      LinearLayout headerLL = rootView.findViewById(id);
      if (headerLL == null) {
        break missingId;
      }

      id = R.id.itemsLL;
      LinearLayout itemsLL = rootView.findViewById(id);
      if (itemsLL == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // mainRL is the root itself, cast rather than found, so it sits among the lookups without
      // touching id. A root that is not a RelativeLayout throws ClassCastException here, before
      // remarkBtn is checked.
      RelativeLayout mainRL = (RelativeLayout) rootView;

      id = R.id.remarkBtn;
      Button remarkBtn = rootView.findViewById(id);
      if (remarkBtn == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.totaltv;
      TextView totaltv = rootView.findViewById(id);
      if (totaltv == null) {
        break missingId;
      }

      return new DialogCartBinding((RelativeLayout) rootView, belowRL, headerLL, itemsLL, line,
          mainRL, remarkBtn, submitbtn, title, totaltv);
    }
    // Only reached by a break. For example, a layout without submitbtn passes the five lookups
    // before it and reports the resource name of R.id.submitbtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
