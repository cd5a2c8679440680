package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.NonSwipingViewPager;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.Function;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * @description: HomeFragment to display all enabled function and summary
 */

public class HomeFragment extends Fragment {

    /**
     * Views are held in static fields so the static methods below, called from other classes, can
     * update the most recently created layout. Those methods must only run after setupViews has
     * assigned these fields.
     */
    private static SwipeRefreshLayout mSwipeContainer;
    private static TextView mHomeSummaryUpdate;
    private static ImageView mUpdateSummary;
    private TextView mViewSummary;
    private static ProgressBar mTodayLoadingBar;
    private static RecyclerView mHomeSummaryList;
    private static HomeSummaryAdapter summaryAdapter;
    private static LinearLayout mTotalMemberLayout;
    private static TextView mNoHomeSummary;
    private static ProgressBar mMembersLoadingBar;
    private TabLayout tabLayout;
    private NonSwipingViewPager mViewPager;
    private NestedScrollView mHomeScrollView;

    private static MerchantProfile merchantSetting;
    private static MerchantProfile profile;

    private static Activity activity;
    private static String lastSummaryUpdateDate = "";
    private TextView mOutletName;
    private TextView mDeviceName;
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    private ImageView mImage;
    private RecyclerView mBottomFunctionList;
    /**
     * Holds the most recent summary request so that leaving the screen or opening the full summary
     * can cancel it.
     */
    public static AsyncTask<Bundle, Void, Bundle> homeSummaryService;

    private boolean firstLoad = true;
    private byte[] imageBytes;
    private static String startDate;
    private static String endDate;
    private static ArrayList<Summary> summaryList = new ArrayList<>();
    private static ArrayList<Summary> homeSummaryList;
    private static int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept statically as the context for the static methods and the adapter, which have no
        // fragment instance of their own.
        activity = getActivity();

        // The range is fixed when the fragment is created. The end bound is the same day plus
        // 23:59:59, so every request asks for that whole day, even if the fragment outlives
        // midnight.
        startDate = CommonUtil.getTodayDate();
        endDate = CommonUtil.getTodayDate() + " 23:59:59";

        // Read once here. reqGetSummary packs its PKEY, CCode, MID, TID and IMEI into every
        // request.
        profile = CommonUtil.getMerchantProfile(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //get view
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setupViews(view);
        firstLoad = false;
        return view;
    }

    /***
     * @description To setup view and add listeners
     * @param view root view
     */
    private void setupViews(View view) {
        //findViewById
        mSwipeContainer = view.findViewById(R.id.mSwipeContainer);
        mHomeScrollView = view.findViewById(R.id.mHomeScrollView);
        mImage = view.findViewById(R.id.mImage);
        mOutletName = view.findViewById(R.id.mOutletName);
        mDeviceName = view.findViewById(R.id.mDeviceName);
        mUpdateSummary = view.findViewById(R.id.mUpdateSummary);
        mViewSummary = view.findViewById(R.id.mViewSummary);
        mHomeSummaryUpdate = view.findViewById(R.id.mHomeSummaryUpdate);
        mTotalMemberLayout = view.findViewById(R.id.mTotalMemberLayout);
        mNoHomeSummary = view.findViewById(R.id.mNoHomeSummary);
        mTodayLoadingBar = view.findViewById(R.id.mTodayLoadingBar);
        mMembersLoadingBar = view.findViewById(R.id.mMembersLoadingBar);
        mBottomFunctionList = view.findViewById(R.id.mBottomFunctionList);
        mHomeSummaryList = view.findViewById(R.id.mHomeSummaryList);
        tabLayout = view.findViewById(R.id.tabLayout);
        mViewPager = view.findViewById(R.id.mViewPager);

        //add click listener
        //whenever user scroll to reload
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //request merchant update
                MainActivity.reqMerchantUpdate();
            }
        };
        // A pull-to-refresh asks MainActivity for a merchant update rather than refetching the
        // summary directly.
        mSwipeContainer.setOnRefreshListener(swipeRefreshListener);

        //distance needed to trigger the refresh
        mSwipeContainer.setDistanceToTriggerSync(700);

        //whenever button update summary is clicked
        mUpdateSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get latest summary
                reqGetSummary();
            }
        });

        //whenever transaction summary is clicked
        mViewSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //direct to transaction summary activity
                Intent intent = new Intent(activity, TransactionSummaryActivity.class);
                startActivity(intent);
                // Stops the in-flight fetch and clears the shared flag, so the summary screen just
                // opened is not competing with it.
                homeSummaryService.cancel(true);
                MainActivity.isFetchingSummary = false;
            }
        });

        // Must be loaded before manageHomeSummary and manageTabLayout below, because both read the
        // client type and indicators from it.
        merchantSetting = CommonUtil.getMerchantSetting(getActivity());

        //set outlet name and device name
        mOutletName.setText(merchantSetting.getOutletName());
        mDeviceName.setText(merchantSetting.getDeviceName());

        //set logo
        imageBytes = Base64.decode(merchantSetting.getMerchantLogo(), Base64.DEFAULT);

        //set to view
        Glide.with(getActivity())
                .load(imageBytes)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.merchant_logo)
                        .dontAnimate()
                        .error(R.drawable.merchant_logo)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mImage);

        //if summary currently not fetching, just display it offline
        if (!MainActivity.isFetchingSummary) {
            manageHomeSummary();
        }

        //manage tab layout according to merchant setting
        manageTabLayout();

    }

    /**
     * Client type "1" adds Point and Others tabs, "2" adds Prepaid and Others, and "0" adds Point,
     * Prepaid and Others. Any other value adds no tabs. Tab order must match the page order in
     * FunctionPagerAdapter.getItem.
     */
    private void manageTabLayout() {

        //Client Type

        /**
         * 0 = Point and Prepaid
         * 1 = Point
         * 2 = Prepaid
         */
        if (merchantSetting.getClientType().equalsIgnoreCase("1")) {
            //point #1 others #2
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.point)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.others)));
            tabLayout.getTabAt(0).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_point));
            tabLayout.getTabAt(1).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_others));

        } else if (merchantSetting.getClientType().equalsIgnoreCase("2")) {
            //prepaid #1 others #2
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.prepaid)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.others)));
            tabLayout.getTabAt(0).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_cash));
            tabLayout.getTabAt(1).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_others));

        } else if (merchantSetting.getClientType().equalsIgnoreCase("0")) {
            //point #1 prepaid #2 others #3
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.point)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.prepaid)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.others)));
            tabLayout.getTabAt(0).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_point));
            tabLayout.getTabAt(1).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_cash));
            tabLayout.getTabAt(2).setIcon(ContextCompat.getDrawable(activity, R.drawable.selector_others));
        }

        //set function adapter
        FunctionPagerAdapter functionPagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mViewPager.setAdapter(functionPagerAdapter);
        // Keeps one neighbouring page alive, which is enough to cover the three-tab layout when
        // moving one tab at a time.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(0);

        //when user swipe to another tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //modify tab layout
        View childAt = tabLayout.getChildAt(0);
        if (childAt instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) childAt;
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.cs_medium_grey));
            drawable.setSize(2, 1);
            layout.setDividerPadding(10);
            layout.setDividerDrawable(drawable);
        }
    }

    /**
     * Builds one FunctionsFragment per tab and passes the transaction type under the trx_type key.
     * "1" is point based, "0" is pre-paid and "2" is others.
     */
    public class FunctionPagerAdapter extends FragmentStatePagerAdapter {

        public FunctionPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        //return FunctionFragment
        @NonNull
        @Override
        public Fragment getItem(int pos) {
            Bundle bundle = new Bundle();
            FunctionsFragment fragment = new FunctionsFragment();
            // Mapping by client type. Type "1" gives pages "1" and "2", type "2" gives "0" and
            // "2", and type "0" gives "1", "0" and "2". For example, position 1 under type "0" is
            // pre-paid, not others.
            switch (pos) {
                case 0:
                    if (merchantSetting.getClientType().equalsIgnoreCase("1")) {
                        bundle.putString(getString(R.string.trx_type), "1");//point based

                    } else if (merchantSetting.getClientType().equalsIgnoreCase("2")) {
                        bundle.putString(getString(R.string.trx_type), "0");//pre-paid

                    } else if (merchantSetting.getClientType().equalsIgnoreCase("0")) {
                        bundle.putString(getString(R.string.trx_type), "1");//point based
                    }
                    break;

                case 1:
                    if (merchantSetting.getClientType().equalsIgnoreCase("0")) {
                        bundle.putString(getString(R.string.trx_type), "0");//pre-paid

                    } else if (merchantSetting.getClientType().equalsIgnoreCase("2") || merchantSetting.getClientType().equalsIgnoreCase("1")) {
                        bundle.putString(getString(R.string.trx_type), "2");//others

                    }
                    break;

                case 2:
                default:
                    bundle.putString(getString(R.string.trx_type), "2");//others
                    break;
            }

            fragment.setArguments(bundle);
            return fragment;
        }

        //return tab page count
        @Override
        public int getCount() {
            // Must agree with the tab count added in manageTabLayout, which is 3 for type "0" and
            // 2 otherwise.
            if (merchantSetting.getClientType().equalsIgnoreCase("0")) {
                return 3;
            }
            return 2;
        }

        //return position to notify page changed
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged, so new settings take effect.
            return POSITION_NONE;
        }
    }

    /***
     * @description: request summary details through webservice
     */
    public static void reqGetSummary() {
        mTodayLoadingBar.setVisibility(View.VISIBLE);
        mMembersLoadingBar.setVisibility(View.VISIBLE);
        mUpdateSummary.setVisibility(View.GONE);
        mNoHomeSummary.setVisibility(View.GONE);
        mHomeSummaryList.setVisibility(View.VISIBLE);

        //make servicecode
        int servicecode = QueryService.QUERY_GET_SUMMARY;

        //make endata
        String endata = startDate + "`" + endDate;

        //make bundle to store data
        Bundle data = new Bundle();

        //pack edata
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", endata);
        data.putInt("command", servicecode);

        // invoke thread for web service call
        homeSummaryService = new CallWebServices(servicecode, activity, false);
        // Runs on the thread pool so it is not queued behind other AsyncTasks on the serial
        // executor.
        homeSummaryService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /***
     * @description: process webservice data
     * @param dataBundle the responded data
     */
    public static void processWSData(Bundle dataBundle) {
        //get servicecode and data
        int servicecode = dataBundle.getInt("command");
        DataResult result = dataBundle.getParcelable("dataResult");

        // If values is null, the stored summary rows are kept and the cached data is redrawn
        // below.
        if (servicecode == QueryService.QUERY_GET_SUMMARY) {
            //if result from server is not null
            if (result.values != null) {
                //delete all previous data in database
                Summary.deleteAll(Summary.class);

                //if values not empty
                if (!result.values.get(0).equals("")) {
                    //loop through each function element
                    for (String value : result.values) {

                        //separate the data by ` into ArrayList
                        ArrayList<String> details = CommonUtil.tokenize(value, "`");

                        //save to database
                        Summary summary = new Summary(details.get(0), //trx name
                                details.get(1), //trx count
                                details.get(2), //trx amount
                                details.get(3), //trx point
                                details.get(4));//trx image

                        summary.save();
                    }
                }
            }

            //manage the display of summary
            manageHomeSummary();

            // Cleared only after the display is rebuilt, so setupViews will not draw a
            // half-updated cache meanwhile.
            MainActivity.isFetchingSummary = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        homeSummaryService.cancel(true);
    }

    /***
     * @description: set the last home summary update to latest
     */
    private static void refreshLastHomeSummaryUpdate() {
        mHomeSummaryUpdate.setVisibility(View.VISIBLE);

        //save current date time
        String todayDate = CommonUtil.getTodaydate("dd/MM/yyyy hh:mm:ss a");
        CommonUtil.setLastUpdateSummary(lastSummaryUpdateDate = todayDate, activity);

        //parse the string date to date format
        Date date = CommonUtil.parseDate(lastSummaryUpdateDate);

        //get time ago date
        PrettyTime timeAgo = new PrettyTime();
        String relativeDate = timeAgo.format(date);

        mHomeSummaryUpdate.setText(activity.getString(R.string.updated_on, relativeDate));
    }

    /***
     * @description: get the last home summary update
     */
    private static void getLastHomeSummaryUpdate() {
        //get the saved last update date
        lastSummaryUpdateDate = CommonUtil.getLastUpdateSummary(activity);
        Date date = CommonUtil.parseDate(lastSummaryUpdateDate);
        PrettyTime timeAgo = new PrettyTime();
        String relativeDate = timeAgo.format(date);

        mHomeSummaryUpdate.setText(activity.getString(R.string.updated_on, relativeDate));

        if (lastSummaryUpdateDate.equalsIgnoreCase("")) {
            mHomeSummaryUpdate.setVisibility(View.GONE);
        }
    }

    /***
     * @description: change swipe layout to enabled or disabled
     * @param enabled boolean to enabled it or not
     */
    public static void toggleRefreshing(boolean enabled) {
        if (mSwipeContainer != null) {
            mSwipeContainer.setEnabled(enabled);
        }
    }

    /***
     * @description: manage the summary displayed offline
     */
    public static void manageHomeSummary() {

        //get summary list from database
        try {

            // Rows are used by fixed position and rely on the server's row order. Positions 0 to 5
            // feed the defaults below, 5 and 6 are the voucher and approval rows, and 11 is the
            // total-members row.
            summaryList = (ArrayList<Summary>) Summary.listAll(Summary.class);

            //get home summary list
            homeSummaryList = CommonUtil.getHomeSummary(activity);

            // Null means no home selection has been saved yet. That is treated like an empty
            // selection.
            if (homeSummaryList == null) {
                homeSummaryList = new ArrayList<>();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //if home summary not removed and not set before
        //set default items which are transaction based
        if (!CommonUtil.getIsSummaryRemoved(activity) && summaryList.size() > 0 && homeSummaryList.size() == 0) {
            homeSummaryList = new ArrayList<>();

            // An indicator value of "1" adds that row. Types "0" and "2" get rows 0 to 2, type "0"
            // also gets row 3, type "2" gets row 5, and type "1" gets rows 3 to 5.
            if (merchantSetting.getClientType().equalsIgnoreCase("0") || merchantSetting.getClientType().equalsIgnoreCase("2")) {
                if (merchantSetting.getBlockActivationIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(0));
                }
                if (merchantSetting.getBlockTopupIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(1));
                }
                if (merchantSetting.getBlockCashRedeemIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(2));
                }
            }

            if (merchantSetting.getClientType().equalsIgnoreCase("0")) {//if zero (point and prepaid)
                if (merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(3));
                }
            }

            if (merchantSetting.getClientType().equalsIgnoreCase("2")) {//if 2 (prepaid)
                if (merchantSetting.getBlockVoucherIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(5));
                }
            }

            if (merchantSetting.getClientType().equalsIgnoreCase("1")) {//if 1 (point based)
                if (merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(3));
                }
                if (merchantSetting.getBlockPointRedeemIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(4));
                }
                if (merchantSetting.getBlockVoucherIndicator().equalsIgnoreCase("1")) {
                    homeSummaryList.add(summaryList.get(5));
                }

            }

            //save the default home summary
            CommonUtil.setHomeSummary(homeSummaryList, activity);
        }

        if (homeSummaryList.size() > 0 && summaryList.size() > 0) { // if summary exist
            //check all home summary name, compared with summary list
            for (int i = 0; i < homeSummaryList.size(); i++) {
                // Saved entries are matched to fresh rows by name, ignoring case, so the home
                // cards show the latest counts. The row index j is what checkSummaryFunctions
                // tests, so positions must stay in server order.
                for (int j = 0; j < summaryList.size(); j++) {

                    //get summary name inside the summary list
                    //compare with home summary list to check if it is enabled function from merchant setting
                    if (summaryList.get(j).getTrxName().equalsIgnoreCase(homeSummaryList.get(i).getTrxName())
                            && CommonUtil.checkSummaryFunctions(j, activity)) {

                        //if the name is enabled from merchant setting and the name exists inside home summary list
                        //use the data inside the summary list
                        //so it updates from server
                        homeSummaryList.set(i, summaryList.get(j));
                        break;
                    }
                }
            }

            //use an iterator
            //because removing data from the list inside a for-each loop
            //gives a concurrent modification exception
            for (Iterator<Summary> iter = homeSummaryList.iterator(); iter.hasNext(); ) {
                //get each element in home summary list
                Summary trxSummary = iter.next();

                //now run loop through summary list
                //to check if the merchant setting blocks the home summary item
                for (int j = 0; j < summaryList.size(); j++) {
                    if (summaryList.get(j).getTrxName().equalsIgnoreCase(trxSummary.getTrxName())
                            && !CommonUtil.checkSummaryFunctions(j, activity)) {

                        //remove the data from home summary if it is blocked from merchant setting
                        iter.remove();
                    }
                }
            }
        }

        // The saved list is rewritten after refreshing and pruning, so stored counts follow the
        // last reply.
        CommonUtil.setHomeSummary(homeSummaryList, activity);

        manageHomeSummaryAdapter();
    }

    private static void manageHomeSummaryAdapter() {

        mTodayLoadingBar.setVisibility(View.GONE);
        mMembersLoadingBar.setVisibility(View.GONE);
        mUpdateSummary.setVisibility(View.VISIBLE);

        //set summary to adapter
        if (homeSummaryList.size() > 0 && summaryList.size() > 0) {
            mHomeSummaryList.setVisibility(View.VISIBLE);

            //set the summary data into home summary
            //to display
            summaryAdapter = new HomeSummaryAdapter(homeSummaryList);

            //display in a grid of two columns
            mHomeSummaryList.setLayoutManager(new GridLayoutManager(activity.getApplicationContext(), 2));
            mHomeSummaryList.setAdapter(summaryAdapter);

            //smooth scroll
            mHomeSummaryList.smoothScrollToPosition(0);


            ImageView mTrxImage = mTotalMemberLayout.findViewById(R.id.mTrxImage);
            TextView mTrxName = mTotalMemberLayout.findViewById(R.id.mTrxName);
            TextView mTrxAmount = mTotalMemberLayout.findViewById(R.id.mTrxAmount);
            TextView mCountUnit = mTotalMemberLayout.findViewById(R.id.mCountUnit);
            TextView mTrxCount = mTotalMemberLayout.findViewById(R.id.mTrxCount);
            LinearLayout mSummaryLayout = mTotalMemberLayout.findViewById(R.id.mSummaryLayout);

            //display member summary
            Glide.with(activity)
                    .load(summaryList.get(11).getTrxImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading_white)
                            .dontAnimate()
                            .error(R.drawable.loading_small)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(mTrxImage);
            mTrxName.setText(activity.getString(R.string.total_registered_members));
            mTrxAmount.setText(summaryList.get(11).getTrxCount());
            mTrxAmount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            mCountUnit.setText(activity.getString(R.string._members));

            mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_total_member));

            mCountUnit.setVisibility(View.VISIBLE);
            mTrxCount.setVisibility(View.GONE);

        } else {
            mNoHomeSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description handle summary service error.
     */
    public static void handleSummaryError() {
        //display error
        mTodayLoadingBar.setVisibility(View.GONE);
        mMembersLoadingBar.setVisibility(View.GONE);
        mHomeSummaryList.setVisibility(View.GONE);
        mNoHomeSummary.setText(activity.getString(R.string.unable_load_summary));
        mNoHomeSummary.setVisibility(View.VISIBLE);
        mUpdateSummary.setVisibility(View.VISIBLE);
        MainActivity.isFetchingSummary = false;
    }

    public static void handleOfflineSummary() {
        mTodayLoadingBar.setVisibility(View.GONE);
        mMembersLoadingBar.setVisibility(View.GONE);
        mHomeSummaryList.setVisibility(View.GONE);
        mNoHomeSummary.setText(activity.getString(R.string.failed_to_connect));
        mNoHomeSummary.setVisibility(View.VISIBLE);
        mUpdateSummary.setVisibility(View.VISIBLE);
        MainActivity.isFetchingSummary = false;
    }

    public static class HomeSummaryAdapter extends RecyclerView.Adapter<HomeSummaryAdapter.ViewHolder> {
        private ArrayList mDataset;

        public HomeSummaryAdapter(ArrayList myDataset) {
            mDataset = myDataset;
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView mTrxImage;
            private TextView mTrxName;
            private TextView mTrxAmount;
            private TextView mTrxPoint;
            private TextView mCountUnit;
            private TextView mTrxCount;
            private LinearLayout mSummaryLayout;
            private LinearLayout mTrxAmountLayout;
            private LinearLayout mTrxPointLayout;

            private String trxCount = "";

            public ViewHolder(View view) {
                super(view);

                mTrxImage = view.findViewById(R.id.mTrxImage);
                mTrxName = view.findViewById(R.id.mTrxName);
                mTrxAmount = view.findViewById(R.id.mTrxAmount);
                mTrxPoint = view.findViewById(R.id.mTrxPoint);
                mCountUnit = view.findViewById(R.id.mCountUnit);
                mTrxCount = view.findViewById(R.id.mTrxCount);
                mSummaryLayout = view.findViewById(R.id.mSummaryLayout);
                mTrxAmountLayout = view.findViewById(R.id.mTrxAmountLayout);
                mTrxPointLayout = view.findViewById(R.id.mTrxPointLayout);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public HomeSummaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_summary_item, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // get element from your dataset at this position
            // replace the contents of the view with that element
            final Summary summary = (Summary) mDataset.get(position);

            // The first three positions get their own colour. Later positions get the layout's
            // blue, so a reused view does not keep another position's colour.
            if (position == 0) {
                holder.mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_green_summary));
            } else if (position == 1) {
                holder.mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_pink_summary));
            } else if (position == 2) {
                holder.mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_yellow_summary));
            } else {
                holder.mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_blue_summary));
            }


            //set to view
            holder.mTrxName.setText(activity.getString(R.string.total_) + summary.getTrxName());
            Glide.with(activity)
                    .load(summary.getTrxImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_voucher)
                            .dontAnimate()
                            .error(R.drawable.default_voucher)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.mTrxImage);

            //if trx amount and trx point are empty -> display count with a count unit
            if (summary.getTrxAmount().equalsIgnoreCase("")
                    && summary.getTrxPoint().equalsIgnoreCase("")) {
                holder.mTrxCount.setVisibility(View.GONE);
                holder.mTrxAmount.setText(summary.getTrxCount());
                holder.mTrxAmount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

                //voucher - "Vouchers" unit
                if (summary.getTrxName().equalsIgnoreCase(summaryList.get(5).getTrxName())) {
                    holder.mCountUnit.setText(activity.getString(R.string.vouchers));
                }
                //membership approval - "Approval" unit
                else if (summary.getTrxName().equalsIgnoreCase(summaryList.get(6).getTrxName())) {
                    holder.mCountUnit.setText(activity.getString(R.string.approval));
                }

                //display count unit
                holder.mCountUnit.setVisibility(View.VISIBLE);

                //hide point layout
                holder.mTrxPointLayout.setVisibility(View.INVISIBLE);
            }
            //if amount or point is not empty
            else {
                holder.mCountUnit.setVisibility(View.GONE);
                holder.mTrxAmount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                // The count is bolded by wrapping it in b tags and inserting it into the string
                // resource, which Html.fromHtml then renders.
                holder.trxCount = "<b>" + summary.getTrxCount() + "</b>";

                holder.mTrxCount.setText(Html.fromHtml(activity.getString(R.string._transactions, holder.trxCount)));
                holder.mTrxCount.setVisibility(View.VISIBLE);

                String strTrxAmount = summary.getTrxAmount();
                String strTrxPoint = summary.getTrxPoint();

                // Only points gives a points label. Only an amount gives a formatted amount. Both,
                // or neither after trimming, shows the amount with points in brackets.
                if (strTrxAmount.trim().length() == 0 && strTrxPoint.trim().length() > 0) {
                    holder.mTrxAmount.setText(activity.getString(R.string._pts, strTrxPoint));
                    holder.mTrxPointLayout.setVisibility(View.INVISIBLE);

                } else if (strTrxPoint.trim().length() == 0 && strTrxAmount.trim().length() > 0) {
                    holder.mTrxAmount.setText(activity.getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(strTrxAmount)));
                    holder.mTrxPointLayout.setVisibility(View.INVISIBLE);

                } else {
                    holder.mTrxAmount.setText(activity.getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(strTrxAmount)));
                    holder.mTrxPointLayout.setVisibility(View.VISIBLE);
                    holder.mTrxPoint.setText(activity.getString(R.string.bracket_pts, summary.getTrxPoint()));
                }
            }

            //set listener
            final View.OnClickListener deboundedListener = view -> {
                //get current background
                Drawable oriBackground = holder.mSummaryLayout.getBackground();

                //change the view to selected background
                holder.mSummaryLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_selected_summary));

                //a delay for ripple effect
                Handler handler = new Handler();
                // After 50 ms the original background is restored. Navigation below starts
                // immediately and does not wait for this.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.mSummaryLayout.setBackground(oriBackground);
                    }
                }, 50);

                //when the item is clicked
                //direct the user to the specific transaction
                String adjustmentType = CommonUtil.getAdjustmentType(summary.getTrxName());

                //if the adjustment type is not empty then direct to transaction history
                if (adjustmentType.length() > 0) {
                    Intent intent = new Intent(activity, TrxHistoryActivity.class);
                    intent.putExtra(Function.class.getName(), new Function(adjustmentType));
                    activity.startActivity(intent);

                } else if (summary.getTrxName().equalsIgnoreCase(activity.getString(R.string.membership_approval))) {
                    //if the summary trx name is membership approval, then direct to approval activity
                    Intent intent = new Intent(activity, ApprovalActivity.class);
                    intent.putExtra(Summary.class.getName(), true);
                    // Started from the activity, so the result for request code 1 goes to the
                    // activity, not to this fragment.
                    activity.startActivityForResult(intent, 1);
                }
            };

            holder.itemView.setOnClickListener(deboundedListener);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
