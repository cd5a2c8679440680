/*
 * Shows the locally stored voucher redemption log as a list of cards, newest redemption first, or
 * an empty-state layout when the log has no rows. The fragment inflates its layout, finds the list
 * and empty-state views, then queries the VoucherLog table and either attaches a linear
 * RecyclerView with CardViewAdapter or hides the list. The views, activity and adapter sit in
 * static fields, so manageAdapter always works on the views of the most recently created fragment.
 * onCreate must run before onCreateView so the activity is set when the layout manager is built.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.VoucherLog;

import java.util.List;

public class TrxVoucherFragment extends Fragment {

    private static Activity activity;
    private static RecyclerView mVoucherList;
    private static LinearLayout mNoVoucherLayout;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static List<VoucherLog> voucherList;
    private static CardViewAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trx_voucher, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mVoucherList = view.findViewById(R.id.mVoucherList);
        mNoVoucherLayout = view.findViewById(R.id.mNoVoucherLayout);

        manageAdapter();
    }

    private static void manageAdapter() {
        // The database does the sorting on redeem_date, so the adapter shows rows exactly in the
        // returned order and sorts nothing itself.
        voucherList = VoucherLog.findWithQuery(VoucherLog.class, "Select * from Voucher_Log order by redeem_date desc");
        // An empty result only swaps visibility: the empty-state layout is shown, the list is
        // hidden, and no adapter or layout manager is created.
        if(voucherList.size() > 0) {
            mNoVoucherLayout.setVisibility(View.GONE);
            mVoucherList.setVisibility(View.VISIBLE);
            mVoucherList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(activity);
            mVoucherList.setLayoutManager(mLayoutManager);
            mAdapter = new CardViewAdapter(voucherList);
            mVoucherList.setAdapter(mAdapter);
        } else {
            mNoVoucherLayout.setVisibility(View.VISIBLE);
            mVoucherList.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each VoucherLog to one card and keeps the list it was given, so getItemCount and
     * binding both read that same list.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder>{
        private List<VoucherLog> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mCardNo, mVoucherName, mRedeemDate, mVoucherMemberID;

            public ViewHolder(View view) {
                super(view);
                mCardNo = view.findViewById(R.id.mCardNo);
                mVoucherName = view.findViewById(R.id.mVoucherName);
                mRedeemDate = view.findViewById(R.id.mRedeemDate);
                mVoucherMemberID = view.findViewById(R.id.mVoucherMemberID);
            }
        }

        public CardViewAdapter(List<VoucherLog> dataset) {
            this.mDataset = dataset;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_trx_voucher_item, parent, false);

            return new ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VoucherLog voucherLog = mDataset.get(position);
            // The card number goes through CommonUtil.getFormattedCardNo, while name, redeem date
            // and member ID are shown as stored.
            holder.mCardNo.setText(CommonUtil.getFormattedCardNo(voucherLog.getCardNo()));
            holder.mVoucherName.setText(voucherLog.getVoucherName());
            holder.mRedeemDate.setText(voucherLog.getRedeemDate());
            holder.mVoucherMemberID.setText(voucherLog.getVoucherMemberID());
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

}
