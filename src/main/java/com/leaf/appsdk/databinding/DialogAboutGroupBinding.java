/*
 * Gives typed, final references to the views of the dialog_about_group layout, so callers need no
 * lookups of their own. Callers either call inflate, which builds the hierarchy and passes it to
 * bind, or call bind on a hierarchy they already have. bind looks up ten child views by id and
 * treats the root itself as both rootView and root. It then either builds the instance or throws.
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

public final class DialogAboutGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MyScrollView SV;

  @NonNull
  public final LinearLayout btnLL;

  @NonNull
  public final Button closebtn;

  @NonNull
  public final TextView desc;

  @NonNull
  public final MyImageView img;

  @NonNull
  public final Button joinbtn;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView membercount;

  @NonNull
  public final TextView nametv;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final RelativeLayout root;

  private DialogAboutGroupBinding(@NonNull RelativeLayout rootView, @NonNull MyScrollView SV,
      @NonNull LinearLayout btnLL, @NonNull Button closebtn, @NonNull TextView desc,
      @NonNull MyImageView img, @NonNull Button joinbtn, @NonNull RelativeLayout mainContent,
      @NonNull TextView membercount, @NonNull TextView nametv, @NonNull ProgressBar progressBar1,
      @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.SV = SV;
    this.btnLL = btnLL;
    this.closebtn = closebtn;
    this.desc = desc;
    this.img = img;
    this.joinbtn = joinbtn;
    this.mainContent = mainContent;
    this.membercount = membercount;
    this.nametv = nametv;
    this.progressBar1 = progressBar1;
    this.root = root;
  }

  /**
   * Returns the top-level view, which is the same object as the public root field.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static DialogAboutGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view. When attachToParent is true, the root is added
   * afterwards with addView, so a non-null parent is required in that case.
   */
  @NonNull
  public static DialogAboutGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_about_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAboutGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so a break out of this block leaves the id of the
    // first missing view for the message below. The lookups run in a fixed order and stop at the
    // first miss.
    missingId: {
      id = R.id.SV;
      MyScrollView SV = rootView.findViewById(id);
      if (SV == null) {
        break missingId;
      }

      id = R.id.btnLL;
      LinearLayout btnLL = rootView.findViewById(id);
      if (btnLL == null) {
        break missingId;
      }

      id = R.id.closebtn;
      Button closebtn = rootView.findViewById(id);
      if (closebtn == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.img;
      MyImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.joinbtn;
      Button joinbtn = rootView.findViewById(id);
      if (joinbtn == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.membercount;
      TextView membercount = rootView.findViewById(id);
      if (membercount == null) {
        break missingId;
      }

      id = R.id.nametv;
      TextView nametv = rootView.findViewById(id);
      if (nametv == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // root needs no lookup because it is the passed view cast to RelativeLayout. A root of
      // another type fails here with ClassCastException rather than the NullPointerException
      // below.
      RelativeLayout root = (RelativeLayout) rootView;

      return new DialogAboutGroupBinding((RelativeLayout) rootView, SV, btnLL, closebtn, desc, img,
          joinbtn, mainContent, membercount, nametv, progressBar1, root);
    }
    // Reached only through a break. For example, a missing joinbtn leaves id as R.id.joinbtn, and
    // getResourceName turns it into a name ending in id/joinbtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
