/*
 * Builds a read-only receipt screen for one loyalty card transaction that arrives in the launching
 * intent, then lets the user close it or save it as an image. onCreate reads the transaction, its
 * type code and a history flag, and setupViews does the rest. It finds every view and runs two
 * switches on the type code: the first builds the bold amount strings and hides unused rows, the
 * second sets titles and labels and derives the previous balance. It then fills merchant, card
 * holder and transaction fields, with merchant details read from two stored profiles through
 * CommonUtil. Saving checks the storage permission first and may resume in
 * onRequestPermissionsResult before capturing the scroll view's content.
 */
package com.ixbevan.lms.hybridmerchant;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.Constant;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.google.zxing.WriterException;

import java.math.BigDecimal;

public class ReceiptActivity extends BaseActivity {

    private ScrollView mScrollView;
    private ImageView mLogo,mQR;
    private TextView mSuccessTitle,mMerchantLocation,mMerchantPhone,mMerchantName,mMID,mTID,mTrxName,mCardNo,mName,mMobileNo,mEmail,
            mBirthDate,mExpiryDate,mTrxDate,mReceiptNo,mSalesID,mVoid_ID,mTrxAmtTitle,mBonusAmtTitle,mPrevAmt,mTrxAmount,mBonusAmount,mBalAmount,mClickQR,mVoucherName;
    private Button mDone,SaveReceipt;
    private LinearLayout mSuccessImageLayout,mReceiptLayout,mMobileNoLayout, mEmailLayout, mVoucherLayout,mBonusLayout,mPrevAmtLayout,mTrxAmountLayout,
            mBalAmountLayout,mVoidIDLayout,mTrxDateLayout,mActivationQRLayout;
    private View mMiddleLine,mBottomLine;
    /**
     * Set to this in onCreate and passed to CommonUtil.TextToImageEncode when the activation QR is
     * built.
     */
    private Activity activity;
    private Transactions transaction;
    /**
     * When true, setupViews hides the success title, success image and QR hint, and relabels the
     * done button with the back string.
     */
    private Boolean isHistoryReceipt = false;
    /**
     * Filled by setupViews. The amount strings default to empty, so types that never assign one
     * render blank text there: prevAmount stays empty for everything but T, C, R and V, and
     * bonusAmount for everything but A, D, T and C.
     */
    private String cardNoPin,prevAmount = "",trxAmount = "",trxType,balAmount = "",bonusAmount = "",name = ""
            ,mobileNo = "",email = "",birthDate = "";
    /**
     * QR image of card number plus pin, built only for type A. It is shared with showBigQRPopup so
     * the dialog shows the same bitmap, and stays null for other types or when encoding fails.
     */
    private Bitmap currentQRBitmap = null;
    /**
     * Logo bytes decoded from the merchant's Base64 logo string and handed to Glide.
     */
    private byte[] imageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        hideActionBarBack(getSupportActionBar());
        activity = this;

        // The transaction parcel is keyed by the Transactions class name. setupViews uses both it
        // and trxType without null checks, so both extras must be present; a null trxType makes
        // the String switch throw NullPointerException.
        transaction = getIntent().getParcelableExtra(Transactions.class.getName());
        trxType = getIntent().getStringExtra(getString(R.string.trx_type));
        // Defaults to false when the launcher does not pass the flag.
        isHistoryReceipt = getIntent().getBooleanExtra(getString(R.string.history_receipt), false);

        // Runs only after the extras are read, since every branch in setupViews depends on them.
        setupViews();
    }

    private void setupViews() {


        mScrollView = findViewById(R.id.mScrollView);
        mLogo = findViewById(R.id.mLogo);
        mSuccessTitle = findViewById(R.id.mSuccessTitle);
        mMerchantLocation = findViewById(R.id.mMerchantLocation);
        mMerchantPhone = findViewById(R.id.mMerchantPhone);
        mMerchantName = findViewById(R.id.mOutletName);
        mMID = findViewById(R.id.mMID);
        mTID = findViewById(R.id.mTID);
        mTrxName = findViewById(R.id.mTrxName);
        mCardNo = findViewById(R.id.mCardNo);
        mName = findViewById(R.id.mName);
        mMobileNo = findViewById(R.id.mMobileNo);
        mEmail = findViewById(R.id.mEmail);
        mBirthDate = findViewById(R.id.mBirthDate);
        mExpiryDate = findViewById(R.id.mExpiryDate);
        mTrxDate = findViewById(R.id.mTrxDate);
        mReceiptNo = findViewById(R.id.mReceiptNo);
        mSalesID = findViewById(R.id.mSalesID);
        mVoid_ID = findViewById(R.id.mVoidID);
        mVoucherName = findViewById(R.id.mVoucherName);
        mPrevAmt = findViewById(R.id.mPrevAmt);
        mVoidIDLayout = findViewById(R.id.mVoidIDLayout);
        mTrxAmtTitle = findViewById(R.id.mTrxAmtTitle);
        mBonusAmtTitle = findViewById(R.id.mBonusAmtTitle);
        mTrxAmount = findViewById(R.id.mTrxAmount);
        mBonusAmount = findViewById(R.id.mBonusAmount);
        mBalAmount = findViewById(R.id.mBalAmount);
        mQR = findViewById(R.id.mQR);
        mClickQR = findViewById(R.id.mClickQR);
        mDone = findViewById(R.id.mDone);
        SaveReceipt = findViewById(R.id.SaveReceipt);
        mSuccessImageLayout = findViewById(R.id.mSuccessImageLayout);
        mMobileNoLayout = findViewById(R.id.mMobileNoLayout);
        mEmailLayout = findViewById(R.id.mEmailLayout);
        mTrxDateLayout = findViewById(R.id.mTrxDateLayout);
        mReceiptLayout = findViewById(R.id.mReceiptLayout);
        mVoucherLayout = findViewById(R.id.mVoucherLayout);
        mPrevAmtLayout = findViewById(R.id.dPrevAmtLayout);
        mTrxAmountLayout = findViewById(R.id.mTrxAmountLayout);
        mBonusLayout = findViewById(R.id.mBonusLayout);
        mBalAmountLayout = findViewById(R.id.mBalAmountLayout);
        mActivationQRLayout = findViewById(R.id.mActivationQRLayout);
        mMiddleLine = findViewById(R.id.mMiddleLine);
        mBottomLine = findViewById(R.id.mBottomLine);

        if (isHistoryReceipt) {
            mSuccessTitle.setVisibility(View.GONE);
            mSuccessImageLayout.setVisibility(View.GONE);
            mClickQR.setVisibility(View.GONE);
            mDone.setText(getString(R.string.back));
        }

        // Zero width with weight 1 makes each value view share a TableRow's spare width evenly.
        // The same instance is assigned to every view that needs it in the switch below.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        // First pass, keyed on the type code: builds the HTML amount strings and hides rows per
        // type family. PR, VR and unknown codes match nothing here; PR builds its strings in the
        // second switch instead.
        switch (trxType) {
            case "PW":
            case "PV":
                hideViewForPointRewardRedeem();
                // Only the whole part of the sales amount is shown as points. "12.50" splits on
                // the literal dot into "12" and "50", so 12 goes to bracket_pts; an amount without
                // a dot yields the whole string as separated[0].
                String[] separated = transaction.getSalesAmount().split("\\.");
                trxAmount = "<b>"+getString(R.string.trx_amount,transaction.getSalesAmount())+"</b> "+getString(R.string.bracket_pts,separated[0]);
                balAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBalAmount()))+"</b> "+getString(R.string.bracket_pts, transaction.getBalPoint());
                break;
            case "A"://Activation
            case "D"://Deactivation
                trxAmount = "<b>"+getString(R.string.trx_amount,transaction.getSalesAmount())+"</b>";
                balAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBalAmount()))+"</b>";
                bonusAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBonusAmount()))+"</b>";
                // Only the transaction and bonus values get the weighted params for A and D; their
                // previous-amount row is hidden later by the helper each case calls.
                mTrxAmount.setLayoutParams(layoutParams);
                mBonusAmount.setLayoutParams(layoutParams);
                break;
            case "T"://Cash Top up
            case "C": //Void Top up
                hideViewForTopUp();
                trxAmount = "<b>"+getString(R.string.trx_amount,transaction.getSalesAmount())+"</b>";
                balAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBalAmount()))+"</b>";
                bonusAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBonusAmount()))+"</b>";
                mPrevAmt.setLayoutParams(layoutParams);
                mTrxAmount.setLayoutParams(layoutParams);
                mBonusAmount.setLayoutParams(layoutParams);
                mBalAmount.setLayoutParams(layoutParams);
                break;
            case "R": //Cash Redeem
            case "V": //Void Cash Redeem
                hideViewForCashRedeem();
                trxAmount = "<b>"+getString(R.string.trx_amount,transaction.getSalesAmount())+"</b>";
                balAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBalAmount()))+"</b>";
                mTrxAmount.setLayoutParams(layoutParams);
                mPrevAmt.setLayoutParams(layoutParams);
                mBalAmount.setLayoutParams(layoutParams);
                break;
        }

        // Second pass, run after the amount strings exist, sets the action bar title, success
        // text, transaction name and labels. The void types PV, D, C and V keep the void ID row;
        // every other listed type hides it. getSupportActionBar must not return null here.
        switch (trxType) {
            case "PW"://Point Reward
                getSupportActionBar().setTitle(getResources().getText(R.string.reward_receipt));
                mSuccessTitle.setText(getString(R.string.success_reward));
                mTrxName.setText(getString(R.string.reward));
                mTrxAmtTitle.setText(getString(R.string.reward_amt_));
                mVoidIDLayout.setVisibility(View.GONE);
                break;
            case "PV"://Void Point Reward
                getSupportActionBar().setTitle(getResources().getText(R.string.void_reward_receipt));
                mSuccessTitle.setText(getString(R.string.success_void_reward));
                mTrxName.setText(getString(R.string.void_reward));
                mTrxAmtTitle.setText(getString(R.string.void_amt));
                break;
            case "PR"://Point Redemption
                getSupportActionBar().setTitle(getResources().getText(R.string.redemption_receipt));
                hideViewForPointRewardRedeem();
                mVoidIDLayout.setVisibility(View.GONE);
                mSuccessTitle.setText(getString(R.string.success_redeem));
                mTrxName.setText(getString(R.string.redemption));
                mTrxAmtTitle.setText(getString(R.string.redemption_amt_));
                // PR shows the transaction's own sales point value instead of splitting the sales
                // amount as PW and PV do.
                trxAmount = "<b>"+getString(R.string.trx_amount,transaction.getSalesAmount())+"</b> "+getString(R.string.bracket_pts,transaction.getSalesPoint());
                balAmount = "<b>"+getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(transaction.getBalAmount()))+"</b> "+getString(R.string.bracket_pts, transaction.getBalPoint());
                break;
            case "A"://Activation
                getSupportActionBar().setTitle(getResources().getText(R.string.activation_receipt));
                hideViewForActivation();
                mVoidIDLayout.setVisibility(View.GONE);
                mSuccessTitle.setText(getString(R.string.success_activation));
                mTrxName.setText(getString(R.string.activation));
                mTrxAmtTitle.setText(getString(R.string.d_activation_amt));
                // QR content is the trimmed card number followed directly by the QR pin, with no
                // separator.
                cardNoPin = transaction.getCardNo().trim()+transaction.getQrPin(); // Activation QR Generate
                try {

                    // On WriterException the trace is printed and currentQRBitmap stays null, so
                    // both the image view and the popup get a null bitmap.
                    currentQRBitmap = CommonUtil.TextToImageEncode(cardNoPin,activity);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                mQR.setImageBitmap(currentQRBitmap);
                // Tapping the small QR opens an enlarged copy in a dialog.
                mQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBigQRPopup();
                    }
                });
                break;
            case "D"://Deactivation
                getSupportActionBar().setTitle(getResources().getText(R.string.deactivation_receipt));
                hideViewForDeactivation();
                mSuccessTitle.setText(getString(R.string.success_deactivate));
                mTrxName.setText(getString(R.string.deactivation));
                mTrxAmtTitle.setText(getString(R.string.void_amt));
                mBonusAmtTitle.setText(getString(R.string.void_bonus_amt));
                break;
            // The top-up previous balance is worked back from the new one as balance minus (sales
            // plus bonus), e.g. 150 - (100 + 10) = 40. All three amounts must parse as BigDecimal,
            // or the constructor throws.
            case "T"://Cash Top up
                mVoidIDLayout.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getText(R.string.topup_receipt));
                mSuccessTitle.setText(getString(R.string.success_topup));
                mTrxName.setText(getString(R.string.cash_top_up));
                mTrxAmtTitle.setText(getString(R.string.d_topup_amt));
                //Calculate from transaction data
                prevAmount = getString(R.string.trx_amount, CommonUtil.formatBigDecimalDisplay(
                        String.valueOf(
                                new BigDecimal(transaction.getBalAmount()).subtract(new BigDecimal(transaction.getSalesAmount()).add(new BigDecimal(transaction.getBonusAmount())))
                        )
                ));
                break;
            // A void top-up adds the amounts back instead: balance + sales + bonus, e.g. 40 + 100
            // + 10 = 150.
            case "C": //Void Top up
                getSupportActionBar().setTitle(getResources().getText(R.string.void_topup_receipt));
                mSuccessTitle.setText(getString(R.string.success_void_topup));
                mTrxName.setText(getString(R.string.void_cash_topup));
                mTrxAmtTitle.setText(getString(R.string.void_amt));
                mBonusAmtTitle.setText(getString(R.string.void_bonus_amt));
                prevAmount  = getString(R.string.trx_amount,CommonUtil.formatBigDecimalDisplay(
                        String.valueOf(
                                new BigDecimal(transaction.getBalAmount()).add(new BigDecimal(transaction.getSalesAmount()).add(new BigDecimal(transaction.getBonusAmount())))
                        )
                ));
                break;
            // A cash redeem adds back only the sales amount, e.g. balance 70 + sales 30 = 100;
            // there is no bonus term.
            case "R":  //Cash Redeem
                mVoidIDLayout.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getText(R.string.cash_redemption_receipt));
                mSuccessTitle.setText(getString(R.string.success_cash_redeem));
                mTrxName.setText(getString(R.string.cash_redemption));
                mTrxAmtTitle.setText(getString(R.string.redemption_amt_));
                prevAmount = getString(R.string.trx_amount,CommonUtil.formatBigDecimalDisplay(
                        String.valueOf(
                                new BigDecimal(transaction.getBalAmount()).add(new BigDecimal(transaction.getSalesAmount()))
                        )
                ));
                break;
            // A void redeem subtracts the sales amount, e.g. 100 - 30 = 70.
            case "V": //Void Cash Redeem
                getSupportActionBar().setTitle(getResources().getText(R.string.void_cash_redemption_receipt));
                mSuccessTitle.setText(getString(R.string.success_void_redeem));
                mTrxName.setText(getString(R.string.void_cash_redemption));
                mTrxAmtTitle.setText(getString(R.string.void_amt));
                prevAmount = getString(R.string.trx_amount,CommonUtil.formatBigDecimalDisplay(
                        String.valueOf(
                                new BigDecimal(transaction.getBalAmount()).subtract(new BigDecimal(transaction.getSalesAmount()))
                        )
                ));
                break;

            // Voucher redemption hides every contact, receipt and amount row and shows only the
            // voucher name. Its sales ID field is filled with the voucher member ID further down.
            case "VR": //Voucher Redemption
                getSupportActionBar().setTitle(getResources().getText(R.string.voucher_receipt));
                mSuccessTitle.setText(getString(R.string.success_redeem_voucher));
                mTrxName.setText(getString(R.string.voucher_redemption));
                mEmailLayout.setVisibility(View.GONE);
                mMobileNoLayout.setVisibility(View.GONE);
                mVoidIDLayout.setVisibility(View.GONE);
                mReceiptLayout.setVisibility(View.GONE);
                mPrevAmtLayout.setVisibility(View.GONE);
                mTrxAmountLayout.setVisibility(View.GONE);
                mBonusLayout.setVisibility(View.GONE);
                mBalAmountLayout.setVisibility(View.GONE);
                mVoucherName.setText(transaction.getVoucherName());
                break;
        }

        // Retrieve Merchant Data
        MerchantProfile merchant = CommonUtil.getMerchantSetting(this);
        // The logo is stored as Base64 text and decoded to bytes for Glide. The loading
        // placeholder shows until the image is ready, and the merchant_logo drawable shows if
        // loading fails.
        imageBytes = Base64.decode(merchant.getMerchantLogo(), Base64.DEFAULT);
        Glide.with(this)
                .load(imageBytes)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_white)
                        .dontAnimate()
                        .error(R.drawable.merchant_logo)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);

        // MID and TID come from a second stored profile, while outlet name, address, phone and
        // logo come from the settings profile read above.
        MerchantProfile profile = CommonUtil.getMerchantProfile(this);
        mMID.setText(getString(R.string.mid_, profile.getMID()));
        mTID.setText(getString(R.string.tid_,profile.getTID()));
        // A null address is replaced only on the in-memory profile, and the location view keeps
        // its layout text. An empty address hides the view.
        if (merchant.getMerchantAddress() == null) {
            merchant.setMerchantAddress("");
        } else {
            if (merchant.getMerchantAddress().equalsIgnoreCase("")) {
                mMerchantLocation.setVisibility(View.GONE);
            } else {
                mMerchantLocation.setText(merchant.getMerchantAddress());
            }
        }

        // A contact number that is blank after trimming prints "-" with the tel label. A null one
        // is replaced only on the profile, and the phone view is left as laid out.
        if (merchant.getMerchantContactNo() == null) {
            merchant.setMerchantContactNo("");
        } else {
            if (merchant.getMerchantContactNo().trim().equalsIgnoreCase("")) {
                mMerchantPhone.setText(getString(R.string.tel_,"-"));
            } else {
                mMerchantPhone.setText(getString(R.string.tel_,merchant.getMerchantContactNo()));
            }
        }
        mMerchantName.setText(merchant.getOutletName());
        mCardNo.setText(CommonUtil.getFormattedCardNo(transaction.getCardNo()));
        // Every listed type except T, C, R and V has hidden the previous-amount row, so the empty
        // string set here is not visible for them.
        mPrevAmt.setText(prevAmount);

        // A null or whitespace-only holder field shows "-". Mobile, email and birth date below
        // follow the same rule.
        if (transaction.getName() != null) {
            name = transaction.getName();
            if (name.trim().equalsIgnoreCase("")) {
                name = "-";
            }
        } else {
            name = "-";
        }

        if (transaction.getMobileNo() != null) {
            mobileNo = transaction.getMobileNo();
            if (mobileNo.trim().equalsIgnoreCase("")) {
                mobileNo = "-";
            }
        } else {
            mobileNo = "-";
        }

        if (transaction.getEmail() != null) {
            email = transaction.getEmail();
            if (email.trim().equalsIgnoreCase("")) {
                email = "-";
            }
        } else {
            email = "-";
        }

        if (transaction.getBirthDate() != null) {
            birthDate = transaction.getBirthDate();
            if (birthDate.trim().equalsIgnoreCase("")) {
                birthDate = "-";
            }
        } else {
            birthDate = "-";
        }

        mName.setText(name);
        mMobileNo.setText(mobileNo);
        mEmail.setText(email);
        mBirthDate.setText(birthDate);

        // A null expiry is normalised to an empty string so the equalsIgnoreCase checks below
        // cannot hit null.
        if (transaction.getExpiryDate() == null ) {
            transaction.setExpiryDate("");
        }

        // An expiry of "-" is shown as the lifetime string and an empty one as "-". Anything else
        // is reparsed from "yyyy-MM-dd HH:mm:ss" and shown without its time part.
        if (transaction.getExpiryDate().equalsIgnoreCase("-")) {
            mExpiryDate.setText(getString(R.string.lifetime));
        } else if (transaction.getExpiryDate().equalsIgnoreCase("")) {
            mExpiryDate.setText("-");
        } else {
            mExpiryDate.setText(CommonUtil.formatDate(transaction.getExpiryDate(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }

        mTrxDate.setText(transaction.getSalesDate());


        // VR puts the voucher member ID in the sales ID row, hides both divider lines and never
        // renders the amount strings. Other types go through Html.fromHtml so the <b> markup built
        // above shows as bold.
        if (trxType.equalsIgnoreCase("VR")) {
            mSalesID.setText(transaction.getVoucherMemberId());
            mMiddleLine.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
        } else {
            mTrxAmount.setText(Html.fromHtml(trxAmount));
            mBalAmount.setText(Html.fromHtml(balAmount));
            mBonusAmount.setText(Html.fromHtml(bonusAmount));

            // The bill number is trimmed directly, so it must be non-null; a blank one shows "-".
            if (transaction.getBillNo().trim().equalsIgnoreCase("")) {
                mReceiptNo.setText("-");
            } else {
                mReceiptNo.setText(transaction.getBillNo());
            }
            mSalesID.setText(transaction.getSalesId());
            // The offline ID is set even for types that hid the void ID row, where it simply stays
            // invisible.
            mVoid_ID.setText(transaction.getOfflineId());
        }

        // Done and the back key both go through finishAndClose, so the caller receives RESULT_OK
        // either way.
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndClose();
            }
        });

        // Saving goes through the permission check, which triggers the capture itself once the
        // permission is held.
        SaveReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
    }

    /**
     * Used by PW, PV and PR: hides the contact, voucher, previous-amount and bonus rows, leaving
     * name, card and amount rows.
     */
    private void hideViewForPointRewardRedeem() {
        mEmailLayout.setVisibility(View.GONE);
        mMobileNoLayout.setVisibility(View.GONE);
        mVoucherLayout.setVisibility(View.GONE);
        mPrevAmtLayout.setVisibility(View.GONE);
        mBonusLayout.setVisibility(View.GONE);
    }

    /**
     * Activation keeps the contact and bonus rows and hides only voucher and previous amount.
     */
    private void hideViewForActivation() {
        mVoucherLayout.setVisibility(View.GONE);
        mPrevAmtLayout.setVisibility(View.GONE);
    }

    /**
     * Same two rows as activation, so deactivation also shows contact and bonus details.
     */
    private void hideViewForDeactivation() {
        mVoucherLayout.setVisibility(View.GONE);
        mPrevAmtLayout.setVisibility(View.GONE);
    }

    /**
     * Top-up and void top-up keep the previous-amount and bonus rows, because the previous balance
     * is derived for T and C.
     */
    private void hideViewForTopUp() {
        mEmailLayout.setVisibility(View.GONE);
        mMobileNoLayout.setVisibility(View.GONE);
        mVoucherLayout.setVisibility(View.GONE);
    }

    /**
     * Cash redeem also hides the bonus row, since its amount strings include no bonus.
     */
    private void hideViewForCashRedeem() {
        mEmailLayout.setVisibility(View.GONE);
        mMobileNoLayout.setVisibility(View.GONE);
        mVoucherLayout.setVisibility(View.GONE);
        mBonusLayout.setVisibility(View.GONE);
    }

    /**
     * Android requires window features to be requested before content is set, hence
     * requestWindowFeature comes first. The window is resized after show to full width with
     * wrapped height.
     */
    private void showBigQRPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation_qr);
        ImageView mBigQrCode = dialog.findViewById(R.id.mBigQrCode);
        mBigQrCode.setImageBitmap(currentQRBitmap);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reports RESULT_OK no matter how the screen is left, then finishes.
     */
    private void finishAndClose() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * On API 23 and above the write permission is checked at runtime. When it is missing, the
     * result arrives in onRequestPermissionsResult under MY_STORAGE_REQUEST_CODE and the capture
     * resumes there. Below API 23 the capture runs at once. Both paths pass the first child's full
     * height and width, so the whole receipt is captured, not just the visible part.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int val = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (val != PackageManager.PERMISSION_GRANTED) {
                String[] permissionRequest = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                requestPermissions(permissionRequest, Constant.MY_STORAGE_REQUEST_CODE);
            } else {
                // call method to get Bitmap and save it
                getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
            }
        } else {
            // call method to get Bitmap and save it
            getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the super call. An empty grantResults counts as a denial
        // and shows the reminder dialog.
        if (requestCode == Constant.MY_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "Storage permission granted");
                // call method to get Bitmap and save it
                getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
            } else {
                Log.e("Permission", "Storage permission denied");
                displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
            }
        }
    }

    /**
     * The back key behaves like the done button instead of the default finish, so RESULT_OK is
     * still set.
     */
    @Override
    public void onBackPressed() {
        finishAndClose();
    }
}
