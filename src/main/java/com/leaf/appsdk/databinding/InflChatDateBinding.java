/*
 * Wraps the infl_chat_date layout: a RelativeLayout root with three child views. inflate creates
 * the tree and hands it to bind. bind looks up centermsg, centermsg_b1 and date by ID and builds
 * the instance only if all three exist. Otherwise it throws, so the public fields of a returned
 * instance are never null.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflChatDateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView centermsg;

  /**
   * Typed as plain View, so only View methods can be used on it without a cast.
   */
  @NonNull
  public final View centermsgB1;

  @NonNull
  public final TextView date;

  private InflChatDateBinding(@NonNull RelativeLayout rootView, @NonNull TextView centermsg,
      @NonNull View centermsgB1, @NonNull TextView date) {
    this.rootView = rootView;
    this.centermsg = centermsg;
    this.centermsgB1 = centermsgB1;
    this.date = date;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflChatDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflChatDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the return value is the inflated root, which bind needs. The
    // optional addView that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.infl_chat_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflChatDateBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so the code after the block can name the missing view. For
    // example, if date is absent, id still holds R.id.date when the break runs.
    missingId: {
      id = R.id.centermsg;
      TextView centermsg = rootView.findViewById(id);
      if (centermsg == null) {
        break missingId;
      }

      id = R.id.centermsg_b1;
      View centermsgB1 = rootView.findViewById(id);
      if (centermsgB1 == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout.
      return new InflChatDateBinding((RelativeLayout) rootView, centermsg, centermsgB1, date);
    }
    // Reached only by a break, never by falling through, because the block ends in a return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
