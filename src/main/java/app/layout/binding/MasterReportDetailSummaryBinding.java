/*
 * Binds the view tree of layout activity_master_report_detail_summary and exposes its root
 * ConstraintLayout and its FixTableLayout. Both inflate overloads build the tree and hand it to
 * bind. bind looks up each required child in a fixed order and stops at the first absent one,
 * throwing with that id's resource name. When every lookup succeeds, bind builds the binding
 * through the private constructor.
 */
package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.welratec.report.overview.FixTableLayout;
import com.welratec.trakzeelocal.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MasterReportDetailSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FixTableLayout fixTable;

  /**
   * Keeps only the root and the table. The app bar, the root passed a second time as
   * constraintLayout, and the dialog binding are accepted but not stored, so callers reach them
   * only through getRoot().
   */
  private MasterReportDetailSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FixTableLayout fixTable,
      @NonNull ConstraintLayout constraintLayout, @NonNull SystemDialogBinding panelSystemDialog) {
    this.rootView = rootView;
    this.fixTable = fixTable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MasterReportDetailSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterReportDetailSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater take layout params from the
    // parent without adding the root. When attachToParent is true, parent must be non-null, or
    // addView throws before bind runs.
    View root = inflater.inflate(R.layout.activity_master_report_detail_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MasterReportDetailSummaryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appBarLayout10;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fixTableLayout;
      FixTableLayout fixTable = (FixTableLayout) ViewBindings.findChildViewById(rootView, id);
      if (fixTable == null) {
        break missingId;
      }

      // The root is cast here, before the dialog lookup. A root that is not a ConstraintLayout
      // throws ClassCastException rather than the missing-view error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.panel_system_dialog;
      View panelSystemDialog = ViewBindings.findChildViewById(rootView, id);
      if (panelSystemDialog == null) {
        break missingId;
      }
      // The include is found by id in this layout before SystemDialogBinding.bind is called, so a
      // missing include is reported under panel_system_dialog.
      SystemDialogBinding bindingPanelSystemDialog = SystemDialogBinding.bind(panelSystemDialog);

      return new MasterReportDetailSummaryBinding(constraintLayout, appBarLayout, fixTable,
          constraintLayout, bindingPanelSystemDialog);
    }
    // id still holds the lookup that failed. For example, a missing table leaves
    // R.id.fixTableLayout, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
