/*
 * Shows the merchant's transaction summaries for a chosen date range and lets the user pin up to
 * four of them to the home screen. onCreate sets the range to today and starts a request through
 * CallWebServices. processWSData turns the returned backtick-separated rows into Summary objects,
 * and manageAdapter binds them to the list. The date popup and onDateSet change the static
 * startDate and endDate, and submitting the popup repeats the request. Static fields hold the
 * views, the activity, the profile and both lists, so the static helpers and the static
 * SummaryAdapter can reach them; onDestroy clears the view references.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionSummaryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener {

    private TextView mSummaryDate;
    /**
     * Static so that loadingView, showView and manageAdapter, which are static, can reach these
     * views; onDestroy nulls them.
     */
    private static LinearLayout mNoTransactionLayout;
    private static SwipeRefreshLayout swipe_container;
    private static ShimmerFrameLayout shimmerLayout;
    private static RecyclerView mSummaryList;

    /**
     * Context used by the static helpers and by SummaryAdapter for strings, dialogs and the stored
     * home list.
     */
    private static Activity activity;
    private View popupView;
    private static Menu menu;

    private static MerchantProfile profile;
    private static MerchantProfile merchantSetting;
    private EditText mStartDate, mEndDate;
    /**
     * startDate holds only the "yyyy-MM-dd" day, while endDate always ends with " 23:59:59";
     * reqGetSummary joins the two with a backtick.
     */
    private static String startDate, endDate;
    /**
     * Kept so that cancelWS can stop a running request before a new one starts or the screen
     * closes.
     */
    private static AsyncTask<Bundle, Void, Bundle> trxSummaryService;
    /**
     * Filled by processWSData; each new SummaryAdapter wraps this same list object.
     */
    private static ArrayList<Summary> summaryList = new ArrayList<>();
    /**
     * Summaries pinned to the home screen, reloaded from storage by manageAdapter; the add handler
     * caps it at four entries.
     */
    private static ArrayList<Summary> homeSummaryList = new ArrayList<>();
    private static SummaryAdapter summaryAdapter;
    /**
     * While true, back and up close the popup instead of the screen.
     */
    private boolean isShowingPopup = false;
    private PopupWindow popupWindow;
    /**
     * Tells onDateSet whether the picker that just closed belongs to the start field or the end
     * field.
     */
    private boolean isStartDate = false;
    /**
     * Day-only strings that prefill the popup and that submit compares to choose between the
     * single-day and range headlines.
     */
    private String lastStartDate = "", lastEndDate = "";
    /**
     * Set to true by a removal and to false by an add; manageAdapter stores true once the home
     * list becomes empty.
     */
    private static Boolean summaryIsRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_summary);
        getSupportActionBar().setTitle(getResources().getText(R.string.summary));
        startDate = CommonUtil.getTodayDate();
        // The end is pushed to the last second of the day so that the whole of today falls in the
        // range.
        endDate = CommonUtil.getTodayDate() + " 23:59:59";
        lastStartDate = CommonUtil.getTodayDate();
        lastEndDate = CommonUtil.getTodayDate();
        // profile and activity must be set before reqGetSummary, which reads the profile's
        // credentials and passes activity to CallWebServices.
        profile = CommonUtil.getMerchantProfile(TransactionSummaryActivity.this);
        activity = TransactionSummaryActivity.this;
        merchantSetting = CommonUtil.getMerchantSetting(TransactionSummaryActivity.this);
        setupViews();

        // setupViews has to run first, because loadingView uses the shimmer, list and swipe views.
        reqGetSummary();
    }

    private void setupViews() {
        mSummaryDate = (TextView) findViewById(R.id.mSummaryDate);
        mNoTransactionLayout = (LinearLayout) findViewById(R.id.mNoTransactionLayout);
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerLayout);
        mSummaryList = (RecyclerView) findViewById(R.id.mSummaryList);

        mSummaryDate.setText(getString(R.string.showing_summary, CommonUtil.formatDate(startDate, "yyyy-MM-dd", "dd MMMM yyyy")));

        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Asks for a longer pull than the default before a refresh fires.
        swipe_container.setDistanceToTriggerSync(700);
    }

    /**
     * Runs after every response and after every add or remove. It reloads the home list from
     * storage, hides the shimmer and builds a new adapter, so every row re-checks its add and
     * remove buttons. When the list is empty, the list view stays hidden from loadingView and the
     * empty-state layout is shown.
     */
    private static void manageAdapter() {
        homeSummaryList = CommonUtil.getHomeSummary(activity);
        showView();
        if (summaryList.size() > 0) {
            summaryAdapter = new SummaryAdapter(summaryList);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            mSummaryList.setLayoutManager(layoutManager);
            mSummaryList.setAdapter(summaryAdapter);
            mNoTransactionLayout.setVisibility(View.GONE);
            mSummaryList.setVisibility(View.VISIBLE);
        } else {
            mNoTransactionLayout.setVisibility(View.VISIBLE);
        }
        // Stores the removed flag only once the last pinned summary has been taken off.
        if (homeSummaryList.size() == 0 && summaryIsRemoved)
            CommonUtil.setSummaryRemoved(true, activity);
    }

    private void cancelWS() {
        if (trxSummaryService != null)
            trxSummaryService.cancel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields let go of this screen with it; the next onCreate sets them again.
        if (activity == this) {
            activity = null;
            menu = null;
            mNoTransactionLayout = null;
            swipe_container = null;
            shimmerLayout = null;
            mSummaryList = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        MenuItem menuItem = menu.findItem(R.id.mCalendar);
        // The calendar item starts hidden; showView reveals it once the first load ends, and
        // loadingView hides it during each request.
        menuItem.setVisible(false);
        // Writes the static field, which loadingView and showView use through menu.getItem(0).
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mCalendar:
                showPopupDate(getWindow().findViewById(android.R.id.content));
                break;
            case android.R.id.home:
                backToHome();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the list for the shimmer placeholder and turns off pull-to-refresh and the calendar
     * item, so no second request can be started while one is running.
     */
    private static void loadingView() {
        mSummaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        // Stops the swipe spinner, because the shimmer is the loading indicator.
        swipe_container.setRefreshing(false);
        swipe_container.setEnabled(false);
        try {
            // menu is null until onCreateOptionsMenu has run, which is after the first request in
            // onCreate; the catch ignores that case.
            menu.getItem(0).setVisible(false);
        } catch (NullPointerException e) {
        }
    }

    private static void showView() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);

        swipe_container.setEnabled(true);
        try {
            menu.getItem(0).setVisible(true);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sends the profile's keys together with the range in EnData, as "<start>`<start> 23:59:59"
     * for one day. The request runs on the thread-pool executor, and the returned task is kept for
     * cancelWS.
     */
    private static void reqGetSummary() {
        loadingView();

        String strDate = startDate + "`" + endDate;

        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", strDate);
        b.putInt("command", QueryService.QUERY_GET_SUMMARY);
        CallWebServices c = new CallWebServices(QueryService.QUERY_GET_SUMMARY, activity, false);
        trxSummaryService = c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
    }

    /**
     * A null values list leaves summaryList as it was. A first value of "" means there are no
     * rows, so the list is only cleared. Otherwise each value is split on backticks, and its first
     * five tokens go to the Summary constructor in that order. manageAdapter runs in every case,
     * which is what ends the loading state.
     */
    public void processWSData(Bundle resultData) {
        int requestID = resultData.getInt("command");
        DataResult result = resultData.getParcelable("dataResult");

        switch (requestID) {
            case QueryService.QUERY_GET_SUMMARY:
                if (result.values != null) {
                    summaryList.clear();
                    if (!result.values.get(0).equals("")) {
                        for (String item : result.values) {
                            ArrayList<String> tokens = CommonUtil.tokenize(item, "`");
                            Summary summary = new Summary(tokens.get(0), tokens.get(1), tokens.get(2), tokens.get(3), tokens.get(4));
                            summaryList.add(summary);
                        }
                    }
                }
                manageAdapter();
                break;
        }
    }

    /**
     * Serves both the back button and the up arrow. The first press closes an open popup; the next
     * one cancels the request and finishes.
     */
    private void backToHome() {
        if (isShowingPopup) {
            popupWindow.dismiss();
            isShowingPopup = false;
        } else {
            cancelWS();
            finish();
        }
    }

    @Override
    public void onRefresh() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        java.util.Calendar sevenDaysBefore = java.util.Calendar.getInstance();
        calendar.set(2020, 1, 1);

        // Pull-to-refresh repeats the request with the range that is currently set.
        reqGetSummary();
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Builds a new full-screen popup on each open, filled with the last chosen days. Start can be
     * picked from seven days ago up to the current end day. End can be picked from the current
     * start day up to today. Picking a date only updates the fields; submit sends the request.
     */
    private void showPopupDate(View view) {
        LayoutInflater layoutInflater = getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.activity_trx_history_popup, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button mSubmit = popupView.findViewById(R.id.mSubmit);
        mStartDate = popupView.findViewById(R.id.mStartDate);
        mEndDate = popupView.findViewById(R.id.mEndDate);

        EditText mEndDate = popupView.findViewById(R.id.mEndDate);
        mStartDate.setText(lastStartDate);
        mEndDate.setText(lastEndDate);

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = true;
                ContextThemeWrapper ctw = new ContextThemeWrapper(TransactionSummaryActivity.this, android.R.style.Theme_Black);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(TransactionSummaryActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                Calendar cal = Calendar.getInstance();
                // Lower bound for the start picker is this moment minus seven days.
                cal.add(Calendar.DAY_OF_YEAR, -7);
                cal.setTime(cal.getTime());

                // Upper bound is the chosen end day, which keeps start from going past end.
                Calendar endDateTo = CommonUtil.toCalendar(CommonUtil.parseDate(endDate, "yyyy-MM-dd"));

                dpd.setMaxDate(endDateTo);
                dpd.setMinDate(cal);
                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = false;
                ContextThemeWrapper ctw = new ContextThemeWrapper(TransactionSummaryActivity.this, android.R.style.Theme_Black);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(TransactionSummaryActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                Calendar today = Calendar.getInstance();

                // Lower bound is the chosen start day, which keeps end from coming before start.
                Calendar startTo = CommonUtil.toCalendar(CommonUtil.parseDate(startDate, "yyyy-MM-dd"));

                dpd.setMaxDate(today);  //set maxDate
                dpd.setMinDate(startTo);

                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isShowingPopup = false;
                // Equal start and end days give the one-day headline; otherwise the headline shows
                // "from start to end".
                if (!lastEndDate.equalsIgnoreCase(lastStartDate))
                    mSummaryDate.setText(getString(R.string.showing_summary_from_to, CommonUtil.formatDate(lastStartDate, "yyyy-MM-dd", "dd MMMM yyyy"), CommonUtil.formatDate(lastEndDate, "yyyy-MM-dd", "dd MMMM yyyy")));
                else
                    mSummaryDate.setText(getString(R.string.showing_summary, CommonUtil.formatDate(startDate, "yyyy-MM-dd", "dd MMMM yyyy")));

                // Cancelling first means only the request for the new range keeps running.
                cancelWS();
                reqGetSummary();
            }
        });

        popupWindow.setAnimationStyle(R.style.Animation);
        // The popup is not dismissed by touches outside it, so closing it goes through submit or
        // backToHome.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        isShowingPopup = true;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);

        Long time = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        sb.append(monthOfYear + 1).append("-"); //Month count starts from 0
        sb.append(dayOfMonth).append(" ");

        if (isStartDate) {
            mStartDate.setText(CommonUtil.formatDate(sb.toString(), "yyyy-MM-dd", "yyyy-MM-dd"));
            // The start choice updates both the static startDate used by reqGetSummary and
            // lastStartDate used by the popup.
            lastStartDate = startDate = mStartDate.getText().toString();
        } else {
            mEndDate.setText(CommonUtil.formatDate(sb.toString(), "yyyy-MM-dd", "yyyy-MM-dd"));
            // The end choice gets the end-of-day suffix for the request, while lastEndDate keeps
            // only the day for display and comparison.
            endDate = mEndDate.getText().toString() + " 23:59:59" ;
            lastEndDate = mEndDate.getText().toString();
        }
    }

    /**
     * Static, so it reaches the activity and the home list through the static fields.
     */
    public static class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {

        private List<Summary> mDataset;

        public SummaryAdapter(List<Summary> data) {
            mDataset = data;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout mSummaryItemLayout;
            private LinearLayout mTrxCountLayout;
            private LinearLayout mTrxAmountLayout;
            private LinearLayout mTrxPointLayout;
            private TextView mTrxName;
            private TextView mRemoveFromHome;
            private TextView mAddToHome;
            private TextView mTrxCount;
            private TextView mTrxAmount;
            private TextView mTrxPoint;

            public ViewHolder(View itemView) {
                super(itemView);

                mSummaryItemLayout = itemView.findViewById(R.id.mSummaryItemLayout);
                mTrxCountLayout = itemView.findViewById(R.id.mTrxCountLayout);
                mTrxAmountLayout = itemView.findViewById(R.id.mTrxAmountLayout);
                mTrxPointLayout = itemView.findViewById(R.id.mTrxPointLayout);
                mTrxName = itemView.findViewById(R.id.mTrxName);
                mRemoveFromHome = itemView.findViewById(R.id.mRemoveFromHome);
                mAddToHome = itemView.findViewById(R.id.mAddToHome);
                mTrxCount = itemView.findViewById(R.id.mTrxCount);
                mTrxAmount = itemView.findViewById(R.id.mTrxAmount);
                mTrxPoint = itemView.findViewById(R.id.mTrxPoint);
            }
        }

        @Override
        public SummaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.summary_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final SummaryAdapter.ViewHolder holder, final int position) {
            final Summary summary = mDataset.get(position);

            // checkSummaryFunctions decides by position whether a row is shown. Hidden rows get
            // 0×0 layout params so they take no space; shown rows get their size and margins back,
            // because holders are recycled.
            if (!CommonUtil.checkSummaryFunctions(position, activity)) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                holder.itemView.setLayoutParams(params);

                // Defaults are reset on each bind because a recycled holder may carry the state of
                // another row.
                holder.mAddToHome.setVisibility(View.VISIBLE);
                holder.mRemoveFromHome.setVisibility(View.GONE);
                holder.mTrxAmountLayout.setVisibility(View.VISIBLE);
                holder.mTrxPointLayout.setVisibility(View.VISIBLE);

                // A case-insensitive name match with any pinned summary shows "remove" instead of
                // "add".
                for (int i = 0; i < homeSummaryList.size(); i++) {
                    if (summary.getTrxName().equalsIgnoreCase(homeSummaryList.get(i).getTrxName())) {
                        holder.mRemoveFromHome.setVisibility(View.VISIBLE);
                        holder.mAddToHome.setVisibility(View.GONE);
                    }
                }

                // A name containing "total member" in any letter case gets neither button, so it
                // can't be pinned.
                Pattern p = Pattern.compile(Pattern.quote("total member"), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(summary.getTrxName());

                if (m.find()) {
                    holder.mRemoveFromHome.setVisibility(View.GONE);
                    holder.mAddToHome.setVisibility(View.GONE);
                }

                holder.mAddToHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With four pinned the limit dialog is shown; below four the summary is
                        // added, saved and the rows rebuilt.
                        if (homeSummaryList.size() == 4)
                            ((BaseActivity) activity).displayTitleAlertDialog(activity.getString(R.string.show_summary_limit), "");
                        else {
                            if (homeSummaryList.size() < 4) {
                                homeSummaryList.add(summary);
                                CommonUtil.setHomeSummary(homeSummaryList, activity);
                                // manageAdapter reloads the home list from storage, so the saved
                                // list becomes the one that is used.
                                manageAdapter();

                                summaryIsRemoved = false;
                                CommonUtil.setSummaryRemoved(false, activity);

                                ((BaseActivity) activity).displayTitleAlertDialog(activity.getString(R.string.added_to_home_success, summary.getTrxName()), activity.getString(R.string.success));
                            }
                        }
                    }
                });

                holder.mRemoveFromHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds the pinned entry with this row's name, ignoring case, removes it,
                        // saves the list, marks the removal and rebuilds the rows.
                        for (int i = 0; i < homeSummaryList.size(); i++) {
                            if (summary.getTrxName().equalsIgnoreCase(homeSummaryList.get(i).getTrxName())) {
                                homeSummaryList.remove(i);
                                CommonUtil.setHomeSummary(homeSummaryList, activity);
                                summaryIsRemoved = true;
                                manageAdapter();

                                ((BaseActivity) activity).displayTitleAlertDialog(activity.getString(R.string.removed_from_home_success, summary.getTrxName()), activity.getString(R.string.success));
                            }
                        }
                    }
                });

                holder.mTrxName.setText(summary.getTrxName());

                holder.mTrxCount.setText(summary.getTrxCount());

                // Amount and points are formatted into their strings first; the checks below hide
                // the whole layout when the raw value is empty.
                holder.mTrxAmount.setText(activity.getString(R.string.trx_amount, summary.getTrxAmount()));

                holder.mTrxPoint.setText(activity.getString(R.string._pts, summary.getTrxPoint()));

                if (summary.getTrxAmount().equalsIgnoreCase(""))
                    holder.mTrxAmountLayout.setVisibility(View.GONE);

                if (summary.getTrxPoint().equalsIgnoreCase(""))
                    holder.mTrxPointLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }


}
