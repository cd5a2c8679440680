/*
 * Shows the details of one voucher. onCreate reads a Transactions record from the intent and sends
 * a single-voucher query built from the merchant profile and that record's voucher member id.
 * processWSData takes the response bundle, rebuilds the voucher from a backtick-delimited row, and
 * only then calls setupViews to bind the screen, so views stay unbound until a response arrives.
 * The static fields voucher, activity and statusBarHeight are shared with the nested ImageDialog,
 * which shows the same picture full screen with zoom, a close button, swipe-to-dismiss and
 * back-key handling.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

public class VoucherDetailsActivity extends BaseActivity {

    /**
     * Holds the nested ImageDialog's Dialog once its view is created, so the field is null until
     * the picture has been opened at least once.
     */
    private static Dialog imageDialog;
    private ImageView mImage;
    private TextView mDate;
    private TextView mVoucherName;
    /**
     * Static so the static nested ImageDialog can read the picture URL; it starts as the intent's
     * copy and is replaced by the parsed server record when values arrive.
     */
    private static Transactions voucher;
    private TextView mDescription;
    private TextView mTnC;
    private LinearLayout mQuantityLayout;
    private TextView mQuantity;
    private FrameLayout mTopBanner;
    private LinearLayout mCardView;

    /**
     * Kept statically so the dialog's close button can clear the full-screen flag on the hosting
     * window.
     */
    private static Activity activity;
    /**
     * Cached in onCreate and used by ImageDialog to push its close button below the status bar.
     */
    private static int statusBarHeight;

    private MerchantProfile profile;
    /**
     * Both heights are only meaningful after layout; they are filled in by the runnable posted in
     * setupViews.
     */
    private int imageHeight = 0;
    private int height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_voucher_details);
        getSupportActionBar().setTitle(getResources().getText(R.string.voucher));

        // The extra is keyed by the Transactions class name, and the record must carry a voucher
        // member id because reqGetSingleVoucher sends it.
        voucher = getIntent().getParcelableExtra(Transactions.class.getName());
        profile = CommonUtil.getMerchantProfile(this);
        activity = VoucherDetailsActivity.this;

        statusBarHeight = getStatusBarHeight();

        // call WS
        reqGetSingleVoucher();
    }

    /**
     * Builds the single-voucher request; the five identity fields come from the stored merchant
     * profile and only EnData comes from the voucher.
     */
    private void reqGetSingleVoucher() {
        String enData = voucher.getVoucherMemberId();

        Bundle extras = new Bundle();
        extras.putString("PKEY", profile.getPKEY());
        extras.putString("CCode", profile.getCCode());
        extras.putString("MID", profile.getMID());
        extras.putString("TID", profile.getTID());
        extras.putString("IMEI", profile.getIMEI());
        extras.putString("EnData", enData);

        // The command is also put in the bundle so that processWSData, which reads "command" from
        // the response bundle, can switch on it.
        extras.putInt("command", QueryService.QUERY_GET_SINGLE_VOUCHER);
        new CallWebServices(QueryService.QUERY_GET_SINGLE_VOUCHER, this, true).execute(extras);
    }

    /**
     * Handles the web-service result; only the single-voucher command is handled, and any other
     * command value leaves the screen unbound.
     */
    public void processWSData(Bundle data) {
        DataResult dataResult = data.getParcelable("dataResult");
        int command = data.getInt("command");
        switch (command) {
            case QueryService.QUERY_GET_SINGLE_VOUCHER:
                // When no values came back, the voucher from the intent is kept and setupViews
                // still runs with it.
                if (dataResult.values != null) {
                    // {VoucherID}`{VoucherName}`{Category}`{Remark}`{TnC}`{Quantity}`{PointRequired}`{ExpiryDate}`{Picture}`{VoucherMemberID}
                    ArrayList<String> valuesArrayList = CommonUtil.tokenize(dataResult.values.get(0), "`");
                    voucher = new Transactions();
                    voucher.setVoucherId(valuesArrayList.get(0));
                    voucher.setVoucherName(valuesArrayList.get(1));
                    voucher.setCategory(valuesArrayList.get(2));
                    voucher.setRemark(valuesArrayList.get(3));
                    voucher.setTnc(valuesArrayList.get(4));
                    voucher.setQuantity(valuesArrayList.get(5));
                    voucher.setPointRequired(valuesArrayList.get(6));
                    voucher.setExpiryDate(valuesArrayList.get(7));
                    voucher.setPicture(valuesArrayList.get(8));
                    voucher.setVoucherMemberId(valuesArrayList.get(9));
                }
                setupViews();
                break;
        }
    }

    /**
     * Binds every view from the current voucher; it must run after processWSData has set voucher,
     * since every field shown here is read from it.
     */
    private void setupViews() {
        mImage = (ImageView) findViewById(R.id.mImage);
        mDate = (TextView) findViewById(R.id.mDate);
        mVoucherName = (TextView) findViewById(R.id.mVoucherName);
        mDescription = (TextView) findViewById(R.id.mDescription);
        mTnC = (TextView) findViewById(R.id.mTnC);
        mQuantity = (TextView) findViewById(R.id.mQuantity);
        mQuantityLayout = (LinearLayout) findViewById(R.id.mQuantityLayout);
        mTopBanner = (FrameLayout) findViewById(R.id.mTopBanner);
        mCardView = (LinearLayout) findViewById(R.id.mCardView);

        // Uses the default voucher drawable both while loading and on failure, so an empty or
        // broken picture URL still shows an image.
        Glide.with(this)
                .load(voucher.getPicture())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_voucher)
                        .dontAnimate()
                        .error(R.drawable.default_voucher)
                        .fitCenter())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mImage);

        // Tapping the thumbnail opens the full-screen ImageDialog.
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        // Posted to the banner's queue so it runs after layout, when getHeight returns measured
        // sizes instead of 0.
        mTopBanner.post(new Runnable() {
            @Override
            public void run() {
                imageHeight = mImage.getHeight();
                height = mCardView.getHeight();

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                float topMargin = getResources().getDimension(R.dimen.gift_cardview_margin);

                // The banner spans the image plus half the card plus the margin: an image of 600
                // px, a card of 400 px and a margin of 32.0 give 600 + 200 + 32 = 832 px; height /
                // 2 is integer division, and the float sum is truncated by the cast.
                int frameViewHeight = (int) ((imageHeight) + (height / 2) + (topMargin));

                ViewGroup.LayoutParams params = mTopBanner.getLayoutParams();
                params.width = width;
                params.height = frameViewHeight;
                mTopBanner.setLayoutParams(params);
            }
        });

        // An empty expiry string means no end date; otherwise the server's "yyyy-MM-dd HH:mm:ss"
        // value is reformatted to "dd MMM yyyy" for the valid-until text.
        if (voucher.getExpiryDate().length() == 0) {
            mDate.setText(getString(R.string.valid_all_the_time));
        } else {
            mDate.setText(getString(R.string.valid_until, CommonUtil.formatDate(voucher.getExpiryDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy")));
        }
        mVoucherName.setText(voucher.getVoucherName());

        // Linkify.ALL marks web, email and other links, then a second pass adds phone numbers with
        // a tel: scheme; the LinkMovementMethod is what makes those spans respond to taps.
        SpannableString descriptionSpan = new SpannableString(voucher.getRemark());
        Linkify.addLinks(descriptionSpan, Linkify.ALL);
        Linkify.addLinks(descriptionSpan, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
        mDescription.setText(descriptionSpan);
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // Same linking as the description, applied to the terms and conditions text.
        SpannableString tncSpan = new SpannableString(voucher.getTnc());
        Linkify.addLinks(tncSpan, Linkify.ALL);
        Linkify.addLinks(tncSpan, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
        mTnC.setText(tncSpan);
        mTnC.setMovementMethod(LinkMovementMethod.getInstance());

        // The quantity row appears only above 1, so "3" shows it while "1" or "0" hides it; a
        // non-numeric quantity makes parseInt throw NumberFormatException.
        if (Integer.parseInt(voucher.getQuantity()) > 1) {
            mQuantityLayout.setVisibility(View.VISIBLE);
            mQuantity.setText(voucher.getQuantity());
        } else {
            mQuantityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the fragment tag first so that repeated taps do not stack a second ImageDialog on
     * top of an open one.
     */
    private void showDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("dialogFragment");

        if (fragment == null) {
            DialogFragment dialogFragment = new ImageDialog();
            dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
        }
    }

    /**
     * Closes whichever dialog fragment holds the shared tag and does nothing when none is
     * attached.
     */
    private void dismissDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("dialogFragment");

        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }
    }

    /**
     * Full-screen viewer for the voucher picture; being a static nested class, it reaches the
     * screen's data only through the outer static fields.
     */
    public static class ImageDialog extends DialogFragment {

        private RelativeLayout rootLayout;
        private TouchImageView mBigImage;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // A title-less dialog with a transparent background that fills the window, so the
            // popup layout supplies all visible chrome.
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.voucher_image_popup, container, false);

            rootLayout = (RelativeLayout) view.findViewById(R.id.mPopUpLayout);
            mBigImage = (TouchImageView) view.findViewById(R.id.mBigImage);
            ImageView mClose = (ImageView) view.findViewById(R.id.mClose);
            ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.mProgress);

            // The close button is square and sized from dimens; its top margin adds the status bar
            // height so it is not hidden under the bar, and it is aligned to the parent's end
            // edge.
            int widthHeight = (int) getResources().getDimension(R.dimen.close_button_width_height);
            int margin = (int) getResources().getDimension(R.dimen.close_button_margin);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthHeight, widthHeight);
            params.setMargins(0, statusBarHeight + margin, margin, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);

            mClose.setLayoutParams(params);

            // Loads the same picture as the thumbnail, this time without fitCenter.
            Glide.with(this)
                    .load(voucher.getPicture())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // The spinner is hidden on failure as well as success; returning false
                            // in both callbacks lets Glide still put the error drawable or the
                            // loaded image into the target.
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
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
                    dismiss();
                    // Besides dismissing, restores normal window mode on the hosting activity by
                    // clearing FLAG_FULLSCREEN.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });

            // Outside taps and cancel requests are disabled, so the dialog closes only through the
            // close button, a swipe or the back key.
            imageDialog = getDialog();
            imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);
            return view;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.d("IMAGEDIALOGFRAG", "Exception", e);
            }
        }

        /**
         * Reapplies a MATCH_PARENT size each time the fragment starts, when a dialog exists.
         */
        @Override
        public void onStart() {
            super.onStart();
            super.onStart();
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
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Forces the dialog window to MATCH_PARENT in both directions through its attributes, then
         * wires the dismiss gestures.
         */
        @Override
        public void onResume() {
            super.onResume();

            // sets dialog width and height MATCH_PARENT
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

            Window window = getDialog().getWindow();
            // Swipe listeners go on both the decor view and the zoomable image, with the decor
            // view as the view that moves, so a swipe on either dismisses; canDismiss returns
            // true, so a swipe is never refused.
            window.getDecorView().setOnTouchListener(new SwipeDismissTouchListener(window.getDecorView(), null, new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object token) {
                    dismiss();
                }
            }));
            mBigImage.setOnTouchListener(new SwipeDismissTouchListener(window.getDecorView(), null, new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object token) {
                    dismiss();
                }
            }));

            // The back key dismisses the dialog and is consumed; every other key returns false so
            // normal handling continues.
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        dismiss(); // To close the dialog
                        return true;
                    }

                    return false; // pass on to be processed as normal
                }
            });
        }
    }
}
