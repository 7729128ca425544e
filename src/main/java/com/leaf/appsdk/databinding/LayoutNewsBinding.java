/*
 * Holds typed references to the views of the layout_news layout, so callers can reach them without
 * repeated lookups. There are two ways to get an instance. inflate builds R.layout.layout_news and
 * passes the resulting root to bind, and bind can also be called on a view tree the caller already
 * inflated. bind looks up each required ID under the root in a fixed order. Only when every lookup
 * succeeds does it hand the views to the private constructor, so every public field of a returned
 * binding refers to a view in that one tree. A missing view ends binding with a
 * NullPointerException naming the first absent ID.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

import im.delight.android.webview.AdvancedWebView;

/**
 * Instances are fixed once built: every field is final and assigned once in the constructor. The
 * constructor is private, so bind is the only path that creates one.
 */
public final class LayoutNewsBinding implements ViewBinding {
  /**
   * Top of the bound tree, returned by getRoot. It is the same object as the public root field,
   * because bind passes its one rootView, cast to FrameLayout, for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout SV;

  @NonNull
  public final TextView addSummaryPhotoTV;

  @NonNull
  public final RelativeLayout askResolvedInnerRL;

  @NonNull
  public final RelativeLayout askResolvedRL;

  @NonNull
  public final TextView askResolvedTV;

  @NonNull
  public final TextView autoResolvedDescTV;

  @NonNull
  public final TextView categoryTV;

  @NonNull
  public final Button changeStatusBtn;

  @NonNull
  public final Button customBtn;

  @NonNull
  public final Button editSummaryBtn;

  @NonNull
  public final TextView feedbackDueDateTV;

  @NonNull
  public final LinearLayout feedbackLL;

  @NonNull
  public final TextView feedbackPriorityTV;

  @NonNull
  public final TextView feedbackTicketNumberTV;

  @NonNull
  public final LinearLayout flexibleUILL;

  @NonNull
  public final LinearLayout floatbtm;

  @NonNull
  public final AdvancedWebView innerWebview;

  @NonNull
  public final TextView jobScopeDescTV;

  @NonNull
  public final LinearLayout jobScopeLL;

  @NonNull
  public final TextView jobScopeTitleTV;

  @NonNull
  public final Button manageJobScopeBtn;

  @NonNull
  public final Button markNotResolvedBtn;

  @NonNull
  public final Button markResolvedBtn;

  @NonNull
  public final Button newsChatBtn;

  @NonNull
  public final TextView newsChatUnreadCountTV;

  @NonNull
  public final LinearLayout newsContent;

  @NonNull
  public final TextView newsContentTV;

  @NonNull
  public final TextView newsDateTV;

  /**
   * Bound from R.id.news_img_VP. Several fields here (this one, newsIngroup, newsList, newsNext,
   * newsPosterRL, newsPrev, newsUsername, profilephotoImg) use camel-case names for IDs written
   * with underscores, so check the lookups in bind, not the field name, when changing an ID.
   */
  @NonNull
  public final ViewPager newsImgVP;

  @NonNull
  public final TextView newsIngroup;

  @NonNull
  public final ImageButton newsLikeBtn;

  @NonNull
  public final TextView newsLikeCountTV;

  @NonNull
  public final Button newsList;

  @NonNull
  public final Button newsNext;

  @NonNull
  public final RelativeLayout newsPosterRL;

  @NonNull
  public final Button newsPrev;

  @NonNull
  public final MyScrollView newsSV;

  @NonNull
  public final TextView newsTitleTV;

  @NonNull
  public final TextView newsUsername;

  @NonNull
  public final TextView newscounttv;

  @NonNull
  public final LinearLayout pdfAttachmentLL;

  @NonNull
  public final TextView pdfAttachmentLabel;

  @NonNull
  public final LinearLayout pdfAttachmentWrapLL;

  @NonNull
  public final HorizontalScrollView pdfHorizontalScrollView;

  @NonNull
  public final MyImageView profilephotoImg;

  /**
   * Same object as rootView. bind fills it by casting rootView rather than by findViewById, so no
   * R.id lookup guards it.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView statusTV;

  @NonNull
  public final TextView statusTitleTV;

  @NonNull
  public final LinearLayout summaryLL;

  @NonNull
  public final TextView summaryLabelTV;

  @NonNull
  public final HorizontalScrollView summaryPhotoHorizontalScrollView;

  @NonNull
  public final LinearLayout summaryPhotoLL;

  @NonNull
  public final TextView summaryTV;

  @NonNull
  public final TextView unreadnewstv;

  /**
   * Only stores its arguments and does no checks of its own, relying on bind to have confirmed
   * that each view is non-null. The parameter order must match the argument order in bind's return
   * statement. Many parameters share a type, so swapping two would still compile but would bind
   * the wrong views.
   */
  private LayoutNewsBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout SV,
      @NonNull TextView addSummaryPhotoTV, @NonNull RelativeLayout askResolvedInnerRL,
      @NonNull RelativeLayout askResolvedRL, @NonNull TextView askResolvedTV,
      @NonNull TextView autoResolvedDescTV, @NonNull TextView categoryTV,
      @NonNull Button changeStatusBtn, @NonNull Button customBtn, @NonNull Button editSummaryBtn,
      @NonNull TextView feedbackDueDateTV, @NonNull LinearLayout feedbackLL,
      @NonNull TextView feedbackPriorityTV, @NonNull TextView feedbackTicketNumberTV,
      @NonNull LinearLayout flexibleUILL, @NonNull LinearLayout floatbtm,
      @NonNull AdvancedWebView innerWebview, @NonNull TextView jobScopeDescTV,
      @NonNull LinearLayout jobScopeLL, @NonNull TextView jobScopeTitleTV,
      @NonNull Button manageJobScopeBtn, @NonNull Button markNotResolvedBtn,
      @NonNull Button markResolvedBtn, @NonNull Button newsChatBtn,
      @NonNull TextView newsChatUnreadCountTV, @NonNull LinearLayout newsContent,
      @NonNull TextView newsContentTV, @NonNull TextView newsDateTV,
      @NonNull ViewPager newsImgVP, @NonNull TextView newsIngroup,
      @NonNull ImageButton newsLikeBtn, @NonNull TextView newsLikeCountTV, @NonNull Button newsList,
      @NonNull Button newsNext, @NonNull RelativeLayout newsPosterRL, @NonNull Button newsPrev,
      @NonNull MyScrollView newsSV, @NonNull TextView newsTitleTV, @NonNull TextView newsUsername,
      @NonNull TextView newscounttv, @NonNull LinearLayout pdfAttachmentLL,
      @NonNull TextView pdfAttachmentLabel, @NonNull LinearLayout pdfAttachmentWrapLL,
      @NonNull HorizontalScrollView pdfHorizontalScrollView, @NonNull MyImageView profilephotoImg,
      @NonNull FrameLayout root, @NonNull TextView statusTV, @NonNull TextView statusTitleTV,
      @NonNull LinearLayout summaryLL, @NonNull TextView summaryLabelTV,
      @NonNull HorizontalScrollView summaryPhotoHorizontalScrollView,
      @NonNull LinearLayout summaryPhotoLL, @NonNull TextView summaryTV,
      @NonNull TextView unreadnewstv) {
    this.rootView = rootView;
    this.SV = SV;
    this.addSummaryPhotoTV = addSummaryPhotoTV;
    this.askResolvedInnerRL = askResolvedInnerRL;
    this.askResolvedRL = askResolvedRL;
    this.askResolvedTV = askResolvedTV;
    this.autoResolvedDescTV = autoResolvedDescTV;
    this.categoryTV = categoryTV;
    this.changeStatusBtn = changeStatusBtn;
    this.customBtn = customBtn;
    this.editSummaryBtn = editSummaryBtn;
    this.feedbackDueDateTV = feedbackDueDateTV;
    this.feedbackLL = feedbackLL;
    this.feedbackPriorityTV = feedbackPriorityTV;
    this.feedbackTicketNumberTV = feedbackTicketNumberTV;
    this.flexibleUILL = flexibleUILL;
    this.floatbtm = floatbtm;
    this.innerWebview = innerWebview;
    this.jobScopeDescTV = jobScopeDescTV;
    this.jobScopeLL = jobScopeLL;
    this.jobScopeTitleTV = jobScopeTitleTV;
    this.manageJobScopeBtn = manageJobScopeBtn;
    this.markNotResolvedBtn = markNotResolvedBtn;
    this.markResolvedBtn = markResolvedBtn;
    this.newsChatBtn = newsChatBtn;
    this.newsChatUnreadCountTV = newsChatUnreadCountTV;
    this.newsContent = newsContent;
    this.newsContentTV = newsContentTV;
    this.newsDateTV = newsDateTV;
    this.newsImgVP = newsImgVP;
    this.newsIngroup = newsIngroup;
    this.newsLikeBtn = newsLikeBtn;
    this.newsLikeCountTV = newsLikeCountTV;
    this.newsList = newsList;
    this.newsNext = newsNext;
    this.newsPosterRL = newsPosterRL;
    this.newsPrev = newsPrev;
    this.newsSV = newsSV;
    this.newsTitleTV = newsTitleTV;
    this.newsUsername = newsUsername;
    this.newscounttv = newscounttv;
    this.pdfAttachmentLL = pdfAttachmentLL;
    this.pdfAttachmentLabel = pdfAttachmentLabel;
    this.pdfAttachmentWrapLL = pdfAttachmentWrapLL;
    this.pdfHorizontalScrollView = pdfHorizontalScrollView;
    this.profilephotoImg = profilephotoImg;
    this.root = root;
    this.statusTV = statusTV;
    this.statusTitleTV = statusTitleTV;
    this.summaryLL = summaryLL;
    this.summaryLabelTV = summaryLabelTV;
    this.summaryPhotoHorizontalScrollView = summaryPhotoHorizontalScrollView;
    this.summaryPhotoLL = summaryPhotoLL;
    this.summaryTV = summaryTV;
    this.unreadnewstv = unreadnewstv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the view that was passed to bind, which is the top of the layout rather than any
    // parent it was added to.
    return rootView;
  }

  @NonNull
  public static LayoutNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the inflater has no container from which to build LayoutParams
    // for the root, and the root stays detached. The caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent decides only whether the new root is added to parent. The binding returned and
   * the views it holds are the same either way.
   */
  @NonNull
  public static LayoutNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams for the root from the XML.
    // attachToRoot is always false here, and the view is added explicitly below. As a result the
    // inflater returns the layout's own root rather than the parent, which is what bind needs in
    // order to cast it to FrameLayout.
    View root = inflater.inflate(R.layout.layout_news, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, because it is
      // dereferenced here.
      parent.addView(root);
    }
    // Binding runs after the add, so when attaching, the returned fields already refer to views
    // inside parent's hierarchy.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a FrameLayout and which contains every required ID, whether it
   * was inflated here or elsewhere. Each call returns a new holder, so binding one tree twice
   * gives two bindings that point at the same views.
   */
  @NonNull
  public static LayoutNewsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed and can be named in the exception.
    int id;
    // Each step sets id before its lookup and breaks out on null. The block's last statement
    // returns, so control reaches the code after the block only when a required view was missing.
    missingId: {
      id = R.id.SV;
      // findViewById checks the root itself and then its descendants and returns the first match.
      // If an ID occurs more than once, the field binds to whichever view the search reaches
      // first.
      RelativeLayout SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.addSummaryPhotoTV;
      TextView addSummaryPhotoTV = rootView.findViewById(id);
      if (addSummaryPhotoTV == null) {
        break missingId;
      }

      id = R.id.askResolvedInnerRL;
      RelativeLayout askResolvedInnerRL = rootView.findViewById(id);
      if (askResolvedInnerRL == null) {
        break missingId;
      }

      id = R.id.askResolvedRL;
      RelativeLayout askResolvedRL = rootView.findViewById(id);
      if (askResolvedRL == null) {
        break missingId;
      }

      id = R.id.askResolvedTV;
      TextView askResolvedTV = rootView.findViewById(id);
      if (askResolvedTV == null) {
        break missingId;
      }

      id = R.id.autoResolvedDescTV;
      TextView autoResolvedDescTV = rootView.findViewById(id);
      if (autoResolvedDescTV == null) {
        break missingId;
      }

      id = R.id.categoryTV;
      TextView categoryTV = rootView.findViewById(id);
      if (categoryTV == null) {
        break missingId;
      }

      id = R.id.changeStatusBtn;
      Button changeStatusBtn = rootView.findViewById(id);
      if (changeStatusBtn == null) {
        break missingId;
      }

      id = R.id.customBtn;
      Button customBtn = rootView.findViewById(id);
      if (customBtn == null) {
        break missingId;
      }

      id = R.id.editSummaryBtn;
      Button editSummaryBtn = rootView.findViewById(id);
      if (editSummaryBtn == null) {
        break missingId;
      }

      id = R.id.feedbackDueDateTV;
      TextView feedbackDueDateTV = rootView.findViewById(id);
      if (feedbackDueDateTV == null) {
        break missingId;
      }

      id = R.id.feedbackLL;
      LinearLayout feedbackLL = rootView.findViewById(id);
      if (feedbackLL == null) {
        break missingId;
      }

      id = R.id.feedbackPriorityTV;
      TextView feedbackPriorityTV = rootView.findViewById(id);
      if (feedbackPriorityTV == null) {
        break missingId;
      }

      id = R.id.feedbackTicketNumberTV;
      TextView feedbackTicketNumberTV = rootView.findViewById(id);
      if (feedbackTicketNumberTV == null) {
        break missingId;
      }

      id = R.id.flexibleUILL;
      LinearLayout flexibleUILL = rootView.findViewById(id);
      if (flexibleUILL == null) {
        break missingId;
      }

      id = R.id.floatbtm;
      LinearLayout floatbtm = rootView.findViewById(id);
      if (floatbtm == null) {
        break missingId;
      }

      id = R.id.innerWebview;
      AdvancedWebView innerWebview = rootView.findViewById(id);
      if (innerWebview == null) {
        break missingId;
      }

      id = R.id.jobScopeDescTV;
      TextView jobScopeDescTV = rootView.findViewById(id);
      if (jobScopeDescTV == null) {
        break missingId;
      }

      id = R.id.jobScopeLL;
      LinearLayout jobScopeLL = rootView.findViewById(id);
      if (jobScopeLL == null) {
        break missingId;
      }

      id = R.id.jobScopeTitleTV;
      TextView jobScopeTitleTV = rootView.findViewById(id);
      if (jobScopeTitleTV == null) {
        break missingId;
      }

      id = R.id.manageJobScopeBtn;
      Button manageJobScopeBtn = rootView.findViewById(id);
      if (manageJobScopeBtn == null) {
        break missingId;
      }

      id = R.id.markNotResolvedBtn;
      Button markNotResolvedBtn = rootView.findViewById(id);
      if (markNotResolvedBtn == null) {
        break missingId;
      }

      id = R.id.markResolvedBtn;
      Button markResolvedBtn = rootView.findViewById(id);
      if (markResolvedBtn == null) {
        break missingId;
      }

      id = R.id.newsChatBtn;
      Button newsChatBtn = rootView.findViewById(id);
      if (newsChatBtn == null) {
        break missingId;
      }

      id = R.id.newsChatUnreadCountTV;
      TextView newsChatUnreadCountTV = rootView.findViewById(id);
      if (newsChatUnreadCountTV == null) {
        break missingId;
      }

      id = R.id.newsContent;
      LinearLayout newsContent = rootView.findViewById(id);
      if (newsContent == null) {
        break missingId;
      }

      id = R.id.newsContentTV;
      TextView newsContentTV = rootView.findViewById(id);
      if (newsContentTV == null) {
        break missingId;
      }

      id = R.id.newsDateTV;
      TextView newsDateTV = rootView.findViewById(id);
      if (newsDateTV == null) {
        break missingId;
      }

      // Example: if the layout lacked this ViewPager, id would still be R.id.news_img_VP when the
      // break fires. The message would then read "Missing required view with ID:" followed by a
      // resource name ending in id/news_img_VP, and none of the lookups after this one would run.
      id = R.id.news_img_VP;
      ViewPager newsImgVP = rootView.findViewById(id);
      if (newsImgVP == null) {
        break missingId;
      }

      id = R.id.news_ingroup;
      TextView newsIngroup = rootView.findViewById(id);
      if (newsIngroup == null) {
        break missingId;
      }

      id = R.id.newsLikeBtn;
      ImageButton newsLikeBtn = rootView.findViewById(id);
      if (newsLikeBtn == null) {
        break missingId;
      }

      id = R.id.newsLikeCountTV;
      TextView newsLikeCountTV = rootView.findViewById(id);
      if (newsLikeCountTV == null) {
        break missingId;
      }

      id = R.id.news_list;
      Button newsList = rootView.findViewById(id);
      if (newsList == null) {
        break missingId;
      }

      id = R.id.news_next;
      Button newsNext = rootView.findViewById(id);
      if (newsNext == null) {
        break missingId;
      }

      id = R.id.news_poster_RL;
      RelativeLayout newsPosterRL = rootView.findViewById(id);
      if (newsPosterRL == null) {
        break missingId;
      }

      id = R.id.news_prev;
      Button newsPrev = rootView.findViewById(id);
      if (newsPrev == null) {
        break missingId;
      }

      id = R.id.newsSV;
      MyScrollView newsSV = rootView.findViewById(id);
      if (newsSV == null) {
        break missingId;
      }

      id = R.id.newsTitleTV;
      TextView newsTitleTV = rootView.findViewById(id);
      if (newsTitleTV == null) {
        break missingId;
      }

      id = R.id.news_username;
      TextView newsUsername = rootView.findViewById(id);
      if (newsUsername == null) {
        break missingId;
      }

      id = R.id.newscounttv;
      TextView newscounttv = rootView.findViewById(id);
      if (newscounttv == null) {
        break missingId;
      }

      id = R.id.pdfAttachmentLL;
      LinearLayout pdfAttachmentLL = rootView.findViewById(id);
      if (pdfAttachmentLL == null) {
        break missingId;
      }

      id = R.id.pdfAttachmentLabel;
      TextView pdfAttachmentLabel = rootView.findViewById(id);
      if (pdfAttachmentLabel == null) {
        break missingId;
      }

      id = R.id.pdfAttachmentWrapLL;
      LinearLayout pdfAttachmentWrapLL = rootView.findViewById(id);
      if (pdfAttachmentWrapLL == null) {
        break missingId;
      }

      id = R.id.pdfHorizontalScrollView;
      HorizontalScrollView pdfHorizontalScrollView = rootView.findViewById(id);
      if (pdfHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.profilephoto_img;
      MyImageView profilephotoImg = rootView.findViewById(id);
      if (profilephotoImg == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup. A root that is not a FrameLayout throws
      // ClassCastException here, after the lookups above have succeeded and before the ones below
      // run.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.statusTV;
      TextView statusTV = rootView.findViewById(id);
      if (statusTV == null) {
        break missingId;
      }

      id = R.id.statusTitleTV;
      TextView statusTitleTV = rootView.findViewById(id);
      if (statusTitleTV == null) {
        break missingId;
      }

      id = R.id.summaryLL;
      LinearLayout summaryLL = rootView.findViewById(id);
      if (summaryLL == null) {
        break missingId;
      }

      id = R.id.summaryLabelTV;
      TextView summaryLabelTV = rootView.findViewById(id);
      if (summaryLabelTV == null) {
        break missingId;
      }

      id = R.id.summaryPhotoHorizontalScrollView;
      HorizontalScrollView summaryPhotoHorizontalScrollView = rootView.findViewById(id);
      if (summaryPhotoHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.summaryPhotoLL;
      LinearLayout summaryPhotoLL = rootView.findViewById(id);
      if (summaryPhotoLL == null) {
        break missingId;
      }

      id = R.id.summaryTV;
      TextView summaryTV = rootView.findViewById(id);
      if (summaryTV == null) {
        break missingId;
      }

      id = R.id.unreadnewstv;
      TextView unreadnewstv = rootView.findViewById(id);
      if (unreadnewstv == null) {
        break missingId;
      }

      // Arguments are passed by position in the constructor's declared order. rootView is cast
      // again for the first parameter, and root carries the same object.
      return new LayoutNewsBinding((FrameLayout) rootView, SV, addSummaryPhotoTV, askResolvedInnerRL,
          askResolvedRL, askResolvedTV, autoResolvedDescTV, categoryTV, changeStatusBtn, customBtn,
          editSummaryBtn, feedbackDueDateTV, feedbackLL, feedbackPriorityTV, feedbackTicketNumberTV,
          flexibleUILL, floatbtm, innerWebview, jobScopeDescTV, jobScopeLL, jobScopeTitleTV,
          manageJobScopeBtn, markNotResolvedBtn, markResolvedBtn, newsChatBtn, newsChatUnreadCountTV,
          newsContent, newsContentTV, newsDateTV, newsImgVP, newsIngroup, newsLikeBtn, newsLikeCountTV,
          newsList, newsNext, newsPosterRL, newsPrev, newsSV, newsTitleTV, newsUsername, newscounttv,
          pdfAttachmentLL, pdfAttachmentLabel, pdfAttachmentWrapLL, pdfHorizontalScrollView,
          profilephotoImg, root, statusTV, statusTitleTV, summaryLL, summaryLabelTV,
          summaryPhotoHorizontalScrollView, summaryPhotoLL, summaryTV, unreadnewstv);
    }
    // Turns the numeric ID left in id into its package:type/entry resource name, so the error text
    // names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null or a partly filled holder, means a caller either
    // gets a binding with every view present or gets no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
