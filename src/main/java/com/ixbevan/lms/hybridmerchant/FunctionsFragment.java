/*
 * Shows a grid of merchant function tiles and opens the matching screen when a tile is tapped.
 * When the view is created, getFunction reads the stored merchant setting and the trx_type
 * argument. It fills functionList with one FunctionIcon for each function whose indicator equals
 * "1". setupViews then sizes the grid to that list and hands the same list to FunctionAdapter. A
 * tile's label is the only key a click has: the adapter compares it with string resources to pick
 * the activity and mode to launch, and every click also cancels HomeFragment's summary service.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;

import java.util.ArrayList;

public class FunctionsFragment extends Fragment {
    private RecyclerView mFunctionList;
    private FunctionAdapter topFunc_Adapter;
    private View view;
    /**
     * Host activity captured in onCreate, which runs before onCreateView. getFunction and the
     * adapter use it for drawables and string lookups.
     */
    private Activity activity;
    /**
     * Filled by getFunction and passed by reference to FunctionAdapter, so the adapter shows
     * whatever this list holds. It is cleared at the start of every getFunction call.
     */
    private ArrayList<FunctionIcon> functionList= new ArrayList();
    private MerchantProfile merchantSetting;
    /**
     * Mode read from the trx_type argument. Only "0", "1" and "2" select a set of tiles, and the
     * value is also passed on to VoidActivity.
     */
    private String trxType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_functions, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mFunctionList = (RecyclerView) view.findViewById(R.id.mFunctionList);
        // getFunction must run before the layout manager is chosen, because the column count
        // depends on the list size.
        getFunction();
        // More than three tiles use four columns, so six tiles give rows of 4 and 2. One to three
        // tiles get one column each, so two tiles fill a single row of two. An empty list hides
        // the grid, though an adapter is still attached below.
        if(functionList.size()>3) {
            mFunctionList.setLayoutManager(new GridLayoutManager(activity, 4));
        }
        else if(functionList.size()>0&& functionList.size()<=3){
            mFunctionList.setLayoutManager(new GridLayoutManager(activity, functionList.size()));
        }
        else{
            mFunctionList.setVisibility(View.GONE);
        }
        topFunc_Adapter = new FunctionAdapter(functionList);
        mFunctionList.setAdapter(topFunc_Adapter);
    }

    /**
     * Rebuilds functionList for the current mode. Tiles appear in the order of the checks below,
     * so moving a block moves its tile in the grid. A mode other than "0", "1" or "2" leaves the
     * list empty and the grid hidden.
     */
    private void getFunction(){
        merchantSetting = null;
        trxType = "";
        functionList.clear();
        merchantSetting = CommonUtil.getMerchantSetting(getActivity());
        // The fragment must be created with arguments holding the trx_type key. The merchant
        // setting must already be stored, as LoginActivity does after sign-in.
        trxType = getArguments().getString(getString(R.string.trx_type));
        if(trxType.equalsIgnoreCase("0")){
            // A tile is added only when its indicator is exactly "1". Any other value, including
            // an empty string, leaves that tile out.
            if(merchantSetting.getBlockActivationIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.activation);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.activation));
                functionList.add(functionIcon);
            }
            if(merchantSetting.getBlockTopupIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.topup);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.cash_top_up));
                functionList.add(functionIcon);
            }
            if(merchantSetting.getBlockCashRedeemIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.cash_redemption);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.cash_redemption));
                functionList.add(functionIcon);
            }
            if(merchantSetting.getBlockSettlementIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.settlement);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.settlement));
                functionList.add(functionIcon);
            }
            // The voucher and void tiles come after the mode-specific tiles, and only for modes
            // "0" and "1".
            addSharedFunctions();
        }
        if(trxType.equalsIgnoreCase("1")){
            if(merchantSetting.getBlockRewardIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.reward);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.reward));
                functionList.add(functionIcon);
            }
            if(merchantSetting.getBlockPointRedeemIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.redemption);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.redemption));
                functionList.add(functionIcon);
            }
            addSharedFunctions();
        }
        if(trxType.equalsIgnoreCase("2")){
            // This branch reads the setting from CommonUtil again for each check instead of using
            // the merchantSetting field loaded above.
            if(CommonUtil.getMerchantSetting(activity).getBlockTrxHistoryIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.history_circle);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.trx_history));
                functionList.add(functionIcon);
            }
            if(CommonUtil.getMerchantSetting(activity).getBlockAuthorizedCardIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.new_member_circle);

                // When CommonUtil reports a new sign-up, the approval tile switches to the red-dot
                // drawable. The label stays the same, so a click still opens ApprovalActivity.
                if(CommonUtil.getNewSignUp(getActivity())){
                    icon = activity.getDrawable(R.drawable.new_member_red_dot);
                }
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.Approval));
                functionList.add(functionIcon);
            }
            if(CommonUtil.getMerchantSetting(activity).getBlockUpdateMemberIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.extend_member_circle);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.update_member));
                functionList.add(functionIcon);
            }

            if(CommonUtil.getMerchantSetting(activity).getBlockBalanceIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.balance_inquiry_circle);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.balance_inquiry));
                functionList.add(functionIcon);
            }

            if(CommonUtil.getMerchantSetting(activity).getBlockCheckOTPIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.otp_check_circle);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.otp_check));
                functionList.add(functionIcon);
            }

            if(CommonUtil.getMerchantSetting(activity).getBlockChangePinIndicator().equals("1")){
                Drawable icon = activity.getDrawable(R.drawable.change_pin);
                FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.change_pin));
                functionList.add(functionIcon);
            }
        }
    }

    /**
     * Appends the voucher redemption and void tiles. It relies on merchantSetting and activity
     * already being set, which getFunction does before calling it.
     */
    private void addSharedFunctions(){
        if(merchantSetting.getBlockVoucherIndicator().equals("1")){
            Drawable icon = activity.getDrawable(R.drawable.voucher);
            FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.voucher_redemption));
            functionList.add(functionIcon);
        }
        if(merchantSetting.getBlockVoidTrxIndicator().equals("1")){
            Drawable icon = activity.getDrawable(R.drawable.void_trx);
            FunctionIcon functionIcon = new FunctionIcon(icon,activity.getString(R.string.void_trx));
            functionList.add(functionIcon);
        }
    }
    /**
     * One grid tile: a drawable plus label text. FunctionAdapter also uses the label text as the
     * key that decides what a click opens.
     */
    private class FunctionIcon{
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
     * Binds FunctionIcon items to function_item views. The dataset is the fragment's own list, not
     * a copy.
     */
    public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder>{
        private ArrayList mDataset;

        @Override
        public FunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.function_item ,parent ,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FunctionAdapter.ViewHolder viewHolder, int position) {
            // Every item is cast to FunctionIcon, so the list must hold only that type.
            final  FunctionIcon functionIcon = (FunctionIcon) mDataset.get(position);
            viewHolder.mIcon.setImageDrawable(functionIcon.getIcon());
            viewHolder.mIconText.setText(functionIcon.getIconText());
            viewHolder.mFunctionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is first tested against the scan-based functions, which open
                    // ScanQRActivity with a mode extra naming the operation. It is then tested
                    // separately against the second chain below. Each launch that expects a result
                    // uses request code 1.
                    if(functionIcon.getIconText().equals(activity.getString(R.string.activation))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Activation");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.cash_top_up))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Cash Top Up");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.cash_redemption))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Cash Redemption");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.balance_inquiry))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Balance Inquiry");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.voucher_redemption))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Voucher Redemption");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.reward))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Reward");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.redemption))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Redemption");
                        startActivityForResult(intent ,1);
                    }
                    if(functionIcon.getIconText().equals(activity.getString(R.string.void_trx))){
                        Intent intent = new Intent(getActivity() ,VoidActivity.class);
                        // Void passes the current trxType, so VoidActivity gets the mode this grid
                        // was built for.
                        intent.putExtra(getString(R.string.trx_type),trxType);
                        startActivityForResult(intent ,1);
                    } else if(functionIcon.getIconText().equals(activity.getString(R.string.trx_history))){
                        Intent intent = new Intent(getActivity() ,TrxHistoryActivity.class);
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.Approval))){
                        Intent intent = new Intent (getActivity() ,ApprovalActivity.class);
                        // Approval and OTP check are started without requesting a result, unlike
                        // the other functions.
                        startActivity(intent);
                    }
                    else if(functionIcon.getIconText().equals(activity.getString(R.string.update_member))){
                        Intent intent = new Intent (getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Update Member");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.void_reward))){
                        Intent intent = new Intent(getActivity() ,VoidActivity.class);
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.otp_check))){
                        Intent intent = new Intent(getActivity() ,CheckOTPActivity.class);
                        startActivity(intent);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.change_pin))){
                        Intent intent = new Intent(getActivity() ,ScanQRActivity.class);
                        intent.putExtra("mode","Change Pin");
                        startActivityForResult(intent ,1);
                    }else if(functionIcon.getIconText().equals(activity.getString(R.string.settlement))){
                        Intent intent = new Intent(getActivity() ,SettlementActivity.class);
                        startActivityForResult(intent ,1);
                    }
                    // Runs after every click, even when the label matched no branch. Tapping any
                    // tile therefore stops the home summary fetch and clears MainActivity's
                    // fetching flag.
                    HomeFragment.homeSummaryService.cancel(true);
                    MainActivity.isFetchingSummary = false;
                }
            });

        }

        public FunctionAdapter(ArrayList myDataset) {
            mDataset = myDataset;

        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Holds the icon, label and clickable layout of one function_item view, found once when
         * the holder is created.
         */
        public  class ViewHolder extends RecyclerView.ViewHolder{

            private ImageView mIcon;
            private LinearLayout mFunctionLayout;
            private TextView mIconText;

            public ViewHolder(View view) {
                super(view);
                mIcon = (ImageView)view.findViewById(R.id.mFunctionIcon);
                mIconText = (TextView) view.findViewById(R.id.mFunctionName);
                mFunctionLayout = (LinearLayout) view.findViewById(R.id.mFunctionLayout);
            }
        }
    }

}
