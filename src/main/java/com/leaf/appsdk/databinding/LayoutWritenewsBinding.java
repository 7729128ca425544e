/*
 * Binds the layout_writenews layout to public final fields: two FloatingHintEditText inputs, a
 * Spinner, two Buttons and several containers. inflate builds the tree from the layout resource
 * and hands it to bind, which checks eleven ids in a fixed order. It throws a NullPointerException
 * naming the first id it cannot find, so a returned binding has no null field. getRoot and the
 * root field return the same FrameLayout.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class LayoutWritenewsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * MyScrollView, like the SV field of the wall post binding; the view found for id SV must be of
   * this type or a subclass.
   */
  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final TextView addtv;

  /**
   * Both text inputs are FloatingHintEditText, so the contentET and titleET views in this layout
   * must be of that type or a subclass, not a plain EditText.
   */
  @NonNull
  public final FloatingHintEditText contentET;

  @NonNull
  public final Button deletebtn;

  @NonNull
  public final LinearLayout draftLL;

  @NonNull
  public final Spinner feedbackCategorySpinner;

  @NonNull
  public final HorizontalScrollView horizontalScrollView1;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout photoLL;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button submitBtn;

  @NonNull
  public final FloatingHintEditText titleET;

  /**
   * Parameter order matches the argument list in bind. The Buttons deletebtn and submitBtn, and
   * the LinearLayouts draftLL, mainContent and photoLL, share types, so swapping two of them in
   * that call would compile and bind the wrong views.
   */
  private LayoutWritenewsBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull TextView addtv, @NonNull FloatingHintEditText contentET, @NonNull Button deletebtn,
      @NonNull LinearLayout draftLL, @NonNull Spinner feedbackCategorySpinner,
      @NonNull HorizontalScrollView horizontalScrollView1, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout photoLL, @NonNull FrameLayout root, @NonNull Button submitBtn,
      @NonNull FloatingHintEditText titleET) {
    this.rootView = rootView;
    this.SV = SV;
    this.addtv = addtv;
    this.contentET = contentET;
    this.deletebtn = deletebtn;
    this.draftLL = draftLL;
    this.feedbackCategorySpinner = feedbackCategorySpinner;
    this.horizontalScrollView1 = horizontalScrollView1;
    this.mainContent = mainContent;
    this.photoLL = photoLL;
    this.root = root;
    this.submitBtn = submitBtn;
    this.titleET = titleET;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWritenewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWritenewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only shapes the layout parameters; a null parent with
    // attachToParent true fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.layout_writenews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWritenewsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    // Lookups run in field order, so when several ids are absent only the earliest is reported,
    // for example SV before titleET.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.addtv;
      TextView addtv = rootView.findViewById(id);
      if (addtv == null) {
        break missingId;
      }

      id = R.id.contentET;
      FloatingHintEditText contentET = rootView.findViewById(id);
      if (contentET == null) {
        break missingId;
      }

      id = R.id.deletebtn;
      Button deletebtn = rootView.findViewById(id);
      if (deletebtn == null) {
        break missingId;
      }

      id = R.id.draftLL;
      LinearLayout draftLL = rootView.findViewById(id);
      if (draftLL == null) {
        break missingId;
      }

      id = R.id.feedbackCategorySpinner;
      Spinner feedbackCategorySpinner = rootView.findViewById(id);
      if (feedbackCategorySpinner == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView1;
      HorizontalScrollView horizontalScrollView1 = rootView.findViewById(id);
      if (horizontalScrollView1 == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.photoLL;
      LinearLayout photoLL = rootView.findViewById(id);
      if (photoLL == null) {
        break missingId;
      }

      // The root is the top view itself and is only cast. A top view that is not a FrameLayout
      // throws ClassCastException here, before submitBtn and titleET are looked up.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.submitBtn;
      Button submitBtn = rootView.findViewById(id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.titleET;
      FloatingHintEditText titleET = rootView.findViewById(id);
      if (titleET == null) {
        break missingId;
      }

      return new LayoutWritenewsBinding((FrameLayout) rootView, SV, addtv, contentET, deletebtn,
          draftLL, feedbackCategorySpinner, horizontalScrollView1, mainContent, photoLL, root,
          submitBtn, titleET);
    }
    // Reports through NullPointerException with the resource name of the failed id, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
