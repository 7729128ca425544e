/*
 * Holds typed references to the twenty-five public views of the layout_sip_in_intercom layout,
 * plus the private root returned by getRoot. Both inflate overloads inflate that layout,
 * optionally add it to a parent, and hand the root to bind. bind looks up each id in one fixed
 * order, from allowentrybtn through visitortv, and leaves the labelled block at the first lookup
 * that returns null. The catch code then throws a NullPointerException naming that id, so the
 * private constructor only ever receives non-null views. Its fields are final and keep the same
 * view references for the binding's life.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.cctv.view.CctvView;

public final class LayoutSipInIntercomBinding implements ViewBinding {
  /**
   * Same FrameLayout as the public root field; both come from the single cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button allowentrybtn;

  /**
   * Looked up by the id allowentrybtn_img; the underscore form in the layout differs from the
   * field name.
   */
  @NonNull
  public final ImageView allowentrybtnImg;

  @NonNull
  public final Button answerbtn;

  @NonNull
  public final RelativeLayout btnarea;

  @NonNull
  public final RelativeLayout btnarea2;

  @NonNull
  public final TextView calldirectiontv;

  @NonNull
  public final RelativeLayout callinfoRL;

  @NonNull
  public final TextView callingname;

  /**
   * Found by id and cast to CctvView like the other typed views; a view of another type under that
   * id would throw ClassCastException in bind.
   */
  @NonNull
  public final CctvView cctvView;

  @NonNull
  public final Button disallowentrybtn;

  @NonNull
  public final ImageView disallowentrybtnImg;

  @NonNull
  public final Button hangupbtn;

  @NonNull
  public final Button hangupbtn2;

  /**
   * Typed as a plain View, so any view type under the id line binds without a cast failure.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ImageView loudspeakerImg;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView noMicPermissionTv;

  @NonNull
  public final ImageView noloudspeakerImg;

  @NonNull
  public final MyImageView profilePhotoImageView;

  /**
   * Public alias of the root view; getRoot returns the private rootView, which is the same object.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button speakerbtn;

  @NonNull
  public final TextView statustv;

  @NonNull
  public final LinearLayout topLL;

  @NonNull
  public final TextView visitorActionTv;

  @NonNull
  public final TextView visitortv;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after all
   * lookups succeed.
   */
  private LayoutSipInIntercomBinding(@NonNull FrameLayout rootView, @NonNull Button allowentrybtn,
      @NonNull ImageView allowentrybtnImg, @NonNull Button answerbtn, @NonNull RelativeLayout btnarea,
      @NonNull RelativeLayout btnarea2, @NonNull TextView calldirectiontv,
      @NonNull RelativeLayout callinfoRL, @NonNull TextView callingname,
      @NonNull CctvView cctvView, @NonNull Button disallowentrybtn,
      @NonNull ImageView disallowentrybtnImg, @NonNull Button hangupbtn, @NonNull Button hangupbtn2,
      @NonNull View line, @NonNull ImageView loudspeakerImg, @NonNull RelativeLayout mainContent,
      @NonNull TextView noMicPermissionTv, @NonNull ImageView noloudspeakerImg,
      @NonNull MyImageView profilePhotoImageView, @NonNull FrameLayout root,
      @NonNull Button speakerbtn, @NonNull TextView statustv, @NonNull LinearLayout topLL,
      @NonNull TextView visitorActionTv, @NonNull TextView visitortv) {
    this.rootView = rootView;
    this.allowentrybtn = allowentrybtn;
    this.allowentrybtnImg = allowentrybtnImg;
    this.answerbtn = answerbtn;
    this.btnarea = btnarea;
    this.btnarea2 = btnarea2;
    this.calldirectiontv = calldirectiontv;
    this.callinfoRL = callinfoRL;
    this.callingname = callingname;
    this.cctvView = cctvView;
    this.disallowentrybtn = disallowentrybtn;
    this.disallowentrybtnImg = disallowentrybtnImg;
    this.hangupbtn = hangupbtn;
    this.hangupbtn2 = hangupbtn2;
    this.line = line;
    this.loudspeakerImg = loudspeakerImg;
    this.mainContent = mainContent;
    this.noMicPermissionTv = noMicPermissionTv;
    this.noloudspeakerImg = noloudspeakerImg;
    this.profilePhotoImageView = profilePhotoImageView;
    this.root = root;
    this.speakerbtn = speakerbtn;
    this.statustv = statustv;
    this.topLL = topLL;
    this.visitorActionTv = visitorActionTv;
    this.visitortv = visitortv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSipInIntercomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSipInIntercomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false, then attaches by hand below. A non-null parent still supplies
    // layout params to the root. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_sip_in_intercom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSipInIntercomBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Order decides which id is reported. For example, with cctvView and visitortv both absent,
    // the cctvView lookup breaks first, so the message names cctvView and visitortv is never
    // checked.
    missingId: {
      id = R.id.allowentrybtn;
      Button allowentrybtn = rootView.findViewById(id);
      if (allowentrybtn == null) {
        break missingId;
      }

      // Ids with underscores map to camel-case fields (allowentrybtn_img to allowentrybtnImg), so
      // a renamed id in the layout must be changed in this lookup too.
      id = R.id.allowentrybtn_img;
      ImageView allowentrybtnImg = rootView.findViewById(id);
      if (allowentrybtnImg == null) {
        break missingId;
      }

      id = R.id.answerbtn;
      Button answerbtn = rootView.findViewById(id);
      if (answerbtn == null) {
        break missingId;
      }

      id = R.id.btnarea;
      RelativeLayout btnarea = rootView.findViewById(id);
      if (btnarea == null) {
        break missingId;
      }

      id = R.id.btnarea2;
      RelativeLayout btnarea2 = rootView.findViewById(id);
      if (btnarea2 == null) {
        break missingId;
      }

      id = R.id.calldirectiontv;
      TextView calldirectiontv = rootView.findViewById(id);
      if (calldirectiontv == null) {
        break missingId;
      }

      id = R.id.callinfoRL;
      RelativeLayout callinfoRL = rootView.findViewById(id);
      if (callinfoRL == null) {
        break missingId;
      }

      id = R.id.callingname;
      TextView callingname = rootView.findViewById(id);
      if (callingname == null) {
        break missingId;
      }

      id = R.id.cctvView;
      CctvView cctvView = rootView.findViewById(id);
      // A null here leaves the block before disallowentrybtn and the later views are looked up.
      if (cctvView == null) {
        break missingId;
      }

      id = R.id.disallowentrybtn;
      Button disallowentrybtn = rootView.findViewById(id);
      if (disallowentrybtn == null) {
        break missingId;
      }

      id = R.id.disallowentrybtn_img;
      ImageView disallowentrybtnImg = rootView.findViewById(id);
      if (disallowentrybtnImg == null) {
        break missingId;
      }

      id = R.id.hangupbtn;
      Button hangupbtn = rootView.findViewById(id);
      if (hangupbtn == null) {
        break missingId;
      }

      id = R.id.hangupbtn2;
      Button hangupbtn2 = rootView.findViewById(id);
      if (hangupbtn2 == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.loudspeaker_img;
      ImageView loudspeakerImg = rootView.findViewById(id);
      if (loudspeakerImg == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.noMicPermissionTv;
      TextView noMicPermissionTv = rootView.findViewById(id);
      if (noMicPermissionTv == null) {
        break missingId;
      }

      id = R.id.noloudspeaker_img;
      ImageView noloudspeakerImg = rootView.findViewById(id);
      if (noloudspeakerImg == null) {
        break missingId;
      }

      id = R.id.profilePhotoImageView;
      MyImageView profilePhotoImageView = rootView.findViewById(id);
      if (profilePhotoImageView == null) {
        break missingId;
      }

      // The cast sits between the profilePhotoImageView and speakerbtn lookups, so a root that is
      // not a FrameLayout throws ClassCastException rather than the missing-view exception, but
      // only after every earlier id was found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.speakerbtn;
      Button speakerbtn = rootView.findViewById(id);
      if (speakerbtn == null) {
        break missingId;
      }

      id = R.id.statustv;
      TextView statustv = rootView.findViewById(id);
      if (statustv == null) {
        break missingId;
      }

      id = R.id.topLL;
      LinearLayout topLL = rootView.findViewById(id);
      if (topLL == null) {
        break missingId;
      }

      // The id visitor_action_tv maps to the field visitorActionTv.
      id = R.id.visitor_action_tv;
      TextView visitorActionTv = rootView.findViewById(id);
      if (visitorActionTv == null) {
        break missingId;
      }

      id = R.id.visitortv;
      TextView visitortv = rootView.findViewById(id);
      if (visitortv == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. Many neighbours share a type,
      // such as the Buttons, ImageViews and TextViews, so a swapped pair would still compile and
      // bind the wrong view.
      return new LayoutSipInIntercomBinding((FrameLayout) rootView, allowentrybtn, allowentrybtnImg,
          answerbtn, btnarea, btnarea2, calldirectiontv, callinfoRL, callingname, cctvView,
          disallowentrybtn, disallowentrybtnImg, hangupbtn, hangupbtn2, line, loudspeakerImg,
          mainContent, noMicPermissionTv, noloudspeakerImg, profilePhotoImageView, root, speakerbtn,
          statustv, topLL, visitorActionTv, visitortv);
    }
    // id holds the value set just before the failing lookup; getResourceName turns it into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
