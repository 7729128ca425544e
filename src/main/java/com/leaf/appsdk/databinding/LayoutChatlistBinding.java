/*
 * Gives typed, final references to the views of layout_chatlist so callers reach them through
 * fields instead of repeated id lookups. Both inflate methods end in bind, and a tree that is
 * already inflated can go straight to bind. bind looks up each required view by id under the given
 * root and stops at the first id it cannot find, reporting that id by name. If every view is
 * found, bind passes them all to the private constructor, which only stores them. The view with id
 * searchRL is not kept as a plain view: it is wrapped in its own binding object, and its children
 * are reached through that object.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;

/**
 * Only bind creates instances, and every field is final and set once, so a binding keeps the views
 * it found at creation and never looks them up again.
 */
public final class LayoutChatlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SVContact;

  @NonNull
  public final MyScrollView SVGroupMember;

  @NonNull
  public final MyScrollView SVSearch;

  @NonNull
  public final RelativeLayout bottomTabRL;

  @NonNull
  public final MyListView chatListView;

  @NonNull
  public final View chatbdr;

  @NonNull
  public final MyImageView chatimg;

  @NonNull
  public final RelativeLayout chattab;

  @NonNull
  public final View contactbdr;

  @NonNull
  public final MyImageView contactimg;

  @NonNull
  public final RelativeLayout contacttab;

  @NonNull
  public final LinearLayout friendContent;

  @NonNull
  public final LinearLayout groupContent;

  @NonNull
  public final LinearLayout memberContent;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout searchContent;

  /**
   * A nested binding built from the view with id searchRL, not the view itself, so the search
   * box's inner views are fields of this object.
   */
  @NonNull
  public final InflSearchboxDarkBinding searchRL;

  @NonNull
  public final View searchbdr;

  @NonNull
  public final MyImageView searchimg;

  @NonNull
  public final RelativeLayout searchtab;

  @NonNull
  public final LinearLayout tabsLL;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Only stores its arguments; every null check and type cast happens in bind before this is
   * called.
   */
  private LayoutChatlistBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SVContact,
      @NonNull MyScrollView SVGroupMember, @NonNull MyScrollView SVSearch,
      @NonNull RelativeLayout bottomTabRL, @NonNull MyListView chatListView,
      @NonNull View chatbdr, @NonNull MyImageView chatimg, @NonNull RelativeLayout chattab,
      @NonNull View contactbdr, @NonNull MyImageView contactimg,
      @NonNull RelativeLayout contacttab, @NonNull LinearLayout friendContent,
      @NonNull LinearLayout groupContent, @NonNull LinearLayout memberContent,
      @NonNull ProgressBar progressBar1, @NonNull FrameLayout root,
      @NonNull LinearLayout searchContent, @NonNull InflSearchboxDarkBinding searchRL,
      @NonNull View searchbdr, @NonNull MyImageView searchimg, @NonNull RelativeLayout searchtab,
      @NonNull LinearLayout tabsLL, @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.SVContact = SVContact;
    this.SVGroupMember = SVGroupMember;
    this.SVSearch = SVSearch;
    this.bottomTabRL = bottomTabRL;
    this.chatListView = chatListView;
    this.chatbdr = chatbdr;
    this.chatimg = chatimg;
    this.chattab = chattab;
    this.contactbdr = contactbdr;
    this.contactimg = contactimg;
    this.contacttab = contacttab;
    this.friendContent = friendContent;
    this.groupContent = groupContent;
    this.memberContent = memberContent;
    this.progressBar1 = progressBar1;
    this.root = root;
    this.searchContent = searchContent;
    this.searchRL = searchRL;
    this.searchbdr = searchbdr;
    this.searchimg = searchimg;
    this.searchtab = searchtab;
    this.tabsLL = tabsLL;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatlistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the layout's top element are not turned into
    // layout parameters, because the inflater has no container to build them for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters that fit it; attaching
    // is done below. Passing false also makes inflate return the layout's own root rather than the
    // parent, which is what bind expects.
    View root = inflater.inflate(R.layout.layout_chatlist, parent, false);
    // When this is true, parent must not be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatlistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Example: if no view with id SV_Contact exists under rootView, id still holds
      // R.id.SV_Contact when the break runs, every later lookup is skipped, and the thrown message
      // ends with the package-qualified name ending in id/SV_Contact. findViewById is generic, so
      // a view of the wrong class fails with ClassCastException at the assignment, not with the
      // missing-view message.
      id = R.id.SV_Contact;
      MyScrollView SVContact = rootView.findViewById(id);
      if (SVContact == null) {
        break missingId;
      }

      id = R.id.SV_GroupMember;
      MyScrollView SVGroupMember = rootView.findViewById(id);
      if (SVGroupMember == null) {
        break missingId;
      }

      id = R.id.SV_Search;
      MyScrollView SVSearch = rootView.findViewById(id);
      if (SVSearch == null) {
        break missingId;
      }

      id = R.id.bottomTabRL;
      RelativeLayout bottomTabRL = rootView.findViewById(id);
      if (bottomTabRL == null) {
        break missingId;
      }

      id = R.id.chatListView;
      MyListView chatListView = rootView.findViewById(id);
      if (chatListView == null) {
        break missingId;
      }

      id = R.id.chatbdr;
      View chatbdr = rootView.findViewById(id);
      if (chatbdr == null) {
        break missingId;
      }

      id = R.id.chatimg;
      MyImageView chatimg = rootView.findViewById(id);
      if (chatimg == null) {
        break missingId;
      }

      id = R.id.chattab;
      RelativeLayout chattab = rootView.findViewById(id);
      if (chattab == null) {
        break missingId;
      }

      id = R.id.contactbdr;
      View contactbdr = rootView.findViewById(id);
      if (contactbdr == null) {
        break missingId;
      }

      id = R.id.contactimg;
      MyImageView contactimg = rootView.findViewById(id);
      if (contactimg == null) {
        break missingId;
      }

      id = R.id.contacttab;
      RelativeLayout contacttab = rootView.findViewById(id);
      if (contacttab == null) {
        break missingId;
      }

      id = R.id.friendContent;
      LinearLayout friendContent = rootView.findViewById(id);
      if (friendContent == null) {
        break missingId;
      }

      id = R.id.groupContent;
      LinearLayout groupContent = rootView.findViewById(id);
      if (groupContent == null) {
        break missingId;
      }

      id = R.id.memberContent;
      LinearLayout memberContent = rootView.findViewById(id);
      if (memberContent == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // root needs no lookup because it is the top of the tree itself; a top view that is not a
      // FrameLayout fails here with ClassCastException, before the lookups that follow.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.searchContent;
      LinearLayout searchContent = rootView.findViewById(id);
      if (searchContent == null) {
        break missingId;
      }

      id = R.id.searchRL;
      View searchRL = rootView.findViewById(id);
      if (searchRL == null) {
        break missingId;
      }
      // This method only checks that a view with id searchRL exists; finding the views inside it
      // is left to InflSearchboxDarkBinding.bind.
      InflSearchboxDarkBinding binding_searchRL = InflSearchboxDarkBinding.bind(searchRL);

      id = R.id.searchbdr;
      View searchbdr = rootView.findViewById(id);
      if (searchbdr == null) {
        break missingId;
      }

      id = R.id.searchimg;
      MyImageView searchimg = rootView.findViewById(id);
      if (searchimg == null) {
        break missingId;
      }

      id = R.id.searchtab;
      RelativeLayout searchtab = rootView.findViewById(id);
      if (searchtab == null) {
        break missingId;
      }

      id = R.id.tabsLL;
      LinearLayout tabsLL = rootView.findViewById(id);
      if (tabsLL == null) {
        break missingId;
      }

      id = R.id.viewFlipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded, so no argument is null; rootView and root
      // are passed as the same object.
      return new LayoutChatlistBinding((FrameLayout) rootView, SVContact, SVGroupMember, SVSearch,
          bottomTabRL, chatListView, chatbdr, chatimg, chattab, contactbdr, contactimg, contacttab,
          friendContent, groupContent, memberContent, progressBar1, root, searchContent,
          binding_searchRL, searchbdr, searchimg, searchtab, tabsLL, viewFlipper);
    }
    // Reached only through one of the breaks, so id names the first view that was not found, and
    // getResourceName turns that number into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
