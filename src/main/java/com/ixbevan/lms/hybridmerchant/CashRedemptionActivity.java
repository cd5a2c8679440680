/*
 * Runs a cash redemption against a loyalty card or mobile number from the values passed in the
 * starting intent. onCreate derives card_mobile from the scan according to the redemption mode and
 * starts a balance enquiry. processWSData receives each web-service reply: the enquiry reply fills
 * the member fields and calls setupViews, and the redemption reply builds a Transactions record
 * and opens the receipt screen. Modes "1", "3" and "4" take an amount that the user types, then
 * confirm it in a dialog that may ask for a PIN. Mode "2" reads the PIN, date and amount from a
 * backtick-separated QR string and sends the redemption straight from the main Confirm button.
 * Shared fields carry the state between steps, so setupViews and showAmountInput must run only
 * after the enquiry reply has set name, expDate and balAmount.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import faranjit.currency.edittext.CurrencyEditText;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class CashRedemptionActivity extends BaseActivity {

    /**
     * profile supplies the PKEY, CCode, MID, TID and IMEI sent with both requests. merchantSetting
     * supplies the cash redemption bounds and the PIN indicator.
     */
    private MerchantProfile profile, merchantSetting;
    private Dialog confirmDialog;
    private TextView mCardNo, mName, mBirthDate, mExpDate, mBalAmount, mUnit, mError, mQRDate;
    private CurrencyEditText mAmountValue;
    private Button mConfirm;
    private EditText mReceiptNo;
    private LinearLayout mRemarkLayout, mDateLayout;

    /**
     * card_mobile, name, birthDate, expDate and balAmount come from the balance enquiry reply.
     * redeemPin starts empty, so a mode that collects no PIN sends an empty PIN field in the
     * redemption data.
     */
    private String inputType, scannedResult, card_mobile, transDate, name, birthDate, expDate, balAmount, redeemPin = "", remark, amount;
    private String redeemPoint = "", redeemAmount, redemptionMode, currentTimestamp;
    /**
     * These bounds are parsed once in onCreate. Both checkRedeemInput and checkRedeemAmount
     * compare the amount against them.
     */
    private BigDecimal minAmount, maxAmount;
    private boolean isEnteringPIN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_cash_redemption);
        getSupportActionBar().setTitle(getResources().getText(R.string.cash_redemption));

        inputType = getIntent().getStringExtra("INPUT_TYPE");
        scannedResult = getIntent().getStringExtra("cardNo");
        redemptionMode = getIntent().getStringExtra("redemption_mode");

        profile = CommonUtil.getMerchantProfile(CashRedemptionActivity.this);
        merchantSetting = CommonUtil.getMerchantSetting(CashRedemptionActivity.this);

        // new BigDecimal throws NumberFormatException if either setting string is not numeric,
        // which stops onCreate.
        minAmount = new BigDecimal(merchantSetting.getMinCashRedeemAmount());
        maxAmount = new BigDecimal(merchantSetting.getMaxCashRedeemAmount());

        //Scan Card or Enter Mobile No
        if (inputType.equalsIgnoreCase("CARD")) {
            if (redemptionMode.equalsIgnoreCase("2")) { //QR Code
                // The QR text holds card`pin`date`amount. Only field 0 is needed here, and
                // setupViews re-reads the other fields after the enquiry.
                ArrayList<String> liData = CommonUtil.tokenize(scannedResult, "`");
                card_mobile = liData.get(0);
                reqBalEnquiry();
            } else if (redemptionMode.equalsIgnoreCase("1")) { //PIN
                // A mode "1" scan packs a 16-character card number and a 6-character PIN together.
                // For example, a 22-character scan gives characters 0 to 15 as the card and 16 to
                // 21 as the PIN. A scan shorter than 22 characters throws
                // StringIndexOutOfBoundsException.
                card_mobile = scannedResult.substring(0, 16);
                redeemPin = scannedResult.substring(16, 22);
                reqBalEnquiry();
            } else {
                card_mobile = scannedResult.substring(0, 16);
                reqBalEnquiry();
            }
        } else if (inputType.equalsIgnoreCase("MOBILE")) {
            // A mobile number is sent as scanned, with no truncation.
            card_mobile = scannedResult;
            reqBalEnquiry();
        }
    }

    /**
     * Called from processWSData after the enquiry reply, because both branches below read name,
     * expDate and balAmount.
     */
    private void setupViews() {
        mCardNo = findViewById(R.id.mCardNo);
        mAmountValue = findViewById(R.id.mAmountValue);
        mUnit = findViewById(R.id.mUnit);
        mConfirm = findViewById(R.id.mConfirm);
        mError = findViewById(R.id.mError);
        mName = findViewById(R.id.mName);
        mBirthDate = findViewById(R.id.mBirthDate);
        mExpDate = findViewById(R.id.mExpDate);
        mBalAmount = findViewById(R.id.mBalAmount);
        mReceiptNo = findViewById(R.id.mReceiptNo);
        mRemarkLayout = findViewById(R.id.mRemarkLayout);
        mDateLayout = findViewById(R.id.mDateLayout);
        mQRDate = findViewById(R.id.mQRDate);

        // The receipt number becomes the remark in the redemption data. It is capped at 15
        // characters and also passes through the filter declared in a superclass.
        mReceiptNo.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});

        switch (redemptionMode) {
            case "1":
            case "3":
            case "4":
                // For typed amounts the transaction date is the device time when the enquiry reply
                // arrives. It uses the same 12-hour pattern that mode "2" dates are parsed with.
                transDate = CommonUtil.getTodaydate("dd/MM/yyyy hh:mm:ss a");
                showAmountInput();
                break;
            case "2":
                // The QR string is tokenized again because only the card field was used in
                // onCreate. This card value replaces the one returned by the enquiry, and fields 1
                // to 3 give the PIN, date and amount.
                ArrayList<String> liData = CommonUtil.tokenize(scannedResult, "`");
                card_mobile = liData.get(0);
                redeemPin = liData.get(1);
                transDate = liData.get(2);
                redeemAmount = liData.get(3);
                amount = redeemAmount;
                redeemPoint = "";

                // The unit is cleared and the QR amount is shown read-only in effect, because this
                // branch never calls showAmountInput and so adds no confirmation dialog.
                mUnit.setText("");
                mAmountValue.setText(amount);
                // Only the merchant min/max bounds are checked for a QR amount, not the card
                // balance.
                checkRedeemAmount();
                // Any exception while formatting the card, name or dates lands in the invalid-card
                // alert.
                try {
                    mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
                    mName.setText(name.trim());
                    if (expDate.equalsIgnoreCase("-"))
                        mExpDate.setText(getString(R.string.lifetime));
                    else
                        mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    mBirthDate.setText(birthDate);
                    mBalAmount.setText(getString(R.string.trx_amount, balAmount));
                    // The QR date is converted from dd/MM/yyyy hh:mm:ss a to a 24-hour form for
                    // display only. transDate itself is sent unchanged.
                    mQRDate.setText(CommonUtil.formatDate(transDate, "dd/MM/yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss"));
                    mDateLayout.setVisibility(View.VISIBLE);

                    mConfirm.setText(getString(R.string.confirm));
                    mConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The remark is read at click time, so edits made after the screen
                            // loads are included.
                            remark = mReceiptNo.getText().toString();
                            reqRedemptionByCard();
                        }
                    });
                } catch (Exception e) {
                    displayTitleAlertFinishDialog(getString(R.string.eligible_card_length), getString(R.string.invalid_card));
                }
                break;
        }
    }

    /**
     * Fills the member details and wires the amount field and the Confirm button for modes "1",
     * "3" and "4".
     */
    private void showAmountInput() {
        isEnteringPIN = false;
        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());

        if (expDate.equalsIgnoreCase("-")) mExpDate.setText(getString(R.string.lifetime));
        else mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        mBirthDate.setText(birthDate);
        mBalAmount.setText(getString(R.string.trx_amount, balAmount));

        // Returning false lets the key still reach the field. The caret is moved to the end on
        // each key and on each text change, so typing always continues at the end of the
        // currency-formatted text.
        mAmountValue.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                mAmountValue.setSelection(mAmountValue.getText().length());
                return false;
            }
        });

        mAmountValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mAmountValue.setSelection(mAmountValue.getText().length());
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mAmountValue.setSelection(mAmountValue.getText().length());
        mAmountValue.requestFocus();

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when checkRedeemInput accepts the amount. That call also
                // stores redeemAmount and remark for the request.
                if (checkRedeemInput())
                    displayRedemptionConfirmation();
            }
        });
    }

    /**
     * Builds a non-cancelable confirmation dialog. Its Confirm button sends the redemption, and
     * its Cancel button only dismisses it.
     */
    private void displayRedemptionConfirmation() {
        confirmDialog = new Dialog(CashRedemptionActivity.this, R.style.AlertDialogCustom);
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.dialog_redemption_confirmation);

        TextView dialogTitle = confirmDialog.findViewById(R.id.mDialogTitle);
        final TextView cardNo = confirmDialog.findViewById(R.id.mCardNo);
        final TextView name = confirmDialog.findViewById(R.id.mName);
        TextView amountTitle = confirmDialog.findViewById(R.id.mAmountTitle);
        final TextView value = confirmDialog.findViewById(R.id.mRedemptionAmount);
        final LinearLayout pinLayout = confirmDialog.findViewById(R.id.mPinLayout);
        final OtpView pinNo = confirmDialog.findViewById(R.id.pin_no);
        Button confirm = confirmDialog.findViewById(R.id.mConfirm);
        Button cancel = confirmDialog.findViewById(R.id.mCancel);

        dialogTitle.setText(getString(R.string.cash_redemption));
        cardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        name.setText(CashRedemptionActivity.this.name.trim());

        amountTitle.setText(getString(R.string.cash_redemption_amt));

        pinNo.setTextSize(10);

        // An empty redeemAmount is shown as points. Otherwise the amount is shown through
        // trx_amount.
        if (redeemAmount.equals(""))
            value.setText(getString(R.string._pts, redeemPoint));
        else
            value.setText(getString(R.string.trx_amount, redeemAmount));

        // The PIN row stays visible only in modes "1", "3" and "4" when BlockTrxPinIndicator is
        // "1". In every other case handled here it is hidden.
        switch (redemptionMode) {
            case "1":
            case "3":
            case "4":
                if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
                    pinNo.requestFocus();
                    pinNo.setOtpCompletionListener(new OnOtpCompletionListener() {
                        // Hides the keyboard once every PIN digit has been entered.
                        @Override public void onOtpCompleted(String otp) {
                            hideKeyboardFrom(CashRedemptionActivity.this, pinNo);
                        }
                    });
                } else {
                    pinLayout.setVisibility(View.GONE);
                }
                break;
            case "2":
                pinLayout.setVisibility(View.GONE);
                break;
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (redemptionMode) {
                    case "1":
                    case "3":
                    case "4":
                        // A blank PIN and a PIN that is not six characters long get separate
                        // errors, and neither sends a request. For example, "1234" fails only the
                        // length check.
                        boolean canRedeem = true;
                        if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
                            // Only the shown PIN row replaces the PIN; a mode "1" scan keeps its own.
                            redeemPin = pinNo.getText().toString();
                            if (redeemPin.length() == 0) {
                                pinNo.setError(getString(R.string.err_blank_pin));
                                canRedeem = false;
                            }
                            if (canRedeem) {
                                if (redeemPin.length() != 6) {
                                    pinNo.setError(getString(R.string.err_wrong_pin_length));
                                    canRedeem = false;
                                }
                            }

                            if (canRedeem) reqRedemptionByCard();
                        } else {
                            //execute without checking PIN
                            reqRedemptionByCard();
                        }
                        break;
                    case "2":
                        reqRedemptionByCard();
                        break;
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // The transparent background lets the layout's own background show. The width is set after
        // show so the dialog spans the screen. A failure here is only logged.
        try {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
            confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.e("displayAlertDialog", e.getMessage());
        }
    }

    /**
     * Reads the remark and the typed amount, then normalises the amount through getCurrencyDouble
     * and formatBigDecimalDisplay. Checks run in this order: zero, then above the balance, then
     * below the minimum, then above the maximum. For example, with a balance of 50.00, a minimum
     * of 10 and a maximum of 100, an entry of 60 fails as insufficient and an entry of 5 fails the
     * minimum.
     */
    private boolean checkRedeemInput() {
        remark = mReceiptNo.getText().toString();

        redeemAmount = mAmountValue.getText().toString();
        if (redeemAmount.length() == 0) {
            mAmountValue.setError(getString(R.string.err_blank_redemption_amt));
            return false;
        } else {
            try {
                redeemAmount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmountValue.getCurrencyDouble()));
            } catch (ParseException e) {
                e.printStackTrace();
                mAmountValue.setError(getString(R.string.invalid_redemption_amt));
                return false;
            }
            BigDecimal issueAmt = new BigDecimal(redeemAmount);
            // balAmount is never blank here, because processWSData replaces an empty balance field
            // with "0.00".
            BigDecimal maxAmt = new BigDecimal(balAmount);

            if (issueAmt.compareTo(BigDecimal.ZERO) == 0) {
                mAmountValue.setError(getString(R.string.invalid_redemption_amt));
                return false;
            } else if (issueAmt.compareTo(maxAmt) > 0) {
                mAmountValue.setError(getString(R.string.insufficient_amt));
                return false;
            } else if (issueAmt.compareTo(minAmount) == -1) {
                mAmountValue.setError(getString(R.string.min_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmount))));
                return false;
            } else if (issueAmt.compareTo(maxAmount) == 1) {
                mAmountValue.setError(getString(R.string.max_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmount))));
                return false;
            }
        }
        return true;
    }

    /**
     * Used only for mode "2" amounts. When the amount is outside the bounds it shows mError and
     * disables Confirm, and no branch enables Confirm again.
     */
    private void checkRedeemAmount() {
        BigDecimal issueAmt = new BigDecimal(redeemAmount);
        if (issueAmt.compareTo(minAmount) == -1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.min_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmount))));
            mConfirm.setEnabled(false);
        } else if (issueAmt.compareTo(maxAmount) == 1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.max_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmount))));
            mConfirm.setEnabled(false);
        }
    }

    //Balance Enquiry Details By Card Number or Mobile Number
    private void reqBalEnquiry() {
        // The enquiry payload is the card or mobile number, the input type and "C", joined by
        // backticks.
        String enData = card_mobile + "`" + inputType + "`" + "C";

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        CallWebServices service = new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, CashRedemptionActivity.this, true);
        // The thread-pool executor lets this task run alongside other AsyncTasks. The redemption
        // request below uses execute, which runs on the default serial executor.
        service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    //Redemption By Card
    private void reqRedemptionByCard() {
        currentTimestamp = CommonUtil.getCurrentTimestamp();

        // The payload fields are card, PIN, transaction date, amount and receipt remark, in that
        // order. In mode "2" the PIN and date come from the QR string.
        String enData = card_mobile + "`" + redeemPin + "`" + transDate + "`" + redeemAmount + "`" + remark;

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_CASH_REDEMPTION);

        CallWebServices service = new CallWebServices(QueryService.QUERY_CASH_REDEMPTION, CashRedemptionActivity.this, true);
        service.execute(bundle);
    }

    /**
     * Dispatches a reply bundle by its command value. When values is null, nothing happens and the
     * screen stays as it is.
     */
    public void processWSData(Bundle bundle) {
        int command = bundle.getInt("command");
        DataResult dataResult = bundle.getParcelable("dataResult");

        if (command == QueryService.QUERY_CASH_REDEMPTION) {
            if (dataResult.values != null) {
                // The first value splits into ten backtick fields that map in order onto the
                // receipt record. A reply with fewer fields throws IndexOutOfBoundsException.
                ArrayList<String> liData = CommonUtil.tokenize(dataResult.values.get(0), "`");
                Transactions paymentData = new Transactions();
                paymentData.setCardNo(liData.get(0));
                paymentData.setName(liData.get(1));
                paymentData.setBirthDate(liData.get(2));
                paymentData.setSalesDate(liData.get(3));
                paymentData.setSalesId(liData.get(4));
                paymentData.setBillNo(liData.get(5));
                paymentData.setPreviousAmount(liData.get(6));
                paymentData.setSalesAmount(liData.get(7));
                paymentData.setBalAmount(liData.get(8));
                paymentData.setExpiryDate(liData.get(9));

                goNext(paymentData);
            }
        } else if (command == QueryService.QUERY_BAL_ENQUIRY) {
            if (dataResult.values != null) {
                ArrayList<String> liData = CommonUtil.tokenize(dataResult.values.get(0), "`");
                // The server's card number replaces the scanned one. Fields 4 and 5 are skipped,
                // and an empty balance in field 6 becomes "0.00" so that it parses as a BigDecimal
                // later.
                card_mobile = liData.get(0);
                name = liData.get(1);
                birthDate = liData.get(2);
                expDate = liData.get(3);
                if (liData.get(6).equalsIgnoreCase(""))
                    balAmount = "0.00";
                else
                    balAmount = liData.get(6);

                setupViews();
            }
        }
    }

    private void goNext(Transactions result) {
        // The dialog is dismissed before leaving so it does not outlive this activity's window. It
        // is null in mode "2", where no confirmation was shown.
        if (confirmDialog != null) confirmDialog.dismiss();
        // Broadcasts Finish_Activity before starting the receipt screen. Request code 1 must match
        // the check in onActivityResult.
        sendBroadcast(new Intent("Finish_Activity"));

        Intent intent = new Intent(CashRedemptionActivity.this, ReceiptActivity.class);
        intent.putExtra(Transactions.class.getName(), result);
        intent.putExtra(getString(R.string.trx_type),"R");
        startActivityForResult(intent, 1);
    }

    /**
     * Passes RESULT_OK back to whichever activity started this one.
     */
    public void finishAndClose() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the receipt screen closes this activity. Any other result leaves
        // the user here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finishAndClose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is consumed here. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isEnteringPIN) {
                    showAmountInput();
                    isEnteringPIN = false;
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
