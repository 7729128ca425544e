/*
 * Binds the views of the layout_emergency resource to typed final fields, so callers reach them
 * without doing their own lookups. Both inflate methods inflate that layout, attach it to a parent
 * if asked, and pass the root view to bind. bind finds each required view by id and hands them,
 * with the root, to the private constructor. It succeeds or fails as a whole: the first id it
 * cannot find stops the lookups and becomes a NullPointerException naming that id, so no partly
 * filled instance is ever returned.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/**
 * The constructor is private, so instances come only from bind or inflate, and every field is
 * final. A binding therefore keeps the same view objects for as long as it exists.
 */
public final class LayoutEmergencyBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to FrameLayout. getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final Button allowbtn;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TextView emergencyContactEmpty;

  @NonNull
  public final TextView locationStatus;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final ImageView mic;

  @NonNull
  public final RelativeLayout noPermissionRL;

  @NonNull
  public final RelativeLayout panicAmbulance;

  @NonNull
  public final MyImageView panicAmbulanceImg;

  @NonNull
  public final RelativeLayout panicBurglar;

  @NonNull
  public final MyImageView panicBurglarImg;

  @NonNull
  public final RelativeLayout panicCamera;

  @NonNull
  public final MyImageView panicCameraImg;

  @NonNull
  public final TextView panicCountdownLabel;

  @NonNull
  public final RelativeLayout panicCountdownRL;

  @NonNull
  public final TextView panicCountdownTv;

  @NonNull
  public final TextView panicDescriptionTV;

  @NonNull
  public final RelativeLayout panicEmergency;

  @NonNull
  public final MyImageView panicEmergencyImg;

  @NonNull
  public final RelativeLayout panicFire;

  @NonNull
  public final MyImageView panicFireImg;

  @NonNull
  public final ImageView panicImg;

  @NonNull
  public final TextView permtv;

  @NonNull
  public final ProgressBar recordingProgressbar;

  @NonNull
  public final TextView recordingTV;

  @NonNull
  public final Button retryBtn;

  /**
   * Holds the same object as rootView, because bind casts the one root view for both arguments. So
   * root == getRoot() always holds.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button testingbtn;

  /**
   * Stores references only and does no null checks, because bind has already checked every lookup.
   * The order of the parameters must match the call in bind. Several neighbours share a type (runs
   * of RelativeLayout, MyImageView and TextView), so swapping two would still compile but would
   * bind the wrong views.
   */
  private LayoutEmergencyBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull Button allowbtn, @NonNull Button cancelBtn, @NonNull TextView emergencyContactEmpty,
      @NonNull TextView locationStatus, @NonNull LinearLayout mainContent, @NonNull ImageView mic,
      @NonNull RelativeLayout noPermissionRL, @NonNull RelativeLayout panicAmbulance,
      @NonNull MyImageView panicAmbulanceImg, @NonNull RelativeLayout panicBurglar,
      @NonNull MyImageView panicBurglarImg, @NonNull RelativeLayout panicCamera,
      @NonNull MyImageView panicCameraImg, @NonNull TextView panicCountdownLabel,
      @NonNull RelativeLayout panicCountdownRL, @NonNull TextView panicCountdownTv,
      @NonNull TextView panicDescriptionTV, @NonNull RelativeLayout panicEmergency,
      @NonNull MyImageView panicEmergencyImg, @NonNull RelativeLayout panicFire,
      @NonNull MyImageView panicFireImg, @NonNull ImageView panicImg, @NonNull TextView permtv,
      @NonNull ProgressBar recordingProgressbar, @NonNull TextView recordingTV,
      @NonNull Button retryBtn, @NonNull FrameLayout root, @NonNull Button testingbtn) {
    this.rootView = rootView;
    this.SV = SV;
    this.allowbtn = allowbtn;
    this.cancelBtn = cancelBtn;
    this.emergencyContactEmpty = emergencyContactEmpty;
    this.locationStatus = locationStatus;
    this.mainContent = mainContent;
    this.mic = mic;
    this.noPermissionRL = noPermissionRL;
    this.panicAmbulance = panicAmbulance;
    this.panicAmbulanceImg = panicAmbulanceImg;
    this.panicBurglar = panicBurglar;
    this.panicBurglarImg = panicBurglarImg;
    this.panicCamera = panicCamera;
    this.panicCameraImg = panicCameraImg;
    this.panicCountdownLabel = panicCountdownLabel;
    this.panicCountdownRL = panicCountdownRL;
    this.panicCountdownTv = panicCountdownTv;
    this.panicDescriptionTV = panicDescriptionTV;
    this.panicEmergency = panicEmergency;
    this.panicEmergencyImg = panicEmergencyImg;
    this.panicFire = panicFire;
    this.panicFireImg = panicFireImg;
    this.panicImg = panicImg;
    this.permtv = permtv;
    this.recordingProgressbar = recordingProgressbar;
    this.recordingTV = recordingTV;
    this.retryBtn = retryBtn;
    this.root = root;
    this.testingbtn = testingbtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmergencyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmergencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attachment is false, so the inflater can create matching
    // layout params from the root element. Attachment is done separately because inflating with
    // attachment turned on would return the parent instead of the layout root, and bind needs the
    // layout root.
    View root = inflater.inflate(R.layout.layout_emergency, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so a missing-view exception here leaves the already
    // attached view in the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutEmergencyBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so after a break it identifies the view that
    // was missing.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. Only a run in which
    // every lookup succeeds reaches the return inside.
    missingId: {
      id = R.id.SV;
      // If a view with this id exists but has another class, the cast throws a ClassCastException
      // instead of the missing-view error.
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.allowbtn;
      Button allowbtn = (Button) rootView.findViewById(id);
      if (allowbtn == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = (Button) rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.emergency_contact_empty;
      TextView emergencyContactEmpty = (TextView) rootView.findViewById(id);
      if (emergencyContactEmpty == null) {
        break missingId;
      }

      id = R.id.location_status;
      TextView locationStatus = (TextView) rootView.findViewById(id);
      if (locationStatus == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.mic;
      ImageView mic = (ImageView) rootView.findViewById(id);
      if (mic == null) {
        break missingId;
      }

      id = R.id.noPermissionRL;
      RelativeLayout noPermissionRL = (RelativeLayout) rootView.findViewById(id);
      if (noPermissionRL == null) {
        break missingId;
      }

      id = R.id.panic_ambulance;
      RelativeLayout panicAmbulance = (RelativeLayout) rootView.findViewById(id);
      if (panicAmbulance == null) {
        break missingId;
      }

      id = R.id.panic_ambulance_img;
      MyImageView panicAmbulanceImg = (MyImageView) rootView.findViewById(id);
      if (panicAmbulanceImg == null) {
        break missingId;
      }

      id = R.id.panic_burglar;
      RelativeLayout panicBurglar = (RelativeLayout) rootView.findViewById(id);
      if (panicBurglar == null) {
        break missingId;
      }

      id = R.id.panic_burglar_img;
      MyImageView panicBurglarImg = (MyImageView) rootView.findViewById(id);
      if (panicBurglarImg == null) {
        break missingId;
      }

      id = R.id.panic_camera;
      RelativeLayout panicCamera = (RelativeLayout) rootView.findViewById(id);
      if (panicCamera == null) {
        break missingId;
      }

      id = R.id.panic_camera_img;
      MyImageView panicCameraImg = (MyImageView) rootView.findViewById(id);
      if (panicCameraImg == null) {
        break missingId;
      }

      id = R.id.panic_countdown_label;
      TextView panicCountdownLabel = (TextView) rootView.findViewById(id);
      if (panicCountdownLabel == null) {
        break missingId;
      }

      id = R.id.panic_countdown_RL;
      RelativeLayout panicCountdownRL = (RelativeLayout) rootView.findViewById(id);
      if (panicCountdownRL == null) {
        break missingId;
      }

      id = R.id.panic_countdown_tv;
      TextView panicCountdownTv = (TextView) rootView.findViewById(id);
      if (panicCountdownTv == null) {
        break missingId;
      }

      id = R.id.panicDescriptionTV;
      TextView panicDescriptionTV = (TextView) rootView.findViewById(id);
      if (panicDescriptionTV == null) {
        break missingId;
      }

      id = R.id.panic_emergency;
      RelativeLayout panicEmergency = (RelativeLayout) rootView.findViewById(id);
      if (panicEmergency == null) {
        break missingId;
      }

      id = R.id.panic_emergency_img;
      MyImageView panicEmergencyImg = (MyImageView) rootView.findViewById(id);
      if (panicEmergencyImg == null) {
        break missingId;
      }

      id = R.id.panic_fire;
      RelativeLayout panicFire = (RelativeLayout) rootView.findViewById(id);
      if (panicFire == null) {
        break missingId;
      }

      id = R.id.panic_fire_img;
      MyImageView panicFireImg = (MyImageView) rootView.findViewById(id);
      if (panicFireImg == null) {
        break missingId;
      }

      id = R.id.panic_img;
      ImageView panicImg = (ImageView) rootView.findViewById(id);
      if (panicImg == null) {
        break missingId;
      }

      id = R.id.permtv;
      TextView permtv = (TextView) rootView.findViewById(id);
      if (permtv == null) {
        break missingId;
      }

      id = R.id.recording_progressbar;
      ProgressBar recordingProgressbar = (ProgressBar) rootView.findViewById(id);
      if (recordingProgressbar == null) {
        break missingId;
      }

      id = R.id.recording_TV;
      TextView recordingTV = (TextView) rootView.findViewById(id);
      if (recordingTV == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      Button retryBtn = (Button) rootView.findViewById(id);
      if (retryBtn == null) {
        break missingId;
      }

      // The root is cast, not looked up. If it is not a FrameLayout, a ClassCastException is
      // thrown here, after all earlier lookups have passed and before testingbtn is checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.testingbtn;
      Button testingbtn = (Button) rootView.findViewById(id);
      if (testingbtn == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, and rootView is cast a second
      // time for the private root field.
      return new LayoutEmergencyBinding((FrameLayout) rootView, SV, allowbtn, cancelBtn,
          emergencyContactEmpty, locationStatus, mainContent, mic, noPermissionRL, panicAmbulance,
          panicAmbulanceImg, panicBurglar, panicBurglarImg, panicCamera, panicCameraImg,
          panicCountdownLabel, panicCountdownRL, panicCountdownTv, panicDescriptionTV,
          panicEmergency, panicEmergencyImg, panicFire, panicFireImg, panicImg, permtv,
          recordingProgressbar, recordingTV, retryBtn, root, testingbtn);
    }
    // Reached only through a break. For example, if the allowbtn lookup returns null, id still
    // equals R.id.allowbtn, and getResourceName gives its full name in the form
    // package:id/allowbtn.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception, so it passes unchanged through both inflate methods to
    // their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
