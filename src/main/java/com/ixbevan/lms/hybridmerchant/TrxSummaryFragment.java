/*
 * Fragment that inflates the transaction-summary layout and looks up the TextViews for reward,
 * redeem, void, approved, rejected and voucher figures. setupViews, called from onCreateView with
 * the freshly inflated root, also loads the first row of the local Summary table into summary.
 */
package com.ixbevan.lms.hybridmerchant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixbevan.lms.hybridmerchant.model.Summary;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrxSummaryFragment extends Fragment {

    private TextView mRewardCount;
    private TextView mRewardPoints;
    private TextView mRewardAmount;
    private TextView mRedeemCount;
    private TextView mRedeemPoints;
    private TextView mRedeemAmount;
    private TextView mVoidCount;
    private TextView mVoidPoints;
    private TextView mVoidAmount;
    private TextView mApprovedCount;
    private TextView mRejectedCount;
    private TextView mVoucherCount;

    /**
     * First stored Summary row; stays null when the query fails or returns no rows.
     */
    private Summary summary;

    public TrxSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_trx_summary, container, false);

        // The root is passed in, because the fragment's own view is not available until
        // onCreateView returns.
        setupViews(rootView);

        return rootView;
    }

    private void setupViews(View rootView) {
        mRewardCount = (TextView) rootView.findViewById(R.id.mRewardCount);
        mRewardPoints = (TextView) rootView.findViewById(R.id.mRewardPoints);
        mRewardAmount = (TextView) rootView.findViewById(R.id.mRewardAmount);
        mRedeemCount = (TextView) rootView.findViewById(R.id.mRedeemCount);
        mRedeemPoints = (TextView) rootView.findViewById(R.id.mRedeemPoints);
        mRedeemAmount = (TextView) rootView.findViewById(R.id.mRedeemAmount);
        mVoidCount = (TextView) rootView.findViewById(R.id.mVoidCount);
        mVoidPoints = (TextView) rootView.findViewById(R.id.mVoidPoints);
        mVoidAmount = (TextView) rootView.findViewById(R.id.mVoidAmount);
        mApprovedCount = (TextView) rootView.findViewById(R.id.mApprovedCount);
        mRejectedCount = (TextView) rootView.findViewById(R.id.mRejectedCount);
        mVoucherCount = (TextView) rootView.findViewById(R.id.mVoucherCount);

        // An empty table makes get(0) throw; that exception, like a failing query, is printed and
        // leaves summary null.
        try {
            List<Summary> summaries = Summary.findWithQuery(Summary.class, "Select * from Summary");
            summary = summaries.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
