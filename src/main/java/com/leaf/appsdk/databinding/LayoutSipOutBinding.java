/*
 * Binds the sip-out layout. inflate builds the view tree from R.layout.layout_sip_out and hands
 * its root to bind. bind looks up fourteen required child views by id and stores them, with the
 * root, in final public fields of a new binding. Both inflate overloads end in bind, so a tree
 * built elsewhere can also be bound directly if it carries every id and has a FrameLayout root.
 * Lookup stops at the first missing id and throws, so a returned binding never holds a null view.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class LayoutSipOutBinding implements ViewBinding {
  /**
   * Holds the same object as the public root field, and is what getRoot returns for the
   * ViewBinding contract.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout btnarea;

  @NonNull
  public final TextView calldirectiontv;

  @NonNull
  public final RelativeLayout callinfoRL;

  @NonNull
  public final TextView callingname;

  @NonNull
  public final Button hangupbtn;

  @NonNull
  public final MyImageView loudspeakerImg;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView noMicPermissionTv;

  @NonNull
  public final MyImageView noloudspeakerImg;

  @NonNull
  public final RelativeLayout photoRL;

  @NonNull
  public final MyImageView profilePhotoImageView;

  /**
   * Holds the same FrameLayout as rootView, because bind passes the cast root view into both
   * constructor slots.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button speakerbtn;

  @NonNull
  public final TextView statustv;

  @NonNull
  public final LinearLayout topLL;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private LayoutSipOutBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout btnarea,
      @NonNull TextView calldirectiontv, @NonNull RelativeLayout callinfoRL,
      @NonNull TextView callingname, @NonNull Button hangupbtn, @NonNull MyImageView loudspeakerImg,
      @NonNull RelativeLayout mainContent, @NonNull TextView noMicPermissionTv,
      @NonNull MyImageView noloudspeakerImg, @NonNull RelativeLayout photoRL,
      @NonNull MyImageView profilePhotoImageView, @NonNull FrameLayout root,
      @NonNull Button speakerbtn, @NonNull TextView statustv, @NonNull LinearLayout topLL) {
    this.rootView = rootView;
    this.btnarea = btnarea;
    this.calldirectiontv = calldirectiontv;
    this.callinfoRL = callinfoRL;
    this.callingname = callingname;
    this.hangupbtn = hangupbtn;
    this.loudspeakerImg = loudspeakerImg;
    this.mainContent = mainContent;
    this.noMicPermissionTv = noMicPermissionTv;
    this.noloudspeakerImg = noloudspeakerImg;
    this.photoRL = photoRL;
    this.profilePhotoImageView = profilePhotoImageView;
    this.root = root;
    this.speakerbtn = speakerbtn;
    this.statustv = statustv;
    this.topLL = topLL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and does not attach, so the returned root is detached and the caller must add
   * getRoot() to a container.
   */
  @NonNull
  public static LayoutSipOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSipOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, because inflating with attach set to true would return
    // the parent rather than the layout's own root, and bind would then run on the wrong view. The
    // parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.layout_sip_out, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants. Each result takes its type from the
   * variable it is assigned to, so a view with the right id but an incompatible class throws
   * ClassCastException.
   */
  @NonNull
  public static LayoutSipOutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Example: if btnarea through callingname are found but hangupbtn is not, id still holds
    // R.id.hangupbtn at the break. The later views are never looked up, and the message names
    // hangupbtn.
    missingId: {
      id = R.id.btnarea;
      RelativeLayout btnarea = rootView.findViewById(id);
      if (btnarea == null) {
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

      id = R.id.hangupbtn;
      Button hangupbtn = rootView.findViewById(id);
      if (hangupbtn == null) {
        break missingId;
      }

      id = R.id.loudspeaker_img;
      MyImageView loudspeakerImg = rootView.findViewById(id);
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
      MyImageView noloudspeakerImg = rootView.findViewById(id);
      if (noloudspeakerImg == null) {
        break missingId;
      }

      id = R.id.photoRL;
      RelativeLayout photoRL = rootView.findViewById(id);
      if (photoRL == null) {
        break missingId;
      }

      id = R.id.profilePhotoImageView;
      MyImageView profilePhotoImageView = rootView.findViewById(id);
      if (profilePhotoImageView == null) {
        break missingId;
      }

      // This cast runs only after eleven lookups succeed. If rootView is not a FrameLayout, a
      // missing earlier view is reported first, and ClassCastException appears only once those
      // views all exist.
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

      return new LayoutSipOutBinding((FrameLayout) rootView, btnarea, calldirectiontv, callinfoRL,
          callingname, hangupbtn, loudspeakerImg, mainContent, noMicPermissionTv, noloudspeakerImg,
          photoRL, profilePhotoImageView, root, speakerbtn, statustv, topLL);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
