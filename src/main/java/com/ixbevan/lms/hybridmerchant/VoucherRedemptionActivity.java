/*
 * Runs the merchant screen that redeems one member voucher, either by card number plus a six-digit
 * PIN or by OTP details passed in as one backtick-joined string. onCreate reads the intent extras;
 * in mode "2" it splits that string, fetches the voucher's details and then the card balance, and
 * in any other mode it asks for the balance straight away. Each request packs the merchant profile
 * keys, a backtick-joined EnData string and a command code into a Bundle, and processWSData
 * branches on that same code when a reply arrives. The balance reply fills the views, Confirm
 * sends the redemption, and a successful reply opens the receipt screen with request code 1.
 * Static fields share the voucher, the host activity and the status bar height with the nested
 * ImageDialog, which shows the voucher picture full screen.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.SwipeDismissTouchListener;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.model.VoucherOTP;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class VoucherRedemptionActivity extends BaseActivity {
    /**
     * Static so that ImageDialog, a static nested class, can load the same picture; every branch
     * of processWSData writes into this object, so the intent must supply it in both modes.
     */
    private static Transactions voucher;
    private VoucherOTP voucherOTP;
    private MerchantProfile profile;
    /**
     * voucherMode "2" selects the OTP path, and any other value selects the card-and-PIN path;
     * cardPin is only filled by checkPIN, and qrPin comes from the intent.
     */
    private String cardPin, qrPin, cardNo, voucherMode;
    private String name, birthDate, expDate, balPoint, balAmount;
    /**
     * Holds the Dialog behind the current ImageDialog; it is set in onCreateView and cleared in
     * onDestroy.
     */
    private static Dialog imageDialog;
    private static Activity activity;
    /**
     * Both are measured once layout has run, in the Runnable posted from setupViews, and stay 0
     * until then.
     */
    private int imageHeight = 0, height = 0;
    /**
     * Static so ImageDialog can push its close button below the status bar without a reference to
     * the activity.
     */
    private static int statusBarHeight;

    private ImageView mImage;
    private Button mConfirm;
    private TextView mDate, mName, mCardNo, mOtpDate, mOtpDateLabel, mPinNoLabel, mVoucherName,
            mBirthDate, mExpDate, mBalAmount, mBalPoint, mQuantity;
    private EditText mPinNo;
    private ConstraintLayout mRoot;
    private FrameLayout mTopBanner;
    private LinearLayout mQuantityLayout, mCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades between screens instead of using the default activity transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_voucher_redemption);
        getSupportActionBar().setTitle(getResources().getText(R.string.voucher_redemption));
        hideKeyboard();
        // Stored statically for ImageDialog's close button and for finishBeforeForceLogout.
        activity = VoucherRedemptionActivity.this;
        voucher = getIntent().getParcelableExtra(Transactions.class.getName());
        qrPin = getIntent().getStringExtra(getString(R.string.pin_no));
        cardNo = getIntent().getStringExtra("cardNo");
        voucherMode = getIntent().getStringExtra("voucher_mode");
        profile = CommonUtil.getMerchantProfile(VoucherRedemptionActivity.this);
        statusBarHeight = getStatusBarHeight();

        // equalsIgnoreCase is called on the extra itself, so the caller must always pass
        // "voucher_mode".
        if (voucherMode.equalsIgnoreCase("2")) {
            ArrayList<String> arrayList = CommonUtil.tokenize(cardNo, "`");
            // The cardNo extra must hold at least five backtick-separated tokens, which go to
            // VoucherOTP in order; cardNo is then replaced with the card number taken from them,
            // so the later balance enquiry queries that card and not the raw string.
            voucherOTP = new VoucherOTP(arrayList.get(0), arrayList.get(1), arrayList.get(2), arrayList.get(3), arrayList.get(4));
            cardNo = voucherOTP.getCardNo();
            reqGetSingleVoucher();
        } else {
            reqBalEnquiry();
        }
    }


    /**
     * Asks for the card's balance and holder details; EnData is the card number followed by the
     * literal tag CARD, for example "1234`CARD".
     */
    private void reqBalEnquiry() {
        String enData = cardNo + "`" + "CARD";

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_BAL_ENQUIRY);

        new CallWebServices(QueryService.QUERY_BAL_ENQUIRY, VoucherRedemptionActivity.this, false).execute(bundle);
    }


    /**
     * Fetches the full voucher record for the OTP's voucher member ID; its reply goes on to
     * trigger reqBalEnquiry, so in mode "2" the two requests always run in that order.
     */
    private void reqGetSingleVoucher() {
        String enData = voucherOTP.getVoucherMemberID();

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_GET_SINGLE_VOUCHER);

        new CallWebServices(QueryService.QUERY_GET_SINGLE_VOUCHER, VoucherRedemptionActivity.this, true).execute(bundle);
    }


    /**
     * Redeems through the OTP; EnData joins the OTP ID, the voucher member ID and the token with
     * backticks, in that order.
     */
    private void reqVoucherRedemptionByOTP() {
        String enData = voucherOTP.getVoucherOTPID() + "`" +
                voucherOTP.getVoucherMemberID() + "`" +
                voucherOTP.getToken();

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP);

        new CallWebServices(QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP, VoucherRedemptionActivity.this, true).execute(bundle);
    }


    /**
     * Redeems by card; EnData is card number, PIN, voucher ID, voucher member ID and QR PIN,
     * joined by backticks, and cardPin must already have passed checkPIN.
     */
    private void reqVoucherRedemptionByCard() {
        String enData = cardNo + "`" +
                cardPin + "`" +
                voucher.getVoucherId() + "`" +
                voucher.getVoucherMemberId() + "`" +
                qrPin;

        Bundle bundle = new Bundle();
        bundle.putString("PKEY", profile.getPKEY());
        bundle.putString("CCode", profile.getCCode());
        bundle.putString("MID", profile.getMID());
        bundle.putString("TID", profile.getTID());
        bundle.putString("IMEI", profile.getIMEI());
        bundle.putString("EnData", enData);
        bundle.putInt("command", QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD);

        new CallWebServices(QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD, VoucherRedemptionActivity.this, true).execute(bundle);
    }


    /**
     * Handles each service reply; the "command" int stored by the request chooses the branch, and
     * only the first entry of dataResult.values is read, split on backticks.
     */
    public void processWSData(Bundle bundle) {
        int command = bundle.getInt("command");
        DataResult dataResult = bundle.getParcelable("dataResult");

        // The balance reply must hold at least six tokens, in the order card number, name, birth
        // date, expiry date, points and amount; setupViews runs only here, so the screen is filled
        // only after a balance reply with values.
        if (command == QueryService.QUERY_BAL_ENQUIRY) {
            if (dataResult.values != null) {
                ArrayList<String> arrayList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                cardNo = arrayList.get(0);
                name = arrayList.get(1);
                birthDate = arrayList.get(2);
                expDate = arrayList.get(3);
                balPoint = arrayList.get(4);
                balAmount = arrayList.get(5);
                setupViews();
            }
        } else if (command == QueryService.QUERY_GET_SINGLE_VOUCHER) {
            if (dataResult.values != null) {
                ArrayList<String> arrayList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                voucher.setVoucherId(arrayList.get(0).trim());
                voucher.setVoucherName(arrayList.get(1).trim());
                voucher.setCategory(arrayList.get(2).trim());
                voucher.setRemark(arrayList.get(3).trim());
                voucher.setTnc(arrayList.get(4).trim());
                voucher.setQuantity(arrayList.get(5).trim());
                voucher.setPointRequired(arrayList.get(6).trim());
                voucher.setExpiryDate(arrayList.get(7).trim());
                voucher.setPicture(arrayList.get(8).trim());
                voucher.setVoucherMemberId(arrayList.get(9).trim());
            }
            // Called whether or not values came back, so the balance and the views still load when
            // the voucher lookup returns nothing.
            reqBalEnquiry();
        } else if (command == QueryService.QUERY_VOUCHER_REDEMPTION_BY_OTP) {
            if (dataResult.values != null) {
                ArrayList<String> arrayList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                voucher.setCardNo(arrayList.get(0));
                voucher.setValidThru(arrayList.get(3));
                voucher.setSalesDate(arrayList.get(4));
                voucher.setVoucherMemberId(arrayList.get(5));

                // A name made only of spaces is shown as "-" so the receipt never prints an empty
                // field; the birth date below follows the same rule.
                if (arrayList.get(1).trim().length() == 0) {
                    voucher.setName("-");
                } else {
                    voucher.setName(arrayList.get(1));
                }

                if (arrayList.get(2).trim().length() == 0) {
                    voucher.setBirthDate("-");
                } else {
                    voucher.setBirthDate(arrayList.get(2));
                }

                Intent intent = new Intent(VoucherRedemptionActivity.this, VoucherReceiptActivity.class);
                intent.putExtra(Transactions.class.getName(), voucher);
                // Request code 1 is matched in onActivityResult, so a RESULT_OK from the receipt
                // closes this screen too.
                startActivityForResult(intent, 1);
            }
        } else if (command == QueryService.QUERY_VOUCHER_REDEMPTION_BY_CARD) {
            if (dataResult.values != null) {
                ArrayList<String> arrayList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                voucher.setCardNo(arrayList.get(0));
                voucher.setValidThru(arrayList.get(3));
                voucher.setSalesDate(arrayList.get(4));
                voucher.setVoucherMemberId(arrayList.get(5));

                if (arrayList.get(1).trim().length() == 0) {
                    voucher.setName("-");
                } else {
                    voucher.setName(arrayList.get(1));
                }

                if (arrayList.get(2).trim().length() == 0) {
                    voucher.setBirthDate("-");
                } else {
                    voucher.setBirthDate(arrayList.get(2));
                }

                Intent intent = new Intent(VoucherRedemptionActivity.this, VoucherReceiptActivity.class);
                intent.putExtra(Transactions.class.getName(), voucher);
                startActivityForResult(intent, 1);
            }
        }

    }


    /**
     * Looks up the views and fills them from the balance fields and the voucher; it must not run
     * before the balance reply, because name.trim() needs name to be set.
     */
    private void setupViews() {
        mImage = findViewById(R.id.mImage);
        mOtpDate = findViewById(R.id.mOtpDate);
        mVoucherName = findViewById(R.id.mVoucherName);
        mCardNo = findViewById(R.id.mCardNo);
        mName = findViewById(R.id.mName);
        mBirthDate = findViewById(R.id.mBirthDate);
        mExpDate = findViewById(R.id.mExpDate);
        mBalAmount = findViewById(R.id.mBalAmount);
        mBalPoint = findViewById(R.id.mBalPoint);
        mOtpDateLabel = findViewById(R.id.mOtpDateLabel);
        mPinNoLabel = findViewById(R.id.mPinNoLabel);
        mPinNo = findViewById(R.id.mPinNo);
        mConfirm = findViewById(R.id.mConfirm);
        mDate = findViewById(R.id.mDate);
        mQuantity = findViewById(R.id.mQuantity);
        mQuantityLayout = findViewById(R.id.mQuantityLayout);
        mRoot = findViewById(R.id.mRoot);
        mTopBanner = findViewById(R.id.mTopBanner);
        mCardView = findViewById(R.id.mCardView);


        // The placeholder also serves as the error image, so an empty or failing picture URL still
        // leaves the default voucher artwork in place.
        Glide.with(VoucherRedemptionActivity.this)
                .load(voucher.getPicture())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_voucher)
                        .dontAnimate()
                        .error(R.drawable.default_voucher)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mImage);

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        // Posting to mTopBanner defers the measurement until after layout; read directly here,
        // getHeight would return 0.
        mTopBanner.post(new Runnable() {
            @Override
            public void run() {
                imageHeight = mImage.getHeight();
                height = mCardView.getHeight();
                WindowManager wm = (WindowManager) VoucherRedemptionActivity.this.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;

                // The banner reaches halfway down the card view, for example 400 + 301 / 2 + 16 =
                // 400 + 150 + 16 = 566 px; height / 2 is integer division, and the float dimension
                // makes the sum a float before the cast truncates it.
                int layoutHeight = (int) (imageHeight + (height / 2) + getResources().getDimension(R.dimen.gift_cardview_margin));

                ViewGroup.LayoutParams params = mTopBanner.getLayoutParams();
                params.width = width;
                params.height = layoutHeight;
                mTopBanner.setLayoutParams(params);
            }
        });

        mVoucherName.setText(voucher.getVoucherName());

        mCardNo.setText(CommonUtil.getFormattedCardNo(cardNo));
        mName.setText(name.trim());
        mExpDate.setText(expDate);
        mBirthDate.setText(birthDate);
        mBalAmount.setText(balAmount);
        mBalPoint.setText(balPoint + " " + getString(R.string.pts));

        // An empty expiry shows the "valid all the time" text; otherwise the value is parsed as
        // "yyyy-MM-dd HH:mm:ss" and shown as "dd MMM yyyy".
        if (voucher.getExpiryDate().length() == 0) {
            mDate.setText(getString(R.string.valid_all_the_time));
        } else {
            mDate.setText(getString(R.string.valid_until, CommonUtil.formatDate(voucher.getExpiryDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy")));
        }

        // The OTP path hides the PIN entry and shows the OTP transaction date, and the card path
        // does the reverse, so only one of the two inputs is ever visible.
        if (voucherMode.equalsIgnoreCase("2")) {
            mPinNoLabel.setVisibility(View.GONE);
            mPinNo.setVisibility(View.GONE);
            mOtpDate.setText(voucherOTP.getTransDate());
        } else {
            mOtpDateLabel.setVisibility(View.GONE);
            mOtpDate.setVisibility(View.GONE);
        }

        // Expects the quantity to be a whole-number string; a quantity of "3" shows the row, while
        // "1" or "0" hides it.
        if (Integer.parseInt(voucher.getQuantity()) > 1) {
            mQuantityLayout.setVisibility(View.VISIBLE);
            mQuantity.setText(voucher.getQuantity());
        } else {
            mQuantityLayout.setVisibility(View.GONE);
        }

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP path sends at once with no input check, while the card path sends only
                // after checkPIN accepts the entered PIN.
                if (voucherMode.equalsIgnoreCase("2")) {
                    reqVoucherRedemptionByOTP();
                } else {
                    if (checkPIN()) {
                        reqVoucherRedemptionByCard();
                    }
                }
            }
        });

    }


    /**
     * Reads the PIN into cardPin and reports the first problem found: "" gets the blank-PIN error,
     * "12345" gets the length error, and "123456" passes; only the length is checked, not whether
     * the characters are digits.
     */
    private boolean checkPIN() {
        boolean valid = true;
        cardPin = mPinNo.getText().toString();
        if (cardPin.length() == 0) {
            valid = false;
            mPinNo.setError(getString(R.string.err_blank_pin));
        }

        if (valid) {
            if (cardPin.length() != 6) {
                valid = false;
                mPinNo.setError(getString(R.string.err_wrong_pin_length));
            }
        }

        return valid;
    }


    /**
     * Shows the voucher picture full screen with pinch zoom; it reads the outer class's static
     * voucher, statusBarHeight and activity, so it relies on a VoucherRedemptionActivity having
     * set them.
     */
    public static class ImageDialog extends DialogFragment {
        private TouchImageView mBigImage;
        private RelativeLayout rootLayout;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A title-less dialog with a transparent, full-size window lets the inflated layout
            // fill the whole screen.
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.voucher_image_popup, container, false);

            rootLayout = view.findViewById(R.id.mPopUpLayout);
            mBigImage = (TouchImageView) view.findViewById(R.id.mBigImage);
            ImageView mClose = view.findViewById(R.id.mClose);
            final ProgressBar mProgress = view.findViewById(R.id.mProgress);

            // The close button is placed at the end edge, shifted down by the status bar height
            // plus the margin so it sits clear of the status bar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.close_button_width_height),
                    (int) getResources().getDimension(R.dimen.close_button_width_height));
            params.setMargins(0,
                    statusBarHeight + (int) getResources().getDimension(R.dimen.close_button_margin),
                    (int) getResources().getDimension(R.dimen.close_button_margin),
                    0);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            mClose.setLayoutParams(params);


            // The progress bar is hidden on both success and failure; returning false lets Glide
            // go on to set the image or the error drawable itself.
            Glide.with(this)
                    .load(voucher.getPicture())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_voucher)
                            .dontAnimate()
                            .error(R.drawable.default_voucher))
                    .into(mBigImage);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDialog.this.dismiss();
                    // Clears FLAG_FULLSCREEN on the host window through the static activity
                    // reference when the dialog closes by this button.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });

            imageDialog = getDialog();
            imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // With the dialog non-cancelable, a tap outside does nothing; the back key still
            // closes it through the key listener set in onResume.
            setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);

            return view;
        }

        /**
         * commitAllowingStateLoss lets the dialog be added even after the host has saved its
         * state, where a normal commit would throw; any IllegalStateException that still occurs is
         * logged, and the dialog is simply not shown.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(this, tag);
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                Log.d("IMAGEDIALOGFRAG", "Exception", ise);
            }
        }


        @Override
        public void onStart() {
            super.onStart();
            super.onStart();
            // Forces the window back to full size once the dialog is started, in case the layout
            // set in onCreateDialog was changed.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }


        @Override
        public void dismiss() {
            super.dismiss();
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }


        @Override
        public void onResume() {
            super.onResume();

            // Sets the window to full size again on every resume before the swipe listeners are
            // attached.
            ViewGroup.LayoutParams params = this.getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

            final Window window = getDialog().getWindow();
            // Swiping the window's decor view dismisses the dialog; canDismiss always returns
            // true, so any swipe that SwipeDismissTouchListener accepts closes it.
            window.getDecorView().setOnTouchListener(new SwipeDismissTouchListener(window.getDecorView(),
                    null,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }

                        @Override
                        public void onDismiss(View view, Object token) {
                            ImageDialog.this.dismiss();
                        }
                    }));

            // The image gets its own swipe listener, tied to the same decor view, because
            // TouchImageView would otherwise take those touches for panning and zooming.
            mBigImage.setOnTouchListener(new SwipeDismissTouchListener(window.getDecorView(),
                    null,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }

                        @Override
                        public void onDismiss(View view, Object token) {
                            ImageDialog.this.dismiss();
                        }
                    }));


            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so dismiss runs here instead of the
                    // normal cancel, which setCancelable(false) blocks.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ImageDialog.this.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

    }


    /**
     * The "dialogFragment" tag lookup keeps a second tap on the picture from opening another
     * ImageDialog while one is still attached.
     */
    private void showDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogFragment");
        if (prev == null) {
            DialogFragment dialogFragment = new ImageDialog();
            dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
        }
    }


    /**
     * Does nothing when no fragment with the tag is attached, so it can be called at any time.
     */
    private void dismissDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogFragment");
        if (prev != null) {
            DialogFragment fragment = (DialogFragment) prev;
            fragment.dismiss();
        }
    }


    /**
     * Returns RESULT_OK so the screen that opened this one can react to a finished redemption.
     */
    public void finishAndClose() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the receipt screen, opened with request code 1, can close this one; any other
        // result code leaves it open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finishAndClose();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields let go of this screen with it; onCreate and ImageDialog set them again.
        if (activity == this) {
            activity = null;
            imageDialog = null;
        }
    }

    /**
     * Finishes whichever instance was last stored in activity; it relies on onCreate having set it
     * and onDestroy not having cleared it yet.
     */
    public static void finishBeforeForceLogout() {
        activity.finish();
    }

}
