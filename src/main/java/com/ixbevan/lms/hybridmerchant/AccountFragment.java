/*
 * Builds the merchant account screen from two records that CommonUtil loads. One supplies the
 * logo, names, address, phone, card prefixes, per-function indicator flags and amount limits; the
 * other supplies the codes shown as CCode, MID and TID. Each time a view is created, setupViews
 * binds those values and uses the client type and the flags to choose which limit rows appear.
 * manageAdapter then sorts function icons into an available grid and an unavailable grid, four
 * columns each. Pulling down the swipe container sets MainActivity.isAccountRefresh and calls
 * MainActivity.reqMerchantUpdate. The static container reference lets toggleRefreshing switch that
 * gesture on or off with no fragment instance at hand. onCreate must run before onCreateView,
 * because both methods read the activity field that onCreate stores.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;

import java.util.ArrayList;

/**
 * A plain Fragment with no arguments. Everything it shows is read again from CommonUtil each time
 * its view is built, so a rebuilt view shows the stored settings as they are at that moment.
 */
public class AccountFragment extends Fragment {

    private ImageView mImage;
    private TextView mOutletName;
    private TextView mDeviceName;
    private TextView mRewardAmountRange, mRedeemAmountRange, mRedeemPointRange, mActivationAmountRange, mTopUpAmountRange, mCashRedeemAmountRange;
    private TextView mCCode, mMID, mTID, mTrxPIN;
    private TextView mCopyright, mAppVersion;
    private TextView mUnavailableFunction;
    private TextView mCardPrefix, mCardPrefixLabel;
    private TextView mMerchantLocation, mMerchantPhone;
    private RecyclerView mAvailableFunctionList, mUnavailableFunctionList;
    private NestedScrollView mScrollView;
    private LinearLayout mTrxLimitLayout;
    private LinearLayout mTrxPINLayout;
    private LinearLayout mRewardAmountLayout, mRedeemAmountLayout, mRedeemPointLayout, mActivationAmountLayout, mTopUpAmountLayout, mCashRedeemAmountLayout;
    /**
     * Stored in onCreate and used later for drawables, strings and grid layout managers. Code that
     * reads it must therefore run after onCreate.
     */
    private Activity activity;
    /**
     * Both lists are fields, so they outlive a destroyed view. manageAdapter empties them before
     * refilling them, and the adapters it creates hold these same list objects.
     */
    private ArrayList<FunctionIcon> availableFunctionList = new ArrayList<>();
    private ArrayList<FunctionIcon> unavailableFunctionList = new ArrayList<>();
    /**
     * Holds the decoded logo from the last setupViews. It is the byte array Glide loads into
     * mImage.
     */
    private byte[] imageBytes;
    /**
     * Static so that toggleRefreshing can reach it without a fragment instance. It holds whichever
     * swipe container setupViews found last, and is null until the first view is built and again
     * once that view is destroyed.
     */
    private static SwipeRefreshLayout mSwipeContainer;
    /**
     * Rebuilt in every setupViews and attached to the container found there. It is also kept here
     * as a field.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Captured here, before any view exists, so that setupViews and manageAdapter can use it
        // while building the screen.
        activity  = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static field only while it still points at this fragment's own container. If
        // another AccountFragment has since built a view, its container stays reachable through
        // toggleRefreshing. If getView() returns null, nothing is cleared.
        if (getView() != null && getView().findViewById(R.id.mSwipeContainer) == mSwipeContainer) {
            mSwipeContainer = null;
        }
    }

    /**
     * Looks up every view, wires the refresh gesture, binds the profile text, applies the
     * client-type visibility rules, then fills the function grids. It runs once per inflated view,
     * so every lookup here refers to the newest layout.
     */
    private void setupViews(View view) {
        mImage = view.findViewById(R.id.mImage);
        mOutletName = view.findViewById(R.id.mOutletName);
        mDeviceName = view.findViewById(R.id.mDeviceName);
        mCCode = view.findViewById(R.id.mCCode);
        mMID = view.findViewById(R.id.mMID);
        mTID = view.findViewById(R.id.mTID);
        mMerchantLocation = view.findViewById(R.id.mMerchantLocation);
        mMerchantPhone = view.findViewById(R.id.mMerchantPhone);
        mTrxPIN = view.findViewById(R.id.mTrxPIN);
        mTrxPINLayout = view.findViewById(R.id.mTrxPINLayout);
        mAppVersion = view.findViewById(R.id.mAppVersion);
        mCopyright = view.findViewById(R.id.mCopyright);
        mCardPrefix = view.findViewById(R.id.mCardPrefix);
        mCardPrefixLabel = view.findViewById(R.id.mCardPrefixLabel);
        mRewardAmountRange = view.findViewById(R.id.mRewardAmountRange);
        mRedeemAmountRange = view.findViewById(R.id.mRedeemAmountRange);
        mRedeemPointRange = view.findViewById(R.id.mRedeemPointRange);
        mActivationAmountRange = view.findViewById(R.id.mActivationAmountRange);
        mTopUpAmountRange = view.findViewById(R.id.mTopUpAmountRange);
        mCashRedeemAmountRange = view.findViewById(R.id.mCashRedeemAmountRange);
        mAvailableFunctionList = view.findViewById(R.id.mAvailableFunctionList);
        mUnavailableFunctionList = view.findViewById(R.id.mUnavailableFunctionList);
        mUnavailableFunction = view.findViewById(R.id.mUnavailableFunction);
        mScrollView = view.findViewById(R.id.mScrollView);
        // Overwrites the static reference, so the most recently built account view is the one
        // toggleRefreshing controls.
        mSwipeContainer = view.findViewById(R.id.mSwipeContainer);

        mTrxLimitLayout = view.findViewById(R.id.mTrxLimitLayout);
        mRewardAmountLayout = view.findViewById(R.id.mRewardAmountLayout);
        mRedeemAmountLayout = view.findViewById(R.id.mRedeemAmountLayout);
        mRedeemPointLayout = view.findViewById(R.id.mRedeemPointLayout);
        mActivationAmountLayout = view.findViewById(R.id.mActivationAmountLayout);
        mTopUpAmountLayout = view.findViewById(R.id.mTopUpAmountLayout);
        mCashRedeemAmountLayout = view.findViewById(R.id.mCashRedeemAmountLayout);

        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The flag is set before the request starts, so it is already true when
                // reqMerchantUpdate runs.
                MainActivity.isAccountRefresh = true;
                MainActivity.reqMerchantUpdate();

            }
        };

        mSwipeContainer.setOnRefreshListener(swipeRefreshListener);
        // SwipeRefreshLayout measures this distance in pixels, so a refresh needs a pull of 700 px
        // whatever the screen density.
        mSwipeContainer.setDistanceToTriggerSync(700);

        // This settings record feeds everything below except CCode, MID and TID, which come from
        // getMerchantProfile. manageAdapter fetches it again on its own rather than reusing this
        // object.
        MerchantProfile merchantSetting = CommonUtil.getMerchantSetting(getActivity());

        // Glide shows loading_white while the bytes load, and
        // merchant_logo if they cannot be turned into an image.
        imageBytes = Base64.decode(merchantSetting.getMerchantLogo(), Base64.DEFAULT);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loading_white)
                .dontAnimate()
                .error(R.drawable.merchant_logo)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The request is tied to the activity's lifecycle rather than to this fragment's.
        Glide.with(getActivity())
                .load(imageBytes)
                .apply(options)
                .into(mImage);

        MerchantProfile merchantProfile = CommonUtil.getMerchantProfile(getActivity());

        mCCode.setText(merchantProfile.getCCode());
        mMID.setText(merchantProfile.getMID());
        mTID.setText(merchantProfile.getTID());

        // Null address and contact number are replaced with empty strings on the settings object,
        // so the trim() calls below cannot throw for them. Outlet and device names get no such
        // guard and must be non-null here.
        if (merchantSetting.getMerchantAddress() == null) {
            merchantSetting.setMerchantAddress("");
        }
        if (merchantSetting.getMerchantContactNo() == null) {
            merchantSetting.setMerchantContactNo("");
        }

        // A blank or whitespace-only value shows "-". For example, "   " trims to "" and displays
        // as "-", while " Main St " displays untrimmed.
        if (merchantSetting.getOutletName().trim().equalsIgnoreCase("")) {
            mOutletName.setText("-");
        }
        else {
            mOutletName.setText(merchantSetting.getOutletName());
        }
        if (merchantSetting.getDeviceName().trim().equalsIgnoreCase("")) {
            mDeviceName.setText("-");
        }
        else {
            mDeviceName.setText(merchantSetting.getDeviceName());
        }
        if (merchantSetting.getMerchantAddress().trim().equalsIgnoreCase("")) {
            mMerchantLocation.setText("-");
        }
        else {
            mMerchantLocation.setText(merchantSetting.getMerchantAddress());
        }
        if (merchantSetting.getMerchantContactNo().trim().equalsIgnoreCase("")) {
            mMerchantPhone.setText("-");
        }
        else {
            mMerchantPhone.setText(merchantSetting.getMerchantContactNo());
        }

        // app_version is a format string that receives the value from CommonUtil.getVersion.
        mAppVersion.setText(getString(R.string.app_version, CommonUtil.getVersion(getActivity())));

        String year = CommonUtil.formatDate(CommonUtil.getCurrentDateTimestamp(), "yyyy");
        mCopyright.setText(getString(R.string.IxbeVan_copyright, year));



        // The label switches to the plural string only when CommonUtil counts more than one
        // prefix. Otherwise it keeps whatever text the layout gives it.
        if (CommonUtil.getPrefixCount(merchantSetting.getCardPrefix()) > 1) {
            mCardPrefixLabel.setText(activity.getString(R.string.cardPrefixes));
        }
        // The prefix text is shown in the form CommonUtil.getFormattedCardPrefix produces,
        // whatever the count.
        mCardPrefix.setText(CommonUtil.getFormattedCardPrefix(merchantSetting.getCardPrefix()));

        // Client type "1" shows only the reward and point-redemption rows, and hides the
        // transaction PIN row. Type "2" shows only the activation, top-up and cash-redemption
        // rows, plus the PIN status. Any other value, such as "0", evaluates every row. Range text
        // is set even for rows left hidden.
        if (merchantSetting.getClientType().equalsIgnoreCase("1")) {

            mActivationAmountLayout.setVisibility(View.GONE);
            mTopUpAmountLayout.setVisibility(View.GONE);
            mCashRedeemAmountLayout.setVisibility(View.GONE);
            mTrxPINLayout.setVisibility(View.GONE);

            // An indicator equal to "1", in any case, shows its row. Every other value hides it,
            // and a null value would throw.
            if (merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1")) {
                mRewardAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mRewardAmountLayout.setVisibility(View.GONE);
            }

            // One flag controls both the redeem-points row and the redeem-amount row.
            if (merchantSetting.getBlockPointRedeemIndicator().equalsIgnoreCase("1")) {
                mRedeemPointLayout.setVisibility(View.VISIBLE);
                mRedeemAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mRedeemPointLayout.setVisibility(View.GONE);
                mRedeemAmountLayout.setVisibility(View.GONE);
            }

            // Each range reads "min - max", with both ends passed through formatBigDecimalDisplay.
            // For example, minimum 1 and maximum 500 become "<min> - <max>" in that helper's
            // number format.
            String rewardAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinReward()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxReward());
            mRewardAmountRange.setText(rewardAmountRange);

            String redeemPointRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinRedeemPoints()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxRedeemPoints());
            mRedeemPointRange.setText(redeemPointRange);

            String redeemAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinPointRedeemAmount()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxPointRedeemAmount());
            mRedeemAmountRange.setText(redeemAmountRange);
        }
        else if (merchantSetting.getClientType().equalsIgnoreCase("2")) {

            mRewardAmountLayout.setVisibility(View.GONE);
            mRedeemPointLayout.setVisibility(View.GONE);
            mRedeemAmountLayout.setVisibility(View.GONE);

            // This branch only changes the PIN text. The PIN row keeps the visibility it has in
            // the layout.
            if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
                mTrxPIN.setText(getString(R.string.enabled));
            }
            else {
                mTrxPIN.setText(getString(R.string.disabled));
            }

            if (merchantSetting.getBlockActivationIndicator().equalsIgnoreCase("1")) {
                mActivationAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mActivationAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockTopupIndicator().equalsIgnoreCase("1")) {
                mTopUpAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mTopUpAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockCashRedeemIndicator().equalsIgnoreCase("1")) {
                mCashRedeemAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mCashRedeemAmountLayout.setVisibility(View.GONE);
            }

            String activationRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinActivationAmt()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxActivationAmt());
            mActivationAmountRange.setText(activationRange);

            String topupRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinTopupAmt()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxTopupAmt());
            mTopUpAmountRange.setText(topupRange);

            String cashRedeemAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinCashRedeemAmount()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxCashRedeemAmount());
            mCashRedeemAmountRange.setText(cashRedeemAmountRange);
        }
        else {

            // Reached for every client type other than "1" or "2", including "0", which
            // manageAdapter treats as having both sets of functions.
            if (merchantSetting.getBlockTrxPinIndicator().equalsIgnoreCase("1")) {
                mTrxPIN.setText(getString(R.string.enabled));
            }
            else {
                mTrxPIN.setText(getString(R.string.disabled));
            }

            if (merchantSetting.getBlockActivationIndicator().equalsIgnoreCase("1")) {
                mActivationAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mActivationAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockTopupIndicator().equalsIgnoreCase("1")) {
                mTopUpAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mTopUpAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1")) {
                mRewardAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mRewardAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockPointRedeemIndicator().equalsIgnoreCase("1")) {
                mRedeemPointLayout.setVisibility(View.VISIBLE);
                mRedeemAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mRedeemPointLayout.setVisibility(View.GONE);
                mRedeemAmountLayout.setVisibility(View.GONE);
            }

            if (merchantSetting.getBlockCashRedeemIndicator().equalsIgnoreCase("1")) {
                mCashRedeemAmountLayout.setVisibility(View.VISIBLE);
            }
            else {
                mCashRedeemAmountLayout.setVisibility(View.GONE);
            }

            String rewardAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinReward()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxReward());
            mRewardAmountRange.setText(rewardAmountRange);

            String redeemPointRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinRedeemPoints()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxRedeemPoints());
            mRedeemPointRange.setText(redeemPointRange);

            String redeemAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinPointRedeemAmount()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxPointRedeemAmount());
            mRedeemAmountRange.setText(redeemAmountRange);

            String activationRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinActivationAmt()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxActivationAmt());
            mActivationAmountRange.setText(activationRange);

            String topupRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinTopupAmt()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxTopupAmt());
            mTopUpAmountRange.setText(topupRange);

            String cashRedeemAmountRange = CommonUtil.formatBigDecimalDisplay(merchantSetting.getMinCashRedeemAmount()) + " - " + CommonUtil.formatBigDecimalDisplay(merchantSetting.getMaxCashRedeemAmount());
            mCashRedeemAmountRange.setText(cashRedeemAmountRange);
        }

        // manageAdapter must run before the size check, because the check reads the list that
        // manageAdapter fills.
        manageAdapter();

        // Hides only the heading. The unavailable grid itself stays in place and simply has no
        // items. Because the view is freshly inflated on each build, the heading starts from its
        // layout visibility again next time.
        if (unavailableFunctionList.size() == 0) {
            mUnavailableFunction.setVisibility(View.GONE);
        }

    }

    /**
     * Enables or disables the pull-to-refresh gesture on the most recently built account view. It
     * does nothing while no view exists or after that view has been destroyed.
     */
    public static void toggleRefreshing(boolean isEnabled) {
        if (mSwipeContainer != null) {
            mSwipeContainer.setEnabled(isEnabled);
        }
    }

    /**
     * Fills both lists in a fixed order, then installs a new adapter on each grid. For example,
     * client type "1" with reward "1", point redeem "0", voucher "1" and all seven common flags
     * "1" gives nine available icons: reward, voucher, void, history, approval, update member,
     * balance, OTP and change PIN. That fills rows of 4, 4 and 1. Redemption is the only
     * unavailable icon.
     */
    private void manageAdapter() {

        MerchantProfile merchantSetting = CommonUtil.getMerchantSetting(getActivity());

        // Clearing first keeps a rebuilt view from showing every icon twice, since the lists
        // persist across views.
        availableFunctionList.clear();
        unavailableFunctionList.clear();

        // Reward and redemption belong to client types "0" and "1".
        if (merchantSetting.getClientType().equalsIgnoreCase("0") || merchantSetting.getClientType().equalsIgnoreCase("1")) {

            Drawable icon1 = activity.getDrawable(R.drawable.reward);
            FunctionIcon fi = new FunctionIcon(icon1, activity.getString(R.string.reward));
            if (merchantSetting.getBlockRewardIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }

            Drawable icon2 = activity.getDrawable(R.drawable.redemption);
            fi = new FunctionIcon(icon2, activity.getString(R.string.redemption));
            if (merchantSetting.getBlockPointRedeemIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }
        }

        // Activation, top-up, cash redemption, settlement and voucher belong to types "0" and "2".
        if (merchantSetting.getClientType().equalsIgnoreCase("2") || merchantSetting.getClientType().equalsIgnoreCase("0")) {

            Drawable icon4 = activity.getDrawable(R.drawable.activation);
            FunctionIcon fi = new FunctionIcon(icon4, activity.getString(R.string.activation));
            if (merchantSetting.getBlockActivationIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }

            Drawable icon5 = activity.getDrawable(R.drawable.topup);
            fi = new FunctionIcon(icon5, activity.getString(R.string.cash_top_up));
            if (merchantSetting.getBlockTopupIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }

            Drawable icon6 = activity.getDrawable(R.drawable.cash_redemption);
            fi = new FunctionIcon(icon6, activity.getString(R.string.cash_redemption));
            if (merchantSetting.getBlockCashRedeemIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }

            Drawable icon7 = activity.getDrawable(R.drawable.settlement);
            fi = new FunctionIcon(icon7, activity.getString(R.string.settlement));
            if (merchantSetting.getBlockSettlementIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }

            Drawable icon8 = activity.getDrawable(R.drawable.voucher);
            fi = new FunctionIcon(icon8, activity.getString(R.string.voucher_redemption));
            if (merchantSetting.getBlockVoucherIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }
        }

        // Type "1" adds voucher here, after reward and redemption. Type "0" already got voucher in
        // the block above, so each type lists voucher at most once.
        if (merchantSetting.getClientType().equalsIgnoreCase("1")) {
            Drawable icon8 = activity.getDrawable(R.drawable.voucher);
            FunctionIcon fi = new FunctionIcon(icon8, activity.getString(R.string.voucher_redemption));
            if (merchantSetting.getBlockVoucherIndicator().equalsIgnoreCase("1")) {
                availableFunctionList.add(fi);
            }
            else {
                unavailableFunctionList.add(fi);
            }
        }

        // The seven icons from here on are added for every client type, including unrecognised
        // ones. Only their flags decide which grid each one joins.
        Drawable icon = activity.getDrawable(R.drawable.void_trx);
        FunctionIcon fi = new FunctionIcon(icon, activity.getString(R.string.void_trx));
        // Only an exact "1" counts here, because this check uses equals rather than
        // equalsIgnoreCase.
        if (merchantSetting.getBlockVoidTrxIndicator().equals("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }
        Drawable icon3 = activity.getDrawable(R.drawable.history_circle);
        fi = new FunctionIcon(icon3, activity.getString(R.string.trx_history));
        if (merchantSetting.getBlockTrxHistoryIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        Drawable icon9 = activity.getDrawable(R.drawable.new_member_circle);
        fi = new FunctionIcon(icon9, activity.getString(R.string.Approval));
        if (merchantSetting.getBlockAuthorizedCardIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        Drawable icon10 = activity.getDrawable(R.drawable.extend_member_circle);
        fi = new FunctionIcon(icon10, activity.getString(R.string.update_member));
        if (merchantSetting.getBlockUpdateMemberIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        Drawable icon11 = activity.getDrawable(R.drawable.balance_inquiry_circle);
        fi = new FunctionIcon(icon11, activity.getString(R.string.balance_inquiry));
        if (merchantSetting.getBlockBalanceIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        Drawable icon12 = activity.getDrawable(R.drawable.otp_check_circle);
        fi = new FunctionIcon(icon12, activity.getString(R.string.otp_check));
        if (merchantSetting.getBlockCheckOTPIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        Drawable icon13= activity.getDrawable(R.drawable.change_pin);
        fi = new FunctionIcon(icon13, activity.getString(R.string.change_pin));
        if (merchantSetting.getBlockChangePinIndicator().equalsIgnoreCase("1")) {
            availableFunctionList.add(fi);
        }
        else {
            unavailableFunctionList.add(fi);
        }

        // Both grids use four columns. Each adapter wraps the field list itself, so the grids show
        // the lists exactly as filled above.
        mAvailableFunctionList.setLayoutManager(new GridLayoutManager(activity, 4));
        FunctionAdapter functionAdapter = new FunctionAdapter(availableFunctionList);
        mAvailableFunctionList.setAdapter(functionAdapter);

        mUnavailableFunctionList.setLayoutManager(new GridLayoutManager(activity, 4));
        functionAdapter = new FunctionAdapter(unavailableFunctionList);
        mUnavailableFunctionList.setAdapter(functionAdapter);
    }

    /**
     * Pairs a drawable with its label for one grid cell. It is created only in manageAdapter.
     */
    private class FunctionIcon {
        Drawable icon;
        String iconText;

        public FunctionIcon() {
        }

        public FunctionIcon(Drawable icon, String iconText) {
            this.icon = icon;
            this.iconText = iconText;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getIconText() {
            return iconText;
        }

        public void setIconText(String iconText) {
            this.iconText = iconText;
        }

    }

    /**
     * Binds a list of FunctionIcon to function_item cells. The list is a raw ArrayList, so any
     * element that is not a FunctionIcon fails with ClassCastException when it is bound.
     */
    public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

        /**
         * Holds the list passed to the constructor by reference rather than as a copy.
         */
        private ArrayList mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIcon;
            private TextView mIconText;
            private LinearLayout mFunctionLayout;

            /**
             * Finds the icon, name and layout views once per cell, so later binds reuse them.
             */
            public ViewHolder(View v) {
                super(v);
                mIcon = v.findViewById(R.id.mFunctionIcon);
                mIconText = v.findViewById(R.id.mFunctionName);
                mFunctionLayout = v.findViewById(R.id.mFunctionLayout);
            }
        }

        public FunctionAdapter(ArrayList myDataset) {
            mDataset = myDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false lets the item take its layout params from the
            // RecyclerView while the RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.function_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position indexes straight into the shared list, so the list must not shrink
            // while the grid is showing it.
            final FunctionIcon icon = (FunctionIcon) mDataset.get(position);
            holder.mIcon.setImageDrawable(icon.getIcon());
            holder.mIconText.setText(icon.getIconText());

        }

        @Override
        public int getItemCount() {
            // An empty list gives zero cells, which is what leaves the unavailable grid blank when
            // every function is enabled.
            return mDataset.size();
        }
    }
}
