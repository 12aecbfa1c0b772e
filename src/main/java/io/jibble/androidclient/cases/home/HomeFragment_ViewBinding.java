/*
 * Connects the view fields of HomeFragment to the views of its inflated layout and later clears
 * them. The constructor looks up each field by resource ID in source, checks its type, and assigns
 * it directly into the fragment's package-visible fields. unbind sets the same fields back to null
 * and can run only once. The charts, progress bars, empty-state holders, cards, chips and the
 * who-is-in/out list all come from the one source view.
 */
package io.jibble.androidclient.cases.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.chip.Chip;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Every lookup is required, so the layout passed as source must contain each of these IDs with a
   * compatible view type, or construction stops at the first missing one.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Toolbar here is the AndroidX appcompat widget rather than the platform
    // android.widget.Toolbar, so the layout element must be of that class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvSummaryTitle = Utils.findRequiredViewAsType(source, R.id.tv_summary_title, "field 'tvSummaryTitle'", TextView.class);
    target.tvTimesTitle = Utils.findRequiredViewAsType(source, R.id.tv_times_title, "field 'tvTimesTitle'", TextView.class);
    // Field and ID names differ: tvLastJibbleInOut is filled from tv_last_out_info, so renaming
    // either side means changing this line.
    target.tvLastJibbleInOut = Utils.findRequiredViewAsType(source, R.id.tv_last_out_info, "field 'tvLastJibbleInOut'", TextView.class);
    target.tvTotalWorkHours = Utils.findRequiredViewAsType(source, R.id.tv_total_work_hours, "field 'tvTotalWorkHours'", TextView.class);
    // The summary pie chart and the times bar chart are MPAndroidChart views; the type check needs
    // them declared as PieChart and HorizontalBarChart in the layout.
    target.pieChartSummary = Utils.findRequiredViewAsType(source, R.id.pie_chart_summary, "field 'pieChartSummary'", PieChart.class);
    target.barChartTimes = Utils.findRequiredViewAsType(source, R.id.horizontal_bar_chart_times, "field 'barChartTimes'", HorizontalBarChart.class);
    target.btnSummaryTypeSelector = Utils.findRequiredViewAsType(source, R.id.btn_summary_type_selector, "field 'btnSummaryTypeSelector'", Button.class);
    // Two distinct progress bars, one per section ID, so the summary and times sections each have
    // their own indicator.
    target.pbSummaryLoading = Utils.findRequiredViewAsType(source, R.id.pb_summary_loading, "field 'pbSummaryLoading'", ProgressBar.class);
    target.pbTimesLoading = Utils.findRequiredViewAsType(source, R.id.pb_times_loading, "field 'pbTimesLoading'", ProgressBar.class);
    target.timesBarChartLayoutHolder = Utils.findRequiredViewAsType(source, R.id.times_layout_holder, "field 'timesBarChartLayoutHolder'", ConstraintLayout.class);
    // The weekly summary and weekly times empty-state holders are both ConstraintLayouts, separate
    // from the times chart holder bound just above.
    target.weeklySummaryEmptyStateHolder = Utils.findRequiredViewAsType(source, R.id.weekly_summary_empty_state_holder, "field 'weeklySummaryEmptyStateHolder'", ConstraintLayout.class);
    target.weeklyTimesEmptyStateHolder = Utils.findRequiredViewAsType(source, R.id.weekly_times_empty_state_holder, "field 'weeklyTimesEmptyStateHolder'", ConstraintLayout.class);
    target.rlLegendSelectedPieSlice = Utils.findRequiredViewAsType(source, R.id.rl_legend_selected_pie_slice, "field 'rlLegendSelectedPieSlice'", RelativeLayout.class);
    target.tvSelectedPieLabel = Utils.findRequiredViewAsType(source, R.id.tv_selected_pie_label, "field 'tvSelectedPieLabel'", TextView.class);
    target.ivSelectedPieColor = Utils.findRequiredViewAsType(source, R.id.iv_selected_pie_color, "field 'ivSelectedPieColor'", ImageView.class);
    target.whoIsInOutRecyclerView = Utils.findRequiredViewAsType(source, R.id.whoIsInOutRecyclerView, "field 'whoIsInOutRecyclerView'", RecyclerView.class);
    // Four CardView fields wrap the times bars, the who-is-in/out list, the activity summary and
    // the recent activity sections.
    target.timesBarsContainer = Utils.findRequiredViewAsType(source, R.id.times_bars_container, "field 'timesBarsContainer'", CardView.class);
    target.whoIsInOutContainer = Utils.findRequiredViewAsType(source, R.id.whois_in_out_container, "field 'whoIsInOutContainer'", CardView.class);
    target.activitySummaryContainer = Utils.findRequiredViewAsType(source, R.id.activity_summary_container, "field 'activitySummaryContainer'", CardView.class);
    // The recent-activity text, play/pause image, container and progress bar use camel-case IDs
    // that match their field names.
    target.tvResumePauseActivityText = Utils.findRequiredViewAsType(source, R.id.tvResumePauseActivityText, "field 'tvResumePauseActivityText'", TextView.class);
    target.ivRecentActivityPlayPause = Utils.findRequiredViewAsType(source, R.id.ivRecentActivityPlayPause, "field 'ivRecentActivityPlayPause'", ImageView.class);
    target.llResumeStopContainer = Utils.findRequiredViewAsType(source, R.id.llResumeStopContainer, "field 'llResumeStopContainer'", LinearLayout.class);
    target.pbRecentActivityLoading = Utils.findRequiredViewAsType(source, R.id.pbRecentActivityLoading, "field 'pbRecentActivityLoading'", ProgressBar.class);
    // summaryLayoutContainer is filled from summary_layout_holder, another case where the field
    // name and the ID differ.
    target.summaryLayoutContainer = Utils.findRequiredViewAsType(source, R.id.summary_layout_holder, "field 'summaryLayoutContainer'", ConstraintLayout.class);
    target.recentActivityContainer = Utils.findRequiredViewAsType(source, R.id.recent_activity_container, "field 'recentActivityContainer'", CardView.class);
    // SwipeRefreshLayout comes from the AndroidX swiperefreshlayout package, and the layout must
    // use that class.
    target.swipeRefreshHome = Utils.findRequiredViewAsType(source, R.id.swipeRefreshHome, "field 'swipeRefreshHome'", SwipeRefreshLayout.class);
    // The ID chipAlltab differs in case from the field chipAllTab; resource IDs are
    // case-sensitive, so the lowercase t must stay.
    target.chipAllTab = Utils.findRequiredViewAsType(source, R.id.chipAlltab, "field 'chipAllTab'", Chip.class);
    target.chipInTab = Utils.findRequiredViewAsType(source, R.id.chipInTab, "field 'chipInTab'", Chip.class);
    target.chipOutTab = Utils.findRequiredViewAsType(source, R.id.chipOutTab, "field 'chipOutTab'", Chip.class);
    target.chipLoadMore = Utils.findRequiredViewAsType(source, R.id.chipLoadMore, "field 'chipLoadMore'", Chip.class);
  }

  /**
   * Clears target before nulling the fields, so a second call finds null and throws
   * IllegalStateException instead of clearing twice.
   */
  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, 31 in total; a field added above needs a
    // matching line below.
    target.toolbar = null;
    target.tvSummaryTitle = null;
    target.tvTimesTitle = null;
    target.tvLastJibbleInOut = null;
    target.tvTotalWorkHours = null;
    target.pieChartSummary = null;
    target.barChartTimes = null;
    target.btnSummaryTypeSelector = null;
    target.pbSummaryLoading = null;
    target.pbTimesLoading = null;
    target.timesBarChartLayoutHolder = null;
    target.weeklySummaryEmptyStateHolder = null;
    target.weeklyTimesEmptyStateHolder = null;
    target.rlLegendSelectedPieSlice = null;
    target.tvSelectedPieLabel = null;
    target.ivSelectedPieColor = null;
    target.whoIsInOutRecyclerView = null;
    target.timesBarsContainer = null;
    target.whoIsInOutContainer = null;
    target.activitySummaryContainer = null;
    target.tvResumePauseActivityText = null;
    target.ivRecentActivityPlayPause = null;
    target.llResumeStopContainer = null;
    target.pbRecentActivityLoading = null;
    target.summaryLayoutContainer = null;
    target.recentActivityContainer = null;
    target.swipeRefreshHome = null;
    target.chipAllTab = null;
    target.chipInTab = null;
    target.chipOutTab = null;
    target.chipLoadMore = null;
  }
}
