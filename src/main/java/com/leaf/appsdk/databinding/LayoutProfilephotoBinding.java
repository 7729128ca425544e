/*
 * Gives typed access to the views of the profile-photo layout through seventeen public final
 * fields, so callers need no lookups of their own. Both inflate overloads end in bind, and a
 * caller that already holds an inflated tree can call bind directly. bind finds each required ID
 * under the root and stops at the first one that is absent; if all are found, it passes the views
 * to the private constructor. The object keeps no other state, and each field is set once, in the
 * constructor.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.view.MyScrollView;

public final class LayoutProfilephotoBinding implements ViewBinding {
  /**
   * getRoot returns this field. It is the same instance as root, because bind passes the one cast
   * rootView for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final MyImageView camerabtn;

  @NonNull
  public final MyImageView deletebtn;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView facephototab;

  @NonNull
  public final MyImageView gallerybtn;

  @NonNull
  public final LinearLayout hasphotoLL;

  @NonNull
  public final ImageView img;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView nophoto;

  @NonNull
  public final TextView profilephototab;

  @NonNull
  public final Button retrybtn;

  /**
   * This field is not looked up by ID. bind fills it by casting the top view of the tree, so it is
   * the same object as rootView.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button rotateleftbtn;

  @NonNull
  public final Button rotaterightbtn;

  @NonNull
  public final LinearLayout tabcontent;

  @NonNull
  public final LinearLayout tabs;

  /**
   * The constructor is private, so bind is the only way to get an instance; it stores its
   * arguments without checking them.
   */
  private LayoutProfilephotoBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull MyImageView camerabtn, @NonNull MyImageView deletebtn, @NonNull TextView desc,
      @NonNull TextView facephototab, @NonNull MyImageView gallerybtn,
      @NonNull LinearLayout hasphotoLL, @NonNull ImageView img, @NonNull LinearLayout mainContent,
      @NonNull TextView nophoto, @NonNull TextView profilephototab, @NonNull Button retrybtn,
      @NonNull FrameLayout root, @NonNull Button rotateleftbtn, @NonNull Button rotaterightbtn,
      @NonNull LinearLayout tabcontent, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.SV = SV;
    this.camerabtn = camerabtn;
    this.deletebtn = deletebtn;
    this.desc = desc;
    this.facephototab = facephototab;
    this.gallerybtn = gallerybtn;
    this.hasphotoLL = hasphotoLL;
    this.img = img;
    this.mainContent = mainContent;
    this.nophoto = nophoto;
    this.profilephototab = profilephototab;
    this.retrybtn = retrybtn;
    this.root = root;
    this.rotateleftbtn = rotateleftbtn;
    this.rotaterightbtn = rotaterightbtn;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
  }

  /**
   * Returns the top FrameLayout of the bound tree; this is the view to place on screen when the
   * layout was inflated without a parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are not resolved against a container,
   * and the caller must add getRoot somewhere itself.
   */
  @NonNull
  public static LayoutProfilephotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProfilephotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters and the
    // returned view is the layout root rather than parent.
    View root = inflater.inflate(R.layout.layout_profilephoto, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView. The view
    // is added before any ID is checked, so a bind that fails leaves the view in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the required IDs, and findViewById also tests the view
   * itself. Each result is cast to its field type, so an ID found on a view of another type throws
   * ClassCastException rather than being reported as missing.
   */
  @NonNull
  public static LayoutProfilephotoBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // A failed lookup breaks out of this labelled block with id still set, so the code after it
    // knows which view was absent. For example, a tree without retrybtn leaves id equal to
    // R.id.retrybtn, and none of the later lookups run.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = (MyScrollView) rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.camerabtn;
      MyImageView camerabtn = (MyImageView) rootView.findViewById(id);
      if (camerabtn == null) {
        break missingId;
      }

      id = R.id.deletebtn;
      MyImageView deletebtn = (MyImageView) rootView.findViewById(id);
      if (deletebtn == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.facephototab;
      TextView facephototab = (TextView) rootView.findViewById(id);
      if (facephototab == null) {
        break missingId;
      }

      id = R.id.gallerybtn;
      MyImageView gallerybtn = (MyImageView) rootView.findViewById(id);
      if (gallerybtn == null) {
        break missingId;
      }

      id = R.id.hasphotoLL;
      LinearLayout hasphotoLL = (LinearLayout) rootView.findViewById(id);
      if (hasphotoLL == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = (ImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = (LinearLayout) rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nophoto;
      TextView nophoto = (TextView) rootView.findViewById(id);
      if (nophoto == null) {
        break missingId;
      }

      id = R.id.profilephototab;
      TextView profilephototab = (TextView) rootView.findViewById(id);
      if (profilephototab == null) {
        break missingId;
      }

      id = R.id.retrybtn;
      Button retrybtn = (Button) rootView.findViewById(id);
      if (retrybtn == null) {
        break missingId;
      }

      // The cast happens between the retrybtn and rotateleftbtn lookups, so a root that is not a
      // FrameLayout throws ClassCastException only after every earlier ID was found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.rotateleftbtn;
      Button rotateleftbtn = (Button) rootView.findViewById(id);
      if (rotateleftbtn == null) {
        break missingId;
      }

      id = R.id.rotaterightbtn;
      Button rotaterightbtn = (Button) rootView.findViewById(id);
      if (rotaterightbtn == null) {
        break missingId;
      }

      id = R.id.tabcontent;
      LinearLayout tabcontent = (LinearLayout) rootView.findViewById(id);
      if (tabcontent == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = (LinearLayout) rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutProfilephotoBinding((FrameLayout) rootView, SV, camerabtn, deletebtn, desc,
          facephototab, gallerybtn, hasphotoLL, img, mainContent, nophoto, profilephototab, retrybtn,
          root, rotateleftbtn, rotaterightbtn, tabcontent, tabs);
    }
    // Reached only through a break. getResourceName turns the integer ID into a name of the form
    // package:id/entry, such as one ending in id/camerabtn, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
