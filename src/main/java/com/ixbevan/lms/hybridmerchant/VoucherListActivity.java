/*
 * Runs voucher redemption for one customer. onCreate works out the card or mobile identifier from
 * the intent extras, then starts a chain of web service calls. Each result comes back through
 * processWSData, which chooses the next call: a balance enquiry first, then either a single OTP
 * voucher lookup (mode "2") or a voucher list by card, and then setupViews. Redemption starts from
 * the confirmation dialog (card) or the Done button (OTP). The redemption response fills in the
 * selected voucher and opens ReceiptActivity, and a RESULT_OK from the receipt closes this screen
 * with RESULT_OK.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.model.VoucherOTP;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.ArrayList;

public class VoucherListActivity extends BaseActivity {
    /**
     * Static and replaced by every showProgress call, so cancelProgress only dismisses the dialog
     * created most recently.
     */
    private static ProgressDialog progress;
    /**
     * Stays null until displayRedemptionConfirmation runs. goNext dismisses it after a successful
     * card redemption.
     */
    private Dialog confirmDialog;
    /**
     * The most recently created instance, set in onCreate, so the static finishBeforeForceLogout
     * can finish it without holding a reference.
     */
    private static Activity activity;
    private MerchantProfile profile,merchantSetting;

    /**
     * voucherMode "2" selects the OTP voucher flow, and "1" means a card scan carries a QR PIN
     * after the card number. redeemPin and qrPin start empty, so EnData gets empty fields when
     * neither is entered.
     */
    private String voucherMode, card_mobile, inputType, scannedResult, redeemPin, qrPin;
    private VoucherOTP voucherOTP;
    private TextView mCardNo, mName, mBirthDate, mExpDate, mBalAmount, mBalPoint, mBalCash, mPointBalTitle;
    private LinearLayout mCashBalanceLayout;
    private LinearLayout mConfirmBtnLayout, mNoVoucherLayout;
    private RecyclerView mVoucherList;
    private CardViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Button mDone;

    /**
     * Filled from fields 0 to 6 of the balance enquiry response. setupViews, requirePIN and the
     * dialog read them, so all of these must run after that response. An empty balPoint or balCash
     * means that balance type is absent.
     */
    private String card_no, name, birthDate, expDate, balPoint, balAmount, balCash;
    /**
     * The same list instance is handed to CardViewAdapter, and onBindViewHolder also reads its
     * size directly.
     */
    private ArrayList<Transactions> voucherList = new ArrayList<Transactions>();
    /**
     * selectedVoucher is set by an item tap, or by the single voucher response in OTP mode. The
     * redemption responses write the customer details into it before it is passed to the receipt.
     */
    private Transactions selectedVoucher, scannedVoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades between screens instead of using the default activity animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_voucher_list);
        getSupportActionBar().setTitle(getResources().getText(R.string.voucher_redemption));

        // Stored statically so finishBeforeForceLogout can reach this instance.
        activity = this;
        redeemPin = "";
        qrPin = "";
        inputType = "";

        // Intent
        inputType = getIntent().getStringExtra("INPUT_TYPE");
        // scannedResult and card_mobile both start from the same "cardNo" extra. The branches
        // below decide what card_mobile finally holds.
        scannedResult = getIntent().getStringExtra("cardNo");
        voucherMode = getIntent().getStringExtra("voucher_mode");

        profile = CommonUtil.getMerchantProfile(this);
        merchantSetting = CommonUtil.getMerchantSetting(this);

        card_mobile = getIntent().getStringExtra("cardNo");

        // OTP voucher: card number is carried in the OTP data
        if (voucherMode.equalsIgnoreCase("2")) {
            // Mode "2" expects the cardNo extra to be a backtick-separated OTP record with at
            // least five fields, or otpFields.get(4) throws. The card number then comes from that record,
            // not from the scan.
            ArrayList<String> otpFields = CommonUtil.tokenize(card_mobile, "`");
            voucherOTP = new VoucherOTP(otpFields.get(0),otpFields.get(1),otpFields.get(2),otpFields.get(3),otpFields.get(4));
            card_mobile = voucherOTP.getCardNo();
        }
        else if (inputType.equalsIgnoreCase("CARD")){
            // A card scan must have at least 16 characters, or 22 in mode "1". For example,
            // "1234567890123456ABCDEF" gives card_mobile "1234567890123456" and qrPin "ABCDEF".
            card_mobile = scannedResult.substring(0,16);
            if (voucherMode.equalsIgnoreCase("1"))
                qrPin = scannedResult.substring(16,22); // QR PIN follows the card number
        }
        else if (inputType.equalsIgnoreCase("MOBILE"))
            card_mobile = scannedResult;

        // Starts the call chain. Every later request is issued from processWSData once the
        // previous result arrives.
        reqBalEnquiry();
    }

    /**
     * EnData is the identifier, the input type and a trailing "V", joined by backticks, for
     * example "1234567890123456`CARD`V". The merchant profile supplies the credential fields sent
     * with every request in this class.
     */
    private void reqBalEnquiry(){
        // The progress dialog shown here spans this call and the following voucher call. It is
        // dismissed only after the voucher list or single voucher response.
        showProgress();

        String enData = this.card_mobile +"`"+ inputType +"`V";
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", enData);
        // processWSData routes each result on the "command" int of the bundle it receives.
        b.putInt("command", QueryService.QUERY_BAL_ENQUIRY);
        new CallWebServices(QueryService.QUERY_BAL_ENQUIRY,this,false).execute(b);
    }

    /**
     * Shows no progress dialog of its own and relies on the one from reqBalEnquiry. EnData has no
     * trailing "V" here.
     */
    private void reqGetVoucherListByCard(){
        String enData = this.card_mobile +"`"+ inputType;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", enData);
        b.putInt("command", QueryService.QUERY_GET_VOUCHER_LIST_BY_CARD);
        new CallWebServices(QueryService.QUERY_GET_VOUCHER_LIST_BY_CARD,this,false).execute(b);
    }

    /**
     * Only the VoucherMemberID from the OTP record is sent. voucherOTP is set only in mode "2", so
     * this runs only in that mode.
     */
    private void reqGetSingleVoucher(){
        String enData = this.voucherOTP.getVoucherMemberID();
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", enData);
        b.putInt("command", QueryService.QUERY_GET_SINGLE_VOUCHER);
        new CallWebServices(QueryService.QUERY_GET_SINGLE_VOUCHER,this,false).execute(b);
    }

    /**
     * Reached from the Done button, using the OTP record parsed in onCreate.
     */
    private void reqVoucherRedemptionByOTP(){
        // EnData = VoucherOTPID`VoucherMemberID`Token
        String enData = this.voucherOTP.getVoucherOTPID() +"`"+ this.voucherOTP.getVoucherMemberID() +"`"+ this.voucherOTP.getToken();
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", enData);
        b.putInt("command", QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP);
        new CallWebServices(QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP,this,true).execute(b);
    }

    /**
     * Needs selectedVoucher from an item tap. With no PIN required and no QR PIN, EnData becomes
     * CardNo``VoucherID`VoucherMemberID`, with two empty fields.
     */
    private void reqVoucherRedemptionByCard(){
        // EnData: CardNo`RedeemPin`VoucherID`VoucherMemberID`QRPIN
        String enData = this.card_mobile +"`"+ this.redeemPin +"`"+ this.selectedVoucher.getVoucherId() +"`"+ this.selectedVoucher.getVoucherMemberId() +"`"+ this.qrPin;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", enData);
        b.putInt("command", QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD);
        new CallWebServices(QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD,VoucherListActivity.this,true).execute(b);
    }

    /**
     * Every web service result arrives here. Each branch splits a value on backticks and reads the
     * fields by fixed position, so a record with fewer fields than a branch reads throws
     * IndexOutOfBoundsException.
     */
    public void processWSData(Bundle data) {
        int command = data.getInt("command");
        DataResult result = data.getParcelable("dataResult");

        // Get Balance Enquiry
        if (command == QueryService.QUERY_BAL_ENQUIRY) {
            // A null values list ends the chain here: no voucher request is made and setupViews
            // never runs.
            if (result.values != null) {
                // Field order is card number, name, birth date, expiry, point balance, amount
                // balance and cash balance.
                ArrayList<String> a = CommonUtil.tokenize(result.values.get(0),"`");
                card_no = a.get(0);
                name = a.get(1);
                birthDate = a.get(2);
                expDate = a.get(3);
                balPoint = a.get(4);
                balAmount = a.get(5);
                balCash = a.get(6);

                // OTP voucher
                if (voucherMode.equalsIgnoreCase("2"))
                    reqGetSingleVoucher();
                else
                    reqGetVoucherListByCard();
            }
        }
        // Get Voucher List by Card
        else if (command == QueryService.QUERY_GET_VOUCHER_LIST_BY_CARD) {
            // An empty first value means no vouchers: the list stays empty and setupViews shows
            // the no-voucher layout. Each row otherwise needs ten fields.
            if (!result.values.get(0).equals(""))
                for (String val : result.values) {
                    ArrayList<String> a = CommonUtil.tokenize(val,"`");
                    String voucherID;
                    // A "^" splits the first field into a card and a voucher ID, and the card
                    // replaces card_mobile for the dialog and the redemption. For example,
                    // "6000111122223333^V7" gives card "6000111122223333" and voucher "V7". If
                    // several rows carry a card, the last row wins.
                    if (a.get(0).contains("^")) {
                        String[] temp = a.get(0).split("\\^");
                        card_mobile = temp[0].trim();
                        voucherID = temp[1].trim();
                    } else {
                        voucherID = a.get(0).trim();
                    }

                    Transactions voucher = new Transactions();
                    voucher.setVoucherId(voucherID);
                    voucher.setVoucherName(a.get(1));
                    voucher.setCategory(a.get(2));
                    voucher.setRemark(a.get(3));
                    voucher.setTnc(a.get(4));
                    voucher.setQuantity(a.get(5));
                    voucher.setPointRequired(a.get(6));
                    voucher.setExpiryDate(a.get(7));
                    voucher.setPicture(a.get(8));
                    voucher.setVoucherMemberId(a.get(9));
                    this.voucherList.add(voucher);
                }
            // Runs whether or not any voucher was parsed, so the screen always leaves the loading
            // state here.
            setupViews();
            cancelProgress();
        }
        // Get Single Voucher
        else if (command == QueryService.QUERY_GET_SINGLE_VOUCHER){
            // Uses the same ten-field layout as a list row but without "^" handling. The voucher
            // becomes selectedVoucher at once, since OTP mode offers no selection.
            if (result.values != null) {
                ArrayList<String> a = CommonUtil.tokenize(result.values.get(0),"`");
                Transactions voucher = new Transactions();
                voucher.setVoucherId(a.get(0));
                voucher.setVoucherName(a.get(1));
                voucher.setCategory(a.get(2));
                voucher.setRemark(a.get(3));
                voucher.setTnc(a.get(4));
                voucher.setQuantity(a.get(5));
                voucher.setPointRequired(a.get(6));
                voucher.setExpiryDate(a.get(7));
                voucher.setPicture(a.get(8));
                voucher.setVoucherMemberId(a.get(9));
                this.selectedVoucher = voucher;
                this.voucherList.add(voucher);
            }
            setupViews();
            cancelProgress();
        }
        // Voucher Redemption by Card
        else if (command == QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD){
            // Response fields are card, name, birth date, expiry, sales date and voucher member
            // ID. A blank name or birth date becomes "-" on the receipt.
            if (result.values != null){
                ArrayList<String> a = CommonUtil.tokenize(result.values.get(0),"`");

                if (a.get(1).trim().length() == 0){
                    this.selectedVoucher.setName("-");
                } else {
                    this.selectedVoucher.setName(a.get(1));
                }
                if (a.get(2).trim().length() == 0){
                    this.selectedVoucher.setBirthDate("-");
                } else {
                    this.selectedVoucher.setBirthDate(a.get(2));
                }
                // Overwrites the voucher's expiry date and member ID with the values from the
                // redemption response.
                this.selectedVoucher.setCardNo(a.get(0));
                this.selectedVoucher.setExpiryDate(a.get(3));
                this.selectedVoucher.setSalesDate(a.get(4));
                this.selectedVoucher.setVoucherMemberId(a.get(5));

                goNext();
            }
        }
        // Voucher Redemption by OTP
        else if (command == QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP){
            // Same field layout and handling as the card branch, applied to the voucher from the
            // single voucher response.
            if (result.values != null) {
                ArrayList<String> a = CommonUtil.tokenize(result.values.get(0),"`");

                if (a.get(1).trim().length() == 0){
                    this.selectedVoucher.setName("-");
                } else {
                    this.selectedVoucher.setName(a.get(1));
                }
                if (a.get(2).trim().length() == 0){
                    this.selectedVoucher.setBirthDate("-");
                } else {
                    this.selectedVoucher.setBirthDate(a.get(2));
                }
                this.selectedVoucher.setCardNo(a.get(0));
                this.selectedVoucher.setExpiryDate(a.get(3));
                this.selectedVoucher.setSalesDate(a.get(4));
                this.selectedVoucher.setVoucherMemberId(a.get(5));

                goNext();
            }
        }
    }

    private void goNext(){
        // The confirmation is closed once redeemed. It is null in OTP mode, where none was shown.
        if (confirmDialog != null) confirmDialog.dismiss();
        sendBroadcast(new Intent("Finish_Activity"));

        Intent intent = new Intent(VoucherListActivity.this, ReceiptActivity.class);
        intent.putExtra(Transactions.class.getName(), this.selectedVoucher);
        // Marks the receipt as transaction type "VR", under the key held in R.string.trx_type.
        intent.putExtra(getString(R.string.trx_type),"VR");
        // Request code 1 is matched in onActivityResult, where a RESULT_OK receipt also closes
        // this screen.
        startActivityForResult(intent, 1);
    }

    /**
     * Must run after the balance enquiry, since it reads name, expDate and the balance strings
     * without null checks.
     */
    private void setupViews(){
        mCardNo = findViewById(R.id.mCardNo);
        mName = findViewById(R.id.mName);
        mBirthDate = findViewById(R.id.mBirthDate);
        mExpDate = findViewById(R.id.mExpDate);
        mPointBalTitle = findViewById(R.id.mPointBalTitle);
        mBalAmount = findViewById(R.id.mBalAmount);
        mBalPoint = findViewById(R.id.mBalPoint);
        mBalCash = findViewById(R.id.mBalCash);
        mCashBalanceLayout = findViewById(R.id.mCashBalanceLayout);
        mNoVoucherLayout = findViewById(R.id.mNoVoucherLayout);
        mVoucherList = findViewById(R.id.mVoucherList);
        mDone = findViewById(R.id.mDone);
        mConfirmBtnLayout = findViewById(R.id.mConfirmBtnLayout);

        mCardNo.setText(CommonUtil.getFormattedCardNo(card_no));
        mName.setText(name.trim());

        // A "-" expiry shows the lifetime text. Any other value is parsed as "yyyy-MM-dd HH:mm:ss"
        // and only the "yyyy-MM-dd" part is shown.
        if (expDate.equalsIgnoreCase("-"))
            mExpDate.setText(getString(R.string.lifetime));
        else
            mExpDate.setText(CommonUtil.formatDate(expDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));

        mBirthDate.setText(birthDate);
        // Both balances present: the cash row is shown, with amount, points and cash filled. No
        // points: the cash value goes in the amount field and the points view is hidden. Points
        // only: amount and points are shown. If both are empty, the second branch shows the empty
        // cash value.
        if (!balPoint.equalsIgnoreCase("") && !balCash.equalsIgnoreCase("")){
            mCashBalanceLayout.setVisibility(View.VISIBLE);
            mPointBalTitle.setText(getString(R.string.point_balance));
            mBalAmount.setText(getString(R.string.trx_amount,balAmount));
            mBalPoint.setText(getString(R.string.bracket_pts,balPoint));
            mBalCash.setText(getString(R.string.trx_amount,balCash));
        }
        else if (balPoint.equalsIgnoreCase("")){
            mBalAmount.setText(getString(R.string.trx_amount,balCash));
            mBalPoint.setVisibility(View.GONE);
        }
        else {
            mBalAmount.setText(getString(R.string.trx_amount,balAmount));
            mBalPoint.setText(getString(R.string.bracket_pts,balPoint));
        }

        // OTP voucher
        if (voucherMode.equalsIgnoreCase("2"))
            mConfirmBtnLayout.setVisibility(View.VISIBLE);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqVoucherRedemptionByOTP();
            }
        });

        // Recycler View - Voucher List
        manageAdapter(voucherList);
    }

    /**
     * An empty list shows the no-voucher layout instead of the RecyclerView. Otherwise a new
     * adapter is built over the same list instance each time this runs.
     */
    private void manageAdapter(ArrayList<Transactions> data){
        if (data.size() == 0){
            mNoVoucherLayout.setVisibility(View.VISIBLE);
            mVoucherList.setVisibility(View.GONE);
        }
        else {
            mNoVoucherLayout.setVisibility(View.GONE);
            mVoucherList.setVisibility(View.VISIBLE);
            mVoucherList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mVoucherList.setLayoutManager(mLayoutManager);
            mAdapter = new CardViewAdapter(data);
            mVoucherList.setAdapter(mAdapter);
        }
    }

    /**
     * Shown only from an item tap outside mode "2". It cannot be cancelled by back or outside
     * touch, so only Cancel or goNext close it.
     */
    private void displayRedemptionConfirmation(){
        final Dialog dialog = new Dialog(this);
        confirmDialog = dialog;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_voucher_confirmation);

        TextView mCardNo = dialog.findViewById(R.id.mCardNo);
        TextView mName = dialog.findViewById(R.id.mName);
        TextView mVoucherName = dialog.findViewById(R.id.mVoucherName);
        LinearLayout mPinLayout = dialog.findViewById(R.id.mPinLayout);
        OtpView pin_no = dialog.findViewById(R.id.pin_no);
        Button mConfirm = dialog.findViewById(R.id.mConfirm);
        Button mCancel = dialog.findViewById(R.id.mCancel);

        // Set Content
        mCardNo.setText(CommonUtil.getFormattedCardNo(card_mobile));
        mName.setText(name.trim());
        mVoucherName.setText(selectedVoucher.getVoucherName());

        // Set Pin
        if (requirePIN()) {
            pin_no.setTextSize(10);
            pin_no.requestFocus();
            pin_no.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    // Hides the keyboard once every PIN digit has been entered.
                    hideKeyboardFrom(VoucherListActivity.this, pin_no);
                }
            });
        }
        else {
            mPinLayout.setVisibility(View.GONE);
        }

        // Button Onclick
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a PIN of exactly six characters is sent. An empty entry gets the blank
                // error, and one like "1234" gets the length error.
                if (requirePIN()){
                    boolean checkResult = true;
                    redeemPin = pin_no.getText().toString();

                    if (redeemPin.length() == 0){
                        pin_no.setError(getString(R.string.err_blank_pin));
                        checkResult = false;
                    }

                    if (checkResult && redeemPin.length() != 6){
                        pin_no.setError(getString(R.string.err_wrong_pin_length));
                        checkResult = false;
                    }

                    if (checkResult)
                        reqVoucherRedemptionByCard();
                }
                else
                    reqVoucherRedemptionByCard();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Transparent background, full width
        try {
            // The transparent background is set before show(), but the full-width layout after it.
            // Any exception is only logged, so the dialog may not appear.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch(Exception e){
            Log.e("displayAlertDialog", e.getMessage());
        }
    }

    /**
     * Check Block Trx PIN
     */
    private Boolean requirePIN(){
        // If customer has cash only and block trx pin is set, then require pin
        if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1") && (!balCash.equalsIgnoreCase("") && balPoint.equalsIgnoreCase(""))){
            // Taken together: points-only always needs a PIN, cash-only or both need one only when
            // BlockTrxPinIndicator is "1", and neither balance never needs one.
            return true;
        }
        // If customer have points only, then require pin
        else if (!balPoint.equalsIgnoreCase("") && balCash.equalsIgnoreCase("")){
            return true;
        }
        // If customer has cash and points and block trx pin is set, then require pin
        else if (!balCash.equalsIgnoreCase("") && !balPoint.equalsIgnoreCase("")
                && merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1"))
            return true;
        else
            return false;
    }

    /**
     * Binds each Transactions in the shared voucher list to a card row. A row tap sets
     * selectedVoucher, and the info icon opens the details screen.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder>{
        private ArrayList mDataset;

        public CardViewAdapter(ArrayList myDataset) {
            mDataset = myDataset;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_voucher_list_item, parent, false);
            CardViewAdapter.ViewHolder vh = new CardViewAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(CardViewAdapter.ViewHolder holder, int position) {
            final Transactions data = (Transactions) mDataset.get(position);

            // Loads the voucher picture, showing default_voucher while loading and on error.
            Glide.with(VoucherListActivity.this)
                    .load(data.getPicture())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_voucher)
                            .dontAnimate()
                            .error(R.drawable.default_voucher)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.mImage);
            holder.mVoucherName.setText(data.getVoucherName());

            // An empty expiry reads as valid all the time. Otherwise it is reformatted from
            // "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy".
            if (data.getExpiryDate().length() == 0)
                holder.mDate.setText(getString(R.string.valid_all_the_time));
            else
                holder.mDate.setText(getString(R.string.valid_until,CommonUtil.formatDate(data.getExpiryDate(),"yyyy-MM-dd HH:mm:ss","dd MMM yyyy")));

            // The quantity must be an integer string or parseInt throws. The badge appears only
            // for quantities above 1.
            if (Integer.parseInt(data.getQuantity()) > 1){
                holder.mQuantityLayout.setVisibility(View.VISIBLE);
                holder.mQuantity.setText(data.getQuantity());
            }
            else
                holder.mQuantityLayout.setVisibility(View.GONE);

            // Only one voucher in the list, don't display the grey line
            if (voucherList.size() < 2)
                holder.mGreyLine.setVisibility(View.GONE);

            // Opens VoucherDetailsActivity for this voucher without selecting it for redemption.
            holder.mInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VoucherListActivity.this, VoucherDetailsActivity.class);
                    intent.putExtra(Transactions.class.getName(),data);
                    startActivity(intent);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In OTP mode a tap only reassigns selectedVoucher, which already holds the
                    // single voucher.
                    selectedVoucher = data;
                    if (!voucherMode.equalsIgnoreCase("2"))
                        displayRedemptionConfirmation();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImage, mInfo;
            private TextView mVoucherName, mDate, mQuantity;
            private LinearLayout mQuantityLayout;
            private View mGreyLine;

            /**
             * Looks up each row view once so onBindViewHolder can reuse them.
             */
            public ViewHolder(View layout) {
                super(layout);
                mImage = layout.findViewById(R.id.mImage);
                mVoucherName = layout.findViewById(R.id.mVoucherName);
                mDate = layout.findViewById(R.id.mDate);
                mQuantity = layout.findViewById(R.id.mQuantity);
                mQuantityLayout = layout.findViewById(R.id.mQuantityLayout);
                mInfo = layout.findViewById(R.id.mInfo);
                mGreyLine = layout.findViewById(R.id.mGreyLine);
            }
        }
    }

    /**
     * Finishes the last created instance. Any exception, including one raised when no instance
     * exists yet, is only printed.
     */
    public static void finishBeforeForceLogout() {
        try {
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onActivityResult once the receipt returns RESULT_OK, so the caller also receives
     * RESULT_OK.
     */
    public void finishAndClose(){
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Creates a new non-cancelable dialog each call and replaces the static reference to the
     * previous one.
     */
    private void showProgress() {
        this.progress = new ProgressDialog(this,R.style.AlertDialogCustom);
        this.progress.setTitle(getString(R.string.title_loading));
        this.progress.setMessage(getString(R.string.wait_while_loading));
        this.progress.setCancelable(false);
        this.progress.show();
    }

    /**
     * Dismisses only when a dialog exists and is showing. A failure while dismissing is printed,
     * not thrown.
     */
    public void cancelProgress() {
        if (this.progress != null && this.progress.isShowing()) {
            try {
                this.progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from goNext. Any other result leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finishAndClose();
        }
    }
}
