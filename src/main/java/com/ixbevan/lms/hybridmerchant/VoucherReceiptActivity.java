/*
 * Shows a receipt for a redeemed voucher. onCreate reads a Transactions object from the launching
 * intent. setupViews then fills the receipt from that object and from the stored merchant setting
 * and profile, loads the merchant logo with Glide, and wires the two buttons. Done and the back
 * key both close the screen with RESULT_OK. Save first checks storage permission; on API 23 and
 * above a missing permission is requested, and onRequestPermissionsResult either hands the scroll
 * view's content to getReceipt or shows a warning dialog.
 */
package com.ixbevan.lms.hybridmerchant;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.Constant;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;

public class VoucherReceiptActivity extends BaseActivity {

    private ImageView mLogo;
    private TextView mMerchantLocation;
    private TextView mMerchantPhone;
    private TextView mMerchantName;
    private TextView mMID;
    private TextView mTID;
    private TextView mCardNo;
    private TextView mName;
    private TextView mBirthDate;
    private TextView mExpiryDate;
    private TextView mVoucherName;
    private TextView mRedeemDate;
    private TextView mVoucherMemberID;
    private Button mDone;
    private Button SaveReceipt;

    private ScrollView mScrollView;

    /**
     * Set once in onCreate from the intent extra keyed by the Transactions class name; setupViews
     * reads it with no null check, so the launching intent must carry it.
     */
    private Transactions voucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_voucher_receipt);
        hideActionBarBack(getSupportActionBar());
        getSupportActionBar().setTitle(getResources().getText(R.string.voucher_receipt));
        // Must come before setupViews, which dereferences voucher right away.
        voucher = getIntent().getParcelableExtra(Transactions.class.getName());
        setupViews();
    }

    private void setupViews() {
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        mLogo = (ImageView) findViewById(R.id.mLogo);
        mMerchantLocation = (TextView) findViewById(R.id.mMerchantLocation);
        mMerchantPhone = (TextView) findViewById(R.id.mMerchantPhone);
        mMerchantName = (TextView) findViewById(R.id.mOutletName);
        mMID = (TextView) findViewById(R.id.mMID);
        mTID = (TextView) findViewById(R.id.mTID);
        mCardNo = (TextView) findViewById(R.id.mCardNo);
        mName = (TextView) findViewById(R.id.mName);
        mBirthDate = (TextView) findViewById(R.id.mBirthDate);
        mExpiryDate = (TextView) findViewById(R.id.mExpiryDate);
        mVoucherName = (TextView) findViewById(R.id.mVoucherName);
        mRedeemDate = (TextView) findViewById(R.id.mRedeemDate);
        mVoucherMemberID = (TextView) findViewById(R.id.mVoucherMemberID);
        mDone = (Button) findViewById(R.id.mDone);
        SaveReceipt = (Button) findViewById(R.id.SaveReceipt);

        // The setting supplies logo, address, phone and outlet name, while the profile fetched
        // below supplies only MID and TID.
        MerchantProfile merchantSetting = CommonUtil.getMerchantSetting(this);
        // A placeholder shows while the logo loads, and the no_card drawable replaces it if
        // loading fails.
        Glide.with(this)
                .load(merchantSetting.getMerchantLogo())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_white)
                        .dontAnimate()
                        .error(R.drawable.no_card)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);

        MerchantProfile merchantProfile = CommonUtil.getMerchantProfile(this);
        mMID.setText(getString(R.string.mid_, merchantProfile.getMID()));
        mTID.setText(getString(R.string.tid_, merchantProfile.getTID()));
        mMerchantLocation.setText(merchantSetting.getMerchantAddress());
        mMerchantPhone.setText(getString(R.string.tel_, merchantSetting.getMerchantContactNo()));
        mMerchantName.setText(merchantSetting.getOutletName());
        // The card number is trimmed before formatting, so getCardNo must not return null here.
        mCardNo.setText(CommonUtil.getFormattedCardNo(voucher.getCardNo().trim()));
        mName.setText(voucher.getName());
        mBirthDate.setText(voucher.getBirthDate());
        mExpiryDate.setText(voucher.getValidThru());
        mVoucherName.setText(voucher.getVoucherName());
        mRedeemDate.setText(voucher.getSalesDate());
        mVoucherMemberID.setText(voucher.getVoucherMemberId());

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndClose();
            }
        });

        SaveReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
    }

    /**
     * Shared by the Done button and the back key, so either way out reports RESULT_OK to the
     * caller.
     */
    private void finishAndClose() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Below API 23, storage permission is granted at install time, so the capture runs at once.
     * The height and width come from the scroll view's first child, which holds the whole receipt.
     * Its height can exceed the visible scroll view when the receipt scrolls.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Nothing is captured here; the answer arrives later in
                // onRequestPermissionsResult, which matches it by this same request code.
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Constant.MY_STORAGE_REQUEST_CODE);
            } else {
                getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
            }
        } else {
            getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.MY_STORAGE_REQUEST_CODE:
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only index 0 is checked because exactly one permission was requested.
                    Log.e("Permission", "Storage permission granted");
                    getReceipt(mScrollView, mScrollView.getChildAt(0).getHeight(), mScrollView.getChildAt(0).getWidth());
                } else {
                    Log.e("Permission", "Storage permission denied");
                    // Denial leaves the receipt unsaved; the user can tap Save again to be asked
                    // once more.
                    displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through finishAndClose so that back yields RESULT_OK instead of the default
        // cancelled result.
        finishAndClose();
    }
}
