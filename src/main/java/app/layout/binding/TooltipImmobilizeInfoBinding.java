/*
 * Binds layout lay_tooltip_immobilize_info and publishes fifteen of its views as public final
 * fields. The views come in three sets, named First, Second and Third, and each set has a card, an
 * icon, a checkbox, a status text and a title text. Both inflate overloads build the tree and
 * defer to bind. bind looks the views up one at a time and halts at the first missing id.
 * Otherwise it passes all fifteen views, with the root cast to ConstraintLayout, to the private
 * constructor.
 */
package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welratec.trakzeelocal.R;

import welratec.trakzee.widget.TooltipLabelTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TooltipImmobilizeInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field groups each hold First, Second and Third in that order. Using the same ordinal
   * across the five groups gives the card, icon, checkbox, status and title that share a name.
   */
  @NonNull
  public final AppCompatCheckBox cbFirstPortStatus;

  @NonNull
  public final AppCompatCheckBox cbSecondPortStatus;

  @NonNull
  public final AppCompatCheckBox cbThirdPortStatus;

  @NonNull
  public final AppCompatImageView ivFirstPortIcon;

  @NonNull
  public final AppCompatImageView ivSecondPortIcon;

  @NonNull
  public final AppCompatImageView ivThirdPortIcon;

  @NonNull
  public final CardView panelWidgetFirst;

  @NonNull
  public final CardView panelWidgetSecond;

  @NonNull
  public final CardView panelWidgetThird;

  @NonNull
  public final AppCompatTextView tvFirstPortStatus;

  /**
   * The title views are TooltipLabelTextView, while the status views are plain AppCompatTextView.
   * Changing either view type in the layout requires the matching cast in bind to change too, or
   * binding throws ClassCastException.
   */
  @NonNull
  public final TooltipLabelTextView tvFirstPortTitle;

  @NonNull
  public final AppCompatTextView tvSecondPortStatus;

  @NonNull
  public final TooltipLabelTextView tvSecondPortTitle;

  @NonNull
  public final AppCompatTextView tvThirdPortStatus;

  @NonNull
  public final TooltipLabelTextView tvThirdPortTitle;

  /**
   * Stores every argument as given. Each of the fifteen fields corresponds to exactly one of the
   * fifteen ids checked in bind, with the same name on both sides.
   */
  private TooltipImmobilizeInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbFirstPortStatus, @NonNull AppCompatCheckBox cbSecondPortStatus,
      @NonNull AppCompatCheckBox cbThirdPortStatus, @NonNull AppCompatImageView ivFirstPortIcon,
      @NonNull AppCompatImageView ivSecondPortIcon, @NonNull AppCompatImageView ivThirdPortIcon,
      @NonNull CardView panelWidgetFirst, @NonNull CardView panelWidgetSecond,
      @NonNull CardView panelWidgetThird, @NonNull AppCompatTextView tvFirstPortStatus,
      @NonNull TooltipLabelTextView tvFirstPortTitle,
      @NonNull AppCompatTextView tvSecondPortStatus,
      @NonNull TooltipLabelTextView tvSecondPortTitle,
      @NonNull AppCompatTextView tvThirdPortStatus,
      @NonNull TooltipLabelTextView tvThirdPortTitle) {
    this.rootView = rootView;
    this.cbFirstPortStatus = cbFirstPortStatus;
    this.cbSecondPortStatus = cbSecondPortStatus;
    this.cbThirdPortStatus = cbThirdPortStatus;
    this.ivFirstPortIcon = ivFirstPortIcon;
    this.ivSecondPortIcon = ivSecondPortIcon;
    this.ivThirdPortIcon = ivThirdPortIcon;
    this.panelWidgetFirst = panelWidgetFirst;
    this.panelWidgetSecond = panelWidgetSecond;
    this.panelWidgetThird = panelWidgetThird;
    this.tvFirstPortStatus = tvFirstPortStatus;
    this.tvFirstPortTitle = tvFirstPortTitle;
    this.tvSecondPortStatus = tvSecondPortStatus;
    this.tvSecondPortTitle = tvSecondPortTitle;
    this.tvThirdPortStatus = tvThirdPortStatus;
    this.tvThirdPortTitle = tvThirdPortTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TooltipImmobilizeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout params on the root are not applied. The returned
    // root is not in any hierarchy until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TooltipImmobilizeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can generate layout params, and the root is added
    // by hand below. With attachToParent true and a null parent, addView throws a
    // NullPointerException before any view is bound.
    View root = inflater.inflate(R.layout.lay_tooltip_immobilize_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TooltipImmobilizeInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order written, so when several ids are absent the error names the
      // earliest. For example, if both ivSecondPortIcon (check five) and tvThirdPortTitle (check
      // fifteen) are missing, the message names ivSecondPortIcon.
      id = R.id.cbFirstPortStatus;
      // The cast relies on the view's class in the layout. A view with this id but a different
      // class throws ClassCastException, not the missing-view error.
      AppCompatCheckBox cbFirstPortStatus = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbFirstPortStatus == null) {
        break missingId;
      }

      id = R.id.cbSecondPortStatus;
      AppCompatCheckBox cbSecondPortStatus = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbSecondPortStatus == null) {
        break missingId;
      }

      id = R.id.cbThirdPortStatus;
      AppCompatCheckBox cbThirdPortStatus = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbThirdPortStatus == null) {
        break missingId;
      }

      id = R.id.ivFirstPortIcon;
      AppCompatImageView ivFirstPortIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFirstPortIcon == null) {
        break missingId;
      }

      id = R.id.ivSecondPortIcon;
      AppCompatImageView ivSecondPortIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSecondPortIcon == null) {
        break missingId;
      }

      id = R.id.ivThirdPortIcon;
      AppCompatImageView ivThirdPortIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivThirdPortIcon == null) {
        break missingId;
      }

      id = R.id.panelWidgetFirst;
      // The cards are cast to CardView just like the other views. A card replaced by another
      // container type fails here even though a view with the id exists.
      CardView panelWidgetFirst = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (panelWidgetFirst == null) {
        break missingId;
      }

      id = R.id.panelWidgetSecond;
      CardView panelWidgetSecond = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (panelWidgetSecond == null) {
        break missingId;
      }

      id = R.id.panelWidgetThird;
      CardView panelWidgetThird = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (panelWidgetThird == null) {
        break missingId;
      }

      id = R.id.tvFirstPortStatus;
      AppCompatTextView tvFirstPortStatus = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFirstPortStatus == null) {
        break missingId;
      }

      id = R.id.tvFirstPortTitle;
      TooltipLabelTextView tvFirstPortTitle = (TooltipLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFirstPortTitle == null) {
        break missingId;
      }

      id = R.id.tvSecondPortStatus;
      AppCompatTextView tvSecondPortStatus = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSecondPortStatus == null) {
        break missingId;
      }

      id = R.id.tvSecondPortTitle;
      TooltipLabelTextView tvSecondPortTitle = (TooltipLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSecondPortTitle == null) {
        break missingId;
      }

      id = R.id.tvThirdPortStatus;
      AppCompatTextView tvThirdPortStatus = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPortStatus == null) {
        break missingId;
      }

      id = R.id.tvThirdPortTitle;
      TooltipLabelTextView tvThirdPortTitle = (TooltipLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPortTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The root itself is cast last, so it must
      // be a ConstraintLayout.
      return new TooltipImmobilizeInfoBinding((ConstraintLayout) rootView, cbFirstPortStatus,
          cbSecondPortStatus, cbThirdPortStatus, ivFirstPortIcon, ivSecondPortIcon, ivThirdPortIcon,
          panelWidgetFirst, panelWidgetSecond, panelWidgetThird, tvFirstPortStatus, tvFirstPortTitle,
          tvSecondPortStatus, tvSecondPortTitle, tvThirdPortStatus, tvThirdPortTitle);
    }
    // getResourceName turns the int id back into its full resource name. If the third checkbox is
    // absent, the message therefore ends in id/cbThirdPortStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
