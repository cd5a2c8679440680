/*
 * Shows a loyalty card's balance after a card has been scanned or entered. onCreate reads the card
 * value and input type from the launching Intent and posts a balance request with the merchant
 * profile's credentials. The reply is handled in processWSData, which splits the first returned
 * value into seven fields and only then builds the screen. The Done button broadcasts a finish
 * action, returns RESULT_OK and closes.
 */
package com.ixbevan.lms.hybridmerchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import java.util.ArrayList;

public class BalanceInquiryActivity extends BaseActivity {

    private MerchantProfile profile;
    private String scannedResult;
    private LinearLayout mBalPointLayout,mBalCashLayout;
    private TextView mCardNo, mBalPoint, mBalCashAmount, mName, mExpDate, mBirthDate;
    private Button mDone;
    private String inputType;
    private String cardNo,name,birthDate,expDate,balPoint,balAmount,balCashAmount;
    private MerchantProfile merchantSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_bal_inquiry);
        getSupportActionBar().setTitle(getResources().getText(R.string.balance_inquiry));

        // The scanned or typed card value arrives under the "cardNo" extra and is sent to the
        // server unchanged.
        scannedResult = getIntent().getStringExtra("cardNo");
        profile = CommonUtil.getMerchantProfile(this);
        inputType = getIntent().getStringExtra("INPUT_TYPE");

        // The request is sent before any view is bound, because the views are filled only once the
        // reply's fields exist.
        reqBalEnquiry();
        merchantSetting =  CommonUtil.getMerchantSetting(this);
    }

    /**
     * Must run only after processWSData has set every balance field, since each of them is
     * dereferenced here.
     */
    private void setupViews() {

        mCardNo = (TextView) findViewById(R.id.mCardNo);
        mBalPoint = (TextView) findViewById(R.id.mBalPoint);
        mBalCashAmount = (TextView) findViewById(R.id.mBalCashAmount);
        mDone = (Button) findViewById(R.id.mDone);
        mName = (TextView) findViewById(R.id.mName);
        mExpDate = (TextView) findViewById(R.id.mExpDate);
        mBirthDate = (TextView) findViewById(R.id.mBirthDate);
        mBalPointLayout = (LinearLayout) findViewById(R.id.mBalPointLayout);
        mBalCashLayout = (LinearLayout) findViewById(R.id.mBalCashLayout);

        mCardNo.setText(CommonUtil.getFormattedCardNo(cardNo));


        // Picks the rows to show from which balances are empty: both present shows both, an empty
        // point balance shows only cash, and otherwise only points are shown. For example,
        // balPoint "" and balCashAmount "50" hides the point row. If both are empty, the second
        // branch still shows the cash row with an empty amount.
        if (!balPoint.equalsIgnoreCase("") && !balCashAmount.equalsIgnoreCase("")) {
            mBalCashLayout.setVisibility(View.VISIBLE);
            mBalPointLayout.setVisibility(View.VISIBLE);
            mBalCashAmount.setText(getString(R.string.trx_amount, balCashAmount));
            mBalPoint.setText(getString(R.string.bal_point_amount, balPoint, balAmount));
        }else if (balPoint.equalsIgnoreCase("")) {
            mBalPointLayout.setVisibility(View.GONE);
            mBalCashLayout.setVisibility(View.VISIBLE);
            mBalCashAmount.setText(getString(R.string.trx_amount, balCashAmount));
        }else {
            mBalPointLayout.setVisibility(View.VISIBLE);
            mBalCashLayout.setVisibility(View.GONE);
            mBalPoint.setText(getString(R.string.bal_point_amount, balPoint, balAmount));
        }

        mName.setText(name.trim());
        // A "-" expiry means the card never expires. A value of one character or less after
        // trimming leaves the field untouched. Longer values are cut from date-time to date only.
        if (expDate.equalsIgnoreCase("-")) {
            mExpDate.setText(getString(R.string.lifetime));
        } else {
            if(expDate.trim().length() > 1)mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }

        mBirthDate.setText(birthDate);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndClose();
            }
        });

    }

    /**
     * Sends a broadcast with the "Finish_Activity" action, so receivers registered for it can
     * close themselves.
     */
    private void finishPreviousActivity() {
        Intent intent = new Intent("Finish_Activity");
        sendBroadcast(intent);
    }

    public void finishAndClose() {
        finishPreviousActivity();
        setResult(RESULT_OK);
        finish();
    }


    private void reqBalEnquiry() {
        // The payload joins card value, input type and the literal "B" with backticks, e.g.
        // "1234`QR`B" for card 1234 and type QR.
        final String enData = scannedResult + "`" + inputType + "`" + "B";
        Bundle postData = new Bundle();

        postData.putString("PKEY", profile.getPKEY());
        postData.putString("CCode", profile.getCCode());
        postData.putString("MID", profile.getMID());
        postData.putString("TID", profile.getTID());
        postData.putString("IMEI", profile.getIMEI());
        postData.putString("EnData", enData);
        postData.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        CallWebServices callWebServices = new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, this, true);
        callWebServices.execute(postData);

    }

    /**
     * Handles a result bundle whose "command" int selects the reply type; only the balance enquiry
     * command is acted on.
     */
    public void processWSData(Bundle bundle) {
        int command = bundle.getInt("command");
        DataResult dataResult = bundle.getParcelable("dataResult");

        switch (command) {
            case QueryService.QUERY_BAL_ENQUIRY:
                // A null value list skips the update, so the screen stays unbound.
                if (dataResult.values != null) {
                    // The first value must split into at least seven backtick-separated fields, in
                    // this order: card number, name, birth date, expiry, points, point value, cash
                    // balance.
                    ArrayList<String> args = CommonUtil.tokenize(dataResult.values.get(0), "`");
                    cardNo = args.get(0);
                    name = args.get(1);
                    birthDate = args.get(2);
                    expDate = args.get(3);
                    balPoint = args.get(4);
                    balAmount = args.get(5);
                    balCashAmount = args.get(6);

                    setupViews();

                }
                break;
        }
    }

}
