/*
 * Binds the layout_otp layout: inflate creates the tree and bind resolves nine child views by id,
 * then casts the root to FrameLayout and builds the binding. The views cover a phone number entry
 * with a dialing-code Spinner and an OTP entry. If any id is absent, bind throws a
 * NullPointerException naming it, so a returned binding has no null fields.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutOtpBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final Spinner dialingCodeSpinner;

  @NonNull
  public final LinearLayout enterOtpLL;

  @NonNull
  public final LinearLayout enterPhonenumberLL;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final EditText otpET;

  @NonNull
  public final TextView otpPrefixTV;

  @NonNull
  public final EditText phoneET;

  @NonNull
  public final TextView resendOtpTV;

  /**
   * Filled by casting the bound view, not by an id lookup; identical to rootView.
   */
  @NonNull
  public final FrameLayout root;

  /**
   * Positional arguments with repeated types (three LinearLayouts, two EditTexts, two TextViews),
   * so a reordered call still compiles but swaps views.
   */
  private LayoutOtpBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull Spinner dialingCodeSpinner, @NonNull LinearLayout enterOtpLL,
      @NonNull LinearLayout enterPhonenumberLL, @NonNull LinearLayout mainContent,
      @NonNull EditText otpET, @NonNull TextView otpPrefixTV, @NonNull EditText phoneET,
      @NonNull TextView resendOtpTV, @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.dialingCodeSpinner = dialingCodeSpinner;
    this.enterOtpLL = enterOtpLL;
    this.enterPhonenumberLL = enterPhonenumberLL;
    this.mainContent = mainContent;
    this.otpET = otpET;
    this.otpPrefixTV = otpPrefixTV;
    this.phoneET = phoneET;
    this.resendOtpTV = resendOtpTV;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: no container layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root for bind. A non-null parent is
    // required when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.layout_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOtpBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each step stores id before findViewById, so a break leaves the failing id behind. For
    // example, if phoneET is missing, the lookups for SV through otpPrefixTV have succeeded,
    // resendOtpTV is skipped, and the message names phoneET.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.dialingCodeSpinner;
      // The typed assignment casts the found view, so a view with this id that is not a Spinner
      // throws ClassCastException instead of reaching the missing-view path.
      Spinner dialingCodeSpinner = rootView.findViewById(id);
      if (dialingCodeSpinner == null) {
        break missingId;
      }

      id = R.id.enterOtpLL;
      LinearLayout enterOtpLL = rootView.findViewById(id);
      if (enterOtpLL == null) {
        break missingId;
      }

      id = R.id.enterPhonenumberLL;
      LinearLayout enterPhonenumberLL = rootView.findViewById(id);
      if (enterPhonenumberLL == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.otpET;
      EditText otpET = rootView.findViewById(id);
      if (otpET == null) {
        break missingId;
      }

      id = R.id.otpPrefixTV;
      TextView otpPrefixTV = rootView.findViewById(id);
      if (otpPrefixTV == null) {
        break missingId;
      }

      id = R.id.phoneET;
      EditText phoneET = rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      id = R.id.resendOtpTV;
      TextView resendOtpTV = rootView.findViewById(id);
      if (resendOtpTV == null) {
        break missingId;
      }

      // Runs only after all nine lookups pass; a non-FrameLayout root throws ClassCastException
      // here.
      FrameLayout root = (FrameLayout) rootView;

      return new LayoutOtpBinding((FrameLayout) rootView, SV, dialingCodeSpinner, enterOtpLL,
          enterPhonenumberLL, mainContent, otpET, otpPrefixTV, phoneET, resendOtpTV, root);
    }
    // Reached only via break; the numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
