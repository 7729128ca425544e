/*
 * Binds the dialog_nearby_event layout, a RelativeLayout root, to final fields for its TextViews,
 * Buttons, ProgressBars, MyImageView instances and three border Views. inflate builds the tree
 * without attaching it, optionally adds it to a parent, then delegates to bind. bind performs 21
 * id lookups in a fixed order and fills one more field, main, from the root itself. Either every
 * reference is present and the holder is returned, or the first missing id is turned into its
 * resource name and thrown as a NullPointerException. Instances exist only through bind, since the
 * constructor is private.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class DialogNearbyEventBinding implements ViewBinding {
  /**
   * Private; getRoot returns it, and it is the same object stored in the public main field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final View border2;

  @NonNull
  public final View border3;

  /**
   * Field names are camel-cased from the layout ids, for example close_img becomes closeImg and
   * eventtype_img_loading becomes eventtypeImgLoading; bind looks them up by the underscored ids.
   */
  @NonNull
  public final MyImageView closeImg;

  @NonNull
  public final TextView countTV;

  @NonNull
  public final TextView dateTV;

  @NonNull
  public final TextView distanceTV;

  @NonNull
  public final TextView eventpopupTV;

  @NonNull
  public final MyImageView eventtypeImg;

  @NonNull
  public final ProgressBar eventtypeImgLoading;

  @NonNull
  public final Button joinbtn;

  /**
   * Filled with the root view, not found by id, so main and getRoot() always refer to one object.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final MyImageView navigateImg;

  @NonNull
  public final Button nextbtn;

  @NonNull
  public final Button prevbtn;

  @NonNull
  public final MyImageView profilephotoImg;

  @NonNull
  public final MyImageView soundImg;

  @NonNull
  public final ProgressBar soundImgLoading;

  @NonNull
  public final MyImageView stopImg;

  @NonNull
  public final TextView typeTV;

  @NonNull
  public final Button viewmapbtn;

  /**
   * Takes 23 references, the root plus the 22 public fields, and stores them unchanged; argument
   * order must match the call at the end of bind.
   */
  private DialogNearbyEventBinding(@NonNull RelativeLayout rootView, @NonNull View border,
      @NonNull View border2, @NonNull View border3, @NonNull MyImageView closeImg,
      @NonNull TextView countTV, @NonNull TextView dateTV, @NonNull TextView distanceTV,
      @NonNull TextView eventpopupTV, @NonNull MyImageView eventtypeImg,
      @NonNull ProgressBar eventtypeImgLoading, @NonNull Button joinbtn,
      @NonNull RelativeLayout main, @NonNull TextView nameTV, @NonNull MyImageView navigateImg,
      @NonNull Button nextbtn, @NonNull Button prevbtn, @NonNull MyImageView profilephotoImg,
      @NonNull MyImageView soundImg, @NonNull ProgressBar soundImgLoading,
      @NonNull MyImageView stopImg, @NonNull TextView typeTV, @NonNull Button viewmapbtn) {
    this.rootView = rootView;
    this.border = border;
    this.border2 = border2;
    this.border3 = border3;
    this.closeImg = closeImg;
    this.countTV = countTV;
    this.dateTV = dateTV;
    this.distanceTV = distanceTV;
    this.eventpopupTV = eventpopupTV;
    this.eventtypeImg = eventtypeImg;
    this.eventtypeImgLoading = eventtypeImgLoading;
    this.joinbtn = joinbtn;
    this.main = main;
    this.nameTV = nameTV;
    this.navigateImg = navigateImg;
    this.nextbtn = nextbtn;
    this.prevbtn = prevbtn;
    this.profilephotoImg = profilephotoImg;
    this.soundImg = soundImg;
    this.soundImgLoading = soundImgLoading;
    this.stopImg = stopImg;
    this.typeTV = typeTV;
    this.viewmapbtn = viewmapbtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNearbyEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNearbyEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root is returned rather than the parent; attachToParent true
    // with a null parent would reach addView on null.
    View root = inflater.inflate(R.layout.dialog_nearby_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNearbyEventBinding bind(@NonNull View rootView) {
    // id holds the view that was not found when the block is left early
    int id;
    // Each step records its id before the lookup, so a break carries the failing id out of the
    // block; with both nameTV and typeTV absent, only nameTV is reported.
    missingId: {
      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }

      id = R.id.border2;
      View border2 = rootView.findViewById(id);
      if (border2 == null) {
        break missingId;
      }

      id = R.id.border3;
      View border3 = rootView.findViewById(id);
      if (border3 == null) {
        break missingId;
      }

      id = R.id.close_img;
      // The generic findViewById result is assigned straight to MyImageView, so a view of another
      // class under close_img raises ClassCastException rather than the missing-view exception.
      MyImageView closeImg = rootView.findViewById(id);
      if (closeImg == null) {
        break missingId;
      }

      id = R.id.countTV;
      TextView countTV = rootView.findViewById(id);
      if (countTV == null) {
        break missingId;
      }

      id = R.id.dateTV;
      TextView dateTV = rootView.findViewById(id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.distanceTV;
      TextView distanceTV = rootView.findViewById(id);
      if (distanceTV == null) {
        break missingId;
      }

      id = R.id.eventpopupTV;
      TextView eventpopupTV = rootView.findViewById(id);
      if (eventpopupTV == null) {
        break missingId;
      }

      id = R.id.eventtype_img;
      MyImageView eventtypeImg = rootView.findViewById(id);
      if (eventtypeImg == null) {
        break missingId;
      }

      id = R.id.eventtype_img_loading;
      ProgressBar eventtypeImgLoading = rootView.findViewById(id);
      if (eventtypeImgLoading == null) {
        break missingId;
      }

      id = R.id.joinbtn;
      Button joinbtn = rootView.findViewById(id);
      if (joinbtn == null) {
        break missingId;
      }

      // This cast sits between the joinbtn and nameTV lookups, so a root that is not a
      // RelativeLayout fails only after the first eleven lookups succeed.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.nameTV;
      TextView nameTV = rootView.findViewById(id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.navigate_img;
      MyImageView navigateImg = rootView.findViewById(id);
      if (navigateImg == null) {
        break missingId;
      }

      id = R.id.nextbtn;
      Button nextbtn = rootView.findViewById(id);
      if (nextbtn == null) {
        break missingId;
      }

      id = R.id.prevbtn;
      Button prevbtn = rootView.findViewById(id);
      if (prevbtn == null) {
        break missingId;
      }

      id = R.id.profilephoto_img;
      MyImageView profilephotoImg = rootView.findViewById(id);
      if (profilephotoImg == null) {
        break missingId;
      }

      id = R.id.sound_img;
      MyImageView soundImg = rootView.findViewById(id);
      if (soundImg == null) {
        break missingId;
      }

      id = R.id.sound_img_loading;
      ProgressBar soundImgLoading = rootView.findViewById(id);
      if (soundImgLoading == null) {
        break missingId;
      }

      id = R.id.stop_img;
      MyImageView stopImg = rootView.findViewById(id);
      if (stopImg == null) {
        break missingId;
      }

      id = R.id.typeTV;
      TextView typeTV = rootView.findViewById(id);
      if (typeTV == null) {
        break missingId;
      }

      id = R.id.viewmapbtn;
      Button viewmapbtn = rootView.findViewById(id);
      if (viewmapbtn == null) {
        break missingId;
      }

      // rootView and main receive the same object, cast separately.
      return new DialogNearbyEventBinding((RelativeLayout) rootView, border, border2, border3,
          closeImg, countTV, dateTV, distanceTV, eventpopupTV, eventtypeImg, eventtypeImgLoading,
          joinbtn, main, nameTV, navigateImg, nextbtn, prevbtn, profilephotoImg, soundImg,
          soundImgLoading, stopImg, typeTV, viewmapbtn);
    }
    // The id comes from the step that broke out of the block, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
