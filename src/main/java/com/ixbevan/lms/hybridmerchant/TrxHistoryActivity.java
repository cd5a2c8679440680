/*
 * Shows a merchant's transaction history for a date range, which defaults to today. On start, and
 * whenever the filter is applied or reset, initiateWS starts a chain of web-service calls chosen
 * by the merchant's client type. processWSData handles each reply, saves the parsed rows into the
 * local transactions table and starts the next call. The voucher-log reply ends the chain by
 * querying that table and filling the list. A full-screen filter dialog edits the date range and
 * the set of selected functions, whose adjustment codes become the WHERE clause of that query. Two
 * nested adapters draw the transaction cards and the toggle chips, and the chips change the
 * activity's own Function objects, so selections are read back on apply.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.Function;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives date picks through onDateSet, where isStartDate decides which end of the range a pick
 * sets.
 */
public class TrxHistoryActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener{

    private ProgressDialog progress;

    private RecyclerView mTransactionList;
    private CardViewAdapter mAdapter;
    private List<Transactions> transactionLogList;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayout mNoTransactionLayout;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * startDate and endDate are what the services receive, and endDate carries a 23:59:59 time so
     * the range covers its whole last day; lastStartDate and lastEndDate hold the bare dates shown
     * in the dialog fields and compared for the range label.
     */
    private String startDate, endDate, lastStartDate = "", lastEndDate = "";
    private EditText mStartDate, mEndDate;
    /**
     * Set by whichever date field opened the picker, then read by onDateSet to decide which end of
     * the range the chosen date updates.
     */
    private boolean isStartDate = false;
    /**
     * Kept from onCreateOptionsMenu so that item 0 can have its icon swapped between the plain and
     * checked filter drawables.
     */
    private Menu filterMenu;
    private TextView mDateRangeDisplay;
    private MerchantProfile profile;
    private MerchantProfile merchantSetting;
    /**
     * Filled from each reply in processWSData next to the rows saved to the table; the list on
     * screen comes from the table query in manageTrxAdapter.
     */
    private ArrayList<Transactions> pointTrxList = new ArrayList<>();
    private ArrayList<Transactions> cashTrxList = new ArrayList<>();
    private ArrayList<Transactions> voucherTrxList = new ArrayList<>();
    /**
     * Selectable functions per category, built by initFunctionList from the merchant setting;
     * FunctionAdapter flips each Function's selected flag in place on these same objects.
     */
    private ArrayList<Function> pointFunctionList = new ArrayList<>();
    private ArrayList<Function> cashFunctionList = new ArrayList<>();
    private ArrayList<Function> voucherFunctionList = new ArrayList<>();
    /**
     * Adjustment codes, one per placeholder, bound into the table query in manageTrxAdapter; when
     * the list is empty the query is not filtered.
     */
    private ArrayList<String> selectedFunctionList = new ArrayList<>();
    /**
     * Function passed in the starting Intent; manageTrxAdapter preselects it once and then sets
     * this back to null.
     */
    private Function homeSelectedFunction = null;

    /**
     * Static, so cancelWS reaches tasks started by any instance of this activity.
     */
    private static AsyncTask<Bundle, Void, Bundle> allPointTrxService;
    private static AsyncTask<Bundle, Void, Bundle> allCashTrxService;
    private static AsyncTask<Bundle, Void, Bundle> voucherTrxService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_history);

        // Title comes from the string resource.
        getSupportActionBar().setTitle(getResources().getText(R.string.trx_history));

        // Default range is today: the start is the bare date, and the end gets 23:59:59 so the
        // whole day is requested.
        startDate = CommonUtil.getTodayDate();
        endDate = CommonUtil.getTodayDate() + " 23:59:59";

        // The profile supplies the identity fields sent with every request.
        profile = CommonUtil.getMerchantProfile(this);

        // Equal last dates make setupViews show the single-day label.
        lastStartDate = CommonUtil.getTodayDate();
        lastEndDate = CommonUtil.getTodayDate();

        // The merchant setting decides the client type, which selects the request chain, and which
        // functions the filter offers.
        merchantSetting = CommonUtil.getMerchantSetting(this);


        // getParcelableExtra gives null when the caller passed no Function, and then no
        // preselection happens.
        homeSelectedFunction = getIntent().getParcelableExtra(Function.class.getName());

        // The function lists must exist before initiateWS, because the chain ends in
        // manageTrxAdapter, which marks the home function selected within them.
        setupViews();
        initFunctionList();
        initiateWS();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.menu_filter,menu);
        // Stored for applyFilterCosmetic and the reset handler, which both change the icon of item
        // 0.
        filterMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Looks up the views and writes the initial range label.
     */
    private void setupViews(){
        shimmerLayout = findViewById(R.id.shimmerLayout);
        mNoTransactionLayout = findViewById(R.id.mNoTransactionLayout);
        mTransactionList = findViewById(R.id.mTransactionList);
        mDateRangeDisplay = findViewById(R.id.mDateRangeDisplay);

        // When start and end match, a one-date label is built from startDate; otherwise both last
        // dates are shown as a range. Each date is reformatted from yyyy-MM-dd to dd MMMM yyyy.
        if(lastEndDate.equalsIgnoreCase(lastStartDate)){
            mDateRangeDisplay.setText(
                    getString(R.string.showing_history_of_date,
                            CommonUtil.formatDate(
                                    startDate, "yyyy-MM-dd", "dd MMMM yyyy")));
        } else{
            mDateRangeDisplay.setText(
                    getString(R.string.showing_history_date,
                            CommonUtil.formatDate(
                                    lastStartDate, "yyyy-MM-dd", "dd MMMM yyyy"),
                            CommonUtil.formatDate(
                                    lastEndDate, "yyyy-MM-dd", "dd MMMM yyyy")));
        }
    }

    private void initFunctionList(){
        // Client type 0 gets both cash and point functions, type 2 only cash and type 1 only
        // point, while voucher redemption depends only on its own indicator. Each Function is
        // built from a display name, the adjustment code used in queries, and false as its third
        // argument.
        if(this.merchantSetting.getClientType().equalsIgnoreCase("0")
                || this.merchantSetting.getClientType().equalsIgnoreCase("2")){
            if(this.merchantSetting.getBlockActivationIndicator().equalsIgnoreCase("1"))
                cashFunctionList.add(new Function("Activation", "A", false));
            if(this.merchantSetting.getBlockTopupIndicator().equalsIgnoreCase("1"))
                cashFunctionList.add(new Function("Cash Top Up", "T", false));
            if(this.merchantSetting.getBlockCashRedeemIndicator().equalsIgnoreCase("1"))
                cashFunctionList.add(new Function("Cash Redemption", "R", false));
            // One void indicator adds all three cash reversals: deactivation, void top-up and void
            // redemption.
            if(this.merchantSetting.getBlockVoidTrxIndicator().equalsIgnoreCase("1")){
                cashFunctionList.add(new Function("Deactivation", "D", false));
                cashFunctionList.add(new Function("Void Cash Top Up", "C", false));
                cashFunctionList.add(new Function("Void Cash Redemption", "V", false));
            }
        }
        if(this.merchantSetting.getClientType().equalsIgnoreCase("0")
                || this.merchantSetting.getClientType().equalsIgnoreCase("1")){
            if(this.merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1"))
                pointFunctionList.add(new Function("Reward", "PW", false));
            // The same void indicator also controls the point reversal.
            if(this.merchantSetting.getBlockVoidTrxIndicator().equalsIgnoreCase("1"))
                pointFunctionList.add(new Function("Void Reward", "PV", false));
            if(this.merchantSetting.getBlockPointRedeemIndicator().equalsIgnoreCase("1"))
                pointFunctionList.add(new Function("Redemption", "PR", false));
        }
        if(this.merchantSetting.getBlockVoucherIndicator().equalsIgnoreCase("1")){
            voucherFunctionList.add(new Function("Voucher Redemption", "VR", false));
        }
    }

    /**
     * Called before initFunctionList on reset, so that fresh unselected Function objects replace
     * the old ones instead of being appended next to them as duplicates.
     */
    private void resetFunctionList(){
        pointFunctionList.clear();
        cashFunctionList.clear();
        voucherFunctionList.clear();
    }

    /**
     * Visible from initiateWS until processWSData has handled the voucher-log reply.
     */
    private void startShimmerEffect(){
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    private void stopShimmerEffect(){
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new filter dialog each time it opens; nothing is fetched until Apply or Reset is
     * pressed.
     */
    private void showPopupFilter(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.custom_trx_filter_dialog, null);

        final ImageView mClose = view.findViewById(R.id.mClose);
        final Button mApply = view.findViewById(R.id.mApply);
        final Button mReset = view.findViewById(R.id.mReset);
        // Kept in fields because onDateSet writes the picked dates into them.
        mStartDate = view.findViewById(R.id.mStartDate);
        mEndDate = view.findViewById(R.id.mEndDate);
        final RecyclerView pointFunctionLayout = view.findViewById(R.id.mPointFunctionList);
        final RecyclerView cashFunctionLayout = view.findViewById(R.id.mCashFunctionList);
        final RecyclerView voucherFunctionLayout = view.findViewById(R.id.mVoucherFunctionList);
        final LinearLayout pointFilterLayout = view.findViewById(R.id.mPointFilter);
        final LinearLayout cashFilterLayout = view.findViewById(R.id.mCashFilter);
        final LinearLayout voucherFilterLayout = view.findViewById(R.id.mVoucherFilter);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own shape show, and after show() the
        // window is stretched to full screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Both fields start with the last dates that were applied.
        mStartDate.setText(lastStartDate);
        mEndDate.setText(lastEndDate);

        // Each adapter gets the list instance the activity holds, so chip taps change the Function
        // objects that Apply later reads. A category with no functions has its whole section
        // hidden, and the others use a two-column grid.
        if(pointFunctionList.size() > 0){
            FunctionAdapter functionAdapter = new FunctionAdapter(this, pointFunctionList);
            pointFunctionLayout.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            pointFunctionLayout.setAdapter(functionAdapter);
        } else{
            pointFilterLayout.setVisibility(View.GONE);
        }

        if(cashFunctionList.size() > 0){
            FunctionAdapter functionAdapter = new FunctionAdapter(this, cashFunctionList);
            cashFunctionLayout.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            cashFunctionLayout.setAdapter(functionAdapter);
        } else{
            cashFilterLayout.setVisibility(View.GONE);
        }

        if(voucherFunctionList.size() > 0){
            FunctionAdapter functionAdapter = new FunctionAdapter(this, voucherFunctionList);
            voucherFunctionLayout.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            voucherFunctionLayout.setAdapter(functionAdapter);
        } else{
            voucherFilterLayout.setVisibility(View.GONE);
        }

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartDate = true;

                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH); // Note: zero based!
                int day = now.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today, and the activity receives the chosen date in
                // onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        TrxHistoryActivity.this,
                        year,
                        month,
                        day
                );


                // The start may be no earlier than seven days before now and no later than the
                // current end date, which keeps the start from passing the end.
                Calendar minTime = Calendar.getInstance();
                minTime.add(Calendar.DATE, -7);
                minTime.setTime(minTime.getTime());
                Calendar max =  CommonUtil.toCalendar(CommonUtil.parseDate(endDate, "yyyy-MM-dd"));
                dpd.setMaxDate(max);
                dpd.setMinDate(minTime);

                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartDate = false;

                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH); // Note: zero based!
                int day = now.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        TrxHistoryActivity.this,
                        year,
                        month,
                        day
                );

                // The end may run from the current start date up to today.
                Calendar currentDate = Calendar.getInstance();
                Calendar minTime = Calendar.getInstance();
                minTime.add(Calendar.DATE, -7);
                minTime.setTime(minTime.getTime());
                Calendar min =  CommonUtil.toCalendar(CommonUtil.parseDate(startDate, "yyyy-MM-dd"));
                dpd.setMaxDate(currentDate);
                dpd.setMinDate(min);

                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and icon are updated first, from the last dates that onDateSet has
                // already set.
                applyFilterCosmetic();
                // Rebuilt from scratch on each Apply in point, cash, voucher order, holding the
                // code of every selected chip; with no chip selected, the query returns all rows.
                selectedFunctionList = new ArrayList<>();
                for(Function function : pointFunctionList){
                    if(function.isSelected()){
                        selectedFunctionList.add(function.getAdjustmentType());
                    }
                }
                for(Function function : cashFunctionList){
                    if(function.isSelected()){
                        selectedFunctionList.add(function.getAdjustmentType());
                    }
                }
                for(Function function : voucherFunctionList){
                    if(function.isSelected()){
                        selectedFunctionList.add(function.getAdjustmentType());
                    }
                }

                // Refetches for the possibly new range; the code filter is applied when the chain
                // reaches manageTrxAdapter.
                initiateWS();
                dialog.dismiss();
            }
        });

        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the plain filter icon, today's range and an empty selection, rebuilds
                // the function lists as unselected, then refetches.
                filterMenu.getItem(0).setIcon(ContextCompat.getDrawable(
                        TrxHistoryActivity.this, R.drawable.filter));
                startDate = CommonUtil.getTodayDate();
                endDate = CommonUtil.getTodayDate() + " 23:59:59";
                lastStartDate = CommonUtil.getTodayDate();
                lastEndDate = CommonUtil.getTodayDate();
                selectedFunctionList = new ArrayList<>();
                mDateRangeDisplay.setText(
                        getString(R.string.showing_history_of_date,
                                CommonUtil.formatDate(
                                        startDate, "yyyy-MM-dd", "dd MMMM yyyy")));
                resetFunctionList();
                initFunctionList();
                initiateWS();
                dialog.dismiss();
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dismisses without a refetch, but chip changes already made stay in the
                // Function objects and are used at the next Apply.
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks the filter as active by swapping the menu icon, then rewrites the range label with the
     * same rule as setupViews.
     */
    private void applyFilterCosmetic(){
        filterMenu.getItem(0).setIcon(
                ContextCompat.getDrawable(TrxHistoryActivity.this, R.drawable.filter_checked));
        if(lastEndDate.equalsIgnoreCase(lastStartDate)){
            mDateRangeDisplay.setText(
                    getString(R.string.showing_history_of_date,
                            CommonUtil.formatDate(
                                    startDate, "yyyy-MM-dd", "dd MMMM yyyy")));
        } else{
            mDateRangeDisplay.setText(
                    getString(R.string.showing_history_date,
                            CommonUtil.formatDate(
                                    lastStartDate, "yyyy-MM-dd", "dd MMMM yyyy"),
                            CommonUtil.formatDate(
                                    lastEndDate, "yyyy-MM-dd", "dd MMMM yyyy")));
        }
    }

    /**
     * Runs at the end of each fetch chain, once every reply has been saved to the transactions
     * table.
     */
    private void manageTrxAdapter(){
        /*Preselect the function passed in with the starting intent*/
        if(homeSelectedFunction != null){
            // The code is added to the filter once. In the matching category list, the Function
            // with the same code, compared ignoring case, is marked selected so the dialog shows
            // it as chosen.
            selectedFunctionList.add(homeSelectedFunction.getAdjustmentType());
            // CommonUtil.getTransactionType maps the code to one of the three category labels used
            // as cases; any other label leaves all lists untouched.
            switch (CommonUtil.getTransactionType(homeSelectedFunction.getAdjustmentType())){
                case "Point trx":
                    for(Function function : pointFunctionList){
                        if(function.getAdjustmentType().equalsIgnoreCase(homeSelectedFunction.getAdjustmentType()))
                            function.setSelected(true);
                    }
                    break;
                case "Cash trx":
                    for(Function function : cashFunctionList){
                        if(function.getAdjustmentType().equalsIgnoreCase(homeSelectedFunction.getAdjustmentType()))
                            function.setSelected(true);
                    }
                    break;
                case "Voucher trx":
                    for(Function function : voucherFunctionList){
                        if(function.getAdjustmentType().equalsIgnoreCase(homeSelectedFunction.getAdjustmentType()))
                            function.setSelected(true);
                    }
                    break;
            }
        }

        if(selectedFunctionList.size() > 0){
            // One placeholder per code, joined by or, followed by the ordering. For codes T and R
            // this gives Select * from transactions where adjustment_type = ? or adjustment_type =
            // ? order by sales_date desc, with T and R bound in that order.
            String query = "Select * from transactions where ";
            for(int i=0; i<selectedFunctionList.size(); i++){
                if(i == selectedFunctionList.size()-1){
                    query += "adjustment_type = ? order by sales_date desc";
                } else{
                    query += "adjustment_type = ? or ";
                }
            }
            transactionLogList = Transactions.findWithQuery(
                    Transactions.class, query,
                    selectedFunctionList.toArray(new String[selectedFunctionList.size()]));
        } else{
            // With no codes selected, every row is returned, newest sales_date first.
            transactionLogList = Transactions.findWithQuery(
                    Transactions.class, "Select * from transactions order by sales_date desc");
        }


        // A new layout manager and adapter are set on each run. An empty result hides the list and
        // shows the no-transaction layout instead.
        if(transactionLogList.size()>0){
            mNoTransactionLayout.setVisibility(View.GONE);
            mTransactionList.setVisibility(View.VISIBLE);
            mTransactionList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mTransactionList.setLayoutManager(mLayoutManager);
            mAdapter = new CardViewAdapter(transactionLogList, this);
            mTransactionList.setAdapter(mAdapter);
        } else{
            mNoTransactionLayout.setVisibility(View.VISIBLE);
            mTransactionList.setVisibility(View.GONE);
        }

        // The label and icon reflect the preselection. Clearing the field stops later runs, after
        // Apply or Reset, from adding its code again.
        if(homeSelectedFunction!=null){
            applyFilterCosmetic();
            homeSelectedFunction = null;
        }
    }

    private void initiateWS() {
        // A chain still loading for the previous range is stopped first, so that only one chain
        // saves rows into the table.
        cancelWS();
        // The shimmer stays on until processWSData handles the voucher-log reply.
        startShimmerEffect();
        // Types 0 and 2 start with the cash query and type 1 with the point query, and
        // processWSData chains the rest. Any other client type starts no request.
        switch (merchantSetting.getClientType()){
            case "0":
            case "2":
                reqGCGetAllTrxn();
                break;
            case "1":
                reqGetAllTrxn();
                break;
        }
    }

    private void reqGCGetAllTrxn(){
        // The range is sent as start and end joined by a backtick: the bare start date, a
        // backtick, then the end date with 23:59:59.
        String enData = startDate + "`" +
                endDate;

        Bundle params = new Bundle();
        // Identity fields come from the stored merchant profile. The command is put alongside
        // them, and processWSData dispatches on a command value in the Bundle it receives.
        params.putString("PKEY", profile.getPKEY());
        params.putString("CCode", profile.getCCode());
        params.putString("MID", profile.getMID());
        params.putString("TID", profile.getTID());
        params.putString("IMEI", profile.getIMEI());
        params.putString("EnData", enData);
        params.putInt("command", QueryService.QUERY_GC_GET_ALL_TRXN);
        // Stored so that cancelWS can stop it; it runs on AsyncTask's thread pool executor.
        allCashTrxService =
                new CallWebServices(QueryService.QUERY_GC_GET_ALL_TRXN, this, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Same request shape as reqGCGetAllTrxn, but with the point transactions command.
     */
    private void reqGetAllTrxn(){
        String enData = startDate + "`" +
                endDate;

        Bundle params = new Bundle();
        params.putString("PKEY", profile.getPKEY());
        params.putString("CCode", profile.getCCode());
        params.putString("MID", profile.getMID());
        params.putString("TID", profile.getTID());
        params.putString("IMEI", profile.getIMEI());
        params.putString("EnData", enData);
        params.putInt("command", QueryService.QUERY_GET_ALL_TRXN);
        allPointTrxService =
                new CallWebServices(QueryService.QUERY_GET_ALL_TRXN, this, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Same request shape with the voucher log command; its reply ends the chain.
     */
    private void reqGetVoucherLog() {
        String enData = startDate + "`" +
                endDate;

        Bundle params = new Bundle();
        params.putString("PKEY", profile.getPKEY());
        params.putString("CCode", profile.getCCode());
        params.putString("MID", profile.getMID());
        params.putString("TID", profile.getTID());
        params.putString("IMEI", profile.getIMEI());
        params.putString("EnData", enData);
        params.putInt("command", QueryService.QUERY_GET_VOUCHER_LOG);
        voucherTrxService =
                new CallWebServices(QueryService.QUERY_GET_VOUCHER_LOG, this,false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Handles one reply per call and starts the next request. For client type 0 the order is cash,
     * point, voucher; for type 2 it is cash then voucher; for type 1 it is point then voucher. The
     * table is emptied only by the first reply of a chain, so at the end it holds the rows of
     * every reply for the current range.
     */
    public void processWSData(Bundle data){
        int command = data.getInt("command");
        DataResult dataResult = data.getParcelable("dataResult");
        if(command == QueryService.QUERY_GC_GET_ALL_TRXN){
            // Cash is first in the chain for types 0 and 2, so the rows of the previous range are
            // removed here.
            Transactions.deleteAll(Transactions.class);
            if(dataResult.values!=null){
                cashTrxList.clear();
                // A first value equal to "" is treated as no rows; otherwise each value is one
                // backtick-separated record.
                if(!dataResult.values.get(0).equals("")){
                    for(String value : dataResult.values){
                        ArrayList<String> tokenize = CommonUtil.tokenize(value, "`");
                        // Cash records are read from indexes 0 to 17 and tagged Cash trx.
                        Transactions cashTrx = new Transactions(
                                tokenize.get(0), tokenize.get(1), tokenize.get(2),
                                tokenize.get(3), tokenize.get(4), tokenize.get(5),
                                tokenize.get(6), tokenize.get(7), tokenize.get(8),
                                tokenize.get(9), tokenize.get(10), tokenize.get(11),
                                tokenize.get(12), tokenize.get(13), tokenize.get(14),
                                tokenize.get(15), tokenize.get(16), tokenize.get(17),
                                "Cash trx");
                        cashTrx.save();
                        cashTrxList.add(cashTrx);
                    }
                }
            }
            // Type 0 still needs the point rows, while type 2 goes straight to vouchers.
            if(merchantSetting.getClientType().equalsIgnoreCase("0")) {
                reqGetAllTrxn();
            } else{
                reqGetVoucherLog();
            }
        } else if(command == QueryService.QUERY_GET_ALL_TRXN){
            // Only type 1 starts with this call, so only then is the table emptied; for type 0,
            // the cash rows just saved must stay.
            if(merchantSetting.getClientType().equalsIgnoreCase("1")){
                Transactions.deleteAll(Transactions.class);
            }
            if(dataResult.values!=null){
                pointTrxList.clear();
                if(!dataResult.values.get(0).equals("")){
                    for(String value : dataResult.values){
                        ArrayList<String> tokenize = CommonUtil.tokenize(value, "`");
                        // Point records are read from indexes 0 to 15 and tagged Point trx.
                        Transactions pointTrx = new Transactions(
                                tokenize.get(0), tokenize.get(1), tokenize.get(2),
                                tokenize.get(3), tokenize.get(4), tokenize.get(5),
                                tokenize.get(6), tokenize.get(7), tokenize.get(8),
                                tokenize.get(9), tokenize.get(10), tokenize.get(11),
                                tokenize.get(12), tokenize.get(13), tokenize.get(14),
                                tokenize.get(15), "Point trx");
                        pointTrx.save();
                        pointTrxList.add(pointTrx);
                    }
                }
            }
            // Every chain ends with the voucher log.
            reqGetVoucherLog();
        } else if(command == QueryService.QUERY_GET_VOUCHER_LOG){
            if(dataResult.values!=null){
                voucherTrxList.clear();
                if(!dataResult.values.get(0).equals("")){
                    for(String value : dataResult.values){
                        ArrayList<String> tokenize = CommonUtil.tokenize(value, "`");
                        // Voucher records are read from indexes 0 to 7, and the adjustment code is
                        // fixed to VR so that the Voucher Redemption filter code matches these
                        // rows.
                        Transactions voucherTrx = new Transactions(
                                tokenize.get(0), tokenize.get(1), tokenize.get(2),
                                tokenize.get(3), tokenize.get(4), tokenize.get(5),
                                tokenize.get(6), tokenize.get(7), "VR",
                                "Voucher trx");
                        voucherTrx.save();
                        voucherTrxList.add(voucherTrx);
                    }
                }
            }
            // The table now holds every reply of this chain, so the filtered list is built and the
            // shimmer stopped.
            manageTrxAdapter();
            stopShimmerEffect();
        }
    }

    /**
     * cancel(true) is called on every task held in the static fields, whether it is still running
     * or not.
     */
    private void cancelWS(){
        if(allCashTrxService!=null)
            allCashTrxService.cancel(true);
        if(allPointTrxService!=null)
            allPointTrxService.cancel(true);
        if(voucherTrxService!=null)
            voucherTrxService.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Pending requests are cancelled before leaving, as in onBackPressed.
                cancelWS();
                finish();
                break;
            }
            case R.id.mFilter:{
                showPopupFilter();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cancelWS();
        finish();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar yearSelected = Calendar.getInstance();
        yearSelected.set(year, monthOfYear, dayOfMonth);
        StringBuilder dateString = new StringBuilder();
        dateString.append(year);
        dateString.append("-");
        dateString.append(monthOfYear + 1);
        dateString.append("-");
        dateString.append(dayOfMonth);
        dateString.append(" ");

        if(isStartDate){
            mStartDate.setText(CommonUtil.formatDate(dateString.toString(), "yyyy-MM-dd", "yyyy-MM-dd"));
            // The start updates the request value and the shown value with the same bare date.
            startDate = mStartDate.getText().toString();
            lastStartDate = startDate;
        } else{
            mEndDate.setText(CommonUtil.formatDate(dateString.toString(), "yyyy-MM-dd", "yyyy-MM-dd"));
            // The end keeps the bare date for display and adds 23:59:59 for the request.
            endDate = mEndDate.getText().toString() + " 23:59:59";
            lastEndDate = mEndDate.getText().toString();
        }

    }

    /**
     * Renders each transaction card. The Context must be a TrxHistoryActivity, because the receipt
     * button casts it to start the next screen.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        private List<Transactions> mDataset;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mVoucherLayout;
            private LinearLayout mReceiptLayout;
            private LinearLayout mAmountLayout;
            private LinearLayout mTrxTypeLayout;
            private LinearLayout mStatusLayout;
            private LinearLayout mSaveReceiptLayout;
            private TextView mSalesDate;
            private TextView mSalesID;
            private TextView mCardNo;
            private TextView mVoucherName;
            private TextView mAmount;
            private TextView mStatus;
            private TextView mTrxType;
            private TextView mBillNo;

            public ViewHolder(View v) {
                super(v);
                mVoucherLayout = (LinearLayout) v.findViewById(R.id.mVoucherLayout);
                mReceiptLayout = (LinearLayout) v.findViewById(R.id.mReceiptLayout);
                mAmountLayout = (LinearLayout) v.findViewById(R.id.mAmountLayout);
                mTrxTypeLayout = (LinearLayout) v.findViewById(R.id.mTrxTypeLayout);
                mStatusLayout = (LinearLayout) v.findViewById(R.id.mStatusLayout);
                mSaveReceiptLayout = (LinearLayout) v.findViewById(R.id.mSaveReceiptLayout);
                mSalesDate = (TextView) v.findViewById(R.id.mSalesDate);
                mCardNo = (TextView) v.findViewById(R.id.mCardNo);
                mAmount = (TextView) v.findViewById(R.id.mAmount);
                mSalesID = (TextView) v.findViewById(R.id.mSalesID);
                mStatus = (TextView) v.findViewById(R.id.mStatus);
                mTrxType = (TextView) v.findViewById(R.id.mTrxType);
                mBillNo = (TextView) v.findViewById(R.id.mBillNo);
                mVoucherName = (TextView) v.findViewById(R.id.mVoucherName);
            }
        }

        /**
         * Keeps the given list itself; manageTrxAdapter creates a new adapter for each new result
         * list.
         */
        public CardViewAdapter(List<Transactions> dataSet, Context context) {
            mDataset = dataSet;
            mContext = context;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transaction_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The layout depends on the category from CommonUtil.getTransactionType. Each branch
            // sets the visibility of the voucher, receipt, amount and status sections itself,
            // because holders are reused between rows of different kinds.
            final Transactions trx = mDataset.get(position);
            switch (CommonUtil.getTransactionType(trx.getAdjustmentType())){
                case "Cash trx":
                    holder.mVoucherLayout.setVisibility(View.GONE);
                    holder.mReceiptLayout.setVisibility(View.VISIBLE);
                    holder.mAmountLayout.setVisibility(View.VISIBLE);
                    holder.mStatusLayout.setVisibility(View.VISIBLE);
                    holder.mSalesDate.setText(trx.getSalesDate());
                    holder.mSalesID.setText(trx.getSalesId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    // S shows settled; any other status shows unsettled.
                    if(trx.getSettlementStatus().equalsIgnoreCase("S")){
                        holder.mStatus.setText(mContext.getString(R.string.settled));
                    } else{
                        holder.mStatus.setText(mContext.getString(R.string.unsettle));
                    }
                    // A blank or all-space bill number is shown as a dash.
                    if(trx.getBillNo().trim().length() == 0){
                        holder.mBillNo.setText("-");
                    } else{
                        holder.mBillNo.setText(trx.getBillNo());
                    }
                    // Colour follows the kind: activation and deactivation in the primary colour,
                    // top-up and its void in green, redemption and its void in red. The D, C and V
                    // reversals use the negative amount format, and the span covers the whole
                    // string.
                    switch (trx.getAdjustmentType()){
                        case "A":{
                            String amount = mContext.getString(R.string.trx_amount, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Activation");
                            break;
                        }
                        case "D":{
                            String amount = mContext.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Deactivation");
                            break;
                        }
                        case "T":{
                            String amount = mContext.getString(R.string.trx_amount, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_green)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Cash Top Up");
                            break;
                        }
                        case "C":{
                            String amount = mContext.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_green)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Cash Top Up");
                            break;
                        }
                        case "R":{
                            String amount = mContext.getString(R.string.trx_amount, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_red)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Cash Redemption");
                            break;
                        }
                        case "V":{
                            String amount = mContext.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            Spannable word = new SpannableString(amount);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_red)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Cash Redemption");
                            break;
                        }
                    }
                    break;
                case "Point trx":
                    holder.mVoucherLayout.setVisibility(View.GONE);
                    holder.mReceiptLayout.setVisibility(View.VISIBLE);
                    holder.mAmountLayout.setVisibility(View.VISIBLE);
                    holder.mStatusLayout.setVisibility(View.VISIBLE);
                    holder.mSalesDate.setText(trx.getSalesDate());
                    holder.mSalesID.setText(trx.getSalesId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    // Point rows show the record's own status text rather than the settled or
                    // unsettled strings.
                    holder.mStatus.setText(trx.getStatus());
                    if(trx.getBillNo().trim().length() == 0){
                        holder.mBillNo.setText("-");
                    } else{
                        holder.mBillNo.setText(trx.getBillNo());
                    }
                    // Only the amount part is coloured, not the points suffix
                    switch (trx.getAdjustmentType()){
                        // Reward and its void are green and redemption is red; only the void uses
                        // the negative amount format.
                        case "PW":{
                            String amount = mContext.getString(R.string.trx_amount, trx.getSalesAmount());
                            String text = amount + " " + mContext.getString(R.string.bracket_pts, trx.getSalesPoint());
                            Spannable word = new SpannableString(text);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_green)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Reward");
                            break;
                        }
                        case "PV":{
                            String amount = mContext.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            String text = amount + " " + mContext.getString(R.string.bracket_pts, trx.getSalesPoint());
                            Spannable word = new SpannableString(text);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_green)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Reward");
                            break;
                        }
                        case "PR":{
                            String amount = mContext.getString(R.string.trx_amount, trx.getSalesAmount());
                            String text = amount + " " + mContext.getString(R.string.bracket_pts, trx.getSalesPoint());
                            Spannable word = new SpannableString(text);
                            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cs_red)), 0, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(word, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Redemption");
                            break;
                        }
                    }
                    break;
                case "Voucher trx":
                    holder.mVoucherLayout.setVisibility(View.VISIBLE);
                    holder.mReceiptLayout.setVisibility(View.GONE);
                    holder.mAmountLayout.setVisibility(View.GONE);
                    holder.mStatusLayout.setVisibility(View.GONE);
                    holder.mSalesDate.setText(trx.getSalesDate());
                    // Voucher cards reuse the sales ID field for the voucher member ID and show
                    // the voucher name instead of amount and status.
                    holder.mSalesID.setText(trx.getVoucherMemberId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    holder.mVoucherName.setText(trx.getVoucherName());
                    holder.mTrxType.setText("Voucher Redemption");
                    break;
            }

            // The listener is set on every bind and captures this row's trx, so a reused holder
            // opens the receipt for the row it now shows. The intent carries the transaction, a
            // history flag set to true, and the adjustment code.
            holder.mSaveReceiptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ReceiptActivity.class);
                    intent.putExtra(Transactions.class.getName(), trx);
                    intent.putExtra(mContext.getString(R.string.history_receipt), true);
                    intent.putExtra(mContext.getString(R.string.trx_type), trx.getAdjustmentType());
                    ((TrxHistoryActivity)mContext).startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Shows one category's functions as toggle chips and writes each choice straight into the
     * Function's selected flag.
     */
    public static class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {
        private ArrayList<Function> mFunctionList;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mBackground;
            private TextView mFunction;

            public ViewHolder(View v) {
                super(v);
                mFunction = (TextView) v.findViewById(R.id.mFunction);
                mBackground = (LinearLayout) v.findViewById(R.id.mBackground);
            }
        }

        /**
         * Keeps the given list itself, so flag changes reach the activity's lists.
         */
        public FunctionAdapter(Context context, ArrayList<Function> functionList) {
            mFunctionList = functionList;
            mContext = context;
        }

        @Override
        public FunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trx_history_filter_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Function function = mFunctionList.get(position);

            // Drawn from the model flag, so a recycled holder shows the state of its current
            // Function, such as the home function preselected by manageTrxAdapter.
            if(function.isSelected()) selectItem(holder, function);
            else deselectItem(holder, function);

            holder.mFunction.setText(function.getFunctionName());
            holder.mBackground.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The tag records the drawn state: the ok string means selected and the cancel
                    // string unselected, and a touch switches to the other state. Returning false
                    // leaves the event to the view's other handlers.
                    String tag = holder.mBackground.getTag().toString();
                    if(tag.equals(mContext.getString(R.string.ok))) deselectItem(holder, function);
                    else if(tag.equals(mContext.getString(R.string.cancel))) selectItem(holder, function);
                    return false;
                }
            });
        }

        /**
         * Sets the tag, the primary rounded background, white text and the model flag together, so
         * the view and the Function stay in step.
         */
        private void selectItem(final ViewHolder holder, final Function function){
            holder.mBackground.setTag(mContext.getString(R.string.ok));
            holder.mBackground.setBackground(mContext.getDrawable(R.drawable.rounded_corner_primary));
            holder.mFunction.setTextColor(mContext.getResources().getColor(R.color.cs_white));
            function.setSelected(true);
        }

        /**
         * Mirror of selectItem: cancel tag, light grey background, primary text colour and flag
         * set to false.
         */
        private void deselectItem(final ViewHolder holder, final Function function){
            holder.mBackground.setTag(mContext.getString(R.string.cancel));
            holder.mBackground.setBackground(mContext.getDrawable(R.drawable.rounded_corner_light_grey));
            holder.mFunction.setTextColor(mContext.getResources().getColor(R.color.cs_black_primary_text));
            function.setSelected(false);
        }

        @Override
        public int getItemCount() {
            return mFunctionList.size();
        }
    }

}
