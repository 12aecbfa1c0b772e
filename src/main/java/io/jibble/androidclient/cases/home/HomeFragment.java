/*
 * Runs the home screen: a summary pie chart, a daily-times bar chart, a recent-activity widget
 * with a resume/pause control, and a list of who is in or out. Two presenters drive it. They
 * travel in the fragment arguments and are read back in onCreate. In onCreateView the views are
 * bound, the UI is linked to both presenters, and the charts, list and listeners are configured.
 * onActivityCreated then starts loading, and the presenters call back through the HomeUI and
 * PeopleListUI methods to fill or toggle views. onDestroy unsubscribes, stops the timer and tears
 * both presenters down.
 */
package io.jibble.androidclient.cases.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.viewtimeentry.ViewTimeEntryActivity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.generic.GenericFragment;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.CustomToastMessageHelper;
import io.jibble.core.jibbleframework.helpers.PeopleListFilter;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.HomeUI;
import io.jibble.core.jibbleframework.interfaces.PeopleListUI;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;
import io.jibble.core.jibbleframework.presenters.HomePresenter;
import io.jibble.core.jibbleframework.presenters.PeopleListPresenter;

import java.util.ArrayList;

import app.zenderia.ZendeRiaFragment;
import app.confirmtimeentry.ConfirmTimeEntryFragment;
import peoplelist.PeopleListAdapter;

/**
 * Serves as the UI for both presenters at once: HomePresenter drives the summary, chart and
 * recent-activity widgets, and PeopleListPresenter drives the in/out list and its tabs.
 */
public class HomeFragment extends GenericFragment implements HomeUI, PeopleListUI {

  /**
   * Read from the arguments in onCreate and replaced by the same instance in setPresenter; every
   * view callback forwards user actions here.
   */
  private HomePresenter homePresenter;
  /**
   * Also read from the arguments in onCreate; it must be non-null before onCreateView, because
   * setPresenter calls setUI on it.
   */
  private PeopleListPresenter peopleListPresenter;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.cdActivitySummary)
  CardView activitySummaryContainer;

  @BindView(R.id.clWeeklySummaryHolder)
  ConstraintLayout summaryLayoutContainer;

  @BindView(R.id.pbLoadingWeeklySummary)
  ProgressBar pbSummaryLoading;

  @BindView(R.id.clWeeklySummaryEmptyStateHolder)
  ConstraintLayout weeklySummaryEmptyStateHolder;

  @BindView(R.id.pieChartSummary)
  PieChart pieChartSummary;

  @BindView(R.id.btnWeeklySummaryDateFrameSelector)
  Button btnSummaryTypeSelector;

  @BindView(R.id.tvWeeklySummaryTitle)
  TextView tvSummaryTitle;

  @BindView(R.id.rlSelectedPieChartSlice)
  RelativeLayout rlLegendSelectedPieSlice;

  @BindView(R.id.tvSelectedPieChartSliceDescription)
  TextView tvSelectedPieLabel;

  @BindView(R.id.ivSelectedPieCircle)
  ImageView ivSelectedPieColor;

  @BindView(R.id.tvWeeklySummaryWorkTime)
  TextView tvTotalWorkHours;

  @BindView(R.id.barChartTimes)
  HorizontalBarChart barChartTimes;

  @BindView(R.id.cdTimesBarsHolder)
  CardView timesBarsContainer;

  @BindView(R.id.clWeeklySummaryHolder)
  ConstraintLayout timesBarChartLayoutHolder;

  @BindView(R.id.clWeeklyTimesEmptyStateHolder)
  ConstraintLayout weeklyTimesEmptyStateHolder;

  @BindView(R.id.tvWeeklyTimeSheetTitle)
  TextView tvTimesTitle;

  @BindView(R.id.pbLoadingWeeklyTimeSheet)
  ProgressBar pbTimesLoading;

  @BindView(R.id.cdRecentActivityContainer)
  CardView recentActivityContainer;

  @BindView(R.id.llResumePauseContainer)
  LinearLayout llResumeStopContainer;

  @BindView(R.id.ibRecentActivityResume)
  ImageView ivRecentActivityPlayPause;

  @BindView(R.id.pbResumePauseActivity)
  ProgressBar pbRecentActivityLoading;

  @BindView(R.id.tvResumePauseActivityText)
  TextView tvResumePauseActivityText;

  @BindView(R.id.tvLastJibbleInOutInfo)
  TextView tvLastJibbleInOut;

  @BindView(R.id.swipe_refresh_home)
  SwipeRefreshLayout swipeRefreshHome;

  // People list widget

  @BindView(R.id.cdWhoIsInOut)
  CardView whoIsInOutContainer;

  @BindView(R.id.tabAll)
  Chip chipAllTab;

  @BindView(R.id.tabIn)
  Chip chipInTab;

  @BindView(R.id.tabOut)
  Chip chipOutTab;

  @BindView(R.id.chipLoadMore)
  Chip chipLoadMore;

  @BindView(R.id.rvPeopleList)
  RecyclerView whoIsInOutRecyclerView;

  /**
   * One adapter instance lives as long as the fragment; showPeoplePresenterContainer gives it its
   * data, and setupWhoIsInOutList attaches it.
   */
  private PeopleListAdapter peopleListAdapter = new PeopleListAdapter();
  // end people list widget

  public static HomeFragment newInstance(HomePresenter homePresenter, PeopleListPresenter peopleListPresenter) {

    // Presenters are passed as Parcelables in the arguments bundle rather than through the
    // constructor, so onCreate can read them back under the same two keys.
    HomeFragment fragment = new HomeFragment();

    Bundle args = new Bundle();
    args.putParcelable("presenter", homePresenter);
    args.putParcelable("people_list_presenter", peopleListPresenter);
    fragment.setArguments(args);

    return fragment;
  }

  private void onSummarySwitcherClicked(View view) {
    homePresenter.onSummarySwitcherBtnClicked();
  }

  private void onRefresh() {
    this.homePresenter.loadData();
  }

  private void onDateFrameSelected(Integer selected) {
    homePresenter.onDateFrameOptionSelected(selected);
  }

  /**
   * Clears the chart's highlight and also tells the presenter directly that nothing is selected,
   * so the legend state follows even without a chart callback.
   */
  private void clearPieSelection(View view) {
    pieChartSummary.highlightValue(null);
    homePresenter.onPieChartNothingSelected();
  }

  /**
   * Swaps the activity's frame_layout container and pushes onto the back stack under the
   * fragment's toString, so Back returns to this screen; it needs the fragment to be attached,
   * since it goes through getActivity.
   */
  private void replaceFragment(Fragment fragment) {
    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.frame_layout, fragment);
    fragmentTransaction.addToBackStack(fragment.toString());
    fragmentTransaction.commit();
  }

  /**
   * Each helper only attaches listeners to bound views, so this is called from onCreateView after
   * binding.
   */
  private void setupClickListeners() {
    setSummarySwitcherBtnClickListener();
    setupSummaryClickListener();
    setupResumePauseListener();
    setupTabClickListeners();
    setupLoadMoreListener();
  }

  private void setupTabClickListeners() {
    chipAllTab.setOnClickListener(this::onAllTabClicked);
    chipInTab.setOnClickListener(this::onInTabClicked);
    chipOutTab.setOnClickListener(this::onOutTabClicked);
  }

  //setup people list widget
  private void setupWhoIsInOutList() {
    // The vertical LinearLayoutManager is set before the adapter so the list can lay out as soon
    // as it has rows.
    whoIsInOutRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    whoIsInOutRecyclerView.setAdapter(peopleListAdapter);
    whoIsInOutRecyclerView.forceLayout();

    // makes recycler view not scrollable separately from the others.
    whoIsInOutRecyclerView.setNestedScrollingEnabled(false);
  }

  private void setupSwipeRefresh() {
    // The colour sets the refresh spinner, and 500 is how far the user must pull before onRefresh,
    // and so loadData, is triggered.
    this.swipeRefreshHome.setColorSchemeColors(Color.parseColor("#fd7a31"));
    this.swipeRefreshHome.setOnRefreshListener(this::onRefresh);
    this.swipeRefreshHome.setDistanceToTriggerSync(500);
  }

  /**
   * Applies the same chip styling as onAllTabClicked but does not touch the presenter, so the
   * default tab looks selected at view creation without starting a reload.
   */
  private void highlightAllTab() {
    chipAllTab.setChipBackgroundColorResource(R.color.stormy_blue);
    chipAllTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.color_white));

    chipInTab.setChipBackgroundColorResource(R.color.color_white);
    chipInTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    chipOutTab.setChipBackgroundColorResource(R.color.color_white);
    chipOutTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));
  }

  /**
   * Restyles the chips so only All is highlighted, then tells the presenter; the other two tab
   * handlers follow the same pattern with their own chip and filter.
   */
  private void onAllTabClicked(View view) {
    chipAllTab.setChipBackgroundColorResource(R.color.stormy_blue);
    chipAllTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.color_white));

    chipInTab.setChipBackgroundColorResource(R.color.color_white);
    chipInTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    chipOutTab.setChipBackgroundColorResource(R.color.color_white);
    chipOutTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    // resetSkipSize is called before setFilter in all three tab handlers, so each filter change
    // starts from a reset skip value.
    peopleListPresenter.resetSkipSize();


    peopleListPresenter.setFilter(PeopleListFilter.ALL);
  }

  private void onInTabClicked(View view) {
    chipAllTab.setChipBackgroundColorResource(R.color.color_white);
    chipAllTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    chipInTab.setChipBackgroundColorResource(R.color.stormy_blue);
    chipInTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.color_white));

    chipOutTab.setChipBackgroundColorResource(R.color.color_white);
    chipOutTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    peopleListPresenter.resetSkipSize();

    peopleListPresenter.setFilter(PeopleListFilter.IN);
  }

  private void onOutTabClicked(View view) {
    chipAllTab.setChipBackgroundColorResource(R.color.color_white);
    chipAllTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    chipInTab.setChipBackgroundColorResource(R.color.color_white);
    chipInTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.stormy_blue));

    chipOutTab.setChipBackgroundColorResource(R.color.stormy_blue);
    chipOutTab.setTextColor(ContextCompat.getColor(App.getContext(), R.color.color_white));

    peopleListPresenter.resetSkipSize();

    peopleListPresenter.setFilter(PeopleListFilter.OUT);
  }

  /**
   * Each press asks the presenter to present the list again; the presenter decides whether the
   * chip reads show more or show less via displayShowMoreText and displayShowLessText.
   */
  private void onLoadMoreClicked(View view) {
    peopleListPresenter.presentPeopleList();
  }

  private void setupSummaryClickListener() {
    // A tap anywhere on the summary card clears the slice selection, giving the user a way to
    // deselect besides tapping the chart.
    this.activitySummaryContainer.setOnClickListener(this::clearPieSelection);
  }

  private void setupLoadMoreListener() {
    this.chipLoadMore.setOnClickListener(this::onLoadMoreClicked);
  }

  private void setupResumePauseListener() {
    this.ivRecentActivityPlayPause.setOnClickListener(this::onResumePauseClicked);
  }

  /**
   * Configures the donut look (hole radius 40, translucent ring 46), shows raw values rather than
   * percentages, and disables the built-in legend, because the selected slice is shown in the
   * separate legend row filled by showLegendPieSliceInfo.
   */
  private void setupPieChart() {
    pieChartSummary.setRotationEnabled(false);
    pieChartSummary.setHoleRadius(40f);
    pieChartSummary.setTransparentCircleRadius(46f);
    pieChartSummary.setDescription(null);
    pieChartSummary.setDrawEntryLabels(false);
    pieChartSummary.setUsePercentValues(false);
    pieChartSummary.getLegend().setEnabled(false);
    pieChartSummary.setTouchEnabled(true);
    // The chart draws no text when empty; the empty-state holders shown by showNoDataToDisplayInfo
    // cover that case instead.
    pieChartSummary.setNoDataText("");

    pieChartSummary.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
      @Override
      public void onValueSelected(Entry e, Highlight h) {
        // A null entry is ignored, so the presenter only ever receives a real slice.
        if (e == null) {
          return;
        }
        homePresenter.onPieChartSliceSelected(e);
      }

      @Override
      public void onNothingSelected() {
        homePresenter.onPieChartNothingSelected();
      }
    });
  }

  private void onResumePauseClicked(View view) {
    homePresenter.onResumePauseButtonClicked();
  }

  /**
   * Makes the bar chart read-only and unframed; axes and labels are configured separately by
   * initBarChartXAxisVisual and initBarChartYAxisVisual when the presenter calls them.
   */
  public void setupTimesBarChart() {

    barChartTimes.setDrawBarShadow(false);
    barChartTimes.setDrawValueAboveBar(true);

    // remove lines and grid
    barChartTimes.setDrawBorders(false);
    barChartTimes.setDrawGridBackground(false);
    barChartTimes.setPinchZoom(false);

    barChartTimes.getLegend().setEnabled(false);
    barChartTimes.getDescription().setEnabled(false);


    // disable all interactions so that user can not interact
    barChartTimes.setTouchEnabled(false);
    barChartTimes.setDragEnabled(false);
    barChartTimes.setScaleEnabled(false);

    // Adds 20 of extra padding on the left side of the chart (the arguments run left, top, right,
    // bottom).
    barChartTimes.setExtraOffsets(20, 0f, 0f, 0f);
    barChartTimes.setNoDataText("");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateView, so every view is bound and both presenters already hold this UI
    // before any loading callbacks can reach it.
    super.onActivityCreated(savedInstanceState);

    setContext(App.getContext());
    // Each presenter's onCreate is called alongside its first load: homePresenter before loadData,
    // peopleListPresenter after its load and notification subscription.
    this.homePresenter.onCreate();
    this.homePresenter.loadData();
    this.peopleListPresenter.loadWhoIsInOut();
    this.peopleListPresenter.subscribeNotifications();
    this.peopleListPresenter.onCreate();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Without arguments both presenter fields stay null, and the calls made in onCreateView and
    // onActivityCreated need them.
    if (getArguments() != null) {
      this.homePresenter = getArguments().getParcelable("presenter");
      this.peopleListPresenter = getArguments().getParcelable("people_list_presenter");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_home, container, false);

    // Binding must come before every setup call below, since they all dereference bound views.
    ButterKnife.bind(this,  view);

    // Re-registers the presenter already read in onCreate and links this fragment as UI for both
    // presenters before any listener can fire.
    setPresenter(this.homePresenter);
    setupClickListeners();
    setupPieChart();
    setupTimesBarChart();
    setupWhoIsInOutList();
    setupSwipeRefresh();
    // Marks All as the starting tab visually, without sending a filter to the presenter.
    highlightAllTab();
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Mirrors onActivityCreated: the notification subscription is undone first, then the home
    // timer is stopped, and both presenters are destroyed last.
    peopleListPresenter.unsubscribeNotifications();
    homePresenter.stopTimer();
    homePresenter.onDestroy();
    peopleListPresenter.onDestroy();
  }


  @Override
  public void setPresenter(HomePresenter presenter) {
    this.homePresenter = presenter;
    this.homePresenter.setUI(this);
    // This fragment is passed for both of setUI's parameters.
    this.peopleListPresenter.setUI(this, this);
  }

  @Override
  public void changeHeightOfPieChartWidgetHolder(int height) {

    // The height is in pixels, as LayoutParams uses; setLayoutParams is needed afterward so the
    // new height triggers a relayout.
    ViewGroup.LayoutParams layoutParams =
        this.summaryLayoutContainer.getLayoutParams();

    layoutParams.height = height;
    this.summaryLayoutContainer.setLayoutParams(layoutParams);
  }

  @Override
  public void hideRecentActivityLoading() {
    // The inverse of showRecentActivityLoading: the spinner goes away and the text and play/pause
    // button return.
    pbRecentActivityLoading.setVisibility(View.GONE);
    tvResumePauseActivityText.setVisibility(View.VISIBLE);
    ivRecentActivityPlayPause.setVisibility(View.VISIBLE);
  }

  @Override
  public void initBarChartXAxisVisual(String[] weekDaysLabels) {

    // On a horizontal bar chart the X axis carries the category labels; each bar's index is turned
    // into a weekday label by formatAxisLabel.
    XAxis axis = barChartTimes.getXAxis();
    axis.setPosition(XAxis.XAxisPosition.BOTTOM);
    axis.removeAllLimitLines();

    axis.setTextSize(18f);
    axis.setTextColor(Color.parseColor("#565656"));
    axis.setTypeface(Typeface.SANS_SERIF);

    axis.setDrawGridLines(false);
    axis.setDrawAxisLine(false);
    axis.setXOffset(8f);
    // Granularity 1 keeps labels on whole-number positions, so each one maps onto a single array
    // index in formatAxisLabel.
    axis.setGranularity(1f);

    // The lambda keeps the weekDaysLabels array passed here and uses it for every label the chart
    // formats later.
    axis.setValueFormatter(
        (value, axis1) -> formatAxisLabel(weekDaysLabels, value, axis1)
    );
  }

  @Override
  public void initBarChartYAxisVisual() {
    // hide both axis from chart view (right + left)
    AxisBase leftAxis = barChartTimes.getAxisLeft();

    leftAxis.setDrawGridLines(false);
    leftAxis.setDrawAxisLine(false);
    leftAxis.setDrawLabels(false);

    AxisBase rightAxis = barChartTimes.getAxisRight();
    rightAxis.setDrawGridLines(false);
    rightAxis.setDrawAxisLine(false);
    rightAxis.setDrawLabels(false);
  }

  @Override
  public void showBarChartMaximumValues(long minValue, long maxValue, int barCount) {
    // Value labels are drawn only while the number of entries stays within barCount; the long
    // bounds become float axis limits, and notifyDataSetChanged makes the chart recompute with
    // them.
    barChartTimes.setMaxVisibleValueCount(barCount);
    barChartTimes.getAxisLeft().setAxisMaximum(maxValue);
    barChartTimes.getAxisLeft().setAxisMinimum(minValue);
    barChartTimes.notifyDataSetChanged();
  }

  @Override
  public void showZendeRia(TimeEntry timeEntry,
                             Person person,
                             Company company,
                             ArrayList<PowerUp> powerUps,
                             boolean selfieForced) {

    // Builds the next screen from the entry, person, company and selfie flag, then navigates via
    // replaceFragment, so Back comes back here.
    ZendeRiaFragment zendeRiaFragment = ZendeRiaFragment.Companion.newInstance(timeEntry,
        person, company, selfieForced);

    replaceFragment(zendeRiaFragment);
  }

  @Override
  public void showCompanyName(String companyName) {
    // The title is always the fixed text Home; only the subtitle changes, and it carries the
    // company name.
    this.toolbar.setTitle("Home");
    this.toolbar.setSubtitle(companyName);
  }
  @Override
  public void showConfirmTimeEntry(TimeEntry timeEntry,
                                   Person person,
                                   Company company,
                                   ArrayList<PowerUp> powerUps,
                                   boolean showImage) {

    // Same navigation as showZendeRia: the new fragment takes the entry, person, company and
    // showImage flag and replaces this one on the back stack.
    ConfirmTimeEntryFragment confirmTimeEntryFragment = ConfirmTimeEntryFragment.Companion.newInstance(timeEntry,
        person,
        company,
        showImage);

    replaceFragment(confirmTimeEntryFragment);
  }

  @Override
  public void showJibbleInSuccessPopup() {
    // Inflates a dedicated layout and passes it to the helper with the application context; the
    // out variant below differs only in the layout it uses.
    int layoutId = R.layout.custom_toast_message_layout_in;
    View view = getLayoutInflater().inflate(layoutId, null);
    CustomToastMessageHelper.showCustomToastMessage(view, App.getContext());
  }

  @Override
  public void showJibbleOutSuccessPopup() {
    int layoutId = R.layout.custom_toast_message_layout_out;
    View view = getLayoutInflater().inflate(layoutId, null);
    CustomToastMessageHelper.showCustomToastMessage(view, App.getContext());
  }

  @Override
  public void showLegendPieSliceInfo(String label, String color) {
    // Color.parseColor throws IllegalArgumentException when the string is not in a colour format
    // it accepts, so the presenter must send a valid colour string.
    this.tvSelectedPieLabel.setText(label);

    Drawable circleDrawable = ivSelectedPieColor.getDrawable();

    // The tint is applied according to the drawable's concrete type; any other drawable type keeps
    // its old colour while the label still changes.
    if (circleDrawable instanceof ShapeDrawable) {
      ((ShapeDrawable) circleDrawable).getPaint().setColor(Color.parseColor(color));
    } else if (circleDrawable instanceof GradientDrawable) {
      ((GradientDrawable) circleDrawable).setColor(Color.parseColor(color));
    } else if (circleDrawable instanceof ColorDrawable) {
      ((ColorDrawable) circleDrawable).setColor(Color.parseColor(color));
    }
  }

  @Override
  public void showNoDataToDisplayInfo() {
    // The view can already be gone when the presenter replies, so nothing is touched then;
    // otherwise both empty states are shown and both charts hidden.
    if (getView() != null) {
      toggleEmptyStateForWeeklySummary(true);
      toggleVisibilityOfSummaryCharts(false);

      toggleEmptyStateForWeeklyTimes(true);
      toggleVisibilityOfTimesCharts(false);
    }
  }

  @Override
  public void showPeoplePresenterContainer(PresenterContainer container) {
    // Setting the adapter again after handing over the container makes the RecyclerView rebuild
    // its rows from the new data.
    peopleListAdapter.setPresenterContainer(container);
    whoIsInOutRecyclerView.setAdapter(peopleListAdapter);
  }

  @Override
  public void showRecentActivityInfoText(String infoText) {
    // Plain info text is drawn at 20sp; the timer variant below uses 36sp for the same view, and
    // setTextSize with a bare number is in sp.
    tvResumePauseActivityText.setTextSize(20);
    tvResumePauseActivityText.setText(infoText);
  }

  @Override
  public void showRecentActivityInfoTextAsTimer(String infoText) {
    tvResumePauseActivityText.setTextSize(36);
    tvResumePauseActivityText.setText(infoText);
  }

  @Override
  public void showRecentActivityLoading() {
    // Swaps the text and button for a spinner while a resume or pause request is running;
    // hideRecentActivityLoading reverses it.
    pbRecentActivityLoading.setVisibility(View.VISIBLE);
    tvResumePauseActivityText.setVisibility(View.GONE);
    ivRecentActivityPlayPause.setVisibility(View.GONE);
  }

  @Override
  public void showRetrySnackBar() {
    // The snackbar needs a parent view, so no snackbar is shown once the view is gone.
    if (getView() != null) {

      Snackbar snackbar = SnackBarHelper.createLongSnackBar(
          getView(), getString(R.string.snackbar_retry_report_creation)
      );

      // The action dismisses the snackbar and then runs the full home load again through
      // retryReportCreation.
      snackbar.setAction(R.string.snackbar_retry, view -> retryReportCreation(snackbar, view));
      snackbar.show();
    }
  }

  @Override
  public void showSummaryPieChartData(PieData data) {

    // animateY animates over 1000 ms, and clearing the highlight afterward drops any selection
    // left over from the previous data set.
    pieChartSummary.setData(data);
    pieChartSummary.animateY(1000);
    pieChartSummary.highlightValue(null);
  }

  @Override
  public void showSummarySwitcherBtnTitle(String title) {
    btnSummaryTypeSelector.setText(title);
  }

  @Override
  public void showSummarySwitcherSelectionDialog(String[] summarySwitchOptions, int currentIndex) {
    // Skipped when detached; otherwise the dialog preselects currentIndex, and the chosen index
    // goes to onDateFrameSelected and on to the presenter.
    if (getActivity() != null) {
      AlertDialogHelper.showSummaryWeekSwitcherOptionsDialog(
          getActivity(), summarySwitchOptions, currentIndex, this::onDateFrameSelected);
    }
  }

  @Override
  public void showTimesBarChartData(BarData data) {
    // Only data and a 1000 ms animation are set here; axis bounds come from
    // showBarChartMaximumValues.
    barChartTimes.setData(data);
    barChartTimes.animateY(1000);
  }

  @Override
  public void stopSwipeRefresh() {
    // Guarded so a call before binding, or when no refresh is running, does nothing.
    if (this.swipeRefreshHome != null && this.swipeRefreshHome.isRefreshing()) {
      this.swipeRefreshHome.setRefreshing(false);
    }
  }

  @Override
  public void toggleEmptyStateForWeeklySummary(boolean show) {
    // Each toggle below uses GONE rather than INVISIBLE, so hidden parts also give up their layout
    // space.
    if (show)  {
      weeklySummaryEmptyStateHolder.setVisibility(View.VISIBLE);
    } else {
      weeklySummaryEmptyStateHolder.setVisibility(View.GONE);
    }
  }

  @Override
  public void toggleEmptyStateForWeeklyTimes(boolean show) {
    if (show)  {
      weeklyTimesEmptyStateHolder.setVisibility(View.VISIBLE);
    } else {
      weeklyTimesEmptyStateHolder.setVisibility(View.GONE);
    }
  }

  @Override
  public void toggleVisibilityOfLegend(boolean show) {
    if (show) {
      rlLegendSelectedPieSlice.setVisibility(View.VISIBLE);
    } else {
      rlLegendSelectedPieSlice.setVisibility(View.GONE);
    }
  }

  @Override
  public void toggleVisibilityOfResumeStopButton(boolean show) {
    if (show) {
      ivRecentActivityPlayPause.setVisibility(View.VISIBLE);
    } else {
      ivRecentActivityPlayPause.setVisibility(View.GONE);
    }
  }

  @Override
  public void toggleVisibilityOfSummaryCharts(boolean show) {
    if (show)  {
      pieChartSummary.setVisibility(View.VISIBLE);
    } else {
      pieChartSummary.setVisibility(View.GONE);
    }
  }

  @Override
  public void toggleVisibilityOfTimesCharts(boolean show) {
    if (show) {
      barChartTimes.setVisibility(View.VISIBLE);
    } else {
      barChartTimes.setVisibility(View.GONE);
    }
  }

  @Override
  public void whoIsInOutPersonClicked(TimeEntry timeEntry, UploadLogEntry uploadLogEntry, ArrayList<PowerUp> powerUps) {
    // Opens the entry's detail screen, with the time entry and upload log entry stored as
    // Parcelables under time_entry and log_entry.
    Intent i = new Intent(getActivity(), ViewTimeEntryActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("time_entry", timeEntry);
    bundle.putParcelable("log_entry", uploadLogEntry);
    i.putExtras(bundle);
    startActivity(i);
  }

  private void retryReportCreation(Snackbar snackbar, View view) {
    // Dismisses first so the snackbar does not stay up while loadData runs.
    snackbar.dismiss();
    homePresenter.loadData();
  }

  private static String formatAxisLabel(String[] original, float number, AxisBase axisBase) {
    // The cast truncates toward zero, so 2.7 gives index 2, and -0.5 gives 0 and shows the first
    // label. With 7 labels, 7.0 or -1.2 falls outside the bounds and yields an empty label.
    int index = (int) number;
    if (original.length > index && index >= 0) {
      return original[index];
    }
    return "";
  }

  @Override
  public void displayAllCountBadge(int count) {
    // Builds the chip text from the label and count, for example 5 gives All (5); the In and Out
    // badges use the same pattern.
    this.chipAllTab.setText("All" +" (" +count + ")");
  }

  @Override
  public void displayOutCountBadge(int count) {
    this.chipOutTab.setText("Out"  +" (" +count + ")");
  }

  @Override
  public void displayInCountBadge(int count) {
    this.chipInTab.setText("In" + " (" +count + ")");
  }

  @Override
  public void displayShowLessText() {
    // This chip and showMoreText below only change the label; whether the chip is visible is set
    // by showLoadMoreText and hideLoadMoreText.
    chipLoadMore.setText(R.string.show_less);
  }

  @Override
  public void displayShowMoreText() {
    chipLoadMore.setText(R.string.show_more);
  }

  @Override
  public void hideLoadMoreText() {
    chipLoadMore.setVisibility(View.GONE);
  }

  @Override
  public void hideNoResultsFound() {

  }

  @Override
  public void hidePrevJibble() {
    // The same text view is filled by showLastJibbleInOutInfo and showPrevJibbleDetails and shown
    // again by showPrevJibble.
    this.tvLastJibbleInOut.setVisibility(View.GONE);
  }

  @Override
  public void hideRecentActivity() {
    // Hides only the resume/stop row, while hideRecentActivityWidget hides the whole card.
    llResumeStopContainer.setVisibility(View.GONE);
  }

  @Override
  public void hideRecentActivityWidget() {
    recentActivityContainer.setVisibility(View.GONE);
  }

  @Override
  public void hideRecyclerView() {

  }

  @Override
  public void hideSearchBar() {

  }

  @Override
  public void hideSummaryLoading() {
    pbSummaryLoading.setVisibility(View.GONE);
  }

  @Override
  public void hideTimesLoading() {
    pbTimesLoading.setVisibility(View.GONE);
  }

  @Override
  public void hideWhoIsInOutList() {
    whoIsInOutContainer.setVisibility(View.GONE);
  }

  @Override
  public void onPersonClicked(Person person) {

  }

  @Override
  public void setSummarySwitcherBtnClickListener() {
    // Part of the HomeUI contract, but it is also called from setupClickListeners during view
    // creation.
    this.btnSummaryTypeSelector.setOnClickListener(this::onSummarySwitcherClicked);
  }

  @Override
  public void showActivityTime(String activityTimeText) {
    this.tvTotalWorkHours.setText(activityTimeText);
  }

  @Override
  public void showAdminPasswordDialog(AdminPasswordPresenter adminPasswordPresenter) {

  }

  @Override
  public void showZendeRiaScreen(Person person, Company company, ArrayList<PowerUp> powerUps, boolean isJibbleIn) {

  }

  @Override
  public void showDoubleInError() {
    // Both double-entry errors go through GenericFragment's showMessage using string resources.
    showMessage(getString(R.string.alert_message_double_jibble_in));
  }

  @Override
  public void showDoubleOutError() {
    showMessage(getString(R.string.alert_message_double_jibble_out));
  }

  @Override
  public void showLastJibbleInOutInfo(String lastJibbleInOutInfo) {
    this.tvLastJibbleInOut.setText(lastJibbleInOutInfo);
  }

  @Override
  public void showLoadMoreText() {
    chipLoadMore.setVisibility(View.VISIBLE);
  }

  @Override
  public void showNoResultsFound() {

  }

  @Override
  public void showNotAllowedToJibbleWithThatActivity() {
    // Uses the fragment's root view as the snackbar parent, with fixed English text, unlike the
    // resource-based messages above.
    Snackbar snackbar = SnackBarHelper.createLongSnackBar(
        this.getView(), "You cannot jibble in with provided activity.");

    snackbar.show();
  }

  @Override
  public void showNotAllowedToJibbleWithThatClient() {
    Snackbar snackbar = SnackBarHelper.createLongSnackBar(
        this.getView(), "You cannot jibble in with provided client.");

    snackbar.show();
  }

  @Override
  public void showOfflineButton() {
    // Hands the toolbar to GenericFragment's overload of showOfflineButton.
    showOfflineButton(toolbar);
  }

  @Override
  public void showPrevJibble() {
    this.tvLastJibbleInOut.setVisibility(View.VISIBLE);
  }

  @Override
  public void showPrevJibbleDetails(String details) {
    this.tvLastJibbleInOut.setText(details);
  }

  @Override
  public void showRecentActivity() {
    llResumeStopContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void showRecentActivityResumeButton() {
    // The same image view swaps between play and pause artwork; the click still goes to
    // onResumePauseClicked, and the presenter decides what it means.
    ivRecentActivityPlayPause.setImageResource(R.drawable.home_play_button);
  }

  @Override
  public void showRecentActivityStopButton() {
    ivRecentActivityPlayPause.setImageResource(R.drawable.home_pause_button);
  }

  @Override
  public void showRecentActivityWidget() {
    recentActivityContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void showRecyclerView() {

  }

  @Override
  public void showSearchBar() {

  }

  @Override
  public void showSelfieForcedButCameraDisabledWarning() {

  }

  @Override
  public void showSummaryLoading() {
    pbSummaryLoading.setVisibility(View.VISIBLE);
  }

  @Override
  public void showSummaryTitle(String summaryText) {
    tvSummaryTitle.setText(summaryText);
  }

  @Override
  public void showTeamSelectionDialog(CharSequence[] options, Person person) {

  }

  @Override
  public void showTimesLoading() {
    pbTimesLoading.setVisibility(View.VISIBLE);
  }

  @Override
  public void showTotalWorkHours(String timeText) {
    tvTotalWorkHours.setText(timeText);
  }

  @Override
  public void showUserHasNoPreviousEntryWarning() {
    // Short snackbar, unlike the long ones used for the activity and client warnings.
    Snackbar snackbar = SnackBarHelper.createShortSnackBar(this.getView(), "User has no previous entry!");
    snackbar.show();
  }

  @Override
  public void showWeeklyTimeSheetTitle(String timelineText) {
    this.tvTimesTitle.setText(timelineText);
  }

  @Override
  public void showWhoIsInOutList() {
    this.whoIsInOutContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void toggleSummarySwitcherBtnClickable(boolean enable) {
    // Disabling the button blocks opening the date-frame dialog, for example while a load is in
    // progress.
    this.btnSummaryTypeSelector.setEnabled(enable);
  }

  @Override
  public void toggleVisibilityOfWeeklyTimesHolder(boolean show) {
    // Toggles the whole bar-chart card, while toggleVisibilityOfTimesCharts hides only the chart
    // inside it.
    timesBarsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
