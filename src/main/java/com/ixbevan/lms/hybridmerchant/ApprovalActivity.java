/*
 * Loads a merchant's card requests from a web service and shows them in three tabs (pending,
 * rejected, approved), with a dialog for approving or rejecting one request. Each load runs in a
 * fixed order: onCreate sets up the views and asks for the country list. processWSData receives
 * each response by its command and, once the countries are in, asks for the request list. Each
 * request is parsed, saved to the local card_request table and shown through manageViewPager. A
 * date popup filters that table without calling the server. An approve or reject goes out through
 * reqAuthorizeCardRequestApprove, and its answer opens StatusChangedDialog, whose close button
 * reloads the list. Static fields share the current screen, profile and selected request with the
 * static methods and the nested dialog.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.NonSwipingViewPager;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;
import com.ixbevan.lms.hybridmerchant.model.Country;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Implements OnDateSetListener so that picked dates come back through onDateSet. The two fragment
 * listener interfaces only require onFragmentInteraction, which does nothing here.
 */
public class ApprovalActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, AuthorizeRequestFragment.OnFragmentInteractionListener, AttentionFragment.OnFragmentInteractionListener{

    /**
     * Static so that the static request methods, showDialog and AddCardDialog can reach the live
     * screen. onCreate sets it before any request is built, because CallWebServices and
     * getMerchantProfile are passed this value.
     */
    private static Activity activity;


    /**
     * Static because loadingView is static and must hide the pager while a request runs.
     */
    private static ViewPager viewPager;

    private TabLayout tabLayout;
    /**
     * Set in onCreate to 1 January 2020, formatted "yyyy-MM-dd HH:mm:ss". Along with endDate, it
     * is written here but not read anywhere else in this file.
     */
    public static String startDate;
    public static String endDate;
    private AlertDialog changeStatusDialog;
    /**
     * Decides what back does: true means back only closes the date popup, false means it leaves
     * the screen.
     */
    private boolean isShowingPopup = false;
    /**
     * Set by whichever date field was tapped, so that onDateSet knows which field and which last
     * date to update.
     */
    private boolean isStartDate = false;

    /**
     * Text shown in the popup's date fields and the bounds of the submit query. Both are reset to
     * maxDate after every list load.
     */
    private String lastStartDate = "";
    private String lastEndDate = "";
    private EditText mStartDate;
    private EditText mEndDate;

    private View popupView;
    private PopupWindow popupWindow;

    /**
     * Set from AddCardDialog.onCreateView to the fragment's dialog.
     */
    private static Dialog authorizeDialog;
    private static ProgressDialog progress;

    private static MerchantProfile profile;
    private static Menu menu;
    private static ShimmerFrameLayout shimmerLayout;

    /**
     * The three load tasks are kept so that cancelWS can cancel them when the screen is left. The
     * approve request is not kept here.
     */
    private static AsyncTask<Bundle,Void,Bundle> approvalListService;
    private static AsyncTask<Bundle,Void,Bundle> trxSummaryService;
    private static AsyncTask<Bundle,Void,Bundle> countryListService;

    /**
     * Backing lists for the three tabs. They are cleared and refilled in place by both the server
     * load and the date filter before the pager is rebuilt.
     */
    private ArrayList<CardRequest> pendingArrayList = new ArrayList<>();
    private ArrayList<CardRequest> rejectedArrayList = new ArrayList<>();
    private ArrayList<CardRequest> approvedArrayList = new ArrayList<>();
    /**
     * Results of the one-row queries for the earliest and latest stored request, used to bound the
     * date pickers.
     */
    private ArrayList<CardRequest> minDateRequest;
    private ArrayList<CardRequest> maxDateRequest;

    /**
     * Bounds for the date pickers, in "yyyy-MM-dd" form. They stay empty until the first
     * request-list response sets them.
     */
    private String minDate = "";
    private String maxDate = "";

    /**
     * approve "1" and reject "0" are the status values sent in EnData. requestStatus holds the
     * last one sent, so StatusChangedDialog can choose its checkmark or crossmark layout.
     */
    private static String approve = "1";
    private static String reject = "0";
    private static String requestStatus = "";

    /**
     * The request that AddCardDialog shows. showDialog must set it before the dialog is created.
     */
    private static CardRequest cardRequest;

    /**
     * Filled from the country-list response. getCountry looks up codes in it when a status dialog
     * shows a customer's country.
     */
    public static ArrayList<Country> countryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The profile and the default dates are set before setupViews and the first request,
        // because the request bundles read profile fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        getSupportActionBar().setTitle(getResources().getText(R.string.Approval));
        activity = this;

        profile = CommonUtil.getMerchantProfile(activity);
        Calendar c = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // c.set(year, month, day) uses a zero-based month, so 0 is January. It leaves the
        // time-of-day fields at the current clock, so at 14:05:09 startDate becomes "2020-01-01
        // 14:05:09".
        int year = 2020;
        c.set(year, 0,1);
        Date compareDate = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startDate = dateFormat.format(compareDate);
        endDate = CommonUtil.getCurrentDateTimestamp();

        // Must run before reqGetCountryList, because loadingView uses shimmerLayout and viewPager
        // straight away.
        setupViews();

        reqGetCountryList();

    }

    /**
     * Only looks up the views. The pager gets its adapter later, in manageViewPager, once the
     * request data has arrived.
     */
    private void setupViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        shimmerLayout = findViewById(R.id.shimmerLayout);
    }

    /**
     * Builds a new adapter over the current three lists on every call. It runs after each server
     * load and after each date-filter submit, so the tabs always show whatever the lists hold at
     * that moment.
     */
    private void manageViewPager() {
        // With this behaviour only the visible tab's fragment is moved to resumed; the others stay
        // started.
        FragmentPagerAdapter adapterViewPager = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // Fixed at three, so getItem only ever sees positions 0, 1 and 2.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Each tab gets a new ApprovalListFragment with a status code ("1" pending, "2"
                // rejected, "3" approved) under the membership_status string key, plus its list
                // under CardRequest's class name.
                Bundle bundle = new Bundle();
                Fragment fragment = new ApprovalListFragment();
                switch (position) {
                    case 0:
                        bundle.putString(getString(R.string.membership_status), "1");
                        bundle.putParcelableArrayList(CardRequest.class.getName(), pendingArrayList);
                        fragment.setArguments(bundle);
                        return fragment;
                    case 1:
                        bundle.putString(getString(R.string.membership_status), "2");
                        bundle.putParcelableArrayList(CardRequest.class.getName(), rejectedArrayList);
                        fragment.setArguments(bundle);
                        return fragment;
                    case 2:
                        bundle.putString(getString(R.string.membership_status), "3");
                        bundle.putParcelableArrayList(CardRequest.class.getName(), approvedArrayList);
                        fragment.setArguments(bundle);
                        return fragment;
                    default:
                        break;
                }
                // Fallback for any other position. It sets up the same arguments as the pending
                // tab, but it is never reached while getCount returns 3.
                bundle.putString(getString(R.string.membership_status), "1");
                bundle.putParcelableArrayList(CardRequest.class.getName(), pendingArrayList);
                fragment.setArguments(bundle);

                return fragment;
            }
        };

        viewPager.setAdapter(adapterViewPager);
        // Keeps one page on each side of the current tab alive as the user moves between the three
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager has read the adapter, so their labels are set
        // afterwards. There are three pages, so all three getTabAt calls find a tab.
        TabLayout.Tab pending = tabLayout.getTabAt(0);
        TabLayout.Tab rejected = tabLayout.getTabAt(1);
        TabLayout.Tab approved = tabLayout.getTabAt(2);
        pending.setText(getString(R.string.pending));
        rejected.setText(getString(R.string.rejected));
        approved.setText(getString(R.string.approved));
        // Runs on every rebuild, so the notice appears after each load while the new-sign-up flag
        // is still set and no request is pending. backToHome clears that flag.
        if(CommonUtil.getNewSignUp(getApplicationContext()) && pendingArrayList.size() == 0){
            RequestAttendedDialog();
        }
        // for showing tab after clicking View Request from summary fragment
        if (getIntent().getBooleanExtra(Summary.class.getName(), false)) {
            // Rebuilding the pager after a filter or a reload also resets the tab to this same
            // choice, index 2 for approved or 0 for pending.
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Shows the request-attended notice with a custom style. Its own close button is the only
     * handler wired here.
     */
    private void RequestAttendedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_request_attended, null);
        Button btnClose = view.findViewById(R.id.btnClose);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_calendar, menu);
        ApprovalActivity.menu = menu;
        // The menu is built after onCreate has started the first load, so the calendar starts
        // hidden until the lists are shown.
        menu.getItem(0).setVisible(viewPager.getVisibility() == View.VISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates a new full-screen popup each time the calendar item is chosen. Its two date fields
     * are filled from lastStartDate and lastEndDate, which a load has just set to the latest
     * request date.
     */
    private void showPopupDate(View anchorView) {
        // Inflate the custom popup view
        popupView = getLayoutInflater().inflate(R.layout.activity_registration_popup, null);

        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // Get a reference for the submit button
        Button submit = (Button) popupView.findViewById(R.id.mSubmit);
        mStartDate = (EditText) popupView.findViewById(R.id.mStartDate);
        mEndDate = (EditText) popupView.findViewById(R.id.mEndDate);
        // Looks up the same view id as mEndDate, so end and mEndDate are the same field.
        EditText end = (EditText) popupView.findViewById(R.id.mEndDate);

        mStartDate.setText(lastStartDate);
        end.setText(lastEndDate);

        // Opens the picker at minDate, split on "-". For example, "2021-03-15" gives 2021, 3 and
        // 15, and the picker gets month 3 - 1 = 2, because its months are zero-based. Choices are
        // limited to the stored range, minDate to maxDate.
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = true;
                ContextThemeWrapper cw = new ContextThemeWrapper(activity,android.R.style.Theme_Black );
                String[] strArrtmp = minDate.split("-");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(strArrtmp[0]), Integer.parseInt(strArrtmp[1]), Integer.parseInt(strArrtmp[2]));
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ApprovalActivity.this, Integer.parseInt(strArrtmp[0]), Integer.parseInt(strArrtmp[1]) - 1, Integer.parseInt(strArrtmp[2]));
                Calendar minCal, maxCal;
                maxCal = CommonUtil.toCalendar(CommonUtil.parseDate(maxDate,"yyyy-MM-dd"));
                minCal = CommonUtil.toCalendar(CommonUtil.parseDate(minDate,"yyyy-MM-dd"));
                datePickerDialog.setMinDate(minCal);
                datePickerDialog.setMaxDate(maxCal);
                datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        // Also opens at minDate with minDate as the lower bound. The upper bound is today
        // (Calendar.getInstance()), not maxDate, so the end date may pass the latest stored
        // request.
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = false;
                ContextThemeWrapper cw = new ContextThemeWrapper(activity,android.R.style.Theme_Black );
                String[] strArrtmp = minDate.split("-");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(strArrtmp[0]), Integer.parseInt(strArrtmp[1]), Integer.parseInt(strArrtmp[2]));
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ApprovalActivity.this, Integer.parseInt(strArrtmp[0]), Integer.parseInt(strArrtmp[1]) - 1, Integer.parseInt(strArrtmp[2]));
                Calendar maxCal, minCal;
                maxCal = Calendar.getInstance();
                minCal = CommonUtil.toCalendar(CommonUtil.parseDate(minDate,"yyyy-MM-dd"));
                datePickerDialog.setMaxDate(maxCal);
                datePickerDialog.setMinDate(minCal);
                        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        // Filters only the local card_request table that getRequestList filled; no web request is
        // made. The three lists are cleared and refilled, then manageViewPager shows them.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isShowingPopup = false;

                pendingArrayList.clear();
                rejectedArrayList.clear();
                approvedArrayList.clear();

                ArrayList<CardRequest> pending = new ArrayList<>();
                ArrayList<CardRequest> rejected = new ArrayList<>();
                ArrayList<CardRequest> approved = new ArrayList<>();
                // The bounds cover whole days. With lastStartDate "2021-03-01" and lastEndDate
                // "2021-03-02", the range runs from "2021-03-01 00:00:00" to "2021-03-02
                // 23:59:59". Rows are split by the literal status values 'Pending', 'Rejected' and
                // 'Approved'.
                pending = (ArrayList<CardRequest>) CardRequest.findWithQuery(CardRequest.class, "SELECT * FROM card_request WHERE request_date BETWEEN ? AND ? AND status = 'Pending'", lastStartDate + " 00:00:00", lastEndDate + " 23:59:59");
                for (int i = 0; i < pending.size(); i++) {
                    pendingArrayList.add(pending.get(i));
                }

                rejected = (ArrayList<CardRequest>) CardRequest.findWithQuery(CardRequest.class, "SELECT * FROM card_request WHERE request_date BETWEEN ? AND ? AND status = 'Rejected'", lastStartDate + " 00:00:00", lastEndDate + " 23:59:59");
                for (int i = 0; i < rejected.size(); i++) {
                    rejectedArrayList.add(rejected.get(i));
                }
                approved = (ArrayList<CardRequest>) CardRequest.findWithQuery(CardRequest.class, "SELECT * FROM card_request WHERE request_date BETWEEN ? AND ? AND status = 'Approved'", lastStartDate + " 00:00:00", lastEndDate + " 23:59:59");
                for (int i = 0; i < approved.size(); i++) {
                    approvedArrayList.add(approved.get(i));
                }

                manageViewPager();
            }
        });

        // A transparent background and no outside touch mean the popup closes only through submit
        // or back. isShowingPopup makes back dismiss it instead of finishing.
        popupWindow.setAnimationStyle(R.style.Animation);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        isShowingPopup = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields let go of this screen with it; onCreate and AddCardDialog set them
        // again.
        if (activity == this) {
            activity = null;
            viewPager = null;
            authorizeDialog = null;
            progress = null;
            menu = null;
            shimmerLayout = null;
        }
    }

    /**
     * Cancels each stored load task that exists, interrupting it if it is running. Only backToHome
     * calls it, just before finish.
     */
    private void cancelWS() {
        if (countryListService != null)
            countryListService.cancel(true);

        if (approvalListService != null) {
            approvalListService.cancel(true);
        }

        if (trxSummaryService != null) {
            trxSummaryService.cancel(true);
        }
    }

    /**
     * Static so that reqGetAuthorizeCardRequestList can call it. The menu check is needed because
     * the first load starts in onCreate, before onCreateOptionsMenu has stored a menu.
     */
    private static void loadingView() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        viewPager.setVisibility(View.GONE);
        if (menu != null)
            menu.getItem(0).setVisible(false);
    }

    /**
     * Reverses loadingView once the pager has its data, and shows the calendar item again.
     */
    private void showView() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        if (menu != null)
            menu.getItem(0).setVisible(true);
    }

    /**
     * The first step of every screen load. The bundle carries the profile identifiers and the
     * command code, and processWSData later receives the reply under that same command.
     */
    private void reqGetCountryList() {
        loadingView();

        Bundle ws_data = new Bundle();
        ws_data.putString("CCode", profile.getCCode());
        ws_data.putString("MID", profile.getMID());
        ws_data.putString("TID", profile.getTID());
        ws_data.putString("IMEI", profile.getIMEI());
        ws_data.putInt("command", QueryService.QUERY_GET_COUNTRY_LIST);

        countryListService = new CallWebServices(QueryService.QUERY_GET_COUNTRY_LIST, activity, false).execute(ws_data);
    }

    /**
     * Static so that StatusChangedDialog's close button and other code can start a reload. It
     * skips loadingView when the shimmer is already showing, as it is when this call follows the
     * country list during the first load.
     */
    public static void reqGetAuthorizeCardRequestList() {
        if (!shimmerLayout.isShown())
            loadingView();
        Bundle ws_data = new Bundle();
        ws_data.putString("PKEY", profile.getPKEY());
        ws_data.putString("CCode", profile.getCCode());
        ws_data.putString("MID", profile.getMID());
        ws_data.putString("TID", profile.getTID());
        ws_data.putString("IMEI", profile.getIMEI());
        ws_data.putInt("command", QueryService.QUERY_GET_AUTHORIZE_REQUEST_LIST);
        approvalListService = new CallWebServices(QueryService.QUERY_GET_AUTHORIZE_REQUEST_LIST, activity, false).execute(ws_data);
    }

    /**
     * Records status so the reply's dialog can pick its layout, and reads the profile again.
     * EnData joins ten fields with backticks: request ID, status, IC, address, state, country,
     * gender, race, designation and marital status. Approving request 42 starts "42`1`...". The
     * task is not stored, so cancelWS cannot stop it.
     */
    public static void reqAuthorizeCardRequestApprove(CardRequest request, String status) {
        requestStatus = status;
        profile = CommonUtil.getMerchantProfile(activity);
        String ENDATA = request.getRequestID() + "`" + status + "`"
                + request.getIC() + "`"
                + request.getAddress() + "`"
                + request.getState() + "`"
                + request.getCountry() + "`"
                + request.getGender() + "`"
                + request.getRace() + "`"
                + request.getDesignation() + "`"
                + request.getMaritalStatus();

        Bundle ws_data = new Bundle();
        ws_data.putString("PKEY", profile.getPKEY());
        ws_data.putString("CCode", profile.getCCode());
        ws_data.putString("MID", profile.getMID());
        ws_data.putString("TID", profile.getTID());
        ws_data.putString("IMEI", profile.getIMEI());
        ws_data.putString("EnData", ENDATA);
        ws_data.putInt("command", QueryService.QUERY_AUTHORIZE_CARD_REQUEST_APPROVE);
        new CallWebServices(QueryService.QUERY_AUTHORIZE_CARD_REQUEST_APPROVE, activity, true).execute(ws_data);
    }

    /**
     * Handles each reply Bundle by its "command" int, reading the parsed DataResult under
     * "dataResult". Country replies chain into the request list, list replies rebuild the tabs,
     * and approve replies open the status dialog.
     */
    public void processWSData(Bundle response) {
        int command = response.getInt("command");
        DataResult dataResult = response.getParcelable("dataResult");
        if (command == QueryService.QUERY_GET_COUNTRY_LIST) {
            // Each value is split on backticks. Rows with at least two tokens become a Country
            // from the first two trimmed tokens; shorter rows are skipped. The request list is
            // asked for only after this, so getCountry can use the new countries.
            if (dataResult.values != null) {
                ArrayList<String> tmp = new ArrayList<>();
                countryList.clear();
                for (int i = 0; i < dataResult.values.size(); i++) {
                    tmp = CommonUtil.tokenize(dataResult.values.get(i), "`");
                    if (tmp.size() >= 2) {
                        Country country = new Country(tmp.get(0).trim(), tmp.get(1).trim());
                        countryList.add(country);
                    }
                }
                reqGetAuthorizeCardRequestList();
            }
        } else if (command == QueryService.QUERY_GET_AUTHORIZE_REQUEST_LIST) {
            // Groups 0, 1 and 2 hold the pending, rejected and approved requests, each split on
            // the pipe character. Missing groups leave their list empty.
            if (dataResult.groupValues != null) {
                ArrayList<String> rsp = new ArrayList<>();
                ArrayList<String> rspRejected = new ArrayList<>();
                ArrayList<String> rspApproved = new ArrayList<>();
                if (dataResult.groupValues.size() != 0)
                    if (dataResult.groupValues.get(0) != null)
                        rsp = CommonUtil.tokenize(dataResult.groupValues.get(0), "\\|");
                if (dataResult.groupValues.size() > 1)
                    rspRejected = CommonUtil.tokenize(dataResult.groupValues.get(1), "\\|");
                if (dataResult.groupValues.size() > 2)
                    rspApproved = CommonUtil.tokenize(dataResult.groupValues.get(2), "\\|");


                // One temp list is reused across the three groups and cleared between them, so
                // each tab gets only its own group's requests.
                ArrayList<CardRequest> temp = new ArrayList<>();
                pendingArrayList.clear();
                rejectedArrayList.clear();
                approvedArrayList.clear();
                // Wipes the local table before getRequestList saves the new rows. The date filter
                // and the min/max queries then see only this reply.
                CardRequest.deleteAll(CardRequest.class);
                if (rsp.size() > 0) {
                    // Drops the last token of each group before parsing, so a group of N tokens
                    // gives at most N - 1 requests.
                    rsp.remove(rsp.size() - 1);
                    temp.addAll(getRequestList(rsp));
                    for (int i = 0; i < temp.size(); i++) {
                        pendingArrayList.add(temp.get(i));
                    }
                }

                temp.clear();
                if (rspRejected.size() > 0) {
                    rspRejected.remove(rspRejected.size() - 1);
                    temp.addAll(getRequestList(rspRejected));

                    for (int i = 0; i < temp.size(); i++) {
                        rejectedArrayList.add(temp.get(i));
                    }
                }

                temp.clear();
                if (rspApproved.size() > 0) {
                    rspApproved.remove(rspApproved.size() - 1);
                    temp.addAll(getRequestList(rspApproved));

                    for (int i = 0; i < temp.size(); i++) {
                        approvedArrayList.add(temp.get(i));
                    }
                }
            }

            // Runs even when groupValues is null, so it then reads whatever rows the table already
            // holds.
            minDateRequest = (ArrayList<CardRequest>) CardRequest.findWithQuery(CardRequest.class, "SELECT * FROM card_request ORDER BY request_date asc LIMIT 1");
            maxDateRequest = (ArrayList<CardRequest>) CardRequest.findWithQuery(CardRequest.class, "SELECT * FROM card_request ORDER BY request_date desc LIMIT 1");

            // Both bounds come from stored request dates, formatted "yyyy-MM-dd". With no stored
            // rows, both become today, so the pickers offer a single day.
            if (minDateRequest.size() > 0 && maxDateRequest.size() > 0) {
                minDate = CommonUtil.formatDate(minDateRequest.get(0).getRequestDate(), "yyyy-MM-dd");
                maxDate = CommonUtil.formatDate(maxDateRequest.get(0).getRequestDate(), "yyyy-MM-dd");
            } else {
                minDate = CommonUtil.getTodayDate();
                maxDate = CommonUtil.getTodayDate();
            }

            // The popup opens with both fields on the latest request date, so submitting it
            // unchanged shows just that day.
            lastStartDate = maxDate;
            lastEndDate = maxDate;

            // The pager is rebuilt before showView makes it visible and brings back the calendar
            // item.
            manageViewPager();
            showView();


        } else if (command == QueryService.QUERY_AUTHORIZE_CARD_REQUEST_APPROVE) {
            // The first value is split on backticks, and tokens 0 to 23 are passed in the order of
            // StatusChangedDialog's parameters. The reply must therefore carry at least 24 tokens.
            if (!dataResult.values.get(0).equals("")) {
                ArrayList<String> rsp = CommonUtil.tokenize(dataResult.values.get(0), "`");
                StatusChangedDialog(rsp.get(0),
                        rsp.get(1),
                        rsp.get(2),
                        rsp.get(3),
                        rsp.get(4),
                        rsp.get(5),
                        rsp.get(6),
                        rsp.get(7),
                        rsp.get(8),
                        rsp.get(9),
                        rsp.get(10),
                        rsp.get(11),
                        rsp.get(12),
                        rsp.get(13),
                        rsp.get(14),
                        rsp.get(15),
                        rsp.get(16),
                        rsp.get(17),
                        rsp.get(18),
                        rsp.get(19),
                        rsp.get(20),
                        rsp.get(21),
                        rsp.get(22),
                        rsp.get(23));
            } else {
                // With all empty strings, none of the flags equals "true" and no referral field
                // has text, so both the additional-info and referral sections are hidden. The
                // mobile number becomes "+" (length 1) and shows "-".
                StatusChangedDialog("",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "");
            }
        }
    }

    /**
     * Splits each row on backticks. Rows with at least 31 tokens become a CardRequest from tokens
     * 0 to 30, in order; shorter rows are skipped. Each kept request is also saved to the local
     * table, which the date filter and min/max queries depend on. The result keeps the input
     * order.
     */
    private static ArrayList<CardRequest> getRequestList(ArrayList<String> rsp) {
        ArrayList<String> temp;
        ArrayList<CardRequest> tempCard = new ArrayList<>();
        for (String str : rsp) {
            temp = CommonUtil.tokenize(str, "`");
            if (temp.size() >= 31) {
                CardRequest card = new CardRequest(
                        temp.get(0),
                        temp.get(1),
                        temp.get(2),
                        temp.get(3),
                        temp.get(4),
                        temp.get(5),
                        temp.get(6),
                        temp.get(7),
                        temp.get(8),
                        temp.get(9),
                        temp.get(10),
                        temp.get(11),
                        temp.get(12),
                        temp.get(13),
                        temp.get(14),
                        temp.get(15),
                        temp.get(16),
                        temp.get(17),
                        temp.get(18),
                        temp.get(19),
                        temp.get(20),
                        temp.get(21),
                        temp.get(22),
                        temp.get(23),
                        temp.get(24),
                        temp.get(25),
                        temp.get(26),
                        temp.get(27),
                        temp.get(28),
                        temp.get(29),
                        temp.get(30)
                );

                tempCard.add(card);

                // Save the card request into the database
                card.save();
            }
        }
        return tempCard;
    }

    /**
     * Parameters come in pairs: a flag saying whether a field is shown ("true", in any case), then
     * the customer's value for it. The view lookups stay valid after show() because the same
     * inflated view is filled in afterwards.
     */
    private void StatusChangedDialog(
            String CardNo,
            String MemberName,
            String BirthDate,
            String ValidThru,
            String ReferCardNo,
            String ReferMemberName,
            String ReferMobileNo,
            String ReferralCode,
            String NRIC,
            String CustomerNRIC,
            String Address,
            String CustomerAddress,
            String State,
            String CustomerState,
            String Country,
            String CustomerCountry,
            String Gender,
            String CustomerGender,
            String Race,
            String CustomerRace,
            String Occupation,
            String CustomerDesignation,
            String MaritalStatus,
            String CustomerMaritalStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_member_created, null);
        LinearLayout mRequestDetails = view.findViewById(R.id.mRequestDetails);
        ImageView mStatusImage = view.findViewById(R.id.mStatusImage);
        TextView mStatusChanges = view.findViewById(R.id.mStatusChanges);
        TextView mMemberName = view.findViewById(R.id.mMemberName);
        TextView mCardNo = view.findViewById(R.id.mCardNo);
        TextView mBirthDate = view.findViewById(R.id.mBirthDate);
        TextView mValidThru = view.findViewById(R.id.mValidThru);
        Button btnClose = view.findViewById(R.id.btnClose);


        LinearLayout mAdditionalInfoLayout = view.findViewById(R.id.mAdditionalInfoLayout);
        LinearLayout mNRICLayout = view.findViewById(R.id.mNRICLayout);
        LinearLayout mAddressLayout = view.findViewById(R.id.mAddressLayout);
        LinearLayout mStateLayout = view.findViewById(R.id.mStateLayout);
        LinearLayout mCountryLayout = view.findViewById(R.id.mCountryLayout);
        LinearLayout mGenderLayout = view.findViewById(R.id.mGenderLayout);
        LinearLayout mRaceLayout = view.findViewById(R.id.mRaceLayout);
        LinearLayout mOccupationLayout = view.findViewById(R.id.mOccupationLayout);
        LinearLayout mMaritalStatusLayout = view.findViewById(R.id.mMaritalStatusLayout);

        TextView mNRIC = view.findViewById(R.id.mNRIC);
        TextView mAddress = view.findViewById(R.id.mAddress);
        TextView mState = view.findViewById(R.id.mState);
        TextView mCountry = view.findViewById(R.id.mCountry);
        TextView mGender = view.findViewById(R.id.mGender);
        TextView mRace = view.findViewById(R.id.mRace);
        TextView mOccupation = view.findViewById(R.id.mOccupation);
        TextView mMaritalStatus = view.findViewById(R.id.mMaritalStatus);

        LinearLayout mReferralInfoLayout = view.findViewById(R.id.mReferralInfoLayout);
        TextView mReferredCardNo = view.findViewById(R.id.mReferCardNo);
        TextView mReferredMemberName = view.findViewById(R.id.mReferMemberName);
        TextView mReferredMobileNo = view.findViewById(R.id.mReferMobileNo);
        TextView mReferralCode = view.findViewById(R.id.mReferralCode);

        builder.setView(view);
        changeStatusDialog = builder.create();
        changeStatusDialog.show();



        // Compares against the static approve and reject values. An approval shows the card
        // details, and a ValidThru of "-" displays the lifetime string. Any other requestStatus
        // leaves the header as the layout defines it.
        if (requestStatus.equals(approve)) {
            mStatusImage.setImageDrawable(activity.getDrawable(R.drawable.checkmark));
            mStatusChanges.setText(activity.getString(R.string.approve_request_msg));
            mRequestDetails.setVisibility(View.VISIBLE);
            mCardNo.setText(CommonUtil.getFormattedCardNo(CardNo));
            mMemberName.setText(MemberName);
            mBirthDate.setText(BirthDate);
            if (ValidThru.equalsIgnoreCase("-"))
                mValidThru.setText(getString(R.string.lifetime));
            else
                mValidThru.setText(ValidThru);
        } else if (requestStatus.equals(reject)) {
            mStatusImage.setImageDrawable(activity.getDrawable(R.drawable.crossmark));
            mStatusChanges.setText(activity.getString(R.string.reject_request_msg));
            mRequestDetails.setVisibility(View.GONE);
        }

        //region Additional information
        if (!(NRIC.equalsIgnoreCase("true"))
                && !(Address.equalsIgnoreCase("true"))
                && !(State.equalsIgnoreCase("true"))
                && !(Country.equalsIgnoreCase("true"))
                && !(Gender.equalsIgnoreCase("true"))
                && !(Race.equalsIgnoreCase("true"))
                && !(Occupation.equalsIgnoreCase("true"))
                && !(MaritalStatus.equalsIgnoreCase("true"))) {
            mAdditionalInfoLayout.setVisibility(View.GONE);
        }

        // Same pattern for each row: a "true" flag shows the customer's value, or "-" when it is
        // empty; any other flag hides the row.
        if (NRIC.equalsIgnoreCase("true")) {
            if (CustomerNRIC.length() > 0) {
                mNRIC.setText(CustomerNRIC);
            } else
                mNRIC.setText("-");
        } else {
            mNRICLayout.setVisibility(View.GONE);
        }

        if (Address.equalsIgnoreCase("true")) {
            if (CustomerAddress.length() > 0) {
                mAddress.setText(CustomerAddress);
            } else
                mAddress.setText("-");
        } else {
            mAddressLayout.setVisibility(View.GONE);
        }

        if (State.equalsIgnoreCase("true")) {
            if (CustomerState.length() > 0) {
                mState.setText(CustomerState);
            } else
                mState.setText("-");
        } else {
            mStateLayout.setVisibility(View.GONE);
        }

        if (Country.equalsIgnoreCase("true")) {
            if (CustomerCountry.length() > 0) {
                // Shows the country name found by code in countryList. An unknown code gives empty
                // text, not "-".
                mCountry.setText(getCountry(CustomerCountry));
            } else
                mCountry.setText("-");
        } else {
            mCountryLayout.setVisibility(View.GONE);
        }

        if (Gender.equalsIgnoreCase("true")) {
            if (CustomerGender.length() > 0) {
                // Shows "Male" or "Female" for "M" or "F"; any other code gives empty text.
                mGender.setText(geGender(CustomerGender));
            } else
                mGender.setText("-");
        } else {
            mGenderLayout.setVisibility(View.GONE);
        }

        if (Race.equalsIgnoreCase("true")) {
            if (CustomerRace.length() > 0) {
                // Keeps the first character and lowercases the rest, so "OTHERS" becomes "Others".
                mRace.setText(CustomerRace.substring(0, 1) + CustomerRace.substring(1).toLowerCase());
            } else
                mRace.setText("-");
        } else {
            mRaceLayout.setVisibility(View.GONE);
        }

        if (Occupation.equalsIgnoreCase("true")) {
            if (CustomerDesignation.length() > 0) {
                mOccupation.setText(CustomerDesignation);
            } else
                mOccupation.setText("-");
        } else {
            mOccupationLayout.setVisibility(View.GONE);
        }

        if (MaritalStatus.equalsIgnoreCase("true")) {
            if (CustomerMaritalStatus.length() > 0) {
                mMaritalStatus.setText(CustomerMaritalStatus);
            } else
                mMaritalStatus.setText("-");
        } else {
            mMaritalStatusLayout.setVisibility(View.GONE);
        }
        //endregion

        //region Referral information
        if ((ReferCardNo.length() == 0) && (ReferMobileNo.length() == 0) && (ReferMemberName.length() == 0)) {
            mReferralInfoLayout.setVisibility(View.GONE);
        }

        if (ReferCardNo != null) {
            if (ReferCardNo.length() > 0) {
                mReferredCardNo.setText(CommonUtil.getFormattedCardNo(ReferCardNo));
            } else
                mReferredCardNo.setText("-");
        } else
            mReferredCardNo.setText("-");

        if (ReferMemberName != null) {
            if (ReferMemberName.length() > 0) {
                mReferredMemberName.setText(ReferMemberName);
            } else
                mReferredMemberName.setText("-");
        } else
            mReferredMemberName.setText("-");

        // The "+" prefix makes the length 1 when no number came back, so "-" is shown. A number
        // "123456" shows as "+123456", and a tap opens the dialer with "tel:+123456" through
        // ACTION_DIAL, which does not place the call.
        final String MObileNo = "+" + ReferMobileNo;
        if (MObileNo.length() > 1) {
            mReferredMobileNo.setText(MObileNo);
            Linkify.addLinks(mReferredMobileNo, Patterns.PHONE, "tel:" , Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            mReferredMobileNo.setLinksClickable(true);
            mReferredMobileNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri CallUri = Uri.parse("tel:" + MObileNo);
                    Intent intent = new Intent(Intent.ACTION_DIAL, CallUri);
                    activity.startActivity(intent);
                }
            });
        } else
            mReferredMobileNo.setText("-");

        if (ReferralCode != null) {
            if (ReferralCode.length() > 0) {
                mReferralCode.setText(ReferralCode);
            } else
                mReferralCode.setText("-");
        } else
            mReferralCode.setText("-");
        //endregion

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing also reloads the list from the server, so the tabs move the request to
                // its new status.
                changeStatusDialog.dismiss();
                reqGetAuthorizeCardRequestList();
            }
        });
    }

    /**
     * Linear search, case-insensitive on the short name. It returns the first match's name, or an
     * empty string when nothing matches or the list is empty.
     */
    private static String getCountry(String code){
        String mCountry = "";
        for(int i = 0; i < countryList.size(); i++){
            if(countryList.get(i).getShortName().equalsIgnoreCase(code)){
                mCountry = countryList.get(i).getName();
                break;
            }
        }

        return mCountry;
    }

    /**
     * Maps "M" and "F", in any case, to display words; everything else, including an empty string,
     * maps to an empty string.
     */
    private static String geGender(String gender){
        String mGender = "";
        if(gender.equalsIgnoreCase("M")){
            mGender = "Male";
        }else if(gender.equalsIgnoreCase("F")){
            mGender = "Female";
        }else {
            mGender = "";
        }
        return mGender;
    }

    /**
     * The first back press with the popup open only closes the popup. Otherwise it clears the
     * new-sign-up flag, so the attended notice stops appearing, then closes the keyboard, cancels
     * the load tasks and finishes.
     */
    private void backToHome() {
        if (isShowingPopup) {
            popupWindow.dismiss();
            isShowingPopup = false;
        } else {
            CommonUtil.setNewSignUp(false, getApplicationContext());
            closeKeyboard(this);
            cancelWS();

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                break;
            case R.id.mCalendar:
                showPopupDate(getWindow().findViewById(android.R.id.content));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        long t = System.currentTimeMillis();
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ";
        if (isStartDate) {
            mStartDate.setText(CommonUtil.formatDate(date, "yyyy-MM-dd", "yyyy-MM-dd"));
            lastStartDate = mStartDate.getText().toString();
        } else {
            mEndDate.setText(CommonUtil.formatDate(date, "yyyy-MM-dd", "yyyy-MM-dd"));
            lastEndDate = mEndDate.getText().toString();
        }
    }

    /**
     * The request must be stored before the dialog is created, because AddCardDialog.onCreateView
     * reads the static cardRequest. The tag must match the one dismissDialog looks up.
     */
    public static void showDialog(CardRequest cardRequest) {
        ApprovalActivity.cardRequest = cardRequest;
        DialogFragment newFragment = new AddCardDialog();
        newFragment.show(((ApprovalActivity) activity).getSupportFragmentManager(), "authorizeFragment");
    }

    /**
     * Finds the dialog by the "authorizeFragment" tag that showDialog used. It does nothing if
     * that dialog is not currently added.
     */
    private static void dismissDialog() {
        Fragment prev = ((ApprovalActivity) activity).getSupportFragmentManager().findFragmentByTag("authorizeFragment");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Static nested dialog that shows cardRequest in a pager. It reads and writes the outer
     * class's static fields, so showDialog must have set the request first.
     */
    public static class AddCardDialog extends androidx.fragment.app.DialogFragment {

        /**
         * Public static so the page fragments can reach the pager. It is set on every
         * onCreateView.
         */
        public static NonSwipingViewPager authorizePager;
        private ScrollingPagerIndicator indicator;
        private LinearLayout mButtonLayout;
        private LinearLayout mAuthorizeButtonLayout;
        private LinearLayout mCloseButtonLayout;
        private Button mComfirm;
        private Button mCancel;

        private Button btnClose;
        private Button btnCancel;
        private Button btnReject;
        private Button btnApprove;

        @NonNull
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.dialog_authorize_card, container, false);
            authorizePager = view.findViewById(R.id.mAuthorizePager);
            indicator = view.findViewById(R.id.mIndicator);
            mButtonLayout = view.findViewById(R.id.mButtonLayout);
            mAuthorizeButtonLayout = view.findViewById(R.id.mAuthorizeButtonLayout);
            mCloseButtonLayout = view.findViewById(R.id.mCloseButtonLayout);
            mComfirm = view.findViewById(R.id.mConfirm);
            mCancel = view.findViewById(R.id.mCancel);
            btnClose = view.findViewById(R.id.btnClose);
            btnCancel = view.findViewById(R.id.btnCancel);
            btnReject = view.findViewById(R.id.btnReject);
            btnApprove = view.findViewById(R.id.btnApprove);
            final AuthorizeRequestPagerAdapter authorizeRequestPagerAdapter = new AuthorizeRequestPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // A request with a non-empty previous status gets an attention page first, so the
            // pager has one page or two.
            if (cardRequest.getPrevStatus().length() > 0)
                authorizeRequestPagerAdapter.addFragment(new AttentionFragment(cardRequest));
            authorizeRequestPagerAdapter.addFragment(new AuthorizeRequestFragment(cardRequest));
            authorizePager.setAdapter(authorizeRequestPagerAdapter);
            indicator.attachToPager(authorizePager);

            // With a single page there is nothing to scroll, so the indicator is hidden. Rejected
            // or approved requests get only a close button; pending ones get approve and reject
            // straight away. The status is compared with the localized tab labels.
            if (authorizeRequestPagerAdapter.mFragmentList.size() == 1) {
                indicator.setVisibility(View.GONE);
                if (cardRequest.getStatus().equalsIgnoreCase(getString(R.string.rejected)) || cardRequest.getStatus().equalsIgnoreCase(getString(R.string.approved))) {
                    mButtonLayout.setVisibility(View.GONE);
                    mCloseButtonLayout.setVisibility(View.VISIBLE);
                } else if (cardRequest.getStatus().equalsIgnoreCase(getString(R.string.pending))) {
                    mButtonLayout.setVisibility(View.GONE);
                    mAuthorizeButtonLayout.setVisibility(View.VISIBLE);
                }
            }

            authorizePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reaching the second page of a two-page pager swaps the confirm/cancel
                    // buttons for approve/reject and relabels cancel as back.
                    if (position == 1 && authorizeRequestPagerAdapter.mFragmentList.size() > 1) {
                        mButtonLayout.setVisibility(View.GONE);
                        mAuthorizeButtonLayout.setVisibility(View.VISIBLE);
                        btnCancel.setText(getString(R.string.back));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            mComfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves to page 1, which fires onPageSelected and brings up the approve and
                    // reject buttons.
                    setCurrentItem(1);
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With two pages this steps back one page and brings back confirm/cancel; with
                    // one page it closes the dialog.
                    if (authorizeRequestPagerAdapter.mFragmentList.size() > 1) {
                        setCurrentItem(authorizePager.getCurrentItem() - 1);
                        mAuthorizeButtonLayout.setVisibility(View.GONE);
                        mButtonLayout.setVisibility(View.VISIBLE);
                    } else if (authorizeRequestPagerAdapter.mFragmentList.size() == 1) {
                        dismissDialog();
                    }
                }
            });

            btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After confirmation it sends the approve status and closes this dialog. The
                    // reply comes later through processWSData, which opens the status dialog. Any
                    // failure while building the confirmation dialog is logged.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                        builder.setMessage(activity.getString(R.string.are_you_sure_approve))
                                .setCancelable(false)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        reqAuthorizeCardRequestApprove(cardRequest, approve);
                                        dismissDialog();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    } catch (Exception e) {
                        Log.e("displayAlertDialog", e.getMessage());
                    }
                }
            });

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as approve, but it sends the reject status "0".
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                        builder.setMessage(activity.getString(R.string.are_you_sure_reject))
                                .setCancelable(false)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        reqAuthorizeCardRequestApprove(cardRequest, reject);
                                        dismissDialog();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    } catch (Exception e) {
                        Log.e("displayAlertDialog", e.getMessage());
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            // Window features must be requested before content is added, which is why this happens
            // in onCreateView. Turning off both cancel paths means only the buttons close the
            // dialog.
            authorizeDialog = getDialog();
            authorizeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            authorizeDialog.setCanceledOnTouchOutside(false);
            return view;
        }

        /**
         * Commits while allowing state loss, so a show after the activity's state has been saved
         * does not throw. Any IllegalStateException that does arise is logged and the dialog is
         * not shown.
         */
        public void show(FragmentManager manager, String tag) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.d("AUTHORIZEDIALOGFRAG", "Exception", e);
                return;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int displayHeight = metrics.heightPixels;
                int displayWidth = (int) (metrics.widthPixels * 0.95);
                getDialog().getWindow().setLayout(displayWidth, (int) (displayHeight * 0.9));
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        private void setCurrentItem(int item) {
            authorizePager.setCurrentItem(item);
        }
    }

    /**
     * Holds a fixed list of pages. All fragments are added before the adapter is set, so getCount
     * already includes them when the pager first asks.
     */
    private static class AuthorizeRequestPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> mFragmentList = new ArrayList<>();

        public AuthorizeRequestPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

}
