/*
 * Runs the cash top-up flow for one card. onCreate reads the card or mobile value and the input
 * type from the intent, looks up the views and sends a balance enquiry. The enquiry reply fills
 * the card board and attaches the listeners to the amount and receipt inputs. Confirm checks the
 * amount against the merchant's minimum and maximum, then shows a non-cancelable dialog whose
 * Confirm button sends the top-up request. The top-up reply is parsed into a Transactions object
 * for ReceiptActivity, and when that screen returns RESULT_OK this one also finishes with
 * RESULT_OK, with fields such as card_mobile, name, amount and billNo carrying state between these
 * steps.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import faranjit.currency.edittext.CurrencyEditText;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class CashTopUpActivity extends BaseActivity {

    private TextView mCardNo, mName, mBirthDate, mBalAmount, dExpiryDate;
    private CurrencyEditText mAmount;
    private EditText mReceiptNo;
    private Button mConfirmAmount;
    private Dialog confirmDialog;
    /**
     * Taken from the intent's INPUT_TYPE extra and sent as the second field of the balance enquiry
     * payload.
     */
    private String inputType = "";
    private MerchantProfile profile;
    private String balancePoint;
    /**
     * Starts as the intent's cardNo extra, then is replaced by the first field of the enquiry
     * reply; the top-up request and both displays use that replaced value.
     */
    private String card_mobile;
    private String expiryDate;
    private String name;
    private String birthDate;
    /**
     * Cash balance from index 6 of the enquiry reply, shown on the card board; an empty value
     * becomes "0.00".
     */
    private String newBalanceCash;
    /**
     * Set by checkInputAmount, first to the raw field text and then to the formatted currency
     * value, which the dialog shows and reqTopup sends.
     */
    private String amount;
    private String billNo;
    /**
     * Built by processTopupWSData and passed to ReceiptActivity under the Transactions class name
     * as the extra key.
     */
    private Transactions topup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_cash_top_up);
        getSupportActionBar().setTitle(getResources().getText(R.string.cash_top_up));

        inputType = getIntent().getStringExtra("INPUT_TYPE");
        card_mobile = getIntent().getStringExtra("cardNo");
        setupViews();
        // Only the view lookups happen before the reply; text and listeners are set in
        // setupCardInfoBoard, so the Confirm button has no click handler until the enquiry
        // answers.
        reqBalEnquiry();
    }

    private void setupViews() {
        mCardNo = (TextView) findViewById(R.id.mCardNo);
        mName = (TextView) findViewById(R.id.mName);
        mBirthDate = (TextView) findViewById(R.id.mBirthDate);
        mBalAmount= (TextView) findViewById(R.id.mBalAmount);
        dExpiryDate = (TextView) findViewById(R.id.mExpDate);
        mAmount = (CurrencyEditText) findViewById(R.id.mAmount);
        mConfirmAmount = (Button) findViewById(R.id.mConfirmAmount);
        mReceiptNo = (EditText) findViewById(R.id.mReceiptNo);
    }

    private void setupCardInfoBoard() {
        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mBalAmount.setText(getString(R.string.dollar) + CommonUtil.formatBigDecimalDisplay(newBalanceCash));
       // An expiry of "-" shows the lifetime text; any other value must match "yyyy-MM-dd
       // HH:mm:ss" and is shortened to its "yyyy-MM-dd" date part.
       if(expiryDate.equalsIgnoreCase("-")) {
               dExpiryDate.setText(getString(R.string.lifetime));
       } else {
           dExpiryDate.setText(CommonUtil.formatDate(expiryDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
       }
        mName.setText(name);
        mBirthDate.setText(birthDate);
        // Each key press first moves the cursor to the end of the amount; returning false lets the
        // key be handled normally afterwards.
        mAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mAmount.setSelection(mAmount.getText().length());

                return false;
            }
        });
        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end after every change, so new digits in the currency
                // field always append to the amount.
                mAmount.setSelection(mAmount.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mAmount.setSelection(mAmount.getText().length());
        mAmount.requestFocus();
        // The receipt number passes through the inherited filter and is capped at 15 characters.
        mReceiptNo.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});
        mConfirmAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid amount hides the keyboard and opens the confirmation; a failure
                // leaves its error on the amount field.
                if(checkInputAmount()) {
                    closeKeyboard(CashTopUpActivity.this);
                    displayTopUpConfirmation();
                }
            }
        });
    }


    public void reqBalEnquiry() {
        // Three backtick-separated fields, e.g. card "1234" and input type "Q" give "1234`Q`T";
        // ChangePINActivity sends the same enquiry ending in P.
        String EnData = card_mobile + "`" + inputType + "`T";

        // The merchant profile is reloaded for each request, and its PKEY, CCode, MID, TID and
        // IMEI go into the bundle next to the payload and command id.
        profile = CommonUtil.getMerchantProfile(CashTopUpActivity.this);

        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        CallWebServices mCallWebServices = new CallWebServices(QueryService.QUERY_BAL_ENQUIRY,
                CashTopUpActivity.this, true);
        // The thread-pool executor keeps the enquiry from queuing behind other AsyncTasks on the
        // default serial executor, which the top-up request below uses through execute().
        mCallWebServices.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Takes a bundle holding a command id and a DataResult; for the balance enquiry the first
     * result string is split on backticks and must yield at least seven fields, of which indexes 0
     * to 4 and 6 are read.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");
        if(command == QueryService.QUERY_BAL_ENQUIRY) {
            ArrayList<String> values = CommonUtil.tokenize(result.values.get(0) , "`");
            card_mobile           = values.get(0);
            expiryDate           = values.get(3);
            balancePoint            = values.get(4);
            // An empty balance falls back to "0.00" before it is formatted for the board.
            newBalanceCash          = values.get(6);
            if(newBalanceCash.equalsIgnoreCase("")){
                newBalanceCash = "0.00";
            }
            // A blank or whitespace-only name or birth date becomes "-", so the board shows a dash
            // and not an empty label.
            if(values.get(1).trim().length() == 0) {
                name = "-";
            } else {
                name = values.get(1);
            }
            if(values.get(2).trim().length() == 0) {
                birthDate = "-";
            } else {
                birthDate = values.get(2);
            }
        }
        // The board, and with it every input listener, is set up after the reply is parsed.
        setupCardInfoBoard();
    }

    /**
     * Five backtick-separated fields with the second left empty: card, nothing, current timestamp,
     * formatted amount and receipt number, e.g. "1234``ts`A`B".
     */
    public void reqTopup() {
        String EnData = card_mobile + "``" + CommonUtil.getCurrentTimestamp() + "`" + amount + "`" + billNo;

        profile = CommonUtil.getMerchantProfile(CashTopUpActivity.this);

        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_TRANXTOPUP);

        CallWebServices mCallWebServices = new CallWebServices(QueryService.QUERY_TRANXTOPUP, CashTopUpActivity.this, true);
        mCallWebServices.execute(data);
    }

    /**
     * The top-up reply must split into at least eleven backtick fields (indexes 0 to 10); the card
     * number is trimmed, and a blank name, birth date or bill number becomes "-".
     */
    public void processTopupWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");
        if(command == QueryService.QUERY_TRANXTOPUP) {
            ArrayList<String> values = CommonUtil.tokenize(result.values.get(0) , "`");
            topup = new Transactions();
            topup.setCardNo(values.get(0).trim());
            topup.setSalesDate(values.get(3));
            topup.setSalesId(values.get(4));

            topup.setSalesAmount(values.get(6));
            topup.setBalAmount(values.get(7));
            topup.setExpiryDate(values.get(8));
            topup.setPreviousAmount(values.get(9));
            topup.setBonusAmount(values.get(10));

            if(values.get(1).trim().length() == 0) {
                topup.setName("-");
            } else {
                topup.setName(values.get(1));
            }
            if(values.get(2).trim().length() == 0) {
                topup.setBirthDate("-");
            } else {
                topup.setBirthDate(values.get(2));
            }
            if(values.get(5).trim().length() == 0) {
                topup.setBillNo("-");
            } else {
                topup.setBillNo(values.get(5));
            }
        }

        // goNext dismisses confirmDialog, which displayTopUpConfirmation created before the top-up
        // request could be sent.
        goNext();
    }

    /**
     * Shows the card, the trimmed name and the formatted amount; with cancelable off, back and
     * outside touches are ignored, so the dialog closes through Cancel or through goNext after a
     * top-up reply.
     */
    private void displayTopUpConfirmation() {
        confirmDialog = new Dialog(CashTopUpActivity.this);
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.dialog_topup_confirmation);
        // These locals shadow the activity fields of the same names, so they refer to the dialog's
        // own views and leave the card board unchanged.
        TextView mCardNo    = (TextView) confirmDialog.findViewById(R.id.mCardNo);
        TextView mName       = (TextView) confirmDialog.findViewById(R.id.mName);
        TextView mTopupAmount  = (TextView) confirmDialog.findViewById(R.id.mTopUpAmount);
        Button mConfirm = (Button) confirmDialog.findViewById(R.id.mConfirm);
        Button mCancel  = (Button) confirmDialog.findViewById(R.id.mCancel);
        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());
        mTopupAmount.setText(getString(R.string.trx_amount, amount));

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog; it stays up while the request runs until
                // goNext dismisses it.
                reqTopup();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        try {
            // The window background is made transparent before showing, and the full-width,
            // content-height size is applied after show(); any exception here is only logged.
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
            confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            Log.e("displayAlertDialog", ex.getMessage());
        }
    }

    private void goNext() {
        // The dialog is dismissed and the "Finish_Activity" broadcast is sent before the receipt
        // screen starts.
        confirmDialog.dismiss();

        sendBroadcast(new Intent("Finish_Activity"));
        Intent i = new Intent(CashTopUpActivity.this, ReceiptActivity.class);
        i.putExtra(Transactions.class.getName(), topup);
        i.putExtra(getString(R.string.trx_type), "T");
        // Request code 1 is the code onActivityResult checks before closing this screen.
        startActivityForResult(i, 1);
    }

    /**
     * Checks run in order: blank text, currency parse, a lone ".", zero, then the merchant's
     * minimum and maximum. The first failure sets its error and skips the rest, and billNo is
     * captured here for reqTopup. Example: with min 10 and max 500, an input of 5 gives compareTo
     * -1 and the min error, 600 gives 1 and the max error, and 10 or 500 pass.
     */
    private boolean checkInputAmount() {
        boolean flag = true;
        BigDecimal topupAmount,minTopup, maxTopup;
        amount = mAmount.getText().toString();
        billNo = mReceiptNo.getText().toString();

        if(amount.length() == 0) {
            flag = false;
            mAmount.setError(getString(R.string.err_blank_topup_amt));
        }else{
            try
            {
                // The currency field's double is turned back into a string and run through the
                // display formatter, so the dialog shows and the request sends this same value.
                amount = String.valueOf(mAmount.getCurrencyDouble());
                amount = CommonUtil.formatBigDecimalDisplay(amount);
            }
            catch (ParseException e)
            {

                e.printStackTrace();
                mAmount.setError(getString(R.string.err_invalid_topup_amount));
                flag = false;
            }
        }
        if(flag)
        {
            if (amount.equalsIgnoreCase(".")) {
                mAmount.setError(getString(R.string.err_invalid_topup_amount));
                flag = false;
            }else{
                topupAmount  =  new BigDecimal(amount);
                if (topupAmount.compareTo(BigDecimal.ZERO) == 0) {
                    mAmount.setError(getString(R.string.err_invalid_topup_amount));
                    flag = false;
                }else{
                    MerchantProfile merchantProfile = CommonUtil.getMerchantSetting(CashTopUpActivity.this);
                    // Limits come from the merchant settings rather than the profile used for
                    // requests, and both must be strings BigDecimal can parse.
                    minTopup = new BigDecimal(merchantProfile.getMinTopupAmt());
                    maxTopup = new BigDecimal(merchantProfile.getMaxTopupAmt());
                    // compareTo ignores scale, so 10.00 against a minimum of 10 compares equal and
                    // passes.
                    if(topupAmount.compareTo(minTopup) == -1 )
                    {
                        flag = false;
                        mAmount.setError(getString(R.string.min_error,CommonUtil.formatBigDecimalDisplay(String.valueOf(minTopup))));
                    }else if(topupAmount.compareTo(maxTopup) == 1 ){
                        flag = false;
                        mAmount.setError(getString(R.string.max_error,CommonUtil.formatBigDecimalDisplay(String.valueOf(maxTopup))));
                    }
                }
            }
        }
        return flag;
    }

    private void finishAndClose() {
        // Reached only from onActivityResult after the receipt; back and Home finish without
        // setting a result, which leaves the caller with the default RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finishAndClose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
