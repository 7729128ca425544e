/*
 * Collects the views of R.layout.layout_chat into one object. They include the message EditText,
 * the send and record Buttons, several ImageButtons, a ProgressBar, the scroll view and content
 * container, and app-specific view types. inflate builds the tree and delegates to bind, which
 * fills sixteen public references by ID lookup or by casting the root. Only then does it call the
 * private constructor. Any absent ID makes bind throw with that ID's resource name, so callers
 * never receive an instance with null fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.obj.RelativeLayoutWithResizeListener;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutChatBinding implements ViewBinding {
  /**
   * The inflated FrameLayout returned by getRoot; bind passes the same object for the public root
   * field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton attachbtn;

  @NonNull
  public final ImageButton audiobtn;

  /**
   * Typed as a plain View, so callers can use only View methods on it without a cast.
   */
  @NonNull
  public final View blocked;

  @NonNull
  public final TextView canceled;

  @NonNull
  public final LinearLayout chatContent;

  @NonNull
  public final MyScrollView chatSV;

  @NonNull
  public final RelativeLayoutWithResizeListener floatBtmRL;

  @NonNull
  public final ImageButton keyboardbtn;

  @NonNull
  public final MyImageView micImg;

  @NonNull
  public final EditText msgET;

  @NonNull
  public final Button recordbtn;

  @NonNull
  public final ProgressBar recording;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button sendbtn;

  @NonNull
  public final ImageButton stickerbtn;

  @NonNull
  public final TextView unseenreplyTV;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private LayoutChatBinding(@NonNull FrameLayout rootView, @NonNull ImageButton attachbtn,
      @NonNull ImageButton audiobtn, @NonNull View blocked, @NonNull TextView canceled,
      @NonNull LinearLayout chatContent, @NonNull MyScrollView chatSV,
      @NonNull RelativeLayoutWithResizeListener floatBtmRL, @NonNull ImageButton keyboardbtn,
      @NonNull MyImageView micImg, @NonNull EditText msgET, @NonNull Button recordbtn,
      @NonNull ProgressBar recording, @NonNull FrameLayout root, @NonNull Button sendbtn,
      @NonNull ImageButton stickerbtn, @NonNull TextView unseenreplyTV) {
    this.rootView = rootView;
    this.attachbtn = attachbtn;
    this.audiobtn = audiobtn;
    this.blocked = blocked;
    this.canceled = canceled;
    this.chatContent = chatContent;
    this.chatSV = chatSV;
    this.floatBtmRL = floatBtmRL;
    this.keyboardbtn = keyboardbtn;
    this.micImg = micImg;
    this.msgET = msgET;
    this.recordbtn = recordbtn;
    this.recording = recording;
    this.root = root;
    this.sendbtn = sendbtn;
    this.stickerbtn = stickerbtn;
    this.unseenreplyTV = unseenreplyTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout root's layout_ attributes are not applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the returned object is the layout's own root whether
    // or not attachToParent is set.
    View view = inflater.inflate(R.layout.layout_chat, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutChatBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is written to id before its lookup, so leaving this labeled block by break keeps the
    // ID of the first missing view for the message below.
    missingId: {
      id = R.id.attachbtn;
      ImageButton attachbtn = rootView.findViewById(id);
      if (attachbtn == null) {
        break missingId;
      }

      id = R.id.audiobtn;
      ImageButton audiobtn = rootView.findViewById(id);
      if (audiobtn == null) {
        break missingId;
      }

      id = R.id.blocked;
      // Assigned as View, so any view class under this ID is accepted; only its presence is
      // checked.
      View blocked = rootView.findViewById(id);
      if (blocked == null) {
        break missingId;
      }

      id = R.id.canceled;
      TextView canceled = rootView.findViewById(id);
      if (canceled == null) {
        break missingId;
      }

      id = R.id.chatContent;
      LinearLayout chatContent = rootView.findViewById(id);
      if (chatContent == null) {
        break missingId;
      }

      id = R.id.chatSV;
      MyScrollView chatSV = rootView.findViewById(id);
      if (chatSV == null) {
        break missingId;
      }

      id = R.id.floatBtmRL;
      // findViewById is generic, so the result is cast to RelativeLayoutWithResizeListener on
      // assignment; a view of another class under this ID throws ClassCastException instead of
      // taking the missing-ID path.
      RelativeLayoutWithResizeListener floatBtmRL = rootView.findViewById(id);
      if (floatBtmRL == null) {
        break missingId;
      }

      id = R.id.keyboardbtn;
      ImageButton keyboardbtn = rootView.findViewById(id);
      if (keyboardbtn == null) {
        break missingId;
      }

      id = R.id.mic_img;
      MyImageView micImg = rootView.findViewById(id);
      if (micImg == null) {
        break missingId;
      }

      id = R.id.msgET;
      EditText msgET = rootView.findViewById(id);
      if (msgET == null) {
        break missingId;
      }

      id = R.id.recordbtn;
      Button recordbtn = rootView.findViewById(id);
      if (recordbtn == null) {
        break missingId;
      }

      id = R.id.recording;
      ProgressBar recording = rootView.findViewById(id);
      if (recording == null) {
        break missingId;
      }

      // Cast rather than looked up; a top element that is not a FrameLayout throws
      // ClassCastException before sendbtn and the later IDs are searched.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.sendbtn;
      Button sendbtn = rootView.findViewById(id);
      if (sendbtn == null) {
        break missingId;
      }

      id = R.id.stickerbtn;
      ImageButton stickerbtn = rootView.findViewById(id);
      if (stickerbtn == null) {
        break missingId;
      }

      id = R.id.unseenreplyTV;
      TextView unseenreplyTV = rootView.findViewById(id);
      if (unseenreplyTV == null) {
        break missingId;
      }

      return new LayoutChatBinding((FrameLayout) rootView, attachbtn, audiobtn, blocked, canceled,
          chatContent, chatSV, floatBtmRL, keyboardbtn, micImg, msgET, recordbtn, recording, root,
          sendbtn, stickerbtn, unseenreplyTV);
    }
    // Reached only through a break; getResourceName converts id to its package:type/entry form for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
