/*
 * Binds the layout_welcome layout to public final fields, so callers reach its views without their
 * own findViewById calls. Either inflate overload builds the tree from the layout resource and
 * hands it to bind, and bind can also wrap a tree inflated elsewhere. bind checks 29 ids one by
 * one in a fixed order and throws a NullPointerException naming the first absent id, so a binding
 * exists only when every view was found. The root FrameLayout is both returned by getRoot and
 * exposed as the field root.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class LayoutWelcomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Here SV is a LinearLayout, whereas the wall post and writenews bindings type the same R.id.SV
   * as MyScrollView; each binding casts to the type its own layout declares.
   */
  @NonNull
  public final LinearLayout SV;

  @NonNull
  public final RelativeLayout groupphotoRL;

  /**
   * The MyImageView fields require the views under these ids to be MyImageView or a subclass; a
   * plain ImageView would make bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final MyImageView mainChatImg;

  /**
   * AppCompatTextView fields accept only that class or its subclasses, while the three fields
   * ending in UnreadTV are typed as plain TextView and accept any TextView.
   */
  @NonNull
  public final AppCompatTextView mainChatText;

  @NonNull
  public final TextView mainChatUnreadTV;

  /**
   * mainContent is a RelativeLayout here, while the writenews binding types its mainContent id as
   * LinearLayout.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final AppCompatTextView mainEmergencyText;

  @NonNull
  public final AppCompatTextView mainEmergencyText2;

  @NonNull
  public final MyImageView mainExcImg;

  /**
   * Typed as ViewPager, so the view with id main_group_img must be a ViewPager or a subclass.
   */
  @NonNull
  public final ViewPager mainGroupImg;

  @NonNull
  public final MyImageView mainGroupchangerArrow;

  @NonNull
  public final AppCompatTextView mainGroupchangerTV;

  @NonNull
  public final MyImageView mainIwanttoImg;

  @NonNull
  public final AppCompatTextView mainIwanttoText;

  @NonNull
  public final MyImageView mainMapImg;

  @NonNull
  public final MyImageView mainNewsImg;

  @NonNull
  public final MyImageView mainNewsImg2;

  @NonNull
  public final AppCompatTextView mainNewsText;

  @NonNull
  public final AppCompatTextView mainNewsText2;

  @NonNull
  public final TextView mainNewsUnreadTV;

  @NonNull
  public final TextView mainNewsUnreadTV2;

  @NonNull
  public final MyImageView mainPanicImg;

  @NonNull
  public final MyImageView mainPanicImg2;

  @NonNull
  public final MyImageView mainStoreImg;

  @NonNull
  public final MyImageView mainWallImg;

  @NonNull
  public final AppCompatTextView mainWallText;

  @NonNull
  public final LinearLayout mainWallandnewsLl;

  /**
   * Same object as rootView; bind casts the passed view rather than looking it up.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final RelativeLayout row2RL;

  @NonNull
  public final RelativeLayout splashRL;

  /**
   * Only bind calls this, after each of the 29 lookups returned a view, so every field is
   * non-null; it only stores references and inflates nothing.
   */
  private LayoutWelcomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout SV,
      @NonNull RelativeLayout groupphotoRL, @NonNull MyImageView mainChatImg,
      @NonNull AppCompatTextView mainChatText, @NonNull TextView mainChatUnreadTV,
      @NonNull RelativeLayout mainContent, @NonNull AppCompatTextView mainEmergencyText,
      @NonNull AppCompatTextView mainEmergencyText2, @NonNull MyImageView mainExcImg,
      @NonNull ViewPager mainGroupImg, @NonNull MyImageView mainGroupchangerArrow,
      @NonNull AppCompatTextView mainGroupchangerTV, @NonNull MyImageView mainIwanttoImg,
      @NonNull AppCompatTextView mainIwanttoText, @NonNull MyImageView mainMapImg,
      @NonNull MyImageView mainNewsImg, @NonNull MyImageView mainNewsImg2,
      @NonNull AppCompatTextView mainNewsText, @NonNull AppCompatTextView mainNewsText2,
      @NonNull TextView mainNewsUnreadTV, @NonNull TextView mainNewsUnreadTV2,
      @NonNull MyImageView mainPanicImg, @NonNull MyImageView mainPanicImg2,
      @NonNull MyImageView mainStoreImg, @NonNull MyImageView mainWallImg,
      @NonNull AppCompatTextView mainWallText, @NonNull LinearLayout mainWallandnewsLl,
      @NonNull FrameLayout root, @NonNull RelativeLayout row2RL,
      @NonNull RelativeLayout splashRL) {
    this.rootView = rootView;
    this.SV = SV;
    this.groupphotoRL = groupphotoRL;
    this.mainChatImg = mainChatImg;
    this.mainChatText = mainChatText;
    this.mainChatUnreadTV = mainChatUnreadTV;
    this.mainContent = mainContent;
    this.mainEmergencyText = mainEmergencyText;
    this.mainEmergencyText2 = mainEmergencyText2;
    this.mainExcImg = mainExcImg;
    this.mainGroupImg = mainGroupImg;
    this.mainGroupchangerArrow = mainGroupchangerArrow;
    this.mainGroupchangerTV = mainGroupchangerTV;
    this.mainIwanttoImg = mainIwanttoImg;
    this.mainIwanttoText = mainIwanttoText;
    this.mainMapImg = mainMapImg;
    this.mainNewsImg = mainNewsImg;
    this.mainNewsImg2 = mainNewsImg2;
    this.mainNewsText = mainNewsText;
    this.mainNewsText2 = mainNewsText2;
    this.mainNewsUnreadTV = mainNewsUnreadTV;
    this.mainNewsUnreadTV2 = mainNewsUnreadTV2;
    this.mainPanicImg = mainPanicImg;
    this.mainPanicImg2 = mainPanicImg2;
    this.mainStoreImg = mainStoreImg;
    this.mainWallImg = mainWallImg;
    this.mainWallText = mainWallText;
    this.mainWallandnewsLl = mainWallandnewsLl;
    this.root = root;
    this.row2RL = row2RL;
    this.splashRL = splashRL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout cast in bind, which meets ViewBinding's getRoot with a narrower
    // return type.
    return rootView;
  }

  @NonNull
  public static LayoutWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot turn the root element's layout_ attributes into layout
    // parameters, so the returned root has none until a container assigns them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means parent, when given, supplies the layout parameters, but the view is
    // attached only by the explicit addView below.
    View root = inflater.inflate(R.layout.layout_welcome, parent, false);
    // attachToParent true with a null parent fails here with NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is already attached at this point, so a failing bind leaves it inside parent.
    return bind(root);
  }

  /**
   * Works on any tree whose top view is a FrameLayout holding all 29 ids, for example one inflated
   * elsewhere from layout_welcome.
   */
  @NonNull
  public static LayoutWelcomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order. If main_chat_img and splashRL were both absent, the message
      // would name main_chat_img only, because the first break ends the block.
      id = R.id.SV;
      LinearLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.groupphotoRL;
      RelativeLayout groupphotoRL = rootView.findViewById(id);
      if (groupphotoRL == null) {
        break missingId;
      }

      id = R.id.main_chat_img;
      MyImageView mainChatImg = rootView.findViewById(id);
      if (mainChatImg == null) {
        break missingId;
      }

      id = R.id.main_chat_text;
      AppCompatTextView mainChatText = rootView.findViewById(id);
      if (mainChatText == null) {
        break missingId;
      }

      // Declared as TextView, so an AppCompatTextView or any other TextView subclass under this id
      // also binds.
      id = R.id.main_chat_unreadTV;
      TextView mainChatUnreadTV = rootView.findViewById(id);
      if (mainChatUnreadTV == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.main_emergency_text;
      AppCompatTextView mainEmergencyText = rootView.findViewById(id);
      if (mainEmergencyText == null) {
        break missingId;
      }

      id = R.id.main_emergency_text2;
      AppCompatTextView mainEmergencyText2 = rootView.findViewById(id);
      if (mainEmergencyText2 == null) {
        break missingId;
      }

      id = R.id.main_exc_img;
      MyImageView mainExcImg = rootView.findViewById(id);
      if (mainExcImg == null) {
        break missingId;
      }

      id = R.id.main_group_img;
      ViewPager mainGroupImg = rootView.findViewById(id);
      if (mainGroupImg == null) {
        break missingId;
      }

      id = R.id.main_groupchanger_arrow;
      MyImageView mainGroupchangerArrow = rootView.findViewById(id);
      if (mainGroupchangerArrow == null) {
        break missingId;
      }

      id = R.id.main_groupchanger_TV;
      AppCompatTextView mainGroupchangerTV = rootView.findViewById(id);
      if (mainGroupchangerTV == null) {
        break missingId;
      }

      id = R.id.main_iwantto_img;
      MyImageView mainIwanttoImg = rootView.findViewById(id);
      if (mainIwanttoImg == null) {
        break missingId;
      }

      id = R.id.main_iwantto_text;
      AppCompatTextView mainIwanttoText = rootView.findViewById(id);
      if (mainIwanttoText == null) {
        break missingId;
      }

      id = R.id.main_map_img;
      MyImageView mainMapImg = rootView.findViewById(id);
      if (mainMapImg == null) {
        break missingId;
      }

      id = R.id.main_news_img;
      MyImageView mainNewsImg = rootView.findViewById(id);
      if (mainNewsImg == null) {
        break missingId;
      }

      // Numbered ids such as main_news_img2 are separate ids with their own lookups, and both
      // members of each pair must be present.
      id = R.id.main_news_img2;
      MyImageView mainNewsImg2 = rootView.findViewById(id);
      if (mainNewsImg2 == null) {
        break missingId;
      }

      id = R.id.main_news_text;
      AppCompatTextView mainNewsText = rootView.findViewById(id);
      if (mainNewsText == null) {
        break missingId;
      }

      id = R.id.main_news_text2;
      AppCompatTextView mainNewsText2 = rootView.findViewById(id);
      if (mainNewsText2 == null) {
        break missingId;
      }

      id = R.id.main_news_unreadTV;
      TextView mainNewsUnreadTV = rootView.findViewById(id);
      if (mainNewsUnreadTV == null) {
        break missingId;
      }

      id = R.id.main_news_unreadTV2;
      TextView mainNewsUnreadTV2 = rootView.findViewById(id);
      if (mainNewsUnreadTV2 == null) {
        break missingId;
      }

      id = R.id.main_panic_img;
      MyImageView mainPanicImg = rootView.findViewById(id);
      if (mainPanicImg == null) {
        break missingId;
      }

      id = R.id.main_panic_img2;
      MyImageView mainPanicImg2 = rootView.findViewById(id);
      if (mainPanicImg2 == null) {
        break missingId;
      }

      id = R.id.main_store_img;
      MyImageView mainStoreImg = rootView.findViewById(id);
      if (mainStoreImg == null) {
        break missingId;
      }

      id = R.id.main_wall_img;
      MyImageView mainWallImg = rootView.findViewById(id);
      if (mainWallImg == null) {
        break missingId;
      }

      id = R.id.main_wall_text;
      AppCompatTextView mainWallText = rootView.findViewById(id);
      if (mainWallText == null) {
        break missingId;
      }

      id = R.id.main_wallandnews_ll;
      LinearLayout mainWallandnewsLl = rootView.findViewById(id);
      if (mainWallandnewsLl == null) {
        break missingId;
      }

      // The root is only cast, not looked up. It comes after 27 lookups, so an absent id among
      // those is reported first, and a top view that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      // row2RL and splashRL are checked after the cast, so a top view that is not a FrameLayout is
      // reported as ClassCastException even if these ids are absent.
      id = R.id.row2RL;
      RelativeLayout row2RL = rootView.findViewById(id);
      if (row2RL == null) {
        break missingId;
      }

      id = R.id.splashRL;
      RelativeLayout splashRL = rootView.findViewById(id);
      if (splashRL == null) {
        break missingId;
      }

      // Arguments go in the constructor's parameter order. Many neighbours share a type, such as
      // mainPanicImg and mainPanicImg2, so a swap would compile and bind the wrong view.
      return new LayoutWelcomeBinding((FrameLayout) rootView, SV, groupphotoRL, mainChatImg,
          mainChatText, mainChatUnreadTV, mainContent, mainEmergencyText, mainEmergencyText2,
          mainExcImg, mainGroupImg, mainGroupchangerArrow, mainGroupchangerTV, mainIwanttoImg,
          mainIwanttoText, mainMapImg, mainNewsImg, mainNewsImg2, mainNewsText, mainNewsText2,
          mainNewsUnreadTV, mainNewsUnreadTV2, mainPanicImg, mainPanicImg2, mainStoreImg,
          mainWallImg, mainWallText, mainWallandnewsLl, root, row2RL, splashRL);
    }
    // id holds the last id assigned before the break, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying the full resource name, in package:type/entry form,
    // not the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
