/*
 * Lets a merchant record a reward for one card or mobile holder. It first asks the web service for
 * the holder's balance and fills the screen from the reply. It then validates the amount and
 * receipt number, shows a confirmation dialog, and posts the reward. Both requests go through
 * CallWebServices, and their results come back through processWSData, which switches on the
 * command stored in the bundle. Fields carry state between these steps: the balance reply sets the
 * holder details that setupViews and the dialog read, and checkInput sets the values that
 * reqReward sends. When the receipt screen returns OK, this screen finishes too.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RewardActivity extends BaseActivity {

    private ProgressDialog progress;
    private String inputType = "";
    /**
     * Filled from the balance enquiry reply. card_mobile starts as the intent extra and is then
     * overwritten by the reply's first field.
     */
    private String card_mobile, name, birthDate, expDate, balPoint, balAmount;
    private TextView mExpDate, mCardNo, mName, mBirthDate, mBalAmount, mBalPoint;
    private Dialog confirmDialog;
    /**
     * Set by checkInput on every press of the reward button and read by reqReward once the
     * merchant confirms.
     */
    private String amount, billNo, tempReceiptNo, transDate;
    private CurrencyEditText mAmount;
    private EditText mReceiptNo;
    private Button mReward;
    private MerchantProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_reward);
        getSupportActionBar().setTitle(getResources().getText(R.string.reward));

        // Both extras go into the balance request's EnData.
        inputType = getIntent().getStringExtra("INPUT_TYPE");
        card_mobile = getIntent().getStringExtra("cardNo");
        profile = CommonUtil.getMerchantProfile(RewardActivity.this);

        // The views are not bound here. setupViews runs only once the balance reply has set the
        // holder fields it reads.
        reqBalEnquiry();
    }

    private void reqBalEnquiry() {
        showProgress();

        // Fields are joined with backticks, the same separator processWSData splits replies on.
        // For example, card "1234" with input type "X" becomes "1234`X`S".
        String enDataReq = card_mobile + "`" + inputType + "`" + "S";
        Bundle paramBundle = new Bundle();
        paramBundle.putString("PKEY", profile.getPKEY());
        paramBundle.putString("CCode", profile.getCCode());
        paramBundle.putString("MID", profile.getMID());
        paramBundle.putString("TID", profile.getTID());
        paramBundle.putString("IMEI", profile.getIMEI());
        paramBundle.putString("EnData", enDataReq);
        paramBundle.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        // The balance request runs on the thread pool executor, while reqReward uses plain
        // execute.
        CallWebServices ws = new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, RewardActivity.this, false);
        ws.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramBundle);
    }

    private void setupViews() {
        mAmount = (CurrencyEditText) findViewById(R.id.mAmount);
        mReceiptNo = (EditText) findViewById(R.id.mReceiptNo);
        mReward = (Button) findViewById(R.id.mReward);

        mCardNo = (TextView) findViewById(R.id.mCardNo);
        mBalAmount = (TextView) findViewById(R.id.mBalAmount);
        mBalPoint = (TextView) findViewById(R.id.mBalPoint);
        mName = (TextView) findViewById(R.id.mName);
        mBirthDate = (TextView) findViewById(R.id.mBirthDate);
        mExpDate = (TextView) findViewById(R.id.mExpDate);

        // An expiry of "-" is shown as the lifetime label. Any other value is cut from yyyy-MM-dd
        // HH:mm:ss down to yyyy-MM-dd.
        if (expDate.equalsIgnoreCase("-")) {
            mExpDate.setText(getString(R.string.lifetime));
        } else {
            mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }

        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());
        mBirthDate.setText(birthDate);
        mBalAmount.setText(getString(R.string.trx_amount, balAmount));
        mBalPoint.setText(getString(R.string.bracket_pts, balPoint));

        // The receipt number passes through filter and is capped at 15 characters.
        mReceiptNo.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});
        // The key listener and the text watcher both move the cursor to the end, so new digits
        // append as the currency field reformats its text.
        mAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mAmount.setSelection(mAmount.getText().length());
                return false;
            }
        });

        mAmount.setSelection(mAmount.getText().length());
        mAmount.requestFocus();
        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAmount.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput both validates the input and sets the amount, bill number and
                // timestamps that the dialog and reqReward use.
                if (checkInput()) {
                    displayRewardConfirmation();
                }
            }
        });
    }

    private void reqReward() {

        // Sends the trimmed card, formatted amount, bill number, timestamp and temporary receipt
        // number, joined by backticks in that order.
        String enDataReq = card_mobile.trim() + "`" + amount + "`" + billNo + "`" + transDate + "`" + tempReceiptNo;
        Bundle paramBundle = new Bundle();
        paramBundle.putString("PKEY", profile.getPKEY());
        paramBundle.putString("CCode", profile.getCCode());
        paramBundle.putString("MID", profile.getMID());
        paramBundle.putString("TID", profile.getTID());
        paramBundle.putString("IMEI", profile.getIMEI());
        paramBundle.putString("EnData", enDataReq);
        paramBundle.putInt("command", QueryService.QUERY_ADD_REWARD);

        CallWebServices ws = new CallWebServices(QueryService.QUERY_ADD_REWARD, RewardActivity.this, true);
        ws.execute(paramBundle);
    }

    /**
     * Callback for both requests. If a reply's values are null, nothing is done for that command.
     */
    public void processWSData(Bundle dataBundle) {
        int command = dataBundle.getInt("command");
        DataResult rawData = dataBundle.getParcelable("dataResult");

        switch (command) {
            case QueryService.QUERY_ADD_REWARD: {
                if (rawData.values != null) {
                    // Only the first value is read. The Transactions constructor takes tokens 0 to
                    // 12 in a fixed order, with blanks elsewhere, so a reply with fewer than 13
                    // tokens throws at get.
                    ArrayList<String> data = CommonUtil.tokenize(rawData.values.get(0), "`");
                    Transactions trans = new Transactions(data.get(0), data.get(1), data.get(2), "",
                            data.get(7), data.get(8), "", data.get(9), data.get(6), data.get(4),
                            "", data.get(5), "", "", data.get(10), data.get(11), data.get(12),
                            "", "", "", "", "", data.get(3), "", "", "");

                    goNext(trans);
                }

                break;
            }
            case QueryService.QUERY_BAL_ENQUIRY: {
                if (rawData.values != null) {
                    ArrayList<String> data = CommonUtil.tokenize(rawData.values.get(0), "`");

                    // The reply's field order is card, name, birth date, expiry, point balance,
                    // amount balance.
                    card_mobile = data.get(0);
                    name = data.get(1);
                    birthDate = data.get(2);
                    expDate = data.get(3);
                    balPoint = data.get(4);
                    balAmount = data.get(5);

                    // Blank balances become "0" points and "0.00" amount, so the labels always
                    // show a number.
                    if (balPoint.equalsIgnoreCase("")) {
                        balPoint = "0";
                    }
                    if (balAmount.equalsIgnoreCase("")) {
                        balAmount = "0.00";
                    }

                    // The progress dialog shown by reqBalEnquiry stays up until the views are
                    // filled.
                    setupViews();
                    cancelProgress();
                }
                break;
            }
        }
    }

    private void goNext(Transactions trans) {
        // confirmDialog exists at this point because a reward is only requested from its confirm
        // button.
        confirmDialog.dismiss();
        // The broadcast goes to any receiver registered for the Finish_Activity action.
        sendBroadcast(new Intent("Finish_Activity"));
        Intent intent = new Intent(RewardActivity.this, ReceiptActivity.class);
        intent.putExtra(Transactions.class.getName(), trans);
        intent.putExtra(getString(R.string.trx_type), "PW");
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private void showProgress() {
        // A new dialog is built on each call. It is not cancellable, so the back key cannot hide
        // it while the request runs.
        progress = new ProgressDialog(this, R.style.AlertDialogCustom);
        progress.setTitle(getString(R.string.title_loading));
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.setCancelable(false);
        progress.show();
    }

    public void cancelProgress() {
        // Dismisses only a showing dialog; any exception from dismiss is printed and swallowed.
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkInput() {
        amount = mAmount.getText().toString();
        billNo = mReceiptNo.getText().toString();
        // A fresh timestamp and temporary receipt number are made on every check, even one that
        // then fails.
        transDate = CommonUtil.getCurrentTimestamp();
        tempReceiptNo = CommonUtil.generateTRNo(transDate);

        if (amount.length() == 0) {
            mAmount.setError(getString(R.string.err_blank_reward_amt));
            return false;
        }

        try {
            // The amount is re-read as a double from the currency field and reformatted. A parse
            // failure is reported as an invalid amount.
            amount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmount.getCurrencyDouble()));
        } catch (ParseException e) {
            e.printStackTrace();
            mAmount.setError(getString(R.string.err_invalid_reward_amount));
            return false;
        }

        if (amount.equalsIgnoreCase(".")) {
            mAmount.setError(getString(R.string.err_invalid_reward_amount));
            return false;
        }

        BigDecimal reward = new BigDecimal(amount);
        // compareTo ignores scale, so "0.00" counts as zero and is rejected.
        if (reward.compareTo(BigDecimal.ZERO) == 0) {
            mAmount.setError(getString(R.string.err_invalid_reward_amount));
            return false;
        }

        //check min/max
        MerchantProfile mp = CommonUtil.getMerchantSetting(RewardActivity.this);

        // Limits come from the merchant settings and both bounds are inclusive. With min 1.00 and
        // max 500.00, 0.50 fails the min check, 500.00 passes and 500.01 fails the max check.
        BigDecimal minAmount = new BigDecimal(mp.getMinReward());
        BigDecimal maxAmount = new BigDecimal(mp.getMaxReward());

        if (reward.compareTo(minAmount) == -1) {
            mAmount.setError(getString(R.string.min_reward_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmount))));
            return false;
        }

        if (reward.compareTo(maxAmount) == 1) {
            mAmount.setError(getString(R.string.max_reward_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmount))));
            return false;
        }

        return true;
    }

    private void displayRewardConfirmation() {
        // Not cancellable, so only Confirm or Cancel closes it. A new dialog is built on every
        // confirmation.
        confirmDialog = new Dialog(RewardActivity.this);
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.dialog_reward_confirmation);

        TextView mCardNo = (TextView) confirmDialog.findViewById(R.id.mCardNo);
        TextView mName = (TextView) confirmDialog.findViewById(R.id.mName);
        TextView mAmt = (TextView) confirmDialog.findViewById(R.id.mRewardAmount);
        Button confirm = (Button) confirmDialog.findViewById(R.id.mConfirm);
        Button cancel = (Button) confirmDialog.findViewById(R.id.mCancel);

        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());
        mAmt.setText(getString(R.string.trx_amount, amount));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves the dialog open. goNext dismisses it once the reward reply
                // arrives.
                reqReward();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });

        try {
            // The transparent background and the full-width layout are applied around show. Any
            // exception here is only logged.
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
            confirmDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.e("displayAlertDialog", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A receipt screen that ends with OK passes RESULT_OK to this screen's caller and closes
        // this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
