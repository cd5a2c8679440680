/*
 * Changes a card's PIN. onCreate loads the merchant profile and sends a balance enquiry for the
 * intent's card value, and only that reply fills cardNo and sets up the views and the Change PIN
 * button. The button validates the three PIN fields, then sends the card, the old PIN and the new
 * PIN as one backtick-separated payload. A change-PIN reply sets RESULT_OK, shows a toast, sends
 * the "Finish_Activity" broadcast and closes the screen.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import java.util.ArrayList;

public class ChangePINActivity extends BaseActivity{

    /**
     * cardNo, name, birthDate and expDate are filled from the enquiry reply; the three PIN fields
     * are filled by checkInput.
     */
    private String cardNo, name, birthDate, oldPin, newPin, confirmPin, expDate;
    private String scannedResult, inputType;
    private TextView mCardNo;
    private EditText mOldPin, mNewPin, mConfirmPin;
    private Button mChangePin;
    private MerchantProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        getSupportActionBar().setTitle(getResources().getText(R.string.change_pin));
        profile = CommonUtil.getMerchantProfile(ChangePINActivity.this);
        scannedResult = getIntent().getStringExtra("cardNo");
        inputType = getIntent().getStringExtra("INPUT_TYPE");
        reqBalEnquiry();
    }

    private void setupViews() {
        mCardNo		= (TextView) findViewById(R.id.mCardNo);
        mOldPin     = (EditText)findViewById(R.id.mOldPin);
        mNewPin     = (EditText)findViewById(R.id.mNewPin);
        mConfirmPin = (EditText)findViewById(R.id.mConfirmPin);
        mChangePin  = (Button) findViewById(R.id.mChangePin);

        // Shows cardNo from the enquiry reply, not the raw scanned value from the intent.
        mCardNo.setText(CommonUtil.getFormattedCardNo(cardNo));

        mChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(ChangePINActivity.this);
                if(checkInput()) {
                    requestChangePin();
                }
            }
        });
    }

    private void reqBalEnquiry() {
        // The same enquiry payload as the cash top-up screen but ending in P, e.g. "1234`Q`P".
        String EnData = scannedResult + "`" + inputType + "`P";

        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        CallWebServices mCallWebServices = new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, ChangePINActivity.this, true);
        mCallWebServices.execute(data);
    }

    public  void requestChangePin (){
        // Example: card 1234, old PIN 111111 and new PIN 222222 give "1234`111111`222222".
        String EnData = cardNo + "`" + oldPin + "`" + newPin;

        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_CHANGE_PIN);

        CallWebServices mCallWebServices = new CallWebServices(QueryService.QUERY_CHANGE_PIN, ChangePINActivity.this, true);
        mCallWebServices.execute(data);
    }

    /**
     * For the enquiry, a null value list is ignored and the views are never set up; otherwise the
     * first string must split into at least four backtick fields.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");
        if(command == QueryService.QUERY_BAL_ENQUIRY) {
            if(result.values != null){
                ArrayList<String> values = CommonUtil.tokenize(result.values.get(0) , "`");
                cardNo = values.get(0);
                name = values.get(1);
                birthDate = values.get(2);
                expDate = values.get(3);
                setupViews();
            }
        } else if(command == QueryService.QUERY_CHANGE_PIN) {
            setResult(Activity.RESULT_OK);
            Toast.makeText(ChangePINActivity.this,getString(R.string.change_pin_successfully),Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent("Finish_Activity"));
            finish();
        }
    }

    /**
     * All three blank checks run and each marks its own field. The length, match and reuse checks
     * run only while nothing has failed, so at most one of them reports. Example: new 12345 fails
     * on length, new 123456 with confirm 123457 fails the match, and old and new both 123456 fail
     * reuse; comparisons ignore case.
     */
    public boolean checkInput () {
        boolean flag = true;
        oldPin = mOldPin.getText().toString();
        newPin = mNewPin.getText().toString();
        confirmPin = mConfirmPin.getText().toString();

        if(oldPin.length() == 0) {
            mOldPin.setError(getString(R.string.err_blank_old_pin));
            flag = false;
        }
        if(newPin.length() == 0) {
            mNewPin.setError(getString(R.string.err_blank_new_pin));
            flag = false;
        }
        if(confirmPin.length() == 0) {
            mConfirmPin.setError(getString(R.string.err_blank_confirm_pin));
            flag = false;
        }
        if(flag && newPin.length() < 6) {
            mNewPin.setError(getString(R.string.err_wrong_pin_length));
            flag = false;
        }
        if(flag && !confirmPin.equalsIgnoreCase(newPin)) {
            mConfirmPin.setError(getString(R.string.err_unmatch_new_pin));
            flag = false;
        }
        if(flag && oldPin.equalsIgnoreCase(newPin)) {
            mNewPin.setError(getString(R.string.err_reuse_old_pin));
            flag = false;
        }

        return flag;
    }
}
