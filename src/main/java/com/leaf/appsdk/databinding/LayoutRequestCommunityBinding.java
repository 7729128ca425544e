/*
 * Gives typed access to the twenty views of the community-request form, which include text fields,
 * two spinners, several content sections and a submit button. A caller inflates the layout through
 * an inflate overload or passes an existing tree to bind, and both paths run bind's lookups in a
 * fixed order. The first ID that cannot be found ends binding with a NullPointerException that
 * names it; otherwise the private constructor stores every view once. The only shared state is
 * these final fields, and nothing in this class changes them afterwards.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class LayoutRequestCommunityBinding implements ViewBinding {
  /**
   * This is the value of getRoot. It is the same object as root, since bind hands the one cast
   * view to both parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout communityContent;

  /**
   * The field is typed as the library's FloatingHintEditText, so a plain EditText carrying this ID
   * fails the cast in bind.
   */
  @NonNull
  public final FloatingHintEditText communityaddressET;

  @NonNull
  public final FloatingHintEditText communitynameET;

  @NonNull
  public final Spinner communitytypeSpinner;

  @NonNull
  public final FloatingHintEditText emailET;

  @NonNull
  public final TextView exp;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final FloatingHintEditText fullnameET;

  @NonNull
  public final LinearLayout homeaddressContent;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FloatingHintEditText phoneET;

  /**
   * This field gets no ID lookup: it is the tree's top view after a cast to FrameLayout, so it is
   * identical to rootView.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout storeContent;

  @NonNull
  public final FloatingHintEditText storeaddressET;

  @NonNull
  public final FloatingHintEditText storecatET;

  @NonNull
  public final FloatingHintEditText storenameET;

  @NonNull
  public final Button submitbtn;

  @NonNull
  public final LinearLayout tamanContent;

  @NonNull
  public final Spinner tamanSpinner;

  /**
   * The constructor is private, so instances come only from bind, after every argument has been
   * checked for null.
   */
  private LayoutRequestCommunityBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout communityContent,
      @NonNull FloatingHintEditText communityaddressET,
      @NonNull FloatingHintEditText communitynameET, @NonNull Spinner communitytypeSpinner,
      @NonNull FloatingHintEditText emailET, @NonNull TextView exp, @NonNull LinearLayout form,
      @NonNull FloatingHintEditText fullnameET, @NonNull LinearLayout homeaddressContent,
      @NonNull LinearLayout mainContent, @NonNull FloatingHintEditText phoneET,
      @NonNull FrameLayout root, @NonNull LinearLayout storeContent,
      @NonNull FloatingHintEditText storeaddressET, @NonNull FloatingHintEditText storecatET,
      @NonNull FloatingHintEditText storenameET, @NonNull Button submitbtn,
      @NonNull LinearLayout tamanContent, @NonNull Spinner tamanSpinner) {
    this.rootView = rootView;
    this.SV = SV;
    this.communityContent = communityContent;
    this.communityaddressET = communityaddressET;
    this.communitynameET = communitynameET;
    this.communitytypeSpinner = communitytypeSpinner;
    this.emailET = emailET;
    this.exp = exp;
    this.form = form;
    this.fullnameET = fullnameET;
    this.homeaddressContent = homeaddressContent;
    this.mainContent = mainContent;
    this.phoneET = phoneET;
    this.root = root;
    this.storeContent = storeContent;
    this.storeaddressET = storeaddressET;
    this.storecatET = storecatET;
    this.storenameET = storenameET;
    this.submitbtn = submitbtn;
    this.tamanContent = tamanContent;
    this.tamanSpinner = tamanSpinner;
  }

  /**
   * Returns the top FrameLayout that holds the whole form.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching; the caller must add
   * getRoot to a container.
   */
  @NonNull
  public static LayoutRequestCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRequestCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so this returns the layout root even when a
    // parent is given, and the parent only shapes its layout parameters.
    View root = inflater.inflate(R.layout.layout_request_community, parent, false);
    // A null parent together with a true flag makes addView throw NullPointerException. The view
    // is added before bind runs, so it stays in parent even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks each view up by ID under rootView and casts it to its field type, in the same order as
   * the constructor's parameters. A view of the wrong type throws ClassCastException, not the
   * missing-ID exception.
   */
  @NonNull
  public static LayoutRequestCommunityBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it holds the ID that
    // failed. For example, if SV and communityContent exist but communityaddressET does not, id
    // ends as R.id.communityaddressET and the remaining lookups are skipped.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.communityContent;
      LinearLayout communityContent = (LinearLayout) rootView.findViewById(id);
      if (communityContent == null) {
        break missingId;
      }

      id = R.id.communityaddressET;
      FloatingHintEditText communityaddressET = (FloatingHintEditText) rootView.findViewById(id);
      if (communityaddressET == null) {
        break missingId;
      }

      id = R.id.communitynameET;
      FloatingHintEditText communitynameET = (FloatingHintEditText) rootView.findViewById(id);
      if (communitynameET == null) {
        break missingId;
      }

      id = R.id.communitytypeSpinner;
      Spinner communitytypeSpinner = (Spinner) rootView.findViewById(id);
      if (communitytypeSpinner == null) {
        break missingId;
      }

      id = R.id.emailET;
      FloatingHintEditText emailET = (FloatingHintEditText) rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.exp;
      TextView exp = (TextView) rootView.findViewById(id);
      if (exp == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = (LinearLayout) rootView.findViewById(id);
      if (form == null) {
        break missingId;
      }

      id = R.id.fullnameET;
      FloatingHintEditText fullnameET = (FloatingHintEditText) rootView.findViewById(id);
      if (fullnameET == null) {
        break missingId;
      }

      id = R.id.homeaddressContent;
      LinearLayout homeaddressContent = (LinearLayout) rootView.findViewById(id);
      if (homeaddressContent == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.phoneET;
      FloatingHintEditText phoneET = (FloatingHintEditText) rootView.findViewById(id);
      if (phoneET == null) {
        break missingId;
      }

      // This cast sits between the phoneET and storeContent lookups, so a top view that is not a
      // FrameLayout is reported only if the first twelve lookups succeed.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.storeContent;
      LinearLayout storeContent = (LinearLayout) rootView.findViewById(id);
      if (storeContent == null) {
        break missingId;
      }

      id = R.id.storeaddressET;
      FloatingHintEditText storeaddressET = (FloatingHintEditText) rootView.findViewById(id);
      if (storeaddressET == null) {
        break missingId;
      }

      id = R.id.storecatET;
      FloatingHintEditText storecatET = (FloatingHintEditText) rootView.findViewById(id);
      if (storecatET == null) {
        break missingId;
      }

      id = R.id.storenameET;
      FloatingHintEditText storenameET = (FloatingHintEditText) rootView.findViewById(id);
      if (storenameET == null) {
        break missingId;
      }

      id = R.id.submitbtn;
      Button submitbtn = (Button) rootView.findViewById(id);
      if (submitbtn == null) {
        break missingId;
      }

      id = R.id.tamanContent;
      LinearLayout tamanContent = (LinearLayout) rootView.findViewById(id);
      if (tamanContent == null) {
        break missingId;
      }

      id = R.id.tamanSpinner;
      Spinner tamanSpinner = (Spinner) rootView.findViewById(id);
      if (tamanSpinner == null) {
        break missingId;
      }

      // rootView is cast again for the first argument; it and root refer to the same view.
      return new LayoutRequestCommunityBinding((FrameLayout) rootView, SV, communityContent,
          communityaddressET, communitynameET, communitytypeSpinner, emailET, exp, form, fullnameET,
          homeaddressContent, mainContent, phoneET, root, storeContent, storeaddressET, storecatET,
          storenameET, submitbtn, tamanContent, tamanSpinner);
    }
    // Runs only after a break. getResourceName gives the ID's full resource name, of the form
    // package:id/entry, so the message can say which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
