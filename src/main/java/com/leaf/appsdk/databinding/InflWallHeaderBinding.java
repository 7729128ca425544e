/*
 * Holds typed references to the wall header views: the profile, contact and website rows, the chat
 * and friend buttons, the user image and the text fields. inflate inflates the header layout and
 * passes the result to bind; callers can also call bind directly on a view that is already
 * inflated. bind checks each id and fails on the first one that is absent, so every field of a
 * returned instance is non-null. The root LinearLayout also serves as mainContent.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflWallHeaderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView aboutmetv;

  public final Button chatBtn;

  public final RelativeLayout contactRL;

  public final TextView contacttv;

  public final Button friendBtn;

  /**
   * This is the same object as rootView and getRoot(). bind assigns it from the root itself rather
   * than through a lookup, so it can never raise the missing-view error.
   */
  public final LinearLayout mainContent;

  public final RelativeLayout profileRL;

  /**
   * findViewById casts to MyImageView implicitly. A layout that puts another view type under
   * userimg therefore fails with ClassCastException, not with the missing-view message.
   */
  public final MyImageView userimg;

  public final TextView usernametv;

  public final RelativeLayout websiteRL;

  public final TextView websitetv;

  public final TextView whatsOnYourMindTv;

  private InflWallHeaderBinding(LinearLayout rootView, TextView aboutmetv, Button chatBtn,
      RelativeLayout contactRL, TextView contacttv, Button friendBtn, LinearLayout mainContent,
      RelativeLayout profileRL, MyImageView userimg, TextView usernametv, RelativeLayout websiteRL,
      TextView websitetv, TextView whatsOnYourMindTv) {
    this.rootView = rootView;
    this.aboutmetv = aboutmetv;
    this.chatBtn = chatBtn;
    this.contactRL = contactRL;
    this.contacttv = contacttv;
    this.friendBtn = friendBtn;
    this.mainContent = mainContent;
    this.profileRL = profileRL;
    this.userimg = userimg;
    this.usernametv = usernametv;
    this.websiteRL = websiteRL;
    this.websitetv = websitetv;
    this.whatsOnYourMindTv = whatsOnYourMindTv;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static InflWallHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InflWallHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Giving parent while attachToRoot is false still lets the root's layout params come from
    // parent. The explicit addView below throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.infl_wall_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InflWallHeaderBinding bind(View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the view that
    // failed. If chatBtn and websitetv are both absent, the message names chatBtn, because it is
    // checked first.
    missingId: {
      id = R.id.aboutmetv;
      TextView aboutmetv = rootView.findViewById(id);
      if (aboutmetv == null) {
        break missingId;
      }

      id = R.id.chatBtn;
      Button chatBtn = rootView.findViewById(id);
      if (chatBtn == null) {
        break missingId;
      }

      id = R.id.contactRL;
      RelativeLayout contactRL = rootView.findViewById(id);
      if (contactRL == null) {
        break missingId;
      }

      id = R.id.contacttv;
      TextView contacttv = rootView.findViewById(id);
      if (contacttv == null) {
        break missingId;
      }

      id = R.id.friendBtn;
      Button friendBtn = rootView.findViewById(id);
      if (friendBtn == null) {
        break missingId;
      }

      // There is no id check here because mainContent is the root. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout mainContent = (LinearLayout) rootView;

      id = R.id.profileRL;
      RelativeLayout profileRL = rootView.findViewById(id);
      if (profileRL == null) {
        break missingId;
      }

      id = R.id.userimg;
      MyImageView userimg = rootView.findViewById(id);
      if (userimg == null) {
        break missingId;
      }

      id = R.id.usernametv;
      TextView usernametv = rootView.findViewById(id);
      if (usernametv == null) {
        break missingId;
      }

      id = R.id.websiteRL;
      RelativeLayout websiteRL = rootView.findViewById(id);
      if (websiteRL == null) {
        break missingId;
      }

      id = R.id.websitetv;
      TextView websitetv = rootView.findViewById(id);
      if (websitetv == null) {
        break missingId;
      }

      id = R.id.whatsOnYourMindTv;
      TextView whatsOnYourMindTv = rootView.findViewById(id);
      if (whatsOnYourMindTv == null) {
        break missingId;
      }

      return new InflWallHeaderBinding((LinearLayout) rootView, aboutmetv, chatBtn, contactRL,
          contacttv, friendBtn, mainContent, profileRL, userimg, usernametv, websiteRL, websitetv,
          whatsOnYourMindTv);
    }
    // getResourceName turns the integer id into its package:type/entry name so that the exception
    // text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
