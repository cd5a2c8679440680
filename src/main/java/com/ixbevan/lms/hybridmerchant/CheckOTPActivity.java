/*
 * Fetches a manual OTP for a mobile number and shows it with a live countdown. Submit validates
 * the picked country code and typed number, and the request sends the combined digits. The reply's
 * OTP and expiry time open a non-cancelable dialog. startTimer turns the gap between the device's
 * current time and that expiry into a CountDownTimer that writes minutes and seconds into the
 * dialog view held in mCountdown, and the timer is cancelled by Close or when the activity is
 * destroyed.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CheckOTPActivity extends BaseActivity {

    private EditText mMobileNo;
    private Button  mSubmit;
    private CountryCodePicker countryCodePicker;
    private String countryCode = "";
    /**
     * Country calling code digits followed by the typed number, with no plus sign, e.g. 65 and
     * 91234567 give "6591234567".
     */
    private String mobileNo;
    private MerchantProfile profile;
    private String otp = "";
    /**
     * Expiry from the reply, parsed by startTimer with "yyyy-MM-dd HH:mm:ss".
     */
    private String expiredTime = "";
    /**
     * Points at the countdown view inside the OTP dialog currently shown, so the timer callbacks
     * can update it.
     */
    private TextView mCountdown;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_otp);
        getSupportActionBar().setTitle(getResources().getText(R.string.otp_check));
        profile = CommonUtil.getMerchantProfile(CheckOTPActivity.this);
        setupViews();
    }

    private void setupViews() {
        countryCodePicker = (CountryCodePicker)findViewById(R.id.countryCodeHolder);
        mMobileNo  = (EditText) findViewById(R.id.mMobileNo);
        mSubmit				= (Button) findViewById(R.id.mSubmit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()) {
                    reqGetManualOTP();
                }
            }
        });
    }

    private void reqGetManualOTP() {
        // The payload is only the combined number, with no separators.
        String EnData = mobileNo;
        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_GET_MANUAL_OTP);

        CallWebServices mCallWebServices = new CallWebServices(QueryService.QUERY_GET_MANUAL_OTP, CheckOTPActivity.this, true);
        mCallWebServices.execute(data);
    }

    /**
     * Takes a bundle with a command id and a DataResult; a null value list is ignored, otherwise
     * the first string must split into at least two backtick fields, the OTP and then the expiry.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");
        if(command == QueryService.QUERY_GET_MANUAL_OTP) {
            if(result.values != null){
                ArrayList<String> values = CommonUtil.tokenize(result.values.get(0), "`");
                otp = values.get(0);
                expiredTime = values.get(1);
                showPopUpVoucherOTP(otp);
            }
        }
    }

    private boolean checkInput() {
        boolean flag = true;
        countryCode = countryCodePicker.getSelectedCountryCode();
        // The number is assembled before the blank check, so the picker's code is prepended even
        // when the typed field is empty.
        mobileNo	 = countryCode + mMobileNo.getText().toString();
        if(mMobileNo.getText().toString().length() == 0) {
            mMobileNo.setError(getString(R.string.enter_mobile_number));
            flag = false;
            focusOnView(mMobileNo);
        } else {
            if(mobileNo.length() > 0) {
                mMobileNo.setError(null);
            }
        }

        if(flag) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber myNumber = new Phonenumber.PhoneNumber();
            try {
                // The leading plus and empty region make the parser read the country code from the
                // digits; if parsing throws, myNumber stays the empty PhoneNumber created above
                // and fails the validity check.
                myNumber = phoneUtil.parse("+" + mobileNo, "");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            if(!phoneUtil.isValidNumber(myNumber)) {
                mMobileNo.setError(getString(R.string.invalid_mobile_number));
                flag = false;
                focusOnView(mMobileNo);
            } else {
                mMobileNo.setError(null);
            }
        }

        return flag;
    }
    public void showPopUpVoucherOTP(String OTP ) {
        // A new dialog is built for each reply, with no title bar and back or outside dismissal
        // turned off, so it closes through Close.
        final Dialog dialog = new Dialog(CheckOTPActivity.this,R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manual_otp);
        dialog.setCancelable(false);
        TextView mOTPCode    = (TextView) dialog.findViewById(R.id.mOTPCode);
        // Stored in the field so startTimer's callbacks write into this dialog.
        mCountdown              = (TextView) dialog.findViewById(R.id.mCountdown);
        Button   mClose        = (Button) dialog.findViewById(R.id.mClose);
        mOTPCode.setText(OTP);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before dismissal stops further ticks from writing into the dismissed
                // dialog's view.
                timer.cancel();
                dialog.dismiss();
            }
        });
        // The timer starts before the dialog is shown, and the full-width size is set after
        // show().
        startTimer();
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.e("displayTimerDialog", ex.getMessage());
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Both times use the same pattern, so the current timestamp and the reply's expiry must match
     * it. An expiry at or before the current time gives a duration of zero or less, and
     * CountDownTimer then finishes at once with the expired text.
     */
    public void startTimer() {
        String currentTime = CommonUtil.getCurrentDateTimestamp();
        String expTime = expiredTime;
        long duration = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = null;
        Date expDate = null;
        try {
            currentDate = format.parse(currentTime);
            expDate = format.parse(expTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Round the remaining time down to whole seconds
        duration = ((expDate.getTime() - currentDate.getTime())/1000)*1000;
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // secs is the remainder within the current minute: 90000 ms is 90 seconds in all,
                // which reads as 1 minute and 30 seconds.
                long secs =  (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                // The red colour is not reset, since the remaining time only goes down.
                if (mins < 1) {
                    mCountdown.setTextColor(getResources().getColor(R.color.cs_transparent_red));
                }
                mCountdown.setText(getString(R.string.expired_in, String.valueOf(mins),String.valueOf(secs)));
            }
            @Override
            public void onFinish() {
                mCountdown.setText(getString(R.string.otp_expired));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen, not only through Close.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void focusOnView(final View view) {
        // Asks the field's direct parent to take it as its focused child after the error has been
        // set.
        view.getParent().requestChildFocus(view, view);
    }

}
