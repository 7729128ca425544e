/*
 * Wraps an inflated guest layout, whose root must be a FrameLayout, in an object that holds one
 * typed, final reference per required child view, so callers skip repeated lookups. A caller
 * either uses inflate, which builds the view tree from the layout resource and hands it to bind,
 * or calls bind directly on a tree inflated elsewhere. bind resolves each id in a fixed order and
 * stops at the first id with no matching view, throwing an exception that names it. A returned
 * binding therefore has every field set. The same root view is reachable through getRoot and
 * through the public root field.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

public final class LayoutGuestBinding implements ViewBinding {
  /**
   * The view given to bind, cast to FrameLayout. getRoot returns it, and the public root field
   * refers to the same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView applogo;

  @NonNull
  public final LinearLayout btnVG;

  /**
   * emailET and pwdET are the only fields of the FloatingHintEditText library type, so their text
   * is read through that widget's API.
   */
  @NonNull
  public final FloatingHintEditText emailET;

  @NonNull
  public final Button fbloginbtn;

  @NonNull
  public final ImageView fbloginimg;

  @NonNull
  public final TextView forgotpwdtv;

  @NonNull
  public final Button gloginbtn;

  @NonNull
  public final ImageView gloginimg;

  @NonNull
  public final Button goregisterbtn;

  @NonNull
  public final Button loginbtn;

  @NonNull
  public final TextView loginviafb;

  @NonNull
  public final TextView loginviagoogle;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final MyImageView mainbg;

  @NonNull
  public final View middleView;

  @NonNull
  public final Button orOtherTV;

  @NonNull
  public final FloatingHintEditText pwdET;

  @NonNull
  public final RadioButton radioFemale;

  @NonNull
  public final RadioButton radioMale;

  @NonNull
  public final TextView regBackbtn;

  /**
   * The reg fields from here through regRefererEmailET, except regGenderRG, are declared as plain
   * View. bind accepts a view of any class with these ids, and callers must cast to reach subtype
   * methods.
   */
  @NonNull
  public final View regCountryspinnerFI;

  @NonNull
  public final View regEmailET;

  @NonNull
  public final RadioGroup regGenderRG;

  @NonNull
  public final View regMobilephoneET;

  @NonNull
  public final View regNameET;

  @NonNull
  public final View regNicknameET;

  @NonNull
  public final View regPcodeET;

  @NonNull
  public final View regPwdET;

  @NonNull
  public final View regRefererEmailET;

  @NonNull
  public final ScrollView registerSV;

  @NonNull
  public final Button registerbtn;

  /**
   * The same object as rootView, because bind fills both from the one view it is given.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final RelativeLayout thirdPartyLoginRL;

  @NonNull
  public final TextView tnc;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private, so instances come only from bind, and only after every lookup has succeeded. No
   * argument is ever null.
   */
  private LayoutGuestBinding(@NonNull FrameLayout rootView, @NonNull ImageView applogo,
      @NonNull LinearLayout btnVG, @NonNull FloatingHintEditText emailET,
      @NonNull Button fbloginbtn, @NonNull ImageView fbloginimg, @NonNull TextView forgotpwdtv,
      @NonNull Button gloginbtn, @NonNull ImageView gloginimg, @NonNull Button goregisterbtn,
      @NonNull Button loginbtn, @NonNull TextView loginviafb, @NonNull TextView loginviagoogle,
      @NonNull RelativeLayout mainContent, @NonNull MyImageView mainbg, @NonNull View middleView,
      @NonNull Button orOtherTV, @NonNull FloatingHintEditText pwdET,
      @NonNull RadioButton radioFemale, @NonNull RadioButton radioMale, @NonNull TextView regBackbtn,
      @NonNull View regCountryspinnerFI, @NonNull View regEmailET, @NonNull RadioGroup regGenderRG,
      @NonNull View regMobilephoneET, @NonNull View regNameET, @NonNull View regNicknameET,
      @NonNull View regPcodeET, @NonNull View regPwdET, @NonNull View regRefererEmailET,
      @NonNull ScrollView registerSV, @NonNull Button registerbtn, @NonNull FrameLayout root,
      @NonNull RelativeLayout thirdPartyLoginRL, @NonNull TextView tnc,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.applogo = applogo;
    this.btnVG = btnVG;
    this.emailET = emailET;
    this.fbloginbtn = fbloginbtn;
    this.fbloginimg = fbloginimg;
    this.forgotpwdtv = forgotpwdtv;
    this.gloginbtn = gloginbtn;
    this.gloginimg = gloginimg;
    this.goregisterbtn = goregisterbtn;
    this.loginbtn = loginbtn;
    this.loginviafb = loginviafb;
    this.loginviagoogle = loginviagoogle;
    this.mainContent = mainContent;
    this.mainbg = mainbg;
    this.middleView = middleView;
    this.orOtherTV = orOtherTV;
    this.pwdET = pwdET;
    this.radioFemale = radioFemale;
    this.radioMale = radioMale;
    this.regBackbtn = regBackbtn;
    this.regCountryspinnerFI = regCountryspinnerFI;
    this.regEmailET = regEmailET;
    this.regGenderRG = regGenderRG;
    this.regMobilephoneET = regMobilephoneET;
    this.regNameET = regNameET;
    this.regNicknameET = regNicknameET;
    this.regPcodeET = regPcodeET;
    this.regPwdET = regPwdET;
    this.regRefererEmailET = regRefererEmailET;
    this.registerSV = registerSV;
    this.registerbtn = registerbtn;
    this.root = root;
    this.thirdPartyLoginRL = thirdPartyLoginRL;
    this.tnc = tnc;
    this.viewFlipper = viewFlipper;
  }

  /**
   * Required by ViewBinding. Returns the outermost view of the tree, the one a caller attaches to
   * a window or a parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes from the XML are not resolved
   * against any container and the view is left unattached.
   */
  @NonNull
  public static LayoutGuestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params are generated for it; attaching is left to
    // addView below. A non-null parent with attachToParent false leaves the view detached. With
    // attachToParent true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_guest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the freshly inflated tree. A layout that lacks any of the required ids throws here.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a FrameLayout and that contains all the ids below, whether or
   * not inflate produced it.
   */
  @NonNull
  public static LayoutGuestBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Labeled block: a failed lookup breaks out while id still holds the failing id, so the single
    // error path after the block serves every lookup. Example: if forgotpwdtv is absent, the first
    // five lookups pass, id is set to R.id.forgotpwdtv, the null check breaks, and the exception
    // names that resource.
    missingId: {
      id = R.id.applogo;
      // findViewById searches rootView and its descendants. Assigning the result to ImageView
      // casts it, so a view with this id but another class throws ClassCastException rather than
      // the missing-view error.
      ImageView applogo = rootView.findViewById(id);
      if (applogo == null) {
        break missingId;
      }

      id = R.id.btnVG;
      LinearLayout btnVG = rootView.findViewById(id);
      if (btnVG == null) {
        break missingId;
      }

      id = R.id.emailET;
      FloatingHintEditText emailET = rootView.findViewById(id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.fbloginbtn;
      Button fbloginbtn = rootView.findViewById(id);
      if (fbloginbtn == null) {
        break missingId;
      }

      id = R.id.fbloginimg;
      ImageView fbloginimg = rootView.findViewById(id);
      if (fbloginimg == null) {
        break missingId;
      }

      id = R.id.forgotpwdtv;
      TextView forgotpwdtv = rootView.findViewById(id);
      if (forgotpwdtv == null) {
        break missingId;
      }

      id = R.id.gloginbtn;
      Button gloginbtn = rootView.findViewById(id);
      if (gloginbtn == null) {
        break missingId;
      }

      id = R.id.gloginimg;
      ImageView gloginimg = rootView.findViewById(id);
      if (gloginimg == null) {
        break missingId;
      }

      id = R.id.goregisterbtn;
      Button goregisterbtn = rootView.findViewById(id);
      if (goregisterbtn == null) {
        break missingId;
      }

      id = R.id.loginbtn;
      Button loginbtn = rootView.findViewById(id);
      if (loginbtn == null) {
        break missingId;
      }

      id = R.id.loginviafb;
      TextView loginviafb = rootView.findViewById(id);
      if (loginviafb == null) {
        break missingId;
      }

      id = R.id.loginviagoogle;
      TextView loginviagoogle = rootView.findViewById(id);
      if (loginviagoogle == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.mainbg;
      MyImageView mainbg = rootView.findViewById(id);
      if (mainbg == null) {
        break missingId;
      }

      id = R.id.middleView;
      // Assigned to plain View, so a view of any class with this id passes.
      View middleView = rootView.findViewById(id);
      if (middleView == null) {
        break missingId;
      }

      id = R.id.orOtherTV;
      Button orOtherTV = rootView.findViewById(id);
      if (orOtherTV == null) {
        break missingId;
      }

      id = R.id.pwdET;
      FloatingHintEditText pwdET = rootView.findViewById(id);
      if (pwdET == null) {
        break missingId;
      }

      id = R.id.radio_female;
      RadioButton radioFemale = rootView.findViewById(id);
      if (radioFemale == null) {
        break missingId;
      }

      id = R.id.radio_male;
      RadioButton radioMale = rootView.findViewById(id);
      if (radioMale == null) {
        break missingId;
      }

      id = R.id.reg_backbtn;
      TextView regBackbtn = rootView.findViewById(id);
      if (regBackbtn == null) {
        break missingId;
      }

      id = R.id.reg_countryspinnerFI;
      View regCountryspinnerFI = rootView.findViewById(id);
      if (regCountryspinnerFI == null) {
        break missingId;
      }

      id = R.id.reg_emailET;
      View regEmailET = rootView.findViewById(id);
      if (regEmailET == null) {
        break missingId;
      }

      id = R.id.reg_gender_RG;
      RadioGroup regGenderRG = rootView.findViewById(id);
      if (regGenderRG == null) {
        break missingId;
      }

      id = R.id.reg_mobilephoneET;
      View regMobilephoneET = rootView.findViewById(id);
      if (regMobilephoneET == null) {
        break missingId;
      }

      id = R.id.reg_nameET;
      View regNameET = rootView.findViewById(id);
      if (regNameET == null) {
        break missingId;
      }

      id = R.id.reg_nicknameET;
      View regNicknameET = rootView.findViewById(id);
      if (regNicknameET == null) {
        break missingId;
      }

      id = R.id.reg_pcodeET;
      View regPcodeET = rootView.findViewById(id);
      if (regPcodeET == null) {
        break missingId;
      }

      id = R.id.reg_pwdET;
      View regPwdET = rootView.findViewById(id);
      if (regPwdET == null) {
        break missingId;
      }

      id = R.id.reg_refererEmailET;
      View regRefererEmailET = rootView.findViewById(id);
      if (regRefererEmailET == null) {
        break missingId;
      }

      id = R.id.registerSV;
      ScrollView registerSV = rootView.findViewById(id);
      if (registerSV == null) {
        break missingId;
      }

      id = R.id.registerbtn;
      Button registerbtn = rootView.findViewById(id);
      if (registerbtn == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because it needs no id of its own here. A root
      // that is not a FrameLayout throws ClassCastException at this point, after every earlier
      // lookup has already passed.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.thirdPartyLoginRL;
      RelativeLayout thirdPartyLoginRL = rootView.findViewById(id);
      if (thirdPartyLoginRL == null) {
        break missingId;
      }

      id = R.id.tnc;
      TextView tnc = rootView.findViewById(id);
      if (tnc == null) {
        break missingId;
      }

      id = R.id.view_flipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds. rootView is passed twice: once for the private
      // rootView and once for the public root field.
      return new LayoutGuestBinding((FrameLayout) rootView, applogo, btnVG, emailET, fbloginbtn,
          fbloginimg, forgotpwdtv, gloginbtn, gloginimg, goregisterbtn, loginbtn, loginviafb,
          loginviagoogle, mainContent, mainbg, middleView, orOtherTV, pwdET, radioFemale, radioMale,
          regBackbtn, regCountryspinnerFI, regEmailET, regGenderRG, regMobilephoneET, regNameET,
          regNicknameET, regPcodeET, regPwdET, regRefererEmailET, registerSV, registerbtn, root,
          thirdPartyLoginRL, tnc, viewFlipper);
    }
    // id still holds the last value assigned before the break, which is the missing view's id.
    // getResourceName turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by this exception carrying the resource name, not by a null
    // return, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
