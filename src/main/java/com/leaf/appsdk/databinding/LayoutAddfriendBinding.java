/*
 * Wraps the views of the R.layout.layout_addfriend hierarchy in one object whose fourteen public
 * final fields point at named views, so callers reach them without repeated lookups. Both inflate
 * overloads build the tree and hand it to bind. bind looks up every view by ID, and the private
 * constructor stores them all at once, so an instance never has null fields and they never change
 * afterwards. If any required view is absent, binding stops with an exception that names that
 * view's ID.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutAddfriendBinding implements ViewBinding {
  /**
   * The inflated top-level view returned by getRoot; bind passes the same object for this field
   * and for root, so both always refer to one FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView contentSV;

  @NonNull
  public final LinearLayout fbtab;

  @NonNull
  public final TextView friendrequestTitleTv;

  @NonNull
  public final ImageView inviteimg;

  @NonNull
  public final LinearLayout invitetab;

  @NonNull
  public final LinearLayout leafidtab;

  @NonNull
  public final LinearLayout requestLL;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout searchtab;

  @NonNull
  public final TextView sentfriendrequestTitleTv;

  @NonNull
  public final LinearLayout sentrequestLL;

  @NonNull
  public final LinearLayout suggestedLL;

  @NonNull
  public final TextView suggestedTitleTv;

  @NonNull
  public final LinearLayout tabs;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private LayoutAddfriendBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView contentSV,
      @NonNull LinearLayout fbtab, @NonNull TextView friendrequestTitleTv,
      @NonNull ImageView inviteimg, @NonNull LinearLayout invitetab,
      @NonNull LinearLayout leafidtab, @NonNull LinearLayout requestLL, @NonNull FrameLayout root,
      @NonNull LinearLayout searchtab, @NonNull TextView sentfriendrequestTitleTv,
      @NonNull LinearLayout sentrequestLL, @NonNull LinearLayout suggestedLL,
      @NonNull TextView suggestedTitleTv, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.contentSV = contentSV;
    this.fbtab = fbtab;
    this.friendrequestTitleTv = friendrequestTitleTv;
    this.inviteimg = inviteimg;
    this.invitetab = invitetab;
    this.leafidtab = leafidtab;
    this.requestLL = requestLL;
    this.root = root;
    this.searchtab = searchtab;
    this.sentfriendrequestTitleTv = sentfriendrequestTitleTv;
    this.sentrequestLL = sentrequestLL;
    this.suggestedLL = suggestedLL;
    this.suggestedTitleTv = suggestedTitleTv;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddfriendBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot apply the layout root's layout_ attributes, so the
    // returned root has no parent-specific LayoutParams until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddfriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies LayoutParams and the returned
    // view is the layout's own root, not parent; attaching is done by hand below.
    View view = inflater.inflate(R.layout.layout_addfriend, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutAddfriendBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so a break out of this labeled block
    // leaves id naming the first view that was not found; the order is fixed, so with searchtab
    // and tabs both absent only searchtab is reported.
    missingId: {
      id = R.id.contentSV;
      // findViewById checks rootView itself and its descendants, and the result is cast to the
      // declared type, so a view with this ID but another class throws ClassCastException instead
      // of taking the missing-ID path.
      MyScrollView contentSV = rootView.findViewById(id);
      if (contentSV == null) {
        break missingId;
      }

      id = R.id.fbtab;
      LinearLayout fbtab = rootView.findViewById(id);
      if (fbtab == null) {
        break missingId;
      }

      id = R.id.friendrequest_title_tv;
      TextView friendrequestTitleTv = rootView.findViewById(id);
      if (friendrequestTitleTv == null) {
        break missingId;
      }

      id = R.id.inviteimg;
      ImageView inviteimg = rootView.findViewById(id);
      if (inviteimg == null) {
        break missingId;
      }

      id = R.id.invitetab;
      LinearLayout invitetab = rootView.findViewById(id);
      if (invitetab == null) {
        break missingId;
      }

      id = R.id.leafidtab;
      LinearLayout leafidtab = rootView.findViewById(id);
      if (leafidtab == null) {
        break missingId;
      }

      id = R.id.requestLL;
      LinearLayout requestLL = rootView.findViewById(id);
      if (requestLL == null) {
        break missingId;
      }

      // The root is cast rather than looked up; this throws ClassCastException if the layout's top
      // element is not a FrameLayout, and it does so before searchtab and the later IDs are
      // checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchtab;
      LinearLayout searchtab = rootView.findViewById(id);
      if (searchtab == null) {
        break missingId;
      }

      id = R.id.sentfriendrequest_title_tv;
      TextView sentfriendrequestTitleTv = rootView.findViewById(id);
      if (sentfriendrequestTitleTv == null) {
        break missingId;
      }

      id = R.id.sentrequestLL;
      LinearLayout sentrequestLL = rootView.findViewById(id);
      if (sentrequestLL == null) {
        break missingId;
      }

      id = R.id.suggestedLL;
      LinearLayout suggestedLL = rootView.findViewById(id);
      if (suggestedLL == null) {
        break missingId;
      }

      id = R.id.suggested_title_tv;
      TextView suggestedTitleTv = rootView.findViewById(id);
      if (suggestedTitleTv == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutAddfriendBinding((FrameLayout) rootView, contentSV, fbtab,
          friendrequestTitleTv, inviteimg, invitetab, leafidtab, requestLL, root, searchtab,
          sentfriendrequestTitleTv, sentrequestLL, suggestedLL, suggestedTitleTv, tabs);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
