/*
 * Lists the locally stored transactions of one category, named by a string in the fragment
 * arguments, as cards in a RecyclerView. onCreateView reads that category, queries the matching
 * Transactions rows in descending sales_date order, and setupViews hands them to manageAdapter.
 * manageAdapter shows either the list or an empty message chosen for the category. CardViewAdapter
 * fills each card according to the category derived from that row's own adjustment code, colouring
 * the amount and naming the operation. Tapping a card opens ReceiptActivity for that row. The
 * Activity, the row list and the category are kept in static fields shared by every instance.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.Transactions;

import java.util.List;

public class TransactionFragment extends Fragment {
    /**
     * These fields are static so the nested static CardViewAdapter can reach the Activity. Each
     * new instance overwrites them in onCreate and onCreateView, so the last fragment created
     * wins. The Activity is released in onDestroy once it is finishing.
     */
    private static Activity activity;
    private static SharedPreferences sharedPreferences;

    private RecyclerView mTransactionList;
    private LinearLayout mNoTransactionLayout;
    private TextView mNoTransaction;
    private RecyclerView.LayoutManager mLayoutManager;
    private CardViewAdapter mAdapter;
    /**
     * Assigned only in onCreateView when arguments are present; without arguments it keeps
     * whatever an earlier instance stored.
     */
    private static List<Transactions> transactionLogList;
    /**
     * Cash rows whose settlement status equals this code, ignoring case, are shown as settled.
     */
    private static final String STATUS_SETTLED = "S";
    /**
     * Category used by manageAdapter to pick the empty message; onCreateView overwrites it from
     * the arguments, defaulting to "" when the key is absent.
     */
    private static String trx_type ="";

    public TransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreate runs before onCreateView, which needs activity to read
        // the argument key.
        activity = getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        if (getArguments() != null) {
            // The argument key is itself a string resource, so the caller must put the category
            // under the same resource text.
            trx_type = getArguments().getString(activity.getString(R.string.trx_type), "");
            // The category is bound through the ? placeholder rather than concatenated into the
            // SQL, and rows come back sorted by sales_date descending.
            transactionLogList = Transactions.findWithQuery(Transactions.class, "Select * from transactions where trx_type = ? order by sales_date desc", trx_type);
        }
        // Must come after the query, since manageAdapter reads transactionLogList.
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the stored Activity is this fragment's own and it is finishing. The
        // identity check keeps an older fragment from dropping an Activity that a newer instance
        // stored. On a configuration change isFinishing is false, so the reference stays until a
        // new instance replaces it.
        if (activity == getActivity() && activity.isFinishing()) {
            activity = null;
        }
    }

    private void setupViews(View view) {
        mTransactionList = view.findViewById(R.id.mTransactionList);
        mNoTransactionLayout = view.findViewById(R.id.mNoTransactionLayout);
        mNoTransaction = view.findViewById(R.id.mNoTransaction);

        manageAdapter();
    }

    private void manageAdapter() {
        // A non-empty list shows the RecyclerView with a new layout manager and adapter; an empty
        // one shows the message layout instead.
        if (transactionLogList.size() > 0) {
            mNoTransactionLayout.setVisibility(View.GONE);
            mTransactionList.setVisibility(View.VISIBLE);
            // Declares that adapter changes do not alter the RecyclerView's own size, so it can
            // skip relayout of itself.
            mTransactionList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(activity);
            mTransactionList.setLayoutManager(mLayoutManager);
            mAdapter = new CardViewAdapter(transactionLogList);
            mTransactionList.setAdapter(mAdapter);
        } else {
            mNoTransactionLayout.setVisibility(View.VISIBLE);
            mTransactionList.setVisibility(View.GONE);
            // The empty message is matched to the category ignoring case; any other category
            // leaves the message view with its text from the layout.
            if(trx_type.equalsIgnoreCase("Cash trx")){
                mNoTransaction.setText(activity.getString(R.string.no_cash_trx));
            } else if (trx_type.equalsIgnoreCase("Point trx")) {
                mNoTransaction.setText(activity.getString(R.string.no_point_trx));
            } else if(trx_type.equalsIgnoreCase("Voucher trx")){
                mNoTransaction.setText(activity.getString(R.string.no_voucher_record));
            }
        }
    }

    /**
     * Every bind reads strings and colours, and every tap starts an Activity, through the static
     * activity field, so that field must be non-null whenever rows are bound or tapped.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        /**
         * Holds the list it is given, which manageAdapter passes as the shared static
         * transactionLogList.
         */
        private List<Transactions> mDataset;

        public CardViewAdapter(List<Transactions> mDataset) {
            this.mDataset = mDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView attaches item views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Transactions trx = mDataset.get(position);
            // The category comes from this row's own adjustment code, not from the fragment's
            // trx_type, so each card is laid out by its own code.
            String trx_type = CommonUtil.getTransactionType(trx.getAdjustmentType());

            // A category other than the three cases below leaves the holder untouched by this
            // switch.
            switch (trx_type){
                case "Cash trx":
                    holder.mVoucherLayout.setVisibility(View.GONE);
                    holder.mSalesDate.setText(trx.getSalesDate());
                    holder.mSalesID.setText(trx.getSalesId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    // A status of S in either case shows as settled; any other status shows as
                    // unsettled.
                    if(trx.getSettlementStatus().equalsIgnoreCase(STATUS_SETTLED)){
                        holder.mStatus.setText(activity.getString(R.string.settled));
                    } else {
                        holder.mStatus.setText(activity.getString(R.string.unsettle));
                    }

                    // A bill number that is empty or only spaces shows as "-"; for example "   "
                    // trims to length 0.
                    if(trx.getBillNo().trim().length() == 0){
                        holder.mBillNo.setText("-");
                    } else {
                        holder.mBillNo.setText(trx.getBillNo());
                    }

                    // Cash codes: A, T and R use the trx_amount format, while D, C and V use
                    // negative_trx_amt. Colours come in pairs: A and D primary, T and C green, R
                    // and V red. An unlisted code leaves the amount and type text unchanged.
                    switch (trx.getAdjustmentType()){
                        case "A":
                            String affectedAmounta = activity.getString(R.string.trx_amount, trx.getSalesAmount());
                            final Spannable spannableA = new SpannableString(affectedAmounta);
                            // The span runs from 0 to the full length, so the whole amount text
                            // takes the colour.
                            spannableA.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), 0, affectedAmounta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableA, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Activation");
                            break;

                        case "D":
                            String affectedAmountd = activity.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            final Spannable spannableD = new SpannableString(affectedAmountd);
                            spannableD.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), 0, affectedAmountd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableD, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Deactivation");
                            break;

                        case "T":
                            String affectedAmountT = activity.getString(R.string.trx_amount, trx.getSalesAmount());
                            final Spannable spannableT = new SpannableString(affectedAmountT);
                            spannableT.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_green)), 0, affectedAmountT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableT, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Cash Top Up");
                            break;

                        case "C":
                            String affectedAmountc = activity.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            final Spannable spannableC = new SpannableString(affectedAmountc);
                            spannableC.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_green)), 0, affectedAmountc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableC, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Cash Top Up");
                            break;

                        case "R":
                            String affectedAmountR = activity.getString(R.string.trx_amount, trx.getSalesAmount());
                            final Spannable spannableR = new SpannableString(affectedAmountR);
                            spannableR.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_red)), 0, affectedAmountR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableR, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Cash Redemption");
                            break;

                        case "V":
                            String affectedAmountV = activity.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            final Spannable spannableV = new SpannableString(affectedAmountV);
                            spannableV.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_red)), 0, affectedAmountV.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableV, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Cash Redemption");
                            break;
                    }
                    break;

                case "Point trx":
                    holder.mVoucherLayout.setVisibility(View.GONE);
                    holder.mSalesDate.setText(trx.getSalesDate());
                    holder.mSalesID.setText(trx.getSalesId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    // Point rows show the raw status text instead of the settled or unsettled
                    // mapping used for cash rows.
                    holder.mStatus.setText(trx.getStatus());
                    if(trx.getBillNo().trim().length() == 0){
                        holder.mBillNo.setText("-");
                    } else {
                        holder.mBillNo.setText(trx.getBillNo());
                    }
                    // Point codes: PW and PR use trx_amount and PV uses negative_trx_amt. PW and
                    // PV are green and PR is red. An unlisted code leaves the amount and type text
                    // unchanged.
                    switch (trx.getAdjustmentType()){
                        case "PW":
                            String affectedAmountReward = activity.getString(R.string.trx_amount, trx.getSalesAmount());
                            // Point rows append the bracketed points after a space. The colour
                            // span covers only the amount part, 0 to affectedAmountReward.length(),
                            // so the points keep the default colour. For an amount text of 10
                            // characters, characters 0 to 9 are coloured.
                            String affectedAmountRewardPts = affectedAmountReward + " " +activity.getString(R.string.bracket_pts, trx.getSalesPoint());
                            final Spannable spannableRewardPoint = new SpannableString(affectedAmountRewardPts);
                            spannableRewardPoint.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_green)), 0, affectedAmountReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableRewardPoint, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Reward");
                            break;

                        case "PV":
                            String affectedAmountVoidReward = activity.getString(R.string.negative_trx_amt, trx.getSalesAmount());
                            String affectedAmountVoidRewardPts = affectedAmountVoidReward + " " +activity.getString(R.string.bracket_pts, trx.getSalesPoint());
                            final Spannable spannableVoidReward = new SpannableString(affectedAmountVoidRewardPts);
                            spannableVoidReward.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_green)), 0, affectedAmountVoidReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableVoidReward, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Void Reward");
                            break;

                        case "PR":
                            String affectedAmountRedemption = activity.getString(R.string.trx_amount, trx.getSalesAmount());
                            String affectedAmountRedemptionPts = affectedAmountRedemption + " " +activity.getString(R.string.bracket_pts, trx.getSalesPoint());
                            final Spannable spannableRedemptionPoint = new SpannableString(affectedAmountRedemptionPts);
                            spannableRedemptionPoint.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cs_red)), 0, affectedAmountRedemption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.mAmount.setText(spannableRedemptionPoint, TextView.BufferType.SPANNABLE);
                            holder.mTrxType.setText("Redemption");
                            break;
                    }
                    break;

                case "Voucher trx":
                    // Voucher cards hide the receipt, amount, type and status sections, show the
                    // voucher member id in the sales id field, and add the voucher name.
                    holder.mReceiptLayout.setVisibility(View.GONE);
                    holder.mAmountLayout.setVisibility(View.GONE);
                    holder.mTrxTypeLayout.setVisibility(View.GONE);
                    holder.mStatusLayout.setVisibility(View.GONE);

                    holder.mSalesDate.setText(trx.getSalesDate());
                    holder.mSalesID.setText(trx.getVoucherMemberId());
                    holder.mCardNo.setText(CommonUtil.getFormattedCardNo(trx.getCardNo()));
                    holder.mVoucherName.setText(trx.getVoucherName());
                    break;
            }

            // Set for every row of any category. The lambda captures this row's trx, so a tap
            // sends that row to ReceiptActivity under the Transactions class name. The
            // history_receipt flag is sent as true, and trx_type carries the row's adjustment code
            // rather than its category text.
            holder.mSaveReceiptLayout.setOnClickListener(view -> {
                Intent receipt = new Intent(activity, ReceiptActivity.class);
                receipt.putExtra(Transactions.class.getName(), trx);
                receipt.putExtra(activity.getString(R.string.history_receipt), true);
                receipt.putExtra(activity.getString(R.string.trx_type), trx.getAdjustmentType());
                activity.startActivity(receipt);
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the current size of the shared list.
            return mDataset.size();
        }

        /**
         * Looks each view up once when the holder is created, so binding only sets text,
         * visibility and the click listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mVoucherLayout, mReceiptLayout, mAmountLayout, mTrxTypeLayout, mStatusLayout;
            private LinearLayout mSaveReceiptLayout;
            private TextView mSalesDate, mCardNo, mAmount, mSalesID, mStatus, mTrxType, mBillNo, mVoucherName;

            public ViewHolder(View convertView) {
                super(convertView);

                mVoucherLayout = convertView.findViewById(R.id.mVoucherLayout);
                mReceiptLayout = convertView.findViewById(R.id.mReceiptLayout);
                mAmountLayout = convertView.findViewById(R.id.mAmountLayout);
                mTrxTypeLayout = convertView.findViewById(R.id.mTrxTypeLayout);
                mStatusLayout = convertView.findViewById(R.id.mStatusLayout);
                mSaveReceiptLayout = convertView.findViewById(R.id.mSaveReceiptLayout);
                mSalesDate = convertView.findViewById(R.id.mSalesDate);
                mCardNo = convertView.findViewById(R.id.mCardNo);
                mAmount = convertView.findViewById(R.id.mAmount);
                mSalesID = convertView.findViewById(R.id.mSalesID);
                mStatus = convertView.findViewById(R.id.mStatus);
                mTrxType = convertView.findViewById(R.id.mTrxType);
                mBillNo = convertView.findViewById(R.id.mBillNo);
                mVoucherName = convertView.findViewById(R.id.mVoucherName);
            }
        }
    }
}
