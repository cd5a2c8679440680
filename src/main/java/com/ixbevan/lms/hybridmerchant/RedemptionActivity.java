/*
 * Runs one loyalty redemption for a member identified by card or mobile number. onCreate reads the
 * intent extras and the merchant's minimum and maximum limits, takes the card (and sometimes a
 * PIN) from the scanned text, and sends a balance enquiry. processWSData receives that reply,
 * stores the name, dates, balances and allowed redeem type in fields, and only then calls
 * setupViews. That builds either a manual amount/points entry (modes 1, 3, 4) or a screen
 * pre-filled from the scanned payload (mode 2). Confirming sends a redemption request, and its
 * reply becomes a Transactions that opens ReceiptActivity, whose OK result closes this screen.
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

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

public class RedemptionActivity extends BaseActivity {

    /**
     * inputType, scannedResult and redemptionMode come from the intent. expDate and birthDate come
     * from the balance enquiry. redeemType also starts from the enquiry, but the mode 2 payload or
     * checkAmount/checkPoint later overwrite it.
     */
    private String expDate, birthDate, inputType, scannedResult, redeemType, redemptionMode;
    private String transDate, amount;
    /**
     * PIN stays empty unless a mode 1 or mode 2 scan supplies one, so the requests then carry an
     * empty field between separators. redeemPin is the 6-digit PIN typed in the confirmation
     * dialog.
     */
    private String card_mobile, name, PIN = "", redeemPin = "";
    private TextView mCardNo, mEnter, mUnit, mError, mName, mBirthDate, mExpDate, mBalAmount, mBalPoint;
    private CurrencyEditText mAmountValue;
    private EditText mPointValue, mReceiptNo;
    private Button mConfirm;
    private ToggleSwitch mSwitch;
    /**
     * After validation exactly one of redeemPoint and redeemAmount holds a value and the other is
     * "", and the confirmation dialog and both requests rely on that split.
     */
    private String currentTimestamp, redeemPoint, redeemAmount, tempReceiptNo, balPoint, balAmount, remark;
    private LinearLayout mRemarkLayout;

    private ProgressDialog progress;
    private MerchantProfile profile, merchantSetting;
    /**
     * These limits are parsed once from the merchant settings; new BigDecimal throws
     * NumberFormatException if a setting is not a plain number. The validators compare against
     * them with compareTo.
     */
    private BigDecimal minAmount, maxAmount, minPoint, maxPoint;
    private Dialog confirmDialog;
    /**
     * The home button reads this flag to choose between rebuilding the entry screen and closing.
     */
    private boolean isEnteringPIN = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_redemption);
        getSupportActionBar().setTitle(getResources().getText(R.string.redemption));

        // The equalsIgnoreCase calls below need the INPUT_TYPE and redemption_mode extras to be
        // present, and the card path also needs cardNo.
        inputType = getIntent().getStringExtra("INPUT_TYPE");
        scannedResult = getIntent().getStringExtra("cardNo");
        redemptionMode = getIntent().getStringExtra("redemption_mode");

        profile = CommonUtil.getMerchantProfile(this);
        merchantSetting = CommonUtil.getMerchantSetting(this);

        minAmount = new BigDecimal(merchantSetting.getMinPointRedeemAmount());
        maxAmount = new BigDecimal(merchantSetting.getMaxPointRedeemAmount());
        minPoint = new BigDecimal(merchantSetting.getMinRedeemPoints());
        maxPoint = new BigDecimal(merchantSetting.getMaxRedeemPoints());

        // In mode 2 the scan is a backtick-separated payload whose first token is the card. In
        // other modes the first 16 characters are the card, and in mode 1 characters 16 to 21 are
        // a 6-character PIN, so a mode 1 scan must be at least 22 characters or substring throws.
        if (inputType.equalsIgnoreCase("CARD")) {
            if (redemptionMode.equalsIgnoreCase("2")) {
                ArrayList<String> arr = CommonUtil.tokenize(scannedResult, "`"); //00Card `00PIN `01trans_date `00amount `01Conv_type
                card_mobile = arr.get(0);

                // Only the request is sent here; the views are set up later from processWSData
                // once the balance reply arrives.
                reqBalEnquiry();
            } else {
                card_mobile = scannedResult.substring(0, 16);

                if (redemptionMode.equalsIgnoreCase("1")) {
                    PIN = scannedResult.substring(16, 22);
                }

                reqBalEnquiry();
            }

        } else if (inputType.equalsIgnoreCase("MOBILE")) {
            // For a mobile number the whole scanned text is the identifier. An input type other
            // than CARD or MOBILE sends no enquiry, so the screen is never filled.
            card_mobile = scannedResult;

            reqBalEnquiry();
        }

    }

    /**
     * Must run only after the balance enquiry has filled name, expDate, birthDate, balPoint,
     * balAmount and redeemType, because the steps below read them directly.
     */
    private void setupViews() {
        mCardNo = (TextView) findViewById(R.id.mCardNo);
        mEnter = (TextView) findViewById(R.id.mEnter);
        mAmountValue = findViewById(R.id.mAmountValue);
        mPointValue = (EditText) findViewById(R.id.mPointValue);
        mUnit = (TextView) findViewById(R.id.mUnit);
        mConfirm = (Button) findViewById(R.id.mConfirm);
        mError = (TextView) findViewById(R.id.mError);
        mSwitch = (ToggleSwitch) findViewById(R.id.mSwitch);
        mName = (TextView) findViewById(R.id.mName);
        mBirthDate = (TextView) findViewById(R.id.mBirthDate);
        mExpDate = (TextView) findViewById(R.id.mExpDate);
        mBalAmount = (TextView) findViewById(R.id.mBalAmount);
        mBalPoint = (TextView) findViewById(R.id.mBalPoint);
        mReceiptNo = (EditText) findViewById(R.id.mReceiptNo);
        mRemarkLayout = (LinearLayout) findViewById(R.id.mRemarkLayout);

        // The receipt/remark field is capped at 15 characters in addition to the shared filter;
        // its text is sent as the remark in both requests.
        mReceiptNo.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});

        switch (redemptionMode) {
            case "1":
            case "3":
            case "4":
                showAmountInput();
                break;
            case "2":
                // Mode 2 re-reads the scanned payload in the order card, PIN, transaction date,
                // amount, type, replacing the card number returned by the enquiry. It needs at
                // least five tokens.
                ArrayList<String> arr = CommonUtil.tokenize(scannedResult, "`"); //00Card `00PIN `01trans_date `00amount `01Conv_type`00 mReceipt no
                card_mobile = arr.get(0);
                PIN = arr.get(1);
                transDate = arr.get(2);
                amount = arr.get(3);
                redeemType = arr.get(4);

                // The payload's type decides the unit: "1" pre-fills points and "2" pre-fills an
                // amount. The other value is set to "" so the dialog and request know which one
                // applies.
                switch (redeemType) {
                    case "1":
                        redeemPoint = amount;
                        redeemAmount = "";

                        mEnter.setText(getString(R.string.enter_redemption_amount_point));
                        mPointValue.setVisibility(View.VISIBLE);
                        mUnit.setText(getString(R.string.pts));

                        mAmountValue.setVisibility(View.GONE);
                        // In the points case the balance line shows the point balance, not the
                        // money balance.
                        mBalAmount.setText(getString(R.string._pts, balPoint));
                        mPointValue.setText(amount);

                        // This range-checks the pre-filled points; when they fall outside the
                        // merchant limits, the error line shows and Confirm is disabled, so the
                        // scanned value can't be sent.
                        checkRedeemPoint();
                        break;
                    case "2":
                        redeemPoint = "";
                        redeemAmount = amount;

                        mEnter.setText(getString(R.string.enter_redemption_amount_dollar));
                        mAmountValue.setVisibility(View.VISIBLE);
                        mUnit.setText("");

                        mPointValue.setVisibility(View.GONE);
                        mBalAmount.setText(getString(R.string.trx_amount, balAmount));
                        mAmountValue.setText(amount);

                        checkRedeemAmount();
                        break;
                }

                // Any exception while filling the member details, such as a null name or an expiry
                // the formatter rejects, shows the invalid-card alert instead.
                try {
                    mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
                    mName.setText(name.trim());

                    // An expiry of "-" means the card does not expire and is shown as lifetime;
                    // any other value is reformatted from date-time to date only.
                    if (expDate.equalsIgnoreCase("-")) {
                        mExpDate.setText(getString(R.string.lifetime));
                    } else {
                        mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    }

                    mBirthDate.setText(birthDate);

                    mConfirm.setText(getString(R.string.confirm));
                    // Mode 2 confirms straight away without checkRedeemInput or the confirmation
                    // dialog, sending the scanned values with the scanned date reformatted.
                    mConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remark = mReceiptNo.getText().toString();
                            reqRedemption(true);
                        }
                    });
                } catch (Exception e) {
                    displayTitleAlertFinishDialog(getString(R.string.eligible_card_length), getString(R.string.invalid_card));
                }

                break;
        }

    }

    /**
     * Builds the manual entry screen for modes 1, 3 and 4 from the enquiry fields; the home button
     * can call it again.
     */
    private void showAmountInput() {
        isEnteringPIN = false;

        mSwitch.setVisibility(View.VISIBLE);

        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());

        if (expDate.equalsIgnoreCase("-")) {
            mExpDate.setText(getString(R.string.lifetime));
        } else {
            mExpDate.setText(CommonUtil.formatDate(expDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }

        mBirthDate.setText(birthDate);

        // The key listener and the text watcher both push the cursor to the end of the currency
        // field, so each typed digit goes in after the formatted value.
        mAmountValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mAmountValue.setSelection(mAmountValue.getText().length());
                return false;
            }
        });

        mAmountValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAmountValue.setSelection(mAmountValue.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAmountValue.setSelection(mAmountValue.getText().length());

        // Toggle position 0 means amount and 1 means points. This only swaps the visible input and
        // labels; checkRedeemInput reads the checked position at confirm time.
        mSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                if (position == 0) {
                    mEnter.setText(getString(R.string.enter_redemption_amount_dollar));
                    mPointValue.setVisibility(View.GONE);
                    mAmountValue.setVisibility(View.VISIBLE);
                    mAmountValue.setFocusableInTouchMode(true);
                    mAmountValue.setFocusable(true);
                    mAmountValue.requestFocus();
                    mUnit.setText("");
                } else if (position == 1) {
                    mEnter.setText(getString(R.string.enter_redemption_amount_point));
                    mPointValue.setVisibility(View.VISIBLE);
                    mAmountValue.setVisibility(View.GONE);
                    mPointValue.setFocusableInTouchMode(true);
                    mPointValue.setFocusable(true);
                    mPointValue.requestFocus();
                    mUnit.setText(getString(R.string.pts));
                }
            }
        });

        // redeemType "0" lets the merchant use both, so the switch shows, defaults to amount, and
        // both balances are listed. "2" is amount only and "1" is points only, each with the
        // switch hidden and only the matching balance shown.
        if (redeemType.equalsIgnoreCase("0")) {
            mSwitch.setVisibility(View.VISIBLE);
            mSwitch.setCheckedTogglePosition(0);
            mBalAmount.setText(getString(R.string.trx_amount, balAmount));
            mBalPoint.setText(getString(R.string.bracket_pts, balPoint));
        } else {
            mSwitch.setVisibility(View.GONE);

            if (redeemType.equalsIgnoreCase("2")) {
                mEnter.setText(getString(R.string.enter_redemption_amount_dollar));
                mPointValue.setVisibility(View.GONE);
                mAmountValue.setVisibility(View.VISIBLE);
                mAmountValue.setFocusableInTouchMode(true);
                mAmountValue.setFocusable(true);
                mAmountValue.requestFocus();
                mBalAmount.setText(getString(R.string.trx_amount, balAmount));
                mUnit.setText("");
            } else if (redeemType.equalsIgnoreCase("1")) {
                mEnter.setText(getString(R.string.enter_redemption_amount_point));
                mPointValue.setVisibility(View.VISIBLE);
                mAmountValue.setVisibility(View.GONE);
                mPointValue.setFocusableInTouchMode(true);
                mPointValue.setFocusable(true);
                mPointValue.requestFocus();
                mBalAmount.setText(getString(R.string._pts, balPoint));
                mUnit.setText(getString(R.string.pts));
            }
        }

        // Confirm first validates the chosen input and opens the confirmation dialog only if it
        // passes.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRedeemInput()) {
                    displayRedemptionConfirmation();
                }
            }
        });
    }

    /**
     * A new dialog is built on each confirm and kept in confirmDialog so goNext can dismiss it
     * after success. Because it is not cancelable, only Cancel or a finished request closes it.
     */
    private void displayRedemptionConfirmation() {
        confirmDialog = new Dialog(this, R.style.AlertDialogCustom);
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.dialog_redemption_confirmation);

        // These locals share names with the activity's fields but refer to the dialog's own views.
        TextView mCardNo = (TextView) confirmDialog.findViewById(R.id.mCardNo);
        TextView mName = (TextView) confirmDialog.findViewById(R.id.mName);
        TextView mAmountTitle = (TextView) confirmDialog.findViewById(R.id.mAmountTitle);
        TextView mRedemptionAmount = (TextView) confirmDialog.findViewById(R.id.mRedemptionAmount);
        LinearLayout mPinLayout = (LinearLayout) confirmDialog.findViewById(R.id.mPinLayout);
        final OtpView pin_no = (OtpView) confirmDialog.findViewById(R.id.pin_no);
        Button mConfirm = (Button) confirmDialog.findViewById(R.id.mConfirm);
        Button mCancel = (Button) confirmDialog.findViewById(R.id.mCancel);

        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());
        pin_no.setTextSize(10);

        // The title follows redeemType as set by the validator; any other value leaves the
        // layout's default title.
        if (redeemType.equalsIgnoreCase("2")) {
            mAmountTitle.setText(getString(R.string.redemption_amt));
        } else if (redeemType.equalsIgnoreCase("1")) {
            mAmountTitle.setText(getString(R.string.redemption_pts));
        }

        // An empty redeemAmount means a points redemption, so, for example, redeemPoint "500" is
        // shown through the points string and the amount string is used otherwise.
        if (redeemAmount.equals("")) {
            mRedemptionAmount.setText(getString(R.string._pts, redeemPoint));
        } else {
            mRedemptionAmount.setText(getString(R.string.trx_amount, redeemAmount));
        }

        // Mode 2 hides PIN entry because its PIN came from the scan. The other modes focus the PIN
        // box and hide the keyboard once all digits are entered.
        switch (redemptionMode) {
            case "2":
                mPinLayout.setVisibility(View.GONE);
                break;
            case "1":
            case "3":
            case "4":
                pin_no.requestFocus();
                pin_no.setOtpCompletionListener(new OnOtpCompletionListener() {
                    @Override
                    public void onOtpCompleted(String s) {
                        hideKeyboardFrom(RedemptionActivity.this, pin_no);
                    }
                });

                break;
        }

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered PIN is checked for blank first and then for exactly 6 characters, so
                // "1234" gets the length error. Only a PIN that passes both sends the card
                // redemption, and the dialog stays open until goNext.
                switch (redemptionMode) {
                    case "1":
                    case "3":
                    case "4":
                        Boolean isFormValidated = true;

                        redeemPin = pin_no.getText().toString();

                        if (redeemPin.length() == 0) {
                            pin_no.setError(getString(R.string.err_blank_pin));
                            isFormValidated = false;
                        }

                        if (isFormValidated && redeemPin.length() != 6) {
                            pin_no.setError(getString(R.string.err_wrong_pin_length));
                            isFormValidated = false;
                        }

                        if (isFormValidated){
                            reqRedemptionByCard();
                        }

                        break;
                    // Mode 2 sends the same request as its direct Confirm path.
                    case "2":
                        reqRedemption(true);
                        break;
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // setLayout comes after show so the dialog fills the screen width; if any step throws, the
        // error is only logged.
        try {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
            confirmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.e("displayAlertDialog", e.getMessage());
        }
    }

    /**
     * Also captures the remark text, so both request builders use what is typed at confirm time.
     */
    private boolean checkRedeemInput() {
        Boolean isFormValidated = true;

        remark = mReceiptNo.getText().toString();

        // With both types allowed the switch is shown, and its checked position decides which
        // validator runs. Each validator then fixes redeemType to its own type.
        if (mSwitch.getVisibility() == View.VISIBLE) {
            switch (mSwitch.getCheckedTogglePosition()) {
                case 0:
                    isFormValidated = checkAmount();
                    break;
                case 1:
                    isFormValidated = checkPoint();
                    break;
            }
        } else if (redeemType.equalsIgnoreCase("2")) {
            isFormValidated = checkAmount();
        } else if (redeemType.equalsIgnoreCase("1")) {
            isFormValidated = checkPoint();
        }

        return isFormValidated;
    }

    /**
     * Reads the amount field, sets the request to amount-only and checks it in a fixed order,
     * showing the first failure on the field.
     */
    private boolean checkAmount() {
        redeemAmount = mAmountValue.getText().toString();
        redeemPoint = "";
        // This overwrites redeemType, so a merchant allowed both ("0") is sent as amount ("2").
        // The confirmation title and the request both read this value. It also means the switch
        // stays hidden if the input view is rebuilt later, while the shown switch keeps deciding
        // in checkRedeemInput.
        redeemType = "2";

        // The blank check runs on the raw text before any parsing.
        if (redeemAmount.length() == 0) {
            mAmountValue.setError(getString(R.string.err_blank_redemption_amt));
            return false;
        }

        try {
            // The currency field's text is parsed to a double and turned into a display string.
            // The new BigDecimal below then needs that string to be a plain number, or it throws.
            redeemAmount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmountValue.getCurrencyDouble()));
        } catch (ParseException e) {
            e.printStackTrace();
            mAmountValue.setError(getString(R.string.invalid_redemption_amt));
            return false;
        }

        BigDecimal redeemAmount = new BigDecimal(this.redeemAmount);
        BigDecimal balAmount = new BigDecimal(this.balAmount);

        // The checks run in the order zero, above balance, below minimum, above maximum. With
        // balance 50.00, minimum 10 and maximum 100, entering 60 reports insufficient funds and 5
        // reports the minimum. compareTo ignores scale, so 0.00 counts as zero.
        if (redeemAmount.compareTo(BigDecimal.ZERO) == 0) {
            mAmountValue.setError(getString(R.string.invalid_redemption_amt));
            return false;
        } else if (redeemAmount.compareTo(balAmount) > 0) {
            mAmountValue.setError(getString(R.string.insufficient_amt));
            return false;
        } else if (redeemAmount.compareTo(minAmount) == -1) {
            mAmountValue.setError(getString(R.string.min_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmount))));
            return false;
        } else if (redeemAmount.compareTo(maxAmount) == 1) {
            mAmountValue.setError(getString(R.string.max_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmount))));
            return false;
        }

        return true;
    }

    /**
     * Same order of checks as checkAmount, but for whole points against balPoint; new BigDecimal
     * throws if the field holds text it can't parse.
     */
    private boolean checkPoint() {
        redeemPoint = mPointValue.getText().toString();
        redeemAmount = "";
        redeemType = "1";

        if (redeemPoint.length() == 0) {
            mPointValue.setError(getString(R.string.err_blank_redemption_pts));
            return false;
        }

        BigDecimal redeemPoint = new BigDecimal(this.redeemPoint);
        BigDecimal balPoint = new BigDecimal(this.balPoint);

        // With balance 300, minimum 100 and maximum 1000, entering 500 reports insufficient points
        // and 50 reports the minimum.
        if (redeemPoint.compareTo(BigDecimal.ZERO) == 0) {
            mPointValue.setError(getString(R.string.invalid_redemption_pts));
            return false;
        } else if (redeemPoint.compareTo(balPoint) > 0) {
            mPointValue.setError(getString(R.string.insufficient_pts));
            return false;
        } else if (redeemPoint.compareTo(minPoint) == -1) {
            // Point limits are shown as plain numbers, without the amount display formatting.
            mPointValue.setError(getString(R.string.min_redemption_p_error, String.valueOf(minPoint)));
            return false;
        } else if (redeemPoint.compareTo(maxPoint) == 1) {
            mPointValue.setError(getString(R.string.max_redemption_p_error, String.valueOf(maxPoint)));
            return false;
        }

        return true;
    }

    /**
     * Used only for the pre-filled mode 2 amount: it checks the merchant range but not zero or the
     * balance. It reports on the error line and disables Confirm instead of marking a field.
     */
    private boolean checkRedeemAmount() {
        BigDecimal redeemAmount = new BigDecimal(this.redeemAmount);

        if (redeemAmount.compareTo(minAmount) == -1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.min_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmount))));
            mConfirm.setEnabled(false);
            return false;
        } else if (redeemAmount.compareTo(maxAmount) == 1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.max_redemption_a_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmount))));
            mConfirm.setEnabled(false);
            return false;
        }

        return true;
    }

    /**
     * The points counterpart of checkRedeemAmount for mode 2; for example, a scanned 50 against a
     * minimum of 100 disables Confirm.
     */
    private boolean checkRedeemPoint() {
        BigDecimal redeemPoint = new BigDecimal(this.redeemPoint);

        if (redeemPoint.compareTo(minPoint) == -1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.min_redemption_p_error, String.valueOf(minPoint)));
            mConfirm.setEnabled(false);
            return false;
        } else if (redeemPoint.compareTo(maxPoint) == 1) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.max_redemption_p_error, String.valueOf(maxPoint)));
            mConfirm.setEnabled(false);
            return false;
        }

        return true;
    }

    /**
     * Every call passes true, so the scanned 12-hour date is always reformatted into the request's
     * date pattern.
     */
    private void reqRedemption(boolean formatTransDate) {
        String mTransDate = formatTransDate
                ? CommonUtil.formatDate(transDate, "dd/MM/yyyy hh:mm:ss a", "yyyyMMddHH00mmss")
                : transDate;
        // A fresh timestamp and temporary receipt number are made for each request, so resending
        // produces a new receipt number.
        currentTimestamp = CommonUtil.getCurrentTimestamp();
        tempReceiptNo = CommonUtil.generateTRNo(currentTimestamp);

        // Field order is card, points, amount, date, scanned PIN, remark, receipt number, with one
        // of points and amount empty. For a points redemption the result looks like
        // card`500``date`PIN`remark`receipt.
        String EnData = card_mobile.trim() + "`" + redeemPoint + "`" + redeemAmount + "`" + mTransDate + "`" + PIN + "`" + remark + "`"
                + tempReceiptNo;
        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_ADD_REDEMPTION);

        // execute runs on AsyncTask's default serial executor, while the balance enquiry uses the
        // thread pool; the reply comes back through processWSData.
        new CallWebServices(QueryService.QUERY_ADD_REDEMPTION, this, true).execute(data);
    }

    /**
     * EnData is the identifier, the input type and the fixed transaction type "R", joined by
     * backticks, as in card`CARD`R.
     */
    private void reqBalEnquiry() {
        String mTransactionType = "R", EnData = card_mobile + "`" + inputType + "`" + mTransactionType;

        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Unlike reqRedemption, this sends the PIN typed in the dialog and redeemType, and no
     * transaction date. The scanned PIN is still included, and it is empty outside mode 1.
     */
    private void reqRedemptionByCard() {
        currentTimestamp = CommonUtil.getCurrentTimestamp();
        tempReceiptNo = CommonUtil.generateTRNo(currentTimestamp);

        // Field order is card, entered PIN, type, points, amount, scanned PIN, remark, receipt
        // number.
        String EnData = card_mobile + "`" + redeemPin + "`" + redeemType + "`" + redeemPoint + "`" + redeemAmount + "`" + PIN + "`" + remark + "`" + tempReceiptNo;
        Bundle data = new Bundle();
        data.putString("PKEY", profile.getPKEY());
        data.putString("CCode", profile.getCCode());
        data.putString("MID", profile.getMID());
        data.putString("TID", profile.getTID());
        data.putString("IMEI", profile.getIMEI());
        data.putString("EnData", EnData);
        data.putInt("command", QueryService.QUERY_ADD_REDEMPTION_BY_CARD);

        new CallWebServices(QueryService.QUERY_ADD_REDEMPTION_BY_CARD, this, true).execute(data);
    }

    /**
     * Dispatches a web-service reply by its command. If result.values is null, nothing happens and
     * the current screen or dialog stays as it is.
     */
    public void processWSData(final Bundle response) {
        int command = response.getInt("command");

        DataResult result = response.getParcelable("dataResult");

        switch (command) {
            case QueryService.QUERY_ADD_REDEMPTION:
                if (result.values != null) {
                    // The first value is split on backticks and read by position up to index 15,
                    // so a reply needs at least 16 tokens.
                    ArrayList<String> data = CommonUtil.tokenize(result.values.get(0), "`"); //0TransDate `1TransTime `2CardNumber`3 MID `4TID `5 Trx. Type `6APPCode`7 ARN`8 Point deposit`9 Point conversion`10 Balance`11 Transaction Amount`12 Expiry Date, BirthDate`13 EnglishName`14ChineseName`15 Message

                    // Fields this reply doesn't carry are passed as empty strings so the receipt
                    // screen can read a full Transactions.
                    Transactions transactions = new Transactions(data.get(0) //transDate
                            , data.get(1) // transTime
                            , data.get(2) // memberNo
                            , "" // storeCode
                            , data.get(8) // topUpEarn
                            , data.get(9) //topUpUsed
                            , data.get(10) //balance
                            , data.get(11) //redemption
                            , data.get(6) // appCode
                            , data.get(15) // Message
                            , data.get(7) //arn
                            , data.get(5) //tranType
                            , "" // eToken
                            , "" // eTokenDateTime
                            , data.get(12) // expDate
                            , data.get(13) // name
                            , data.get(14) // cName
                            , data.get(4) //tid
                            , "" // redemptionDesc
                            , "" // rewardCouponCode
                            , "" // rewardCouponTopUpEarn
                            , "" // rewardCouponValue
                            , data.get(3) // mid
                            , "" // cashbackBalance
                            , "" // voucherSAVCode
                            , "" // transactionID
                    );
                    goNext(transactions);
                }
                break;
            case QueryService.QUERY_BAL_ENQUIRY:
                if (result.values != null) {
                    ArrayList<String> data = CommonUtil.tokenize(result.values.get(0), "`"); //0card   1engName  2BDATE  3 Exp date 4Point Bal 5 Amount Bal  6 Pending amount  7 redeem Type

                    // The enquiry reply replaces card_mobile with the server's value; index 6 is
                    // skipped.
                    card_mobile = data.get(0);
                    name = data.get(1);
                    birthDate = data.get(2);
                    expDate = data.get(3);
                    balPoint = data.get(4);
                    balAmount = data.get(5);
                    redeemType = data.get(7);

                    // Empty balances become "0" and "0.00" because the validators pass them to new
                    // BigDecimal, which rejects an empty string.
                    if (balPoint.equalsIgnoreCase("")) {
                        balPoint = "0";
                    }

                    if (balAmount.equalsIgnoreCase("")) {
                        balAmount = "0.00";
                    }

                    // The views are set up only here, so each successful enquiry rebuilds them
                    // from the new fields.
                    setupViews();
                }
                break;
            case QueryService.QUERY_ADD_REDEMPTION_BY_CARD:
                if (result.values != null) {
                    // Parsed exactly like the plain redemption reply, so both paths lead to the
                    // same receipt.
                    ArrayList<String> data = CommonUtil.tokenize(result.values.get(0), "`"); //0TransDate `1TransTime `2CardNumber`3 MID `4TID `5 Trx. Type `6APPCode`7 ARN`8 Point deposit`9 Point conversion`10 Balance`11 Transaction Amount`12 Expiry Date, BirthDate`13 EnglishName`14ChineseName`15 Message

                    Transactions transactions = new Transactions(data.get(0) //transDate
                            , data.get(1) // transTime
                            , data.get(2) // memberNo
                            , "" // storeCode
                            , data.get(8) // topUpEarn
                            , data.get(9) //topUpUsed
                            , data.get(10) //balance
                            , data.get(11) //redemption
                            , data.get(6) // appCode
                            , data.get(15) // Message
                            , data.get(7) //arn
                            , data.get(5) //tranType
                            , "" // eToken
                            , "" // eTokenDateTime
                            , data.get(12) // expDate
                            , data.get(13) // name
                            , data.get(14) // cName
                            , data.get(4) //tid
                            , "" // redemptionDesc
                            , "" // rewardCouponCode
                            , "" // rewardCouponTopUpEarn
                            , "" // rewardCouponValue
                            , data.get(3) // mid
                            , "" // cashbackBalance
                            , "" // voucherSAVCode
                            , "" // transactionID
                    );
                    goNext(transactions);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog may be null when mode 2 confirmed without opening it. The broadcast lets any
     * screen registered for that action close, and the receipt opens with request code 1 and type
     * "PR".
     */
    private void goNext(Transactions result) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        sendBroadcast(new Intent("Finish_Activity"));

        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.putExtra(Transactions.class.getName(), result);
        intent.putExtra(getString(R.string.trx_type), "PR");
        startActivityForResult(intent, 1);
    }

    /**
     * Returning RESULT_OK tells the caller the redemption finished.
     */
    public void finishAndClose() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the receipt (request 1) closes this screen; otherwise the user
        // returns here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finishAndClose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // When the flag is set, the back arrow rebuilds the entry screen instead of
                // leaving; returning true consumes the event.
                if (isEnteringPIN) {
                    showAmountInput();
                    isEnteringPIN = false;
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
