/*
 * Signs a merchant device in using the company code, merchant ID and device ID the user types. On
 * sign-in these are sent to the merchant login query together with device identifiers and a push
 * token. On creation the activity asks for READ_PHONE_STATE, and imei and mobileNo are read once
 * it is granted, either at once or in onRequestPermissionsResult. processWSData splits the login
 * reply into a MerchantProfile of limits and indicators and stores it with the sign-in profile. It
 * then opens MainActivity and closes this screen, and the stored indicators decide which tiles
 * FunctionsFragment shows.
 */
package com.ixbevan.lms.hybridmerchant;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    /**
     * Request code for the phone-state permission. onRequestPermissionsResult matches it as the
     * literal 1.
     */
    static final Integer PHONESTATS = 0x1;
    private EditText mCompanyCode, mMerchantID, mDeviceID;
    private Button mSignIn;
    private String companyCode;
    private String merchantID;
    /**
     * Stays null until READ_PHONE_STATE is granted, and so does mobileNo. A sign-in before then
     * sends null for both.
     */
    private String imei;
    private String deviceID;
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupViews();
    }


    public void setupViews(){
        mCompanyCode = (EditText)findViewById(R.id.mCompanyCode);
        mMerchantID = (EditText)findViewById(R.id.mMerchantID);
        mDeviceID = (EditText) findViewById(R.id.mDeviceID);
        mSignIn = (Button)findViewById(R.id.mSignIn);
        // Runs before the click listener is set. If the permission was granted earlier, the
        // identifiers are already filled by the time the user taps sign-in.
        askForPermission(Manifest.permission.READ_PHONE_STATE,PHONESTATS );
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

    }

    /**
     * When the permission is already granted, the identifiers are read at once. Otherwise the
     * permission is requested, the same way in both rationale branches, and the values are filled
     * in onRequestPermissionsResult.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            imei = getImeiNumber();
            mobileNo = getMobileNo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Case 1 matches PHONESTATS (0x1). A denial asks for the same permission again with
            // the same code, unless the user chose not to be asked again, and imei and mobileNo
            // stay null until it is granted.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imei = getImeiNumber();
                    mobileNo = getMobileNo();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            requestCode);
                }
            }
        }
    }

    /**
     * On API levels above 28 this returns the secure ANDROID_ID. On 28 and below it uses
     * TelephonyManager.getDeviceId and falls back to ANDROID_ID when that is null.
     */
    private String getImeiNumber(){
        String imeiNo;
        if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.P){
            imeiNo = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        }else {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getDeviceId() != null) {
                imeiNo = telephonyManager.getDeviceId();
            } else {
                imeiNo = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        }
        }
        return imeiNo;
    }

    /**
     * Uses the same API split as getImeiNumber. Above 28, or on older versions when
     * getSubscriberId is null, it returns the fixed literal; otherwise it returns the subscriber
     * ID.
     */
    private String getMobileNo(){
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String mobileNo;
        if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.P){
            mobileNo = "221199221199221";
        }else {

        if(telephonyManager.getSubscriberId()!=null){
        mobileNo = telephonyManager.getSubscriberId();
        }else {
            mobileNo = "221199221199221";
        }
        }
        return mobileNo;
    }

    /**
     * Sends the login request only when checkInput passes.
     */
    public void login(){
        if(checkInput()){
            reqLogin();
        }
    }
    public boolean checkInput(){
        // Every field is checked rather than stopping at the first empty one, so all errors show
        // at once. For example, an empty company code and device ID return false, with errors on
        // those two fields and none on merchant ID. Only emptiness is tested, so spaces count as
        // input.
        boolean isValid = true;
        companyCode = mCompanyCode.getText().toString();
        merchantID = mMerchantID.getText().toString();
        deviceID = mDeviceID.getText().toString();

        if(companyCode.length()==0){
            isValid = false;
            mCompanyCode.setError(getString(R.string.error_invalid_ccode_length));
        }
        if(merchantID.length()==0){
            isValid = false;
            mMerchantID.setError(getString(R.string.error_invalid_merchantid_length));
        }
        if(deviceID.length()==0){
            isValid = false;
            mDeviceID.setError(getString(R.string.error_invalid_deviceid_length));

        }

        return isValid;
    }
    private void reqLogin(){
        // Platform names the push service that supplied a token. A non-empty Firebase token wins,
        // then a Huawei token; with neither, the platform is sent as an empty string.
        String mobileID = CommonUtil.getFinalToken(this);
        String platform = "";
        if(CommonUtil.getFirebaseToken(this).length()>0){
            platform = "Android";
        }else if(CommonUtil.getHuaweiToken(this).length()>0){
            platform = "Huawei";

        }

        // These keys carry the request fields for the login query. The command entry tells
        // processWSData which query the reply belongs to.
        Bundle args = new Bundle();
        args.putString("CCode",companyCode);
        args.putString("MID",merchantID);
        args.putString("TID",deviceID);
        args.putString("MOBILE",mobileNo);
        args.putString("MobileID",mobileID);
        args.putString("IMEI",imei);
        args.putString("Platform",platform);
        args.putInt("command", QueryService.QUERY_MERCHANTLOGIN);

        CallWebServices callService = new CallWebServices(QueryService.QUERY_MERCHANTLOGIN ,this ,true);
        callService.execute(args);
    }
    /**
     * Handles the reply bundle. Only the parsing depends on command; storing the profile and
     * opening MainActivity happen for any command value.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult dataResult = data.getParcelable("dataResult");
        ArrayList<String> result = null;
        String merchantKey = null;
        String outletName = "";

        if (command == QueryService.QUERY_MERCHANTLOGIN) {
            // Splits the first entry of dataResult.values on the backtick character.
            result = CommonUtil.tokenize(dataResult.values.get(0), "`");
            // The reply is a backtick-separated record of at least 31 fields, read by fixed
            // position 0 to 30. A shorter reply skips the merchant setting, leaving merchantKey
            // null and outletName empty. The profile is still stored and MainActivity still opens.
            if(result.size()>=31) {
                MerchantProfile merchantSetting = new MerchantProfile();
                merchantSetting.setClientType(result.get(0));
                // Only the card prefix is trimmed; every other field is stored exactly as
                // received.
                merchantSetting.setCardPrefix(result.get(1).trim());
                merchantSetting.setMinReward(result.get(2));
                merchantSetting.setMaxReward( result.get(3));

                merchantSetting.setMinPointRedeemAmount(result.get(4));
                merchantSetting.setMaxPointRedeemAmount(result.get(5));
                merchantSetting.setMinRedeemPoints(result.get(6));
                merchantSetting.setMaxRedeemPoints(result.get(7));

                merchantSetting.setMinTopupAmt(result.get(8));
                merchantSetting.setMaxTopupAmt( result.get(9));
                merchantSetting.setMinCashRedeemAmount( result.get(10));
                merchantSetting.setMaxCashRedeemAmount(result.get(11));

                merchantSetting.setMinActivationAmt(result.get(12));
                merchantSetting.setMaxActivationAmt(result.get(13));
                merchantSetting.setMerchantKey( result.get(14));
                merchantSetting.setOutletName(result.get(15));

                // Fields 16 to 30 are the indicators that FunctionsFragment compares with "1" to
                // decide which tiles to show.
                merchantSetting.setBlockRewardIndicator(result.get(16));
                merchantSetting.setBlockPointRedeemIndicator(result.get(17));
                merchantSetting.setBlockActivationIndicator( result.get(18));
                merchantSetting.setBlockTopupIndicator( result.get(19));

                merchantSetting.setBlockCashRedeemIndicator( result.get(20));
                merchantSetting.setBlockSettlementIndicator( result.get(21));
                merchantSetting.setBlockVoucherIndicator( result.get(22));
                merchantSetting.setBlockTrxPinIndicator( result.get(23));
                merchantSetting.setBlockVoidTrxIndicator(result.get(24));
                merchantSetting.setBlockCheckOTPIndicator(result.get(25));
                merchantSetting.setBlockTrxHistoryIndicator(result.get(26));
                merchantSetting.setBlockUpdateMemberIndicator(result.get(27));
                merchantSetting.setBlockBalanceIndicator( result.get(28));
                merchantSetting.setBlockAuthorizedCardIndicator(result.get(29));
                merchantSetting.setBlockChangePinIndicator(result.get(30));
                CommonUtil.storeMerchantSetting(merchantSetting ,this);
                merchantKey = merchantSetting.getMerchantKey();
                outletName = merchantSetting.getOutletName();
            }
        }

        // Company code, merchant ID, device ID and IMEI are read back from the reply bundle, while
        // mobileNo comes from this activity's field.
        MerchantProfile profile = new MerchantProfile(data.getString("CCode"),data.getString("MID"),data.getString("TID")
                ,data.getString("IMEI"),merchantKey,"120312",outletName,mobileNo);
        CommonUtil.storeMerchantProfile(profile,this);
        Intent signIn = new Intent(this, MainActivity.class);
        startActivity(signIn);
        // finish closes the login screen so it is not left under MainActivity.
        finish();
    }


}
