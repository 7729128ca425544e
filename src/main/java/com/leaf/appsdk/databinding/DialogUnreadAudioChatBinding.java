/*
 * Gives typed, non-null access to the views of the dialog_unread_audio_chat layout, whose root is
 * a RelativeLayout. Both inflate overloads inflate that layout and pass its root to bind. bind
 * looks up each required child by id and builds the binding through the private constructor, so
 * every public field is set exactly once and never reassigned. If a required child is missing,
 * bind throws instead of returning a partly filled binding. The main field is not looked up: it is
 * the root view itself, so main and getRoot() return the same object.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class DialogUnreadAudioChatBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot(), which the ViewBinding interface requires; it
   * is the same object also stored in main.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View border2;

  @NonNull
  public final View border3;

  @NonNull
  public final TextView canceled;

  @NonNull
  public final MyImageView closeImg;

  /**
   * Set from the root view cast to RelativeLayout, not from a findViewById lookup, so it always
   * refers to the same object as rootView.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final MyImageView micImg;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final MyImageView profilephotoImg;

  @NonNull
  public final Button recordbtn;

  @NonNull
  public final ProgressBar recording;

  @NonNull
  public final ProgressBar sending;

  @NonNull
  public final LinearLayout soundLL;

  @NonNull
  public final ScrollView soundSv;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final Button viewconvbtn;

  private DialogUnreadAudioChatBinding(@NonNull RelativeLayout rootView, @NonNull View border2,
      @NonNull View border3, @NonNull TextView canceled, @NonNull MyImageView closeImg,
      @NonNull RelativeLayout main, @NonNull MyImageView micImg, @NonNull TextView nameTV,
      @NonNull MyImageView profilephotoImg, @NonNull Button recordbtn,
      @NonNull ProgressBar recording, @NonNull ProgressBar sending, @NonNull LinearLayout soundLL,
      @NonNull ScrollView soundSv, @NonNull TextView titleTV, @NonNull Button viewconvbtn) {
    this.rootView = rootView;
    this.border2 = border2;
    this.border3 = border3;
    this.canceled = canceled;
    this.closeImg = closeImg;
    this.main = main;
    this.micImg = micImg;
    this.nameTV = nameTV;
    this.profilephotoImg = profilephotoImg;
    this.recordbtn = recordbtn;
    this.recording = recording;
    this.sending = sending;
    this.soundLL = soundLL;
    this.soundSv = soundSv;
    this.titleTV = titleTV;
    this.viewconvbtn = viewconvbtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnreadAudioChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so no parent is available to give the root its
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnreadAudioChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent is still passed so the inflater can build layout
    // params of the parent's type for the root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_unread_audio_chat, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnreadAudioChatBinding bind(@NonNull View rootView) {
    // The id of the last looked-up view is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.border2;
      // findViewById searches rootView and its descendants; lookups run in field order, so when
      // several views are missing only the first one in this order is reported.
      View border2 = rootView.findViewById(id);
      if (border2 == null) {
        break missingId;
      }

      id = R.id.border3;
      View border3 = rootView.findViewById(id);
      if (border3 == null) {
        break missingId;
      }

      id = R.id.canceled;
      // The cast throws ClassCastException if the view with this id is not a TextView; only a
      // missing view is turned into the named error below.
      TextView canceled = (TextView) rootView.findViewById(id);
      if (canceled == null) {
        break missingId;
      }

      id = R.id.close_img;
      MyImageView closeImg = (MyImageView) rootView.findViewById(id);
      if (closeImg == null) {
        break missingId;
      }

      // No lookup or null check here; if rootView is not a RelativeLayout, this cast throws
      // ClassCastException before the remaining lookups run.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.mic_img;
      MyImageView micImg = (MyImageView) rootView.findViewById(id);
      if (micImg == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = (TextView) rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.profilephoto_img;
      MyImageView profilephotoImg = (MyImageView) rootView.findViewById(id);
      if (profilephotoImg == null) {
        break missingId;
      }

      id = R.id.recordbtn;
      Button recordbtn = (Button) rootView.findViewById(id);
      if (recordbtn == null) {
        break missingId;
      }

      id = R.id.recording;
      ProgressBar recording = (ProgressBar) rootView.findViewById(id);
      if (recording == null) {
        break missingId;
      }

      id = R.id.sending;
      ProgressBar sending = (ProgressBar) rootView.findViewById(id);
      if (sending == null) {
        break missingId;
      }

      id = R.id.soundLL;
      LinearLayout soundLL = (LinearLayout) rootView.findViewById(id);
      if (soundLL == null) {
        break missingId;
      }

      id = R.id.sound_sv;
      ScrollView soundSv = (ScrollView) rootView.findViewById(id);
      if (soundSv == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = (TextView) rootView.findViewById(id);
      if (titleTV == null) {
        break missingId;
      }

      id = R.id.viewconvbtn;
      Button viewconvbtn = (Button) rootView.findViewById(id);
      if (viewconvbtn == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view.
      return new DialogUnreadAudioChatBinding((RelativeLayout) rootView, border2, border3, canceled,
          closeImg, main, micImg, nameTV, profilephotoImg, recordbtn, recording, sending, soundLL,
          soundSv, titleTV, viewconvbtn);
    }
    // Reached only through a break, so id holds the first missing lookup; getResourceName turns it
    // into the full resource name, so a missing nameTV is reported with a name ending in
    // id/nameTV.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view becomes a NullPointerException at bind time rather than a null field found
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
