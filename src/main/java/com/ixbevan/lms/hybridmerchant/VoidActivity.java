/*
 * Loads today's unvoided, unsettled transactions from a web service into the local Transactions
 * table and shows one tab per voidable transaction kind in a ViewPager. onCreate reads the
 * trx_type extra and starts getUnvoidUnsettleTrx in display mode. processWSData takes the reply,
 * replaces the stored transactions, hides the shimmer and builds the pager, giving each
 * VoidTrxFragment only its type code. The mode passed to getUnvoidUnsettleTrx is kept and, once
 * the reply arrives, decides whether a success dialog for a finished void is shown. The selected
 * tab survives each reload.
 */
package com.ixbevan.lms.hybridmerchant;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.Constant;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class VoidActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private static MerchantProfile merchantSetting;
    /**
     * mode holds the value last passed to getUnvoidUnsettleTrx; page follows the selected tab
     * through the page change listener and is reapplied after every pager rebuild.
     */
    private int mode, page = 0; //Void mode: -1 none, 0 deactivation, 1 cash top up, 2 cash redemption, 3 reward
    private PagerAdapter adapter;
    /**
     * Static list that is cleared and refilled on each pager setup; the adapter reads it for the
     * page count, the tab names and each fragment's type code.
     */
    private static ArrayList<VoidTransaction> voidTrxList = new ArrayList<VoidTransaction>();
    private String trxType = "";
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Kept so cancelWS can cancel the running query when the user leaves by back or home.
     */
    private static AsyncTask<Bundle, Void, Bundle> unvoidUnsettleTrxService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_void);
        getSupportActionBar().setTitle(getResources().getText(R.string.void_trx));
        merchantSetting = CommonUtil.getMerchantSetting(this);

        trxType = getIntent().getStringExtra(getString(R.string.trx_type));
        setupViews();

        getUnvoidUnsettleTrx(Constant.MODE_DISPLAY);
    }

    private void setupViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        shimmerLayout = findViewById(R.id.shimmerLayout);
    }

    private class VoidTransaction {
        String trxName, trxType;

        public VoidTransaction() {

        }

        public VoidTransaction(String trxName, String trxType) {
            this.trxName = trxName;
            this.trxType = trxType;
        }

        public String getTrxName() {
            return trxName;
        }

        public void setTrxName(String trxName) {
            this.trxName = trxName;
        }

        public String getTrxType() {
            return trxType;
        }

        public void setTrxType(String trxType) {
            this.trxType = trxType;
        }
    }

    private void loadingView() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    private void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Sends a window from the start of today to now as EnData, the two timestamps joined by a
     * backtick, together with the merchant profile identifiers and the command code. The mode is
     * stored first so setupPagerAdapter can choose the dialog once the reply is handled.
     */
    public void getUnvoidUnsettleTrx(int mode) {
        this.mode = mode;

        String enData;
        String unsettleDate = CommonUtil.getTodayStartDateTimestamp();
        String toDate = CommonUtil.getCurrentDateTimestamp();

        enData = unsettleDate + "`" + toDate;

        MerchantProfile merchantProfile = CommonUtil.getMerchantProfile(this);
        Bundle params = new Bundle();
        params.putString("PKEY", merchantProfile.getPKEY());
        params.putString("CCode", merchantProfile.getCCode());
        params.putString("MID", merchantProfile.getMID());
        params.putString("TID", merchantProfile.getTID());
        params.putString("IMEI", merchantProfile.getIMEI());
        params.putString("EnData", enData);
        params.putInt("command", QueryService.QUERY_UNVOID_UNSETTLE);

        unvoidUnsettleTrxService = new CallWebServices(QueryService.QUERY_UNVOID_UNSETTLE, this, false).execute(params);
    }

    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");
        // Only the unvoid/unsettle reply touches the table, but any reply still hides the shimmer
        // and rebuilds the pager.
        if(command == QueryService.QUERY_UNVOID_UNSETTLE) {
            Transactions trxObj;
            // Every stored transaction is deleted before new rows are saved, so the table holds
            // only the latest reply; an empty first value means no rows, and the table stays
            // empty.
            Transactions.deleteAll(Transactions.class);
            if(!result.values.get(0).equals("")) {
                for(String rowData : result.values) {
                    // Each row is backtick-separated, in this order: sales id, card number
                    // (trimmed), amount, points, bill number, offline id, sales date, adjustment
                    // type.
                    ArrayList<String> rowValue = CommonUtil.tokenize(rowData, "`");
                    trxObj = new Transactions();
                    trxObj.setSalesId(rowValue.get(0));
                    trxObj.setCardNo(rowValue.get(1).trim());
                    trxObj.setSalesAmount(rowValue.get(2));
                    trxObj.setSalesPoint(rowValue.get(3));
                    trxObj.setBillNo(rowValue.get(4));
                    trxObj.setOfflineId(rowValue.get(5));
                    trxObj.setSalesDate(rowValue.get(6));

                    // Only A, R, T and RW are copied; any other code leaves the adjustment type
                    // unset.
                    switch (rowValue.get(7)) {
                        case "A":
                            trxObj.setAdjustmentType("A");
                            break;
                        case "R":
                            trxObj.setAdjustmentType("R");
                            break;
                        case "T":
                            trxObj.setAdjustmentType("T");
                            break;
                        case "RW":
                            trxObj.setAdjustmentType("RW");
                            break;
                    }

                    trxObj.save();
                }
            }
        }

        hideShimmer();
        setupViewPager();
    }

    private void getAvailableVoidType() {
        voidTrxList.clear();
        // trxType "1" gives just the reward tab (RW); "0" gives activation, cash top up and cash
        // redemption with codes D, C and V; any other value leaves the list empty, so the pager
        // has no pages.
        if (trxType.equalsIgnoreCase("1")) {
            getPointBasedTrx();
        } else if (trxType.equalsIgnoreCase("0")) {
            getCashBasedTrx();
        }
    }

    private void getCashBasedTrx() {
        VoidTransaction voidTrx = new VoidTransaction();
        voidTrx = new VoidTransaction(getString(R.string.activation), "D");
        voidTrxList.add(voidTrx);
        voidTrx = new VoidTransaction(getString(R.string.cash_top_up), "C");
        voidTrxList.add(voidTrx);
        voidTrx = new VoidTransaction(getString(R.string.cash_redemption), "V");
        voidTrxList.add(voidTrx);
    }

    private void getPointBasedTrx() {
        VoidTransaction voidTrx = new VoidTransaction();
        voidTrx = new VoidTransaction(getString(R.string.reward), "RW");
        voidTrxList.add(voidTrx);
    }

    private void setupViewPager() {

        getAvailableVoidType();

        // getItemPosition returns POSITION_NONE, so a data change rebuilds every page instead of
        // reusing it; each page is a fresh VoidTrxFragment whose arguments carry only its type
        // code under the trx_type key.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                VoidTrxFragment tabFrag = new VoidTrxFragment();
                bundle.putString(getString(R.string.trx_type), voidTrxList.get(position).getTrxType());
                tabFrag.setArguments(bundle);
                return tabFrag;
            }

            @Override
            public int getCount() {
                return voidTrxList.size();
            }
        };

        setupPagerAdapter();
    }

    public void setupPagerAdapter() {
        viewPager.setAdapter(adapter);

        // Each reload sets up the pager again, so the previous listeners go first; setupTabLayout
        // adds the tabs' listener again.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        setupTabLayout();

        // MODE_DISPLAY moves to the first tab, and each void mode shows the success dialog for its
        // kind. The final setCurrentItem(page) then returns to the last selected tab, so the first
        // tab stays selected only while page is 0.
        switch (mode) {
            case Constant.MODE_DISPLAY:
                viewPager.setCurrentItem(0);
                break;
            case Constant.MODE_V_ACTIVATION:
                displayTitleAlertDialog(getString(R.string.deactivation_success), getString(R.string.deactivation));
                break;
            case Constant.MODE_V_TOPUP:
                displayTitleAlertDialog(getString(R.string.void_topup_success), getString(R.string.void_cash_topup));
                break;
            case Constant.MODE_V_REDEMPTION:
                displayTitleAlertDialog(getString(R.string.void_cash_redemption_success), getString(R.string.void_cash_redemption));
                break;
            case Constant.MODE_V_REWARD:
                displayTitleAlertDialog(getString(R.string.void_reward_success), getString(R.string.void_reward));
                break;
        }

        viewPager.setCurrentItem(page);
    }

    private void setupTabLayout() {
        // setupWithViewPager creates tabs from the adapter's page titles, and this adapter defines
        // none, so those tabs are removed and rebuilt with the names from voidTrxList.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeAllTabs();

        for(int i = 0; i < voidTrxList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(voidTrxList.get(i).getTrxName()));
        }
    }

    /**
     * Cancels with interruption; back and home both call this before finishing the activity.
     */
    private void cancelWS() {
        if(unvoidUnsettleTrxService != null)
            unvoidUnsettleTrxService.cancel(true);
    }

    @Override
    public void onBackPressed() {
        cancelWS();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            cancelWS();
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
