/*
 * Binds layout lay_vehicle_distance_info_window, whose root is a LinearLayout, and exposes one
 * CustomTextView as estDistance. bind requires three children: the tail text, the distance value
 * and its title. It throws naming the first one that is missing, then builds the binding from the
 * root cast to LinearLayout.
 */
package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.welratec.report.detail.widget.CustomTextView;
import com.welratec.trakzeelocal.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VehicleDistanceInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView estDistance;

  /**
   * Only the root and the distance value are kept. infoWindowTail and estDistanceTitle must exist
   * for bind to succeed, but they are not stored.
   */
  private VehicleDistanceInfoWindowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView infoWindowTail, @NonNull CustomTextView estDistance,
      @NonNull CustomTextView estDistanceTitle) {
    this.rootView = rootView;
    this.estDistance = estDistance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleDistanceInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleDistanceInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only read for layout params here. If attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.lay_vehicle_distance_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleDistanceInfoWindowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.infoWindowTail;
      AppCompatTextView infoWindowTail = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (infoWindowTail == null) {
        break missingId;
      }

      // The public field estDistance is filled from the id tvEstDistance. If that id is renamed in
      // the layout, this lookup must change, while the field name can stay as it is.
      id = R.id.tvEstDistance;
      CustomTextView estDistance = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
      if (estDistance == null) {
        break missingId;
      }

      id = R.id.tvEstDistanceTitle;
      CustomTextView estDistanceTitle = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
      if (estDistanceTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three lookups pass, so a root of another
      // type fails with ClassCastException.
      return new VehicleDistanceInfoWindowBinding((LinearLayout) rootView, infoWindowTail,
          estDistance, estDistanceTitle);
    }
    // id still holds the failed lookup. A missing title, for example, gives a message ending in
    // id/tvEstDistanceTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
