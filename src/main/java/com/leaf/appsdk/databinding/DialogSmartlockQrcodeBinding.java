/*
 * Binds the dialog_smartlock_qrcode layout, whose root is a RelativeLayout, to fifteen typed child
 * views. These are a MyScrollView under R.id.SV, a plain View under centerline, a close button,
 * title, description and usage-limit text views, a progress bar, and a content LinearLayout. The
 * rest are qrcodeImage, the RelativeLayout qrcodeXFormationRL, and five MyImageView fields whose
 * names share its XFormation part. Both inflate overloads end in bind, which resolves the ids in a
 * fixed order and throws NullPointerException naming the first absent one; otherwise it passes
 * every reference to the private constructor, and callers read the public final fields directly.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class DialogSmartlockQrcodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The upper-case field name follows R.id.SV; this is a child found by id, unlike the lower-case
   * sv fields in the review and smartlock bindings, which are bound to the root.
   */
  @NonNull
  public final MyScrollView SV;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View centerline;

  @NonNull
  public final Button closebtn;

  @NonNull
  public final TextView descTV;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final MyImageView qrcodeImage;

  @NonNull
  public final MyImageView qrcodeImageXFormationBottomLeft;

  @NonNull
  public final MyImageView qrcodeImageXFormationBottomRight;

  @NonNull
  public final MyImageView qrcodeImageXFormationMain;

  @NonNull
  public final MyImageView qrcodeImageXFormationTopLeft;

  @NonNull
  public final MyImageView qrcodeImageXFormationTopRight;

  @NonNull
  public final RelativeLayout qrcodeXFormationRL;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final TextView usageLimitTv;

  /**
   * Private so that only bind can create an instance, after confirming every view exists; the
   * constructor copies references without checks.
   */
  private DialogSmartlockQrcodeBinding(@NonNull RelativeLayout rootView, @NonNull MyScrollView SV,
      @NonNull View centerline, @NonNull Button closebtn, @NonNull TextView descTV,
      @NonNull ProgressBar loadingProgressBar, @NonNull LinearLayout mainContent,
      @NonNull MyImageView qrcodeImage, @NonNull MyImageView qrcodeImageXFormationBottomLeft,
      @NonNull MyImageView qrcodeImageXFormationBottomRight,
      @NonNull MyImageView qrcodeImageXFormationMain, @NonNull MyImageView qrcodeImageXFormationTopLeft,
      @NonNull MyImageView qrcodeImageXFormationTopRight,
      @NonNull RelativeLayout qrcodeXFormationRL, @NonNull TextView titleTV,
      @NonNull TextView usageLimitTv) {
    this.rootView = rootView;
    this.SV = SV;
    this.centerline = centerline;
    this.closebtn = closebtn;
    this.descTV = descTV;
    this.loadingProgressBar = loadingProgressBar;
    this.mainContent = mainContent;
    this.qrcodeImage = qrcodeImage;
    this.qrcodeImageXFormationBottomLeft = qrcodeImageXFormationBottomLeft;
    this.qrcodeImageXFormationBottomRight = qrcodeImageXFormationBottomRight;
    this.qrcodeImageXFormationMain = qrcodeImageXFormationMain;
    this.qrcodeImageXFormationTopLeft = qrcodeImageXFormationTopLeft;
    this.qrcodeImageXFormationTopRight = qrcodeImageXFormationTopRight;
    this.qrcodeXFormationRL = qrcodeXFormationRL;
    this.titleTV = titleTV;
    this.usageLimitTv = usageLimitTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartlockQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSmartlockQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only to build LayoutParams; the explicit addView keeps
    // the return value as the layout root, which bind expects to be a RelativeLayout.
    View root = inflater.inflate(R.layout.dialog_smartlock_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartlockQrcodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.centerline;
      View centerline = rootView.findViewById(id);
      if (centerline == null) {
        break missingId;
      }

      id = R.id.closebtn;
      Button closebtn = rootView.findViewById(id);
      if (closebtn == null) {
        break missingId;
      }

      id = R.id.descTV;
      TextView descTV = rootView.findViewById(id);
      if (descTV == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.qrcodeImage;
      MyImageView qrcodeImage = rootView.findViewById(id);
      if (qrcodeImage == null) {
        break missingId;
      }

      // Ids such as qrcodeImage_XFormation_BottomLeft lose their underscores in the field name,
      // giving qrcodeImageXFormationBottomLeft. The five XFormation image lookups run as a group
      // before qrcodeXFormationRL is checked.
      id = R.id.qrcodeImage_XFormation_BottomLeft;
      MyImageView qrcodeImageXFormationBottomLeft = rootView.findViewById(id);
      if (qrcodeImageXFormationBottomLeft == null) {
        break missingId;
      }

      id = R.id.qrcodeImage_XFormation_BottomRight;
      MyImageView qrcodeImageXFormationBottomRight = rootView.findViewById(id);
      if (qrcodeImageXFormationBottomRight == null) {
        break missingId;
      }

      id = R.id.qrcodeImage_XFormation_Main;
      MyImageView qrcodeImageXFormationMain = rootView.findViewById(id);
      if (qrcodeImageXFormationMain == null) {
        break missingId;
      }

      id = R.id.qrcodeImage_XFormation_TopLeft;
      MyImageView qrcodeImageXFormationTopLeft = rootView.findViewById(id);
      if (qrcodeImageXFormationTopLeft == null) {
        break missingId;
      }

      id = R.id.qrcodeImage_XFormation_TopRight;
      MyImageView qrcodeImageXFormationTopRight = rootView.findViewById(id);
      if (qrcodeImageXFormationTopRight == null) {
        break missingId;
      }

      // Checked after the five XFormation images, so if this container and one of those images are
      // both missing, the message names the image.
      id = R.id.qrcodeXFormationRL;
      RelativeLayout qrcodeXFormationRL = rootView.findViewById(id);
      if (qrcodeXFormationRL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = rootView.findViewById(id);
      if (titleTV == null) {
        break missingId;
      }

      id = R.id.usageLimitTv;
      TextView usageLimitTv = rootView.findViewById(id);
      if (usageLimitTv == null) {
        break missingId;
      }

      // All fifteen lookups have passed at this point; only the RelativeLayout cast can still
      // fail, and it throws ClassCastException instead of the missing-view message.
      return new DialogSmartlockQrcodeBinding((RelativeLayout) rootView, SV, centerline, closebtn,
          descTV, loadingProgressBar, mainContent, qrcodeImage, qrcodeImageXFormationBottomLeft,
          qrcodeImageXFormationBottomRight, qrcodeImageXFormationMain,
          qrcodeImageXFormationTopLeft, qrcodeImageXFormationTopRight, qrcodeXFormationRL, titleTV,
          usageLimitTv);
    }
    // Example: if usageLimitTv is absent, the first fourteen lookups pass, the block breaks with
    // id = R.id.usageLimitTv, and the message reports a name of the form package:id/usageLimitTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
