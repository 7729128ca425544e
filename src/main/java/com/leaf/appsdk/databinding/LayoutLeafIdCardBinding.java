/*
 * Binds R.layout.layout_leaf_id_card under a FrameLayout root. After inflate builds the tree, bind
 * makes ten id lookups, among them the cardtab and scantab TextViews, the tabs LinearLayout, the
 * cardcontent and scancontent RelativeLayouts and the scanbtn Button. The view at
 * cardcontent_inner is not kept as a view; it is passed to InflIdCardBinding.bind and exposed as
 * cardcontentInner. Lookups run in a fixed order, and the first missing id stops the rest and
 * becomes a NullPointerException that names it.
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
import com.leaf.common.view.MyScrollView;

public final class LayoutLeafIdCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final RelativeLayout cardcontent;

  /**
   * Holds a binding object rather than a view, built from the view found under
   * R.id.cardcontent_inner.
   */
  @NonNull
  public final InflIdCardBinding cardcontentInner;

  @NonNull
  public final TextView cardtab;

  @NonNull
  public final MyImageView guideimg;

  @NonNull
  public final LinearLayout mainContent;

  /**
   * The same FrameLayout as rootView; bind casts once and passes it twice.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button scanbtn;

  @NonNull
  public final RelativeLayout scancontent;

  @NonNull
  public final TextView scantab;

  @NonNull
  public final LinearLayout tabs;

  private LayoutLeafIdCardBinding(@NonNull FrameLayout rootView, @NonNull MyScrollView SV,
      @NonNull RelativeLayout cardcontent, @NonNull InflIdCardBinding cardcontentInner,
      @NonNull TextView cardtab, @NonNull MyImageView guideimg, @NonNull LinearLayout mainContent,
      @NonNull FrameLayout root, @NonNull Button scanbtn, @NonNull RelativeLayout scancontent,
      @NonNull TextView scantab, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.SV = SV;
    this.cardcontent = cardcontent;
    this.cardcontentInner = cardcontentInner;
    this.cardtab = cardtab;
    this.guideimg = guideimg;
    this.mainContent = mainContent;
    this.root = root;
    this.scanbtn = scanbtn;
    this.scancontent = scancontent;
    this.scantab = scantab;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLeafIdCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach, so the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLeafIdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_leaf_id_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLeafIdCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.cardcontent;
      RelativeLayout cardcontent = rootView.findViewById(id);
      if (cardcontent == null) {
        break missingId;
      }

      // Looked up as a plain View because only its presence is checked here; the typed wrapping
      // happens in the next step.
      id = R.id.cardcontent_inner;
      View cardcontentInner = rootView.findViewById(id);
      if (cardcontentInner == null) {
        break missingId;
      }
      // Runs only after the null check, so a missing include is reported by this method with its
      // own id. Anything InflIdCardBinding.bind throws passes out of this method uncaught.
      InflIdCardBinding binding_cardcontentInner = InflIdCardBinding.bind(cardcontentInner);

      id = R.id.cardtab;
      TextView cardtab = rootView.findViewById(id);
      if (cardtab == null) {
        break missingId;
      }

      id = R.id.guideimg;
      MyImageView guideimg = rootView.findViewById(id);
      if (guideimg == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so no id is set for it. A root that is not a FrameLayout
      // throws ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.scanbtn;
      Button scanbtn = rootView.findViewById(id);
      if (scanbtn == null) {
        break missingId;
      }

      id = R.id.scancontent;
      RelativeLayout scancontent = rootView.findViewById(id);
      if (scancontent == null) {
        break missingId;
      }

      id = R.id.scantab;
      TextView scantab = rootView.findViewById(id);
      if (scantab == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutLeafIdCardBinding((FrameLayout) rootView, SV, cardcontent,
          binding_cardcontentInner, cardtab, guideimg, mainContent, root, scanbtn, scancontent,
          scantab, tabs);
    }
    // Reached only by a break, with id naming the view that was null. For example, a layout
    // lacking scantab produces a message with the resource name of R.id.scantab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
