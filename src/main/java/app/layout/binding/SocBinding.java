/*
 * Binds layout activity_soc and exposes its recycler view, plus the no-data include as a nested
 * binding. bind checks the app bar, the line view, the no-data include and the recycler in that
 * order and throws on the first one missing. When all four are present, it wraps the root
 * ConstraintLayout in the binding.
 */
package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.welratec.report.overview.widget.BaseRecyclerView;
import com.welratec.trakzeelocal.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NoDataPanelBinding panelNoData;

  @NonNull
  public final BaseRecyclerView rvSOC;

  /**
   * Keeps the root, the nested no-data binding and the recycler. appBarLayout and line must be
   * present for bind to succeed, but they are not stored here.
   */
  private SocBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull View line, @NonNull NoDataPanelBinding panelNoData,
      @NonNull BaseRecyclerView rvSOC) {
    this.rootView = rootView;
    this.panelNoData = panelNoData;
    this.rvSOC = rvSOC;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params on the inflated root are not applied, and the caller must
    // add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_soc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a required view is missing the exception is thrown with the
    // root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static SocBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.panelNoData;
      View panelNoData = ViewBindings.findChildViewById(rootView, id);
      if (panelNoData == null) {
        break missingId;
      }
      // The include is located by id in this layout first and only then handed to
      // NoDataPanelBinding.bind, so a missing include is reported as panelNoData.
      NoDataPanelBinding bindingPanelNoData = NoDataPanelBinding.bind(panelNoData);

      id = R.id.rvSOC;
      BaseRecyclerView rvSOC = (BaseRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvSOC == null) {
        break missingId;
      }

      // The root is cast only at this point. A root of another type throws ClassCastException even
      // after all four children were found.
      return new SocBinding((ConstraintLayout) rootView, appBarLayout, line, bindingPanelNoData,
          rvSOC);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
