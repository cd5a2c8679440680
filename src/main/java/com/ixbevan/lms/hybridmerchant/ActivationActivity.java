/*
 * Runs a two-step card activation screen for a merchant terminal. On start it sends a balance
 * enquiry for the card; the result either sets member details and opens step 1 (amount and receipt
 * number) or shows an error. Step 2 collects or auto-fills member data, and a confirmation dialog,
 * which may ask for a six-digit PIN, sends the activation request. The backtick-separated reply is
 * parsed into a Transactions object and passed to ReceiptActivity, whose OK result closes this
 * screen with OK as well. The amount, member and PIN fields are filled across these steps and read
 * together when the activation request is built.
 */
package com.ixbevan.lms.hybridmerchant;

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
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.SelectDateFragment;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MemberDetails;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import faranjit.currency.edittext.CurrencyEditText;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class ActivationActivity extends BaseActivity {
    private LinearLayout mEnterAmountLayout, mMemberLayout, mActivationAmtLayout, mMobileNoLayout;
    private TextView mCardNo, mActivationAmount;
    private CurrencyEditText mAmount;
    private EditText mName, mEmail,  mMobileNo, mBirthDate, mReceiptNo, mMobileNoReadOnly;
    private CountryCodePicker countryCodePicker;
    private Button mNext;
    private Dialog confirmDialog;
    /**
     * Values copied from the form or from memberDetails before the confirmation dialog. They are
     * joined into the activation request, so each must be non-null by then. member_mobileNo starts
     * as "" so an unset number shows as "-".
     */
    private String amount, billNo, member_mobileNo = "", member_name, member_email, member_birthDate, countryCode = "";
    private MerchantProfile profile, merchantSetting;
    /**
     * pinNo starts empty, so when no PIN is required the activation request carries an empty PIN
     * segment between the backticks.
     */
    private String scannedResult, inputType, pinNo ="";
    private MemberDetails memberDetails;
    /**
     * Built only from an activation reply and handed to the receipt screen in goNext.
     */
    private Transactions activation;
    /**
     * Either 1 (amount entry) or 2 (member entry). manageBack moves down from it, and a value
     * below 1 closes the screen.
     */
    private int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The card number and input type come from the launching intent. Both go into the balance
        // enquiry, and the card number is shown in every step.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        getSupportActionBar().setTitle(getResources().getText(R.string.activation));
        scannedResult = getIntent().getStringExtra("cardNo");
        inputType = getIntent().getStringExtra("INPUT_TYPE");
        merchantSetting = CommonUtil.getMerchantSetting(this);
        setupViews();
        reqBalEnquiry(); //get Member Details
    }

    private void setupViews(){
        mEnterAmountLayout = findViewById(R.id.mAmountLayout);
        mMemberLayout = findViewById(R.id.mMemberLayout);
        mActivationAmtLayout = findViewById(R.id.mActivationAmtLayout);
        mCardNo = findViewById(R.id.mCardNo);

        mActivationAmount = findViewById(R.id.mActivationAmount);
        mAmount = findViewById(R.id.mAmount);
        mNext = findViewById(R.id.mNext);

        mName = findViewById(R.id.mName);
        mEmail = findViewById(R.id.mEmail);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        mMobileNo = findViewById(R.id.mMobileNo);

        mBirthDate = findViewById(R.id.mBirthDate);
        mReceiptNo = findViewById(R.id.mReceiptNo);
        mMobileNoReadOnly = findViewById(R.id.mMobileNoReadOnly);
        mMobileNoLayout = findViewById(R.id.mMobileNoLayout);

        // filter is applied to the name and receipt fields here. setupAmountLayout later replaces
        // the receipt field's filters with filter plus a 15-character limit.
        mName.setFilters(new InputFilter[] { filter });
        mReceiptNo.setFilters(new InputFilter[] { filter });
        mBirthDate.setText("");
    }

    private void reqBalEnquiry(){
        // The request payload is backtick-separated: card number, input type, then the literal A.
        // For example, card 1234 with type Q gives "1234`Q`A".
        String enData = scannedResult+"`"+inputType+"`A";
        profile = CommonUtil.getMerchantProfile(this);
        Bundle request = new Bundle();
        request.putString("PKEY", profile.getPKEY());
        request.putString("CCode", profile.getCCode());
        request.putString("MID", profile.getMID());
        request.putString("TID", profile.getTID());
        request.putString("IMEI", profile.getIMEI());
        request.putString("EnData", enData);
        request.putInt("command", QueryService.QUERY_BAL_ENQUIRY);
        // The enquiry runs on the thread-pool executor, while reqActivation uses plain execute.
        new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    // Step 1
    public void processAvailableCard(MemberDetails memberDetails) {
        // A non-null memberDetails later makes step 2 auto-fill the member fields and lock them,
        // instead of asking for input.
        this.memberDetails = memberDetails;
        startStep(1);
    }

    public void processUnavailableCard(Bundle errorMessage) { //Error Code = 41 (Not exists)
        // The error bundle is not read; the same err_41 message is always shown.
        displayTitleAlertFinishDialog(getString(R.string.err_41), getString(R.string.err));
    }

    private void clearText(){
        // Amount resets to "0.00" rather than empty. The receipt field is not cleared, so a
        // receipt number survives going back from step 2 to step 1.
        mAmount.setText("0.00");
        mEmail.setText("");
        mMobileNo.setText("");
        mName.setText("");
        mBirthDate.setText("");
    }

    public void startStep(int step) {
        // Every step change wipes the inputs first, so going back to step 1 discards the entered
        // amount. Step 2 re-fills the member fields only for a known member.
        clearText();
        // The switch handles only 1 and 2; any other step just clears the fields and hides the
        // keyboard.
        closeKeyboard(this);
        currentStep = step;

        switch(step) {
            case 1:
                setupAmountLayout();
                break;
            case 2:
                setupMemberLayout();
                break;
        }
    }

    private void setupAmountLayout(){
        mActivationAmtLayout.setVisibility(View.GONE);
        mEnterAmountLayout.setVisibility(View.VISIBLE);
        mMemberLayout.setVisibility(View.GONE);
        mCardNo.setText(CommonUtil.getFormattedCardNo(scannedResult));
        mAmount.requestFocus();

        // Moving the selection to the end on each key press and text change keeps typed digits
        // appended at the right of the currency value.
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
                mAmount.setSelection(mAmount.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });                              //keep the cursor at the end of the text
        mAmount.setSelection(mAmount.getText().length());

        // Replaces the filters set in setupViews so the receipt number is capped at 15 characters
        // while still passing through filter.
        mReceiptNo.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(15) });
        showKeyboard();

        // Step 2 opens only after checkInputAmount passes. That check also stores amount and
        // billNo for the request.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInputAmount()){
                    startStep(2);
                }
            }
        });
    }

    private void setupMemberLayout(){
        mActivationAmtLayout.setVisibility(View.VISIBLE);
        mMemberLayout.setVisibility(View.VISIBLE);
        mEnterAmountLayout.setVisibility(View.GONE);

        mCardNo.setText(CommonUtil.getFormattedCardNo(scannedResult));
        // amount here is the formatted string stored by checkInputAmount, not the raw field text.
        mActivationAmount.setText(getString(R.string.dollar_amount_, CommonUtil.formatBigDecimalDisplay(amount)));

        if(memberDetails != null){ //auto fill in
            mEmail.setText(memberDetails.getEmail());
            mName.setText(memberDetails.getName());
            mBirthDate.setText(memberDetails.getDob());
            // The stored mobile number is shown with a leading plus. The editable number row is
            // hidden for a known member, so the number cannot be changed.
            String mobileNo = "+"+memberDetails.getMobile();
            mMobileNoReadOnly.setText(mobileNo);

            mEmail.setEnabled(false);
            mName.setEnabled(false);
            mBirthDate.setEnabled(false);

            mMobileNoLayout.setVisibility(View.GONE);
            mMobileNoReadOnly.setVisibility(View.VISIBLE);
        }
        else{
            mName.requestFocus();
            mBirthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the date already in the field, or on today's date when
                    // the field is empty.
                    member_birthDate = mBirthDate.getText().toString();

                    if(member_birthDate.length() == 0){
                        member_birthDate = CommonUtil.getTodayDate();
                    }

                    new SelectDateFragment().newInstance(mBirthDate, member_birthDate)
                            .show(getSupportFragmentManager(), "DatePicker");
                }
            });
        }

        // Replaces step 1's Next listener, so Next now leads to the confirmation dialog instead of
        // step 2.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(memberDetails != null){
                    // For a known member the values come straight from memberDetails and skip
                    // checkInputMember. For a new member they come from the form via that check.
                    member_mobileNo = memberDetails.getMobile();
                    member_name = memberDetails.getName();
                    member_email = memberDetails.getEmail();
                    member_birthDate = memberDetails.getDob();

                    displayActivationConfirmation();
                }
                else{
                    if(checkInputMember()){
                        displayActivationConfirmation();
                    }
                }
            }
        });
    }

    /**
     * Requires the member_ fields and amount to be set; the Next handler in step 2 does this
     * before calling.
     */
    private void displayActivationConfirmation(){
        confirmDialog = new Dialog(this, R.style.AlertDialogCustom);
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.dialog_activation_pin);

        TextView mCardNo = confirmDialog.findViewById(R.id.mCardNo);
        TextView mName = confirmDialog.findViewById(R.id.mName);
        TextView mMobileNo = confirmDialog.findViewById(R.id.mMobileNo);
        TextView mEmail = confirmDialog.findViewById(R.id.mEmail);
        TextView mBirthDate = confirmDialog.findViewById(R.id.mBirthDate);
        TextView mActivationAmount = confirmDialog.findViewById(R.id.mActivationAmount);
        final LinearLayout mPinLayout = confirmDialog.findViewById(R.id.mPinLayout);
        final OtpView pin_no = confirmDialog.findViewById(R.id.pin_no);

        Button mConfirm = confirmDialog.findViewById(R.id.mConfirm);
        Button mCancel = confirmDialog.findViewById(R.id.mCancel);

        // The PIN row is shown only when the merchant setting's block indicator equals "1",
        // ignoring case. The Confirm handler checks the same setting.
        if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
            mPinLayout.setVisibility(View.VISIBLE);
        } else {
            mPinLayout.setVisibility(View.GONE);
        }

        mCardNo.setText(CommonUtil.getFormattedCardNo(scannedResult));

        // Each empty value is shown as "-" so the dialog never has a blank line.
        if (member_name.equalsIgnoreCase("")){
            mName.setText("-");
        } else {
            mName.setText(member_name);
        }

        if (member_mobileNo.equalsIgnoreCase("")){
            mMobileNo.setText("-");
        } else {
            mMobileNo.setText(member_mobileNo);
        }

        if (member_email.equalsIgnoreCase("")) {
            mEmail.setText("-");
        } else {
            mEmail.setText(member_email);
        }

        if (member_birthDate.equalsIgnoreCase("")) {
            mBirthDate.setText("-");
        } else {
            mBirthDate.setText(member_birthDate);
        }

        mActivationAmount.setText(getString(R.string.dollar_amount_, CommonUtil.formatBigDecimalDisplay(amount)));

        pin_no.setTextSize(10);
        pin_no.requestFocus();

        pin_no.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Stores the PIN once all digits are entered and hides the keyboard. Confirm still
                // reads the field again.
                pinNo = otp;

                hideKeyboardFrom(ActivationActivity.this, pin_no);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
                    // The PIN field is read again here, so digits deleted after completion are
                    // not sent.
                    pinNo = pin_no.getText().toString();
                    boolean isValid = true;
                    // A PIN of "1234" passes the blank check but fails the length check, showing
                    // the wrong-length error; only exactly six characters go on to reqActivation.
                    if (pinNo.length() == 0) {
                        isValid = false;
                        pin_no.setError(getString(R.string.err_blank_pin));
                    } else if (isValid && pinNo.length() != 6) {
                        isValid = false;
                        pin_no.setError(getString(R.string.err_wrong_pin_length));
                    }

                    if (isValid) {
                        reqActivation();
                    }
                } else {
                    reqActivation();
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Failures while styling or showing the dialog are only logged, so the flow simply stops
        // without a dialog.
        try {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
            confirmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            Log.e("displayAlertDialog", ex.getMessage());
        }
    }

    private void reqActivation(){
        // Nine backtick-separated fields in this order: card, PIN, timestamp, amount, name,
        // mobile, email, birth date, bill number. A field containing a backtick would shift every
        // later position.
        String enData = scannedResult+"`" + pinNo + "`" + CommonUtil.getCurrentTimestamp() + "`" +
                amount+"`"+member_name+"`"+member_mobileNo+"`"+member_email+"`"+member_birthDate+"`"+billNo;

        profile = CommonUtil.getMerchantProfile(this);
        Bundle request = new Bundle();
        request.putString("PKEY", profile.getPKEY());
        request.putString("CCode", profile.getCCode());
        request.putString("MID", profile.getMID());
        request.putString("TID", profile.getTID());
        request.putString("IMEI", profile.getIMEI());
        request.putString("EnData", enData);
        request.putInt("command", QueryService.QUERY_ACTIVATION);
        // Runs on the serial default executor; the reply reaches processWSData with command
        // QUERY_ACTIVATION.
        new CallWebServices(QueryService.QUERY_ACTIVATION, this, true).execute(request);
    }

    public void processWSData(Bundle output) {
        int command = output.getInt("command");
        DataResult res = output.getParcelable("dataResult");

        if(command == QueryService.QUERY_ACTIVATION){
            // Only the first value of the result is parsed. It must split into at least 14 tokens,
            // since indexes up to 13 are read.
            ArrayList<String> tokenized = CommonUtil.tokenize(res.values.get(0), "`");

            activation = new Transactions();
            // Reply positions: 0 card, 1 name, 2 mobile, 3 email, 4 birth date, 5 QR PIN, 6 sales
            // date, 7 sales id, 8 bill no, 9 sales amount, 10 balance, 11 expiry, 12 previous
            // amount, 13 bonus.
            activation.setCardNo(tokenized.get(0));
            activation.setQrPin(tokenized.get(5));
            activation.setSalesDate(tokenized.get(6));
            activation.setSalesId(tokenized.get(7));
            activation.setSalesAmount(tokenized.get(9));
            activation.setBalAmount(tokenized.get(10));

            activation.setPreviousAmount(tokenized.get(12));
            activation.setBonusAmount(tokenized.get(13));

            // Blank or whitespace-only text fields are stored as "-" so the receipt shows a
            // placeholder, matching the confirmation dialog.
            if(tokenized.get(1).trim().length() == 0){
                activation.setName("-");
            } else {
                activation.setName(tokenized.get(1));
            }

            if(tokenized.get(2).trim().length() == 0){
                activation.setMobileNo("-");
            } else {
                activation.setMobileNo(tokenized.get(2));
            }

            if(tokenized.get(3).trim().length() == 0){
                activation.setEmail("-");
            } else {
                activation.setEmail(tokenized.get(3));
            }

            if(tokenized.get(4).trim().length() == 0){
                activation.setBirthDate("-");
            } else {
                activation.setBirthDate(tokenized.get(4));
            }

            if(tokenized.get(8).trim().length() == 0){
                activation.setBillNo("-");
            } else {
                activation.setBillNo(tokenized.get(8));
            }

            // An expiry value starting with "3" is stored as "-", which the receipt shows as the
            // lifetime label instead of a date.
            if(tokenized.get(11).startsWith("3")){
                activation.setExpiryDate("-");
            } else {
                activation.setExpiryDate(tokenized.get(11));
            }
        }
        // goNext is reached whatever the command value, not only after parsing an activation
        // reply.
        goNext();
    }

    private void goNext(){
        // The confirmation dialog is dismissed before leaving, so it is not left open behind the
        // receipt.
        confirmDialog.dismiss();
        // Broadcasts the Finish_Activity action before opening the receipt.
        sendBroadcast(new Intent("Finish_Activity"));

        Intent intent = new Intent(ActivationActivity.this, ReceiptActivity.class);
        intent.putExtra(Transactions.class.getName(), activation);
        intent.putExtra(getString(R.string.trx_type), "A");
        // Request code 1 is matched in onActivityResult: when the receipt returns OK, this screen
        // finishes with OK too.
        startActivityForResult(intent, 1);
    }

    private boolean checkInputAmount(){
        boolean pass = true;
        // amount and billNo are stored before validation, so billNo is kept even when the amount
        // check fails.
        amount = mAmount.getText().toString();
        billNo = mReceiptNo.getText().toString();

        if(amount.length() == 0) {
            mAmount.setError(getString(R.string.err_blank_activation_amt));
            return false;
        }

        try{
            // The parsed currency value replaces the raw text. new BigDecimal below parses this
            // string, so it must be a plain decimal.
            amount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmount.getCurrencyDouble()));
        }
        catch(ParseException e){
            e.printStackTrace();
            mAmount.setError(getString(R.string.err_invalid_activation_amount));
            return false;
        }

        if(amount.equalsIgnoreCase(".")) {
            mAmount.setError(getString(R.string.err_invalid_activation_amount));
            return false;
        }

        BigDecimal activationAmt = new BigDecimal(amount);

        // Zero is rejected before the range check, even when the minimum setting allows it.
        if(activationAmt.compareTo(BigDecimal.ZERO) == 0) {
            mAmount.setError(getString(R.string.err_invalid_activation_amount));
            return false;
        }

        MerchantProfile setting = CommonUtil.getMerchantSetting(this);
        BigDecimal minAmt = new BigDecimal(setting.getMinActivationAmt());
        BigDecimal maxAmt = new BigDecimal(setting.getMaxActivationAmt());

        // Both bounds are inclusive. With minimum 10 and maximum 500, 10.00 and 500.00 pass, 5.00
        // shows the minimum error and 600.00 shows the maximum error.
        if(activationAmt.compareTo(minAmt) < 0) {
            mAmount.setError(getString(R.string.min_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(minAmt))));
            return false;
        }
        else if(activationAmt.compareTo(maxAmt) > 0){
            mAmount.setError(getString(R.string.max_error, CommonUtil.formatBigDecimalDisplay(String.valueOf(maxAmt))));
            return false;
        }
        return pass;
    }

    private boolean checkInputMember(){
        boolean pass = true;
        // member_mobileNo holds the raw digits here. It is rebuilt with the country code only when
        // the number is validated, so an empty optional number stays "".
        member_mobileNo = mMobileNo.getText().toString();
        member_name = mName.getText().toString();
        // Only the email is trimmed; the name is sent exactly as typed.
        member_email = mEmail.getText().toString().trim();
        member_birthDate = mBirthDate.getText().toString();
        countryCode = countryCodePicker.getSelectedCountryCode();

        // When the PIN indicator is "1", all four member fields are required and each blank one
        // gets its own error before format checks run.
        if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {

            if (member_name.length() == 0) {
                pass = false;
                mName.setError(getString(R.string.err_blank_name));
            }

            if(member_mobileNo.length() == 0){
                pass = false;
                mMobileNo.setError(getString(R.string.err_blank_mobile_no));
            }

            if (member_email.length() == 0) {
                pass = false;
                mEmail.setError(getString(R.string.err_blank_email));
            }

            if (member_birthDate.length() == 0) {
                pass = false;
                mBirthDate.setError(getString(R.string.err_blank_birth_date));
            }

            if(pass) {
                // Country code and digits are joined, then parsed with a leading plus and no
                // default region. For example, "65" and "91234567" become "+6591234567".
                member_mobileNo = countryCode + mMobileNo.getText().toString();

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber mobileNo = new Phonenumber.PhoneNumber();
                try {
                    // On a parse error mobileNo stays the empty PhoneNumber created above, and
                    // isValidNumber rejects it, so the invalid-number error is shown.
                    mobileNo = phoneUtil.parse("+" + member_mobileNo, "");
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }

                if (!phoneUtil.isValidNumber(mobileNo)) {
                    mMobileNo.setError(getString(R.string.invalid_mobile_number));
                    mMobileNo.requestFocus();
                    pass = false;
                } else {
                    mMobileNo.setError(null);
                }

                // A bad email returns at once, but any mobile error set just before stays on
                // screen.
                if (!Patterns.EMAIL_ADDRESS.matcher(member_email).matches()) {
                    pass = false;
                    mEmail.setError(getString(R.string.err_invalid_email));

                    return pass;
                }
            }
        } else {
            // Without the PIN requirement, mobile and email are optional and checked only when
            // filled in; the name and birth date are not checked.
            if(mMobileNo.getText().toString().length() > 0) {

                member_mobileNo = countryCode + mMobileNo.getText().toString();

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber mobileNo = new Phonenumber.PhoneNumber();
                try {
                    mobileNo = phoneUtil.parse("+" + member_mobileNo, "");
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }

                if (!phoneUtil.isValidNumber(mobileNo)) {
                    mMobileNo.setError(getString(R.string.invalid_mobile_number));
                    mMobileNo.requestFocus();
                    pass = false;
                } else {
                    mMobileNo.setError(null);
                }
            }

            if (member_email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(member_email).matches()) {
                pass = false;
                mEmail.setError(getString(R.string.err_invalid_email));

                return pass;
            }
        }
        return pass;
    }

    private void finishAndClose(){
        // Reached only after the receipt screen returns OK, passing that OK result to this
        // screen's caller.
        setResult(RESULT_OK);
        finish();
    }

    private void manageBack(){
        // From step 2 this goes back to step 1, which clears all inputs. From step 1 the screen
        // closes without setting a result.
        int step = currentStep - 1;
        if(step < 1){
            finish();
        }
        else{
            startStep(step);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than request 1 with OK are ignored, so the user stays on this screen.
        if(requestCode == 1 && resultCode == RESULT_OK){
            finishAndClose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // Up/Home uses the same step-back logic as the system back button.
            manageBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so back moves one step instead of always
        // closing.
        manageBack();
    }

}
