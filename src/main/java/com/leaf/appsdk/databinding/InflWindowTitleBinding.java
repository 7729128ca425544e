/*
 * Gives typed access to the views of the layout infl_window_title: the title bar, side menus, top
 * buttons, count badges and search field. A caller gets an instance either from inflate, which
 * builds the layout and passes its root to bind, or from bind on a tree that is already inflated.
 * bind looks up every required ID in one pass and stops at the first one that is absent, throwing
 * an exception that names it. Only when every lookup succeeds does the private constructor store
 * the views, so every public field is non-null. The layout root must be a RelativeLayout, because
 * bind casts it and returns it both as getRoot() and as windowtitle.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflWindowTitleBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy, returned by getRoot(); it is the same object as windowtitle,
   * since bind passes the cast root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backbtn;

  @NonNull
  public final ImageView bottomExtraButtonImg;

  @NonNull
  public final RelativeLayout bottomExtraButtonRL;

  @NonNull
  public final TextView bottomExtraButtonTV;

  /**
   * Typed as plain View, so only View methods can be used without a cast, and bind accepts a view
   * of any class with this ID.
   */
  @NonNull
  public final View clickableheader;

  @NonNull
  public final MyImageView customTitleImageview;

  @NonNull
  public final ImageView leaflogo;

  @NonNull
  public final MyImageView menubtn;

  @NonNull
  public final LinearLayout rightsidemenu1LL;

  @NonNull
  public final ScrollView rightsidemenu1Sv;

  @NonNull
  public final LinearLayout rightsidemenu2LL;

  @NonNull
  public final ScrollView rightsidemenu2Sv;

  @NonNull
  public final LinearLayout rightsidemenuCancel;

  @NonNull
  public final LinearLayout rightsidemenuCancel2;

  @NonNull
  public final LinearLayout sidemenuCancel;

  @NonNull
  public final LinearLayout sidemenuLL;

  @NonNull
  public final LinearLayout sidemenuLeftdrag;

  @NonNull
  public final TextView sidemenuNickname;

  @NonNull
  public final MyImageView sidemenuProfilephoto;

  @NonNull
  public final RelativeLayout sidemenuProfilephotoRL;

  @NonNull
  public final LinearLayout sidemenuRightdrag;

  @NonNull
  public final ScrollView sidemenuSv;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titlebar;

  /**
   * Also a plain View; bind checks only that a view with this ID exists, not its class.
   */
  @NonNull
  public final View titlebarBgColorView;

  @NonNull
  public final ProgressBar titleloading;

  @NonNull
  public final RelativeLayout titlemenubtnRL;

  @NonNull
  public final MyImageView topImageBtn;

  @NonNull
  public final MyImageView topImageBtn2;

  @NonNull
  public final MyImageView topImageBtn3;

  @NonNull
  public final MyImageView topImageBtnRound;

  @NonNull
  public final MyImageView topImageBtnRound2;

  @NonNull
  public final TextView topNotfCount;

  @NonNull
  public final TextView topNotfCount2;

  @NonNull
  public final TextView topNotfCount3;

  @NonNull
  public final EditText topSearchET;

  @NonNull
  public final Button topTextBtn;

  @NonNull
  public final Button topTextBtn2;

  @NonNull
  public final Button topTextBtn3;

  @NonNull
  public final TextView twoTitleSubtitle;

  @NonNull
  public final TextView twoTitleTitle;

  /**
   * Not a descendant: bind assigns the layout root itself here instead of looking it up, so it is
   * the same object as getRoot().
   */
  @NonNull
  public final RelativeLayout windowtitle;

  @NonNull
  public final RelativeLayout windowtitleRL;

  @NonNull
  public final RelativeLayout wrapBtn1;

  @NonNull
  public final RelativeLayout wrapBtn2;

  @NonNull
  public final RelativeLayout wrapBtn3;

  /**
   * Only bind calls this, after all lookups have succeeded. Many parameters share a type, such as
   * the MyImageView and RelativeLayout groups, so a swapped argument in bind would still compile
   * and silently point a field at the wrong view. The argument order in bind must therefore match
   * this list exactly.
   */
  private InflWindowTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backbtn,
      @NonNull ImageView bottomExtraButtonImg, @NonNull RelativeLayout bottomExtraButtonRL,
      @NonNull TextView bottomExtraButtonTV, @NonNull View clickableheader,
      @NonNull MyImageView customTitleImageview, @NonNull ImageView leaflogo,
      @NonNull MyImageView menubtn, @NonNull LinearLayout rightsidemenu1LL,
      @NonNull ScrollView rightsidemenu1Sv, @NonNull LinearLayout rightsidemenu2LL,
      @NonNull ScrollView rightsidemenu2Sv, @NonNull LinearLayout rightsidemenuCancel,
      @NonNull LinearLayout rightsidemenuCancel2, @NonNull LinearLayout sidemenuCancel,
      @NonNull LinearLayout sidemenuLL, @NonNull LinearLayout sidemenuLeftdrag,
      @NonNull TextView sidemenuNickname, @NonNull MyImageView sidemenuProfilephoto,
      @NonNull RelativeLayout sidemenuProfilephotoRL, @NonNull LinearLayout sidemenuRightdrag,
      @NonNull ScrollView sidemenuSv, @NonNull TextView title, @NonNull RelativeLayout titlebar,
      @NonNull View titlebarBgColorView, @NonNull ProgressBar titleloading,
      @NonNull RelativeLayout titlemenubtnRL, @NonNull MyImageView topImageBtn,
      @NonNull MyImageView topImageBtn2, @NonNull MyImageView topImageBtn3,
      @NonNull MyImageView topImageBtnRound, @NonNull MyImageView topImageBtnRound2,
      @NonNull TextView topNotfCount, @NonNull TextView topNotfCount2,
      @NonNull TextView topNotfCount3, @NonNull EditText topSearchET, @NonNull Button topTextBtn,
      @NonNull Button topTextBtn2, @NonNull Button topTextBtn3,
      @NonNull TextView twoTitleSubtitle, @NonNull TextView twoTitleTitle,
      @NonNull RelativeLayout windowtitle, @NonNull RelativeLayout windowtitleRL,
      @NonNull RelativeLayout wrapBtn1, @NonNull RelativeLayout wrapBtn2,
      @NonNull RelativeLayout wrapBtn3) {
    this.rootView = rootView;
    this.backbtn = backbtn;
    this.bottomExtraButtonImg = bottomExtraButtonImg;
    this.bottomExtraButtonRL = bottomExtraButtonRL;
    this.bottomExtraButtonTV = bottomExtraButtonTV;
    this.clickableheader = clickableheader;
    this.customTitleImageview = customTitleImageview;
    this.leaflogo = leaflogo;
    this.menubtn = menubtn;
    this.rightsidemenu1LL = rightsidemenu1LL;
    this.rightsidemenu1Sv = rightsidemenu1Sv;
    this.rightsidemenu2LL = rightsidemenu2LL;
    this.rightsidemenu2Sv = rightsidemenu2Sv;
    this.rightsidemenuCancel = rightsidemenuCancel;
    this.rightsidemenuCancel2 = rightsidemenuCancel2;
    this.sidemenuCancel = sidemenuCancel;
    this.sidemenuLL = sidemenuLL;
    this.sidemenuLeftdrag = sidemenuLeftdrag;
    this.sidemenuNickname = sidemenuNickname;
    this.sidemenuProfilephoto = sidemenuProfilephoto;
    this.sidemenuProfilephotoRL = sidemenuProfilephotoRL;
    this.sidemenuRightdrag = sidemenuRightdrag;
    this.sidemenuSv = sidemenuSv;
    this.title = title;
    this.titlebar = titlebar;
    this.titlebarBgColorView = titlebarBgColorView;
    this.titleloading = titleloading;
    this.titlemenubtnRL = titlemenubtnRL;
    this.topImageBtn = topImageBtn;
    this.topImageBtn2 = topImageBtn2;
    this.topImageBtn3 = topImageBtn3;
    this.topImageBtnRound = topImageBtnRound;
    this.topImageBtnRound2 = topImageBtnRound2;
    this.topNotfCount = topNotfCount;
    this.topNotfCount2 = topNotfCount2;
    this.topNotfCount3 = topNotfCount3;
    this.topSearchET = topSearchET;
    this.topTextBtn = topTextBtn;
    this.topTextBtn2 = topTextBtn2;
    this.topTextBtn3 = topTextBtn3;
    this.twoTitleSubtitle = twoTitleSubtitle;
    this.twoTitleTitle = twoTitleTitle;
    this.windowtitle = windowtitle;
    this.windowtitleRL = windowtitleRL;
    this.wrapBtn1 = wrapBtn1;
    this.wrapBtn2 = wrapBtn2;
    this.wrapBtn3 = wrapBtn3;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use RelativeLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent. The inflater then has no container to build layout params from, so the
   * root's layout_ attributes in the XML are not applied until the view is added somewhere.
   */
  @NonNull
  public static InflWindowTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because parent.addView is
   * then called on it directly.
   */
  @NonNull
  public static InflWindowTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the root receive layout params
    // built for that container. Attaching separately keeps the returned view the layout root,
    // because the three-argument inflate with true would return the parent instead.
    View root = inflater.inflate(R.layout.infl_window_title, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, using the layout params produced by the inflate
      // call above.
      parent.addView(root);
    }
    // bind sees the fresh root the same way as an externally inflated tree, so the missing-view
    // check applies on both paths.
    return bind(root);
  }

  /**
   * rootView must be the root of an infl_window_title tree, because it is cast to RelativeLayout.
   * Each lookup searches rootView and all its descendants and takes the first match found, so an
   * ID that appears twice binds only one of the views.
   */
  @NonNull
  public static InflWindowTitleBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Labelled block: each failed lookup breaks out to the throw at its end. The only normal exit
    // is the return, reached after every lookup has succeeded.
    missingId: {
      id = R.id.backbtn;
      // The generic findViewById casts its result to the declared type. A view with the right ID
      // but an incompatible class therefore throws ClassCastException here, not the missing-view
      // exception.
      ImageButton backbtn = rootView.findViewById(id);
      if (backbtn == null) {
        // Lookups run in alphabetical field order, and only the first failure is reported. For
        // example, if both backbtn and title are absent, the message names backbtn alone.
        break missingId;
      }

      id = R.id.bottomExtraButtonImg;
      ImageView bottomExtraButtonImg = rootView.findViewById(id);
      if (bottomExtraButtonImg == null) {
        break missingId;
      }

      id = R.id.bottomExtraButtonRL;
      RelativeLayout bottomExtraButtonRL = rootView.findViewById(id);
      if (bottomExtraButtonRL == null) {
        break missingId;
      }

      id = R.id.bottomExtraButtonTV;
      TextView bottomExtraButtonTV = rootView.findViewById(id);
      if (bottomExtraButtonTV == null) {
        break missingId;
      }

      id = R.id.clickableheader;
      // Declared as View, so any view class with this ID passes. Compare bottomExtraButtonTV
      // above, which must be a TextView.
      View clickableheader = rootView.findViewById(id);
      if (clickableheader == null) {
        break missingId;
      }

      id = R.id.customTitleImageview;
      MyImageView customTitleImageview = rootView.findViewById(id);
      if (customTitleImageview == null) {
        break missingId;
      }

      id = R.id.leaflogo;
      ImageView leaflogo = rootView.findViewById(id);
      if (leaflogo == null) {
        break missingId;
      }

      id = R.id.menubtn;
      MyImageView menubtn = rootView.findViewById(id);
      if (menubtn == null) {
        break missingId;
      }

      id = R.id.rightsidemenu1LL;
      LinearLayout rightsidemenu1LL = rootView.findViewById(id);
      if (rightsidemenu1LL == null) {
        break missingId;
      }

      id = R.id.rightsidemenu1_sv;
      ScrollView rightsidemenu1Sv = rootView.findViewById(id);
      if (rightsidemenu1Sv == null) {
        break missingId;
      }

      id = R.id.rightsidemenu2LL;
      LinearLayout rightsidemenu2LL = rootView.findViewById(id);
      if (rightsidemenu2LL == null) {
        break missingId;
      }

      id = R.id.rightsidemenu2_sv;
      ScrollView rightsidemenu2Sv = rootView.findViewById(id);
      if (rightsidemenu2Sv == null) {
        break missingId;
      }

      id = R.id.rightsidemenu_cancel;
      LinearLayout rightsidemenuCancel = rootView.findViewById(id);
      if (rightsidemenuCancel == null) {
        break missingId;
      }

      id = R.id.rightsidemenu_cancel2;
      LinearLayout rightsidemenuCancel2 = rootView.findViewById(id);
      if (rightsidemenuCancel2 == null) {
        break missingId;
      }

      id = R.id.sidemenu_cancel;
      LinearLayout sidemenuCancel = rootView.findViewById(id);
      if (sidemenuCancel == null) {
        break missingId;
      }

      id = R.id.sidemenuLL;
      LinearLayout sidemenuLL = rootView.findViewById(id);
      if (sidemenuLL == null) {
        break missingId;
      }

      id = R.id.sidemenu_leftdrag;
      LinearLayout sidemenuLeftdrag = rootView.findViewById(id);
      if (sidemenuLeftdrag == null) {
        break missingId;
      }

      id = R.id.sidemenu_nickname;
      TextView sidemenuNickname = rootView.findViewById(id);
      if (sidemenuNickname == null) {
        break missingId;
      }

      id = R.id.sidemenu_profilephoto;
      MyImageView sidemenuProfilephoto = rootView.findViewById(id);
      if (sidemenuProfilephoto == null) {
        break missingId;
      }

      id = R.id.sidemenu_profilephotoRL;
      RelativeLayout sidemenuProfilephotoRL = rootView.findViewById(id);
      if (sidemenuProfilephotoRL == null) {
        break missingId;
      }

      id = R.id.sidemenu_rightdrag;
      LinearLayout sidemenuRightdrag = rootView.findViewById(id);
      if (sidemenuRightdrag == null) {
        break missingId;
      }

      id = R.id.sidemenu_sv;
      ScrollView sidemenuSv = rootView.findViewById(id);
      if (sidemenuSv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titlebar;
      RelativeLayout titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.titlebarBgColorView;
      // Plain View lookup, like clickableheader: only the presence of the ID is checked.
      View titlebarBgColorView = rootView.findViewById(id);
      if (titlebarBgColorView == null) {
        break missingId;
      }

      id = R.id.titleloading;
      ProgressBar titleloading = rootView.findViewById(id);
      if (titleloading == null) {
        break missingId;
      }

      id = R.id.titlemenubtnRL;
      RelativeLayout titlemenubtnRL = rootView.findViewById(id);
      if (titlemenubtnRL == null) {
        break missingId;
      }

      id = R.id.topImageBtn;
      MyImageView topImageBtn = rootView.findViewById(id);
      if (topImageBtn == null) {
        break missingId;
      }

      id = R.id.topImageBtn2;
      MyImageView topImageBtn2 = rootView.findViewById(id);
      if (topImageBtn2 == null) {
        break missingId;
      }

      id = R.id.topImageBtn3;
      MyImageView topImageBtn3 = rootView.findViewById(id);
      if (topImageBtn3 == null) {
        break missingId;
      }

      id = R.id.topImageBtnRound;
      MyImageView topImageBtnRound = rootView.findViewById(id);
      if (topImageBtnRound == null) {
        break missingId;
      }

      id = R.id.topImageBtnRound2;
      MyImageView topImageBtnRound2 = rootView.findViewById(id);
      if (topImageBtnRound2 == null) {
        break missingId;
      }

      id = R.id.topNotfCount;
      TextView topNotfCount = rootView.findViewById(id);
      if (topNotfCount == null) {
        break missingId;
      }

      id = R.id.topNotfCount2;
      TextView topNotfCount2 = rootView.findViewById(id);
      if (topNotfCount2 == null) {
        break missingId;
      }

      id = R.id.topNotfCount3;
      TextView topNotfCount3 = rootView.findViewById(id);
      if (topNotfCount3 == null) {
        break missingId;
      }

      id = R.id.topSearchET;
      // If the view with this ID is a TextView but not an EditText, the cast fails with
      // ClassCastException rather than a missing-ID error.
      EditText topSearchET = rootView.findViewById(id);
      if (topSearchET == null) {
        break missingId;
      }

      id = R.id.topTextBtn;
      Button topTextBtn = rootView.findViewById(id);
      if (topTextBtn == null) {
        break missingId;
      }

      id = R.id.topTextBtn2;
      Button topTextBtn2 = rootView.findViewById(id);
      if (topTextBtn2 == null) {
        break missingId;
      }

      id = R.id.topTextBtn3;
      Button topTextBtn3 = rootView.findViewById(id);
      if (topTextBtn3 == null) {
        break missingId;
      }

      id = R.id.twoTitle_subtitle;
      TextView twoTitleSubtitle = rootView.findViewById(id);
      if (twoTitleSubtitle == null) {
        break missingId;
      }

      id = R.id.twoTitle_title;
      TextView twoTitleTitle = rootView.findViewById(id);
      if (twoTitleTitle == null) {
        break missingId;
      }

      // No lookup is needed, because this field is the root itself. The cast throws
      // ClassCastException before the remaining lookups if the root is not a RelativeLayout. id is
      // not updated here, but no break follows before it is reassigned.
      RelativeLayout windowtitle = (RelativeLayout) rootView;

      id = R.id.windowtitleRL;
      RelativeLayout windowtitleRL = rootView.findViewById(id);
      if (windowtitleRL == null) {
        break missingId;
      }

      id = R.id.wrap_btn1;
      RelativeLayout wrapBtn1 = rootView.findViewById(id);
      if (wrapBtn1 == null) {
        break missingId;
      }

      id = R.id.wrap_btn2;
      RelativeLayout wrapBtn2 = rootView.findViewById(id);
      if (wrapBtn2 == null) {
        break missingId;
      }

      id = R.id.wrap_btn3;
      RelativeLayout wrapBtn3 = rootView.findViewById(id);
      if (wrapBtn3 == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field; it is the same object already
      // stored in windowtitle.
      return new InflWindowTitleBinding((RelativeLayout) rootView, backbtn, bottomExtraButtonImg,
          bottomExtraButtonRL, bottomExtraButtonTV, clickableheader, customTitleImageview, leaflogo,
          menubtn, rightsidemenu1LL, rightsidemenu1Sv, rightsidemenu2LL, rightsidemenu2Sv,
          rightsidemenuCancel, rightsidemenuCancel2, sidemenuCancel, sidemenuLL, sidemenuLeftdrag,
          sidemenuNickname, sidemenuProfilephoto, sidemenuProfilephotoRL, sidemenuRightdrag,
          sidemenuSv, title, titlebar, titlebarBgColorView, titleloading, titlemenubtnRL,
          topImageBtn, topImageBtn2, topImageBtn3, topImageBtnRound, topImageBtnRound2,
          topNotfCount, topNotfCount2, topNotfCount3, topSearchET, topTextBtn, topTextBtn2,
          topTextBtn3, twoTitleSubtitle, twoTitleTitle, windowtitle, windowtitleRL, wrapBtn1,
          wrapBtn2, wrapBtn3);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // "package:type/entry" name, so a missing backbtn produces a message ending in "id/backbtn".
    // It throws Resources.NotFoundException if the ID has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
