/*
 * Holds typed references to the views of the dialog_list_and_edittext layout: a RelativeLayout
 * root with two RelativeLayout/LinearLayout containers, a plain View, an EditText and a Button.
 * Both inflate overloads end in bind. bind looks each child up by id and either builds the holder
 * or throws, naming the first absent view. Callers then reach the widgets through final fields
 * instead of repeating findViewById.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class DialogListAndEdittextBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; bind fills it with the view it was given, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout commentRL;

  @NonNull
  public final View line;

  @NonNull
  public final EditText replyET;

  @NonNull
  public final LinearLayout replyLL;

  @NonNull
  public final Button replybtn;

  private DialogListAndEdittextBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout commentRL, @NonNull View line, @NonNull EditText replyET,
      @NonNull LinearLayout replyLL, @NonNull Button replybtn) {
    this.rootView = rootView;
    this.commentRL = commentRL;
    this.line = line;
    this.replyET = replyET;
    this.replyLL = replyLL;
    this.replybtn = replybtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListAndEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListAndEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout parameters here; attaching
    // happens separately below, which means attachToParent may only be true with a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_list_and_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListAndEdittextBinding bind(@NonNull View rootView) {
    // id holds the view that was not found when the block is left early
    int id;
    // Lookups run in a fixed order and the first null leaves the block, so if replyET and replybtn
    // were both absent the message would name only replyET.
    missingId: {
      id = R.id.commentRL;
      RelativeLayout commentRL = rootView.findViewById(id);
      if (commentRL == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.replyET;
      EditText replyET = rootView.findViewById(id);
      if (replyET == null) {
        break missingId;
      }

      id = R.id.replyLL;
      LinearLayout replyLL = rootView.findViewById(id);
      if (replyLL == null) {
        break missingId;
      }

      id = R.id.replybtn;
      Button replybtn = rootView.findViewById(id);
      if (replybtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the bound view is not a RelativeLayout, after all
      // five lookups have already succeeded.
      return new DialogListAndEdittextBinding((RelativeLayout) rootView, commentRL, line, replyET,
          replyLL, replybtn);
    }
    // Turns the numeric id left by the failed step into its full resource name, so the exception
    // names the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
