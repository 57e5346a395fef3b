/*
 * Binds layout lay_widget_status, whose root is a CardView holding a pie chart, a title, and label
 * and value views for the running, idle, stopped, inactive and no-data states. It also holds a
 * total panel and a nested status-progress binding. bind looks up thirty children in a fixed order
 * and throws for the first one missing. On success the private constructor stores a subset of
 * those views. The chart, the title and each state's label and value are published twice, under
 * tv-prefixed names and under plain names that point to the same objects.
 */
package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

import com.github.mikephil.charting.charts.PieChart;
import com.stripe.android.R;

import welratec.trakzee.widget.DashboardLabelTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WidgetStatusBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Nested binding created in bind from the panelStatusProgress view. Children of that include are
   * reached through this object, not through fields of this class.
   */
  @NonNull
  public final StatusProgressPanelBinding statusProgressPanel;

  /**
   * Filled from the view with id viewIdle. Each other indicator likewise comes from the
   * view-prefixed id of its state, for example stoppedIndicator from viewStopped.
   */
  @NonNull
  public final View idleIndicator;

  @NonNull
  public final View inactiveIndicator;

  @NonNull
  public final View noDataIndicator;

  @NonNull
  public final PieChart pieChartDashboard;

  @NonNull
  public final View runningIndicator;

  @NonNull
  public final View stoppedIndicator;

  @NonNull
  public final DashboardLabelTextView tvIdleLabel;

  @NonNull
  public final AppCompatTextView tvIdleValue;

  @NonNull
  public final DashboardLabelTextView tvInactiveLabel;

  @NonNull
  public final AppCompatTextView tvInactiveValue;

  @NonNull
  public final DashboardLabelTextView tvNoDataLabel;

  @NonNull
  public final AppCompatTextView tvNoDataValue;

  @NonNull
  public final DashboardLabelTextView tvRunningLabel;

  @NonNull
  public final AppCompatTextView tvRunningValue;

  @NonNull
  public final DashboardLabelTextView tvStoppedLabel;

  @NonNull
  public final AppCompatTextView tvStoppedValue;

  @NonNull
  public final DashboardLabelTextView tvTitle;

  /**
   * Holds the view found under id panelTotal. It is typed as plain View because bind does not cast
   * it.
   */
  @NonNull
  public final View totalPanel;

  /** The same views under the names FleetStatusView reads. */
  @NonNull
  public final PieChart pieChart;

  /**
   * Each alias here is the same object as its tv-prefixed twin, so titleLabel == tvTitle and
   * runningValue == tvRunningValue. Text set through either name appears on one view, and there is
   * no second copy to keep in sync.
   */
  @NonNull
  public final DashboardLabelTextView titleLabel;

  @NonNull
  public final AppCompatTextView runningValue;

  @NonNull
  public final DashboardLabelTextView runningLabel;

  @NonNull
  public final AppCompatTextView idleValue;

  @NonNull
  public final DashboardLabelTextView idleLabel;

  @NonNull
  public final AppCompatTextView stoppedValue;

  @NonNull
  public final DashboardLabelTextView stoppedLabel;

  @NonNull
  public final AppCompatTextView inactiveValue;

  @NonNull
  public final DashboardLabelTextView inactiveLabel;

  @NonNull
  public final AppCompatTextView noDataValue;

  @NonNull
  public final DashboardLabelTextView noDataLabel;

  /**
   * Eleven arguments are checked in bind but not stored: the two guidelines, the five icons, the
   * total-object label and value, view, and viewTileSide. Callers reach those only through
   * getRoot().
   */
  private WidgetStatusBinding(@NonNull CardView rootView, @NonNull Guideline guideline,
      @NonNull Guideline guideline7, @NonNull AppCompatImageView ivIdle,
      @NonNull AppCompatImageView ivInactive, @NonNull AppCompatImageView ivNoData,
      @NonNull AppCompatImageView ivRunning, @NonNull AppCompatImageView ivStop,
      @NonNull StatusProgressPanelBinding statusProgressPanel, @NonNull View totalPanel,
      @NonNull PieChart pieChartDashboard, @NonNull DashboardLabelTextView tvIdleLabel,
      @NonNull AppCompatTextView tvIdleValue, @NonNull DashboardLabelTextView tvInactiveLabel,
      @NonNull AppCompatTextView tvInactiveValue, @NonNull DashboardLabelTextView tvNoDataLabel,
      @NonNull AppCompatTextView tvNoDataValue, @NonNull DashboardLabelTextView tvRunningLabel,
      @NonNull AppCompatTextView tvRunningValue, @NonNull DashboardLabelTextView tvStoppedLabel,
      @NonNull AppCompatTextView tvStoppedValue, @NonNull DashboardLabelTextView tvTitle,
      @NonNull DashboardLabelTextView tvTotalObjectLabel,
      @NonNull AppCompatTextView tvTotalObjectValue, @NonNull View view,
      @NonNull View idleIndicator, @NonNull View inactiveIndicator, @NonNull View noDataIndicator,
      @NonNull View runningIndicator, @NonNull View stoppedIndicator,
      @NonNull AppCompatImageView viewTileSide) {
    this.rootView = rootView;
    this.statusProgressPanel = statusProgressPanel;
    // bind passes viewIdle through viewStopped by position into idleIndicator through
    // stoppedIndicator, and all of them are typed View. Reordering these parameters would still
    // compile but would hand each indicator another state's view.
    this.idleIndicator = idleIndicator;
    this.inactiveIndicator = inactiveIndicator;
    this.noDataIndicator = noDataIndicator;
    this.pieChartDashboard = pieChartDashboard;
    this.runningIndicator = runningIndicator;
    this.stoppedIndicator = stoppedIndicator;
    this.tvIdleLabel = tvIdleLabel;
    this.tvIdleValue = tvIdleValue;
    this.tvInactiveLabel = tvInactiveLabel;
    this.tvInactiveValue = tvInactiveValue;
    this.tvNoDataLabel = tvNoDataLabel;
    this.tvNoDataValue = tvNoDataValue;
    this.tvRunningLabel = tvRunningLabel;
    this.tvRunningValue = tvRunningValue;
    this.tvStoppedLabel = tvStoppedLabel;
    this.tvStoppedValue = tvStoppedValue;
    this.tvTitle = tvTitle;
    this.totalPanel = totalPanel;
    // The alias fields are assigned from the same parameters as their twins, so each pair shares
    // one reference from construction onward.
    this.pieChart = pieChartDashboard;
    this.titleLabel = tvTitle;
    this.runningValue = tvRunningValue;
    this.runningLabel = tvRunningLabel;
    this.idleValue = tvIdleValue;
    this.idleLabel = tvIdleLabel;
    this.stoppedValue = tvStoppedValue;
    this.stoppedLabel = tvStoppedLabel;
    this.inactiveValue = tvInactiveValue;
    this.inactiveLabel = tvInactiveLabel;
    this.noDataValue = tvNoDataValue;
    this.noDataLabel = tvNoDataLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params on the CardView root are not applied, and the caller must
    // attach getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout id uses the app's fully qualified R class, because the unqualified R in this file
    // refers to the imported com.stripe.android.R.
    View root = inflater.inflate(com.welratec.trakzeelocal.R.layout.lay_widget_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws with the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static WidgetStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.guideline7;
      Guideline guideline7 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.ivIdle;
      AppCompatImageView ivIdle = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivIdle == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.ivInactive;
      AppCompatImageView ivInactive = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInactive == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.ivNoData;
      AppCompatImageView ivNoData = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivNoData == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.ivRunning;
      AppCompatImageView ivRunning = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRunning == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.ivStop;
      AppCompatImageView ivStop = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.panelStatusProgress;
      // The include is checked by id before StatusProgressPanelBinding.bind is called, so a
      // missing include is reported as panelStatusProgress.
      View panelStatusProgress = ViewBindings.findChildViewById(rootView, id);
      if (panelStatusProgress == null) {
        break missingId;
      }
      StatusProgressPanelBinding statusProgressPanel = StatusProgressPanelBinding.bind(panelStatusProgress);

      id = com.welratec.trakzeelocal.R.id.panelTotal;
      // panelTotal is not cast, so any view class under that id satisfies this check.
      View panelTotal = ViewBindings.findChildViewById(rootView, id);
      if (panelTotal == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.pieChartDashboard;
      // When an id exists on a view of another class, the casts in this block throw
      // ClassCastException instead of the missing-view error. A pieChartDashboard that is not a
      // PieChart is one such case.
      PieChart pieChartDashboard = (PieChart) ViewBindings.findChildViewById(rootView, id);
      if (pieChartDashboard == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvIdleLabel;
      DashboardLabelTextView tvIdleLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvIdleLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvIdleValue;
      AppCompatTextView tvIdleValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvIdleValue == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvInactiveLabel;
      DashboardLabelTextView tvInactiveLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInactiveLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvInactiveValue;
      AppCompatTextView tvInactiveValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInactiveValue == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvNoDataLabel;
      DashboardLabelTextView tvNoDataLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoDataLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvNoDataValue;
      AppCompatTextView tvNoDataValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoDataValue == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvRunningLabel;
      DashboardLabelTextView tvRunningLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRunningLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvRunningValue;
      AppCompatTextView tvRunningValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRunningValue == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvStoppedLabel;
      DashboardLabelTextView tvStoppedLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStoppedLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvStoppedValue;
      AppCompatTextView tvStoppedValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStoppedValue == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvTitle;
      DashboardLabelTextView tvTitle = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvTotalObjectLabel;
      DashboardLabelTextView tvTotalObjectLabel = (DashboardLabelTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTotalObjectLabel == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.tvTotalObjectValue;
      AppCompatTextView tvTotalObjectValue = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTotalObjectValue == null) {
        break missingId;
      }

      // Ids are checked in the order written. If both tvTitle (lookup twenty-one) and viewTileSide
      // (lookup thirty) were absent, the message would name tvTitle.
      id = com.welratec.trakzeelocal.R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewIdle;
      View viewIdle = ViewBindings.findChildViewById(rootView, id);
      if (viewIdle == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewInactive;
      View viewInactive = ViewBindings.findChildViewById(rootView, id);
      if (viewInactive == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewNoData;
      View viewNoData = ViewBindings.findChildViewById(rootView, id);
      if (viewNoData == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewRunning;
      View viewRunning = ViewBindings.findChildViewById(rootView, id);
      if (viewRunning == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewStopped;
      View viewStopped = ViewBindings.findChildViewById(rootView, id);
      if (viewStopped == null) {
        break missingId;
      }

      id = com.welratec.trakzeelocal.R.id.viewTileSide;
      AppCompatImageView viewTileSide = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewTileSide == null) {
        break missingId;
      }

      // The thirty found views and the cast root go to the constructor by position. The root must
      // be a CardView, or the cast throws after every lookup has already succeeded.
      return new WidgetStatusBinding((CardView) rootView, guideline2, guideline7, ivIdle,
          ivInactive, ivNoData, ivRunning, ivStop, statusProgressPanel, panelTotal, pieChartDashboard,
          tvIdleLabel, tvIdleValue, tvInactiveLabel, tvInactiveValue, tvNoDataLabel, tvNoDataValue,
          tvRunningLabel, tvRunningValue, tvStoppedLabel, tvStoppedValue, tvTitle, tvTotalObjectLabel,
          tvTotalObjectValue, view, viewIdle, viewInactive, viewNoData, viewRunning, viewStopped,
          viewTileSide);
    }
    // id is left at the failing lookup, so the message ends in that id's resource name, for
    // example id/viewRunning when the running indicator is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
