/*
 * Runs the merchant app's main screen: a two-page pager (home and account) kept in step with a
 * bottom navigation bar, plus in-app update checks. onCreate loads the stored merchant profile. An
 * empty CCode sends the user to login; otherwise reqMerchantUpdate posts a merchant-update
 * request, and processWSData stores the parsed settings, builds the pager through setupViews and
 * starts a summary fetch. Static fields (activity, profile, viewPager and the two refresh flags)
 * are shared with the fragments and static helpers, so reqMerchantUpdate, goToLogin and logout
 * need onCreate to have run first. The Play install listener is detached in onStop and attached
 * again in onResume.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.RedemptionLog;
import com.ixbevan.lms.hybridmerchant.model.RegistrationLog;
import com.ixbevan.lms.hybridmerchant.model.RewardLog;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and used as the Context by every static method here; each new instance
     * overwrites it.
     */
    private static Activity activity;
    /**
     * Public and static so that code outside this class can switch pages.
     */
    public static ViewPager viewPager;
    private static SharedPreferences sharedPreferences;
    private BottomNavigationView nav_bottom;

    /**
     * True for 2000 ms after the first back press on the home page; a second press inside that
     * window closes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Read by reqMerchantUpdate to fill the request; loaded once in onCreate.
     */
    private static MerchantProfile profile;

    /**
     * When true, the next merchant-update response skips the summary fetch a single time and
     * resets this flag to false.
     */
    public static boolean isAccountRefresh = false;
    /**
     * Stops processWSData from starting a second summary request; this class sets it to true
     * before calling HomeFragment.reqGetSummary and never clears it.
     */
    public static boolean isFetchingSummary = false;

    /**
     * Kept across pager rebuilds, so setupViews reopens the page the user was on instead of page
     * 0.
     */
    private int currentPage = 0;

    /**
     * Cleared by the first setupViews; until then onResume skips its summary fetch, because
     * processWSData starts the first one.
     */
    private boolean isFirstLoad = true;

    /**
     * Request code passed to the Play update flow and matched again in onActivityResult.
     */
    private static final int RC_APP_UPDATE = 100;
    private AppUpdateManager googleUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    private AppUpdateClient huaweiUpdateManager;

    /**
     * Maps menu ids to pager positions; any other id leaves the page unchanged, and returning true
     * still marks the tapped item as selected.
     */
    private NavigationBarView.OnItemSelectedListener navListener =  new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.account) {
                viewPager.setCurrentItem(1);
            } else if (itemId == R.id.home) {
                viewPager.setCurrentItem(0);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The flag is stored rather than used here; setupViews later reads it to decide between
        // the approval screen and the update check.
        if( getIntent().getExtras() != null )
        {
            boolean isFromFirebase = getIntent().getExtras().getBoolean(getString(R.string.pref_triggered_from_firebase), false);
            CommonUtil.storeTriggeredFromFirebase(isFromFirebase, MainActivity.this);
        }

        activity = MainActivity.this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        profile = CommonUtil.getMerchantProfile(activity);

        // An empty CCode means no merchant is logged in; goToLogin finishes this activity, so
        // nothing else in onCreate runs against the profile.
        if(profile.getCCode().length() == 0)
        {
            // notes: to make caller finish
            goToLogin();
        }
        else
        {
            reqMerchantUpdate();
        }

    }

    /**
     * Static nested class holding only a weak reference, so a pending update check does not keep a
     * destroyed activity alive.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private WeakReference<MainActivity> weakMainActivity;

        private UpdateCallBack(MainActivity mainActivity){
            weakMainActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {

            if(intent != null){

                MainActivity tMainActivity = null;

                if(weakMainActivity != null && weakMainActivity.get() != null)
                    tMainActivity = weakMainActivity.get();

                // Each extra falls back to -1 when the intent does not carry it, which shows up in
                // the log below.
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // Shows the dialog only when the intent carries an ApkUpgradeInfo and the activity
                // still exists; huaweiUpdateManager was assigned in checkAppUpdate before this
                // callback was created.
                if (info instanceof ApkUpgradeInfo && tMainActivity != null){
                    Log.e("ApkUpgradeInfo", "There is a new update");
                    tMainActivity.huaweiUpdateManager.showUpdateDialog(tMainActivity, (ApkUpgradeInfo) info, false);
                }
                if (tMainActivity != null)
                    Log.e("onUpdateInfo", status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) { }

        @Override
        public void onMarketStoreError(int i) { }

        @Override
        public void onUpdateStoreError(int i) {}
    }

    /**
     * Rebuilds the pager, navigation listener and page listener; processWSData calls it on every
     * merchant-update response, not only the first.
     */
    private void setupViews()
    {
        viewPager = findViewById(R.id.viewPager);

        nav_bottom = findViewById(R.id.nav_bottom);
        nav_bottom.setOnItemSelectedListener(navListener);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state; the other page stays started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int position) {
                switch (position)
                {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new AccountFragment();
                }
                // Fallback for positions outside 0 and 1, which getCount already rules out.
                return new HomeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            // POSITION_NONE makes the pager drop and recreate fragments whenever the data set is
            // reported as changed, instead of reusing the old instances.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

        });

        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(1);

        // setupViews runs on every merchant update response, so the previous listener goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                // Storing the page here is what lets a later setupViews call restore it.
                currentPage = i;
                if(currentPage == 0)
                {
                    nav_bottom.setSelectedItemId(R.id.home);
                }
                else if(currentPage == 1)
                {
                    nav_bottom.setSelectedItemId(R.id.account);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Passes true only for state 0, ViewPager's idle state, so both fragments turn
                // refreshing off while a swipe is being dragged or is settling.
                HomeFragment.toggleRefreshing(i == 0);
                AccountFragment.toggleRefreshing(i == 0);
            }
        });

        // Reopens the saved page; on the first build currentPage is still 0, so home is shown.
        viewPager.setCurrentItem(currentPage);

        isFirstLoad = false;

        // A new sign-up opened from a Firebase trigger goes to ApprovalActivity, and the update
        // check is skipped on that pass.
        if(CommonUtil.getTriggeredFromFirebase(getApplicationContext()) && CommonUtil.getNewSignUp(getApplicationContext()))
        {
            startActivity(new Intent(this, ApprovalActivity.class));
        }
        else
        {
            checkAppUpdate();
        }
    }

    public void checkAppUpdate()
    {
        // The manufacturer string decides which update client is used; any other value takes the
        // Play Core path.
        if(CommonUtil.getPhoneManufacturer().equalsIgnoreCase("Huawei")){
            huaweiUpdateManager = JosApps.getAppUpdateClient(MainActivity.this);
            huaweiUpdateManager.checkAppUpdate(MainActivity.this, new UpdateCallBack(MainActivity.this));
        }else{
            // A listener from an earlier check is unregistered before it is replaced.
            if (googleUpdateManager != null) {
                googleUpdateManager.unregisterListener(installStateUpdatedListener);
            }
            googleUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            // DOWNLOADED asks the user to install; INSTALLED removes the listener because no
            // further states are needed.
            installStateUpdatedListener = state -> {
                Log.e("xxx State: ", String.valueOf(state.installStatus()));

                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    if (googleUpdateManager != null) {
                        googleUpdateManager.unregisterListener(installStateUpdatedListener);
                    }
                }
            };

            googleUpdateManager.registerListener(installStateUpdatedListener);

            // Runs asynchronously. A FLEXIBLE update downloads in the background and reports back
            // through the listener above, while the flow's own result arrives in onActivityResult
            // under RC_APP_UPDATE.
            googleUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        googleUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, RC_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            });
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the prompt on screen until the user acts on it. completeUpdate hands
     * control to Play Core to install the downloaded update.
     */
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        getString(R.string.new_app_ready),
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.install), view -> {
            if (googleUpdateManager != null){
                googleUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Finishes the current activity so that Back from login does not return to a screen with no
     * profile.
     */
    private static void goToLogin()
    {
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

    public void forceCrash(){
        throw new RuntimeException("This is a crash");
    }


    /**
     * Builds the merchant-update request from the stored profile and device details. Platform
     * becomes Android when a Firebase token exists, else Huawei when only a Huawei token exists,
     * else an empty string. Using THREAD_POOL_EXECUTOR lets the task run alongside other
     * AsyncTasks instead of waiting on the serial executor.
     */
    public static void reqMerchantUpdate()
    {
        String mobileID = CommonUtil.getFinalToken(activity);
        String plaform = "";
        if(CommonUtil.getFirebaseToken(activity).length()>0){
            plaform = "Android";
        }else if(CommonUtil.getHuaweiToken(activity).length()>0){
            plaform = "Huawei";
        }

        Bundle b = new Bundle();
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("MOBILE", "221199221199221");
        b.putString("MobileID", mobileID);
        b.putString("IMEI", profile.getIMEI());
        b.putString("PKEY", profile.getPKEY());
        b.putString("PlatformVersion", CommonUtil.getPlatformVersion());
        b.putString("Platform", plaform);
        b.putString("Manufacturer",CommonUtil.getPhoneManufacturer());
        b.putString("Model",CommonUtil.getPhoneModel());

        b.putString("APKVer", CommonUtil.getVersion(activity));


        // The command code also goes into the bundle; processWSData switches on the same "command"
        // key.
        b.putInt("command", QueryService.QUERY_MERCHANTUPDATE);
        new CallWebServices(QueryService.QUERY_MERCHANTUPDATE, activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
    }

    /**
     * Dispatches a web-service result by its command code; only QUERY_MERCHANTUPDATE is handled,
     * and other codes are ignored.
     */
    public void processWSData(Bundle b)
    {
        int cmdCode = b.getInt("command");
        DataResult dataResult = b.getParcelable("dataResult");

        switch (cmdCode)
        {
            // merchant update response
            case QueryService.QUERY_MERCHANTUPDATE:
                // The first value is a backtick-separated record. Indexes 0 to 33 are read, so it
                // needs at least 34 fields; a reply with 33 fields leaves the stored settings
                // untouched, but the views are still rebuilt below.
                ArrayList<String> arrMRes = CommonUtil.tokenize(dataResult.values.get(0), "`");
                if (arrMRes.size() >= 34) {
                    String appServerVer = arrMRes.get(12);
                    String appCurVer = CommonUtil.getVersion(this);

                    Log.e("Server app ver",appServerVer);
                    Log.e("Device app ver",appCurVer);
                    MerchantProfile pFile = new MerchantProfile();
                    pFile.setClientType(arrMRes.get(0));
                    pFile.setCardPrefix(arrMRes.get(1).trim());
                    pFile.setMinReward(arrMRes.get(2));
                    pFile.setMaxReward(arrMRes.get(3));
                    pFile.setMinPointRedeemAmount(arrMRes.get(4));
                    pFile.setMaxPointRedeemAmount(arrMRes.get(5));
                    pFile.setMinRedeemPoints(arrMRes.get(6));
                    pFile.setMaxRedeemPoints(arrMRes.get(7));
                    pFile.setMinTopupAmt(arrMRes.get(8));
                    pFile.setMaxTopupAmt(arrMRes.get(9));
                    pFile.setMinCashRedeemAmount(arrMRes.get(10));
                    pFile.setMaxCashRedeemAmount(arrMRes.get(11));
                    pFile.setMinActivationAmt(arrMRes.get(12));
                    pFile.setMaxActivationAmt(arrMRes.get(13));
                    pFile.setMerchantLogo(arrMRes.get(14));
                    pFile.setOutletName(arrMRes.get(15));
                    pFile.setDeviceName(arrMRes.get(16));
                    pFile.setMerchantAddress(arrMRes.get(17));
                    pFile.setMerchantContactNo(arrMRes.get(18));
                    pFile.setBlockRewardIndicator(arrMRes.get(19));
                    pFile.setBlockPointRedeemIndicator(arrMRes.get(20));
                    pFile.setBlockActivationIndicator(arrMRes.get(21));
                    pFile.setBlockTopupIndicator(arrMRes.get(22));
                    pFile.setBlockCashRedeemIndicator(arrMRes.get(23));
                    pFile.setBlockSettlementIndicator(arrMRes.get(24));
                    pFile.setBlockVoucherIndicator(arrMRes.get(25));
                    pFile.setBlockTrxPinIndicator(arrMRes.get(26));
                    pFile.setBlockVoidTrxIndicator(arrMRes.get(27));
                    pFile.setBlockCheckOTPIndicator(arrMRes.get(28));
                    pFile.setBlockTrxHistoryIndicator(arrMRes.get(29));
                    pFile.setBlockUpdateMemberIndicator(arrMRes.get(30));
                    pFile.setBlockBalanceIndicator(arrMRes.get(31));
                    pFile.setBlockAuthorizedCardIndicator(arrMRes.get(32));
                    pFile.setBlockChangePinIndicator(arrMRes.get(33));
                    // The reply carries no merchant key, so the key from the currently stored
                    // setting is copied over to keep storeMerchantSetting from dropping it.
                    pFile.setMerchantKey(CommonUtil.getMerchantSetting(this).getMerchantKey());

                    CommonUtil.storeMerchantSetting(pFile, this);
                }

                // Runs whether or not the reply parsed, so the screen is built even when the
                // response is short.
                setupViews();

                // An account-triggered refresh consumes the flag and skips the summary. Otherwise
                // a summary is requested only when none is already marked as in flight.
                if(isAccountRefresh)
                    isAccountRefresh = false;
                else
                {
                    if(!isFetchingSummary)
                    {
                        isFetchingSummary = true;
                        HomeFragment.reqGetSummary();
                    }
                }

                break;
        }
    }

    /**
     * Update-link dialog. The button listeners are attached in onShow rather than through the
     * builder, so a tap does not dismiss automatically: Update dismisses and opens the link, while
     * Copy link leaves the non-cancelable dialog open.
     */
    private void displayUpdateVerAlertDialog(String msg, String headerMsg, final String newApkPath)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

            builder.setTitle(headerMsg).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, null)
                    .setNegativeButton(R.string.copy_link, null);

            // Builds and shows the dialog on the UI thread, so the method can also be called from
            // a background thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            Button buttonPositive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                            Button buttonNegative = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);

                            buttonPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    dialogInterface.dismiss();
                                    Uri webpage = Uri.parse(newApkPath);
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                    startActivity(myIntent);
                                }
                            });

                            buttonNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // A null label is passed, so only the link text identifies the
                                    // clip.
                                    manager.setPrimaryClip(ClipData.newPlainText(null, newApkPath));
                                    Toast.makeText(getApplicationContext(), getString(R.string.link_is_copied), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                    dialog.show();

                }
            });

        }
        catch (Exception ex)
        {
            // Any exception while building the dialog is only logged, and no dialog appears.
            Log.e("displayAlertDialog", ex.getMessage());
        }
    }

    /**
     * Clears the four local log and summary tables, overwrites the stored profile and settings
     * with all-empty values, and resets the summary cache, the removed flag and the last-update
     * time before going to login. It relies on activity having been set in onCreate.
     */
    public static void logout()
    {
        RedemptionLog.deleteAll(RedemptionLog.class);
        RegistrationLog.deleteAll(RegistrationLog.class);
        RewardLog.deleteAll(RewardLog.class);
        Summary.deleteAll(Summary.class);

        // Empty-string profiles from the 8- and 25-argument constructors make the later CCode
        // check in onCreate send the user to login.
        MerchantProfile emptyProfile = new MerchantProfile("", "", "", "", "", "", "", "");
        MerchantProfile settingProfile = new MerchantProfile("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        ArrayList<Summary> listSum = new ArrayList<>();

        CommonUtil.storeMerchantProfile(emptyProfile, activity);
        CommonUtil.storeMerchantSetting(settingProfile, activity);
        CommonUtil.setHomeSummary(listSum, activity);
        CommonUtil.setSummaryRemoved(false, activity);
        CommonUtil.setLastUpdateSummary("", activity);
        goToLogin();
    }

    @Override
    public void onBackPressed() {
        // On the account page, Back returns to home instead of counting toward exit.
        if(viewPager.getCurrentItem() == 1)
        {
            viewPager.setCurrentItem(0);
        }
        else
        {
            if (doubleBackToExitPressedOnce) {
                // RESULT_OK is set for whichever activity started this one for a result.
                setResult(RESULT_OK);
                finish();
                return;
            }

            doubleBackToExitPressedOnce = true;

            Toast.makeText(this, getString(R.string.press_back_exit), Toast.LENGTH_SHORT).show();

            // Handler() binds to the calling thread's looper, here the main thread, and resets the
            // flag after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the install listener again, since onStop removed it.
        closeKeyboard(this);
        // onStop unregisters the install listener, so it is registered again here.
        if (googleUpdateManager != null) {
            googleUpdateManager.registerListener(installStateUpdatedListener);
        }
        // Refreshes the summary each time the user returns to the screen, but not on the first
        // resume, where processWSData already starts the fetch.
        if(!isFirstLoad)
        {
            isFetchingSummary = true;
            HomeFragment.reqGetSummary();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result from the update flow is only logged; no retry is started.
        if(requestCode == RC_APP_UPDATE){
            if (resultCode != RESULT_OK){
                Log.e("onActivityResult", "App download failed");
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is registered again in onResume.
        if (googleUpdateManager != null){
            // Detaches the listener while the activity is not visible; onResume attaches the same
            // listener object again.
            googleUpdateManager.unregisterListener(installStateUpdatedListener);
        }

    }

}
