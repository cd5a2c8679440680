/*
 * Shows why one card request needs attention: its previous status, previous card number and
 * reason. The request travels in the arguments, set by the one-argument constructor and read back
 * in onCreate, and setupViews fills the rows from it.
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

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;

public class AttentionFragment extends Fragment {

    private Activity activity;
    private View view;
    private CardRequest cardRequest;

    public AttentionFragment() {
        // Required empty public constructor
    }

    /**
     * The request goes into the arguments, so a fragment that the system recreates through the
     * empty constructor gets it back in onCreate.
     */
    public AttentionFragment(CardRequest cardRequest) {
        Bundle args = new Bundle();
        args.putParcelable(CardRequest.class.getName(), cardRequest);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Expects the arguments bundle that the one-argument constructor builds; the key is the
        // class name of CardRequest on both sides.
        cardRequest = getArguments().getParcelable(CardRequest.class.getName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attention, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Each row's layout is hidden when its value has nothing to show, so the screen only lists the
     * details that apply; the reason row is the exception.
     */
    private void setupViews(View view) {
        LinearLayout mPrevStatusLayout ,mPrevCardNoLayout;
        TextView mPrevStatus, mPrevCardNo, mReason;

        mPrevStatusLayout = view.findViewById(R.id.mPrevStatusLayout);
        mPrevCardNoLayout = view.findViewById(R.id.mPrevCardNoLayout);
        mPrevStatus = view.findViewById(R.id.mPrevStatus);
        mPrevCardNo = view.findViewById(R.id.mPrevCardNo);
        mReason = view.findViewById(R.id.mReason);

        if (cardRequest.getPrevStatus() != null) {
            // Only a previous status of "B", in any case, is shown, as the Blocked text; null or
            // any other value hides the whole row.
            if (cardRequest.getPrevStatus().equalsIgnoreCase("B")) {
                mPrevStatus.setText(activity.getString(R.string.Blocked));
            } else {
                mPrevStatusLayout.setVisibility(View.GONE);
            }
        } else {
            mPrevStatusLayout.setVisibility(View.GONE);
        }

        if (cardRequest.getPrevCardNo() != null) {
            // An empty previous card number hides the row just as a null one does; otherwise
            // CommonUtil formats it for display.
            if(cardRequest.getPrevCardNo().length() != 0){
                mPrevCardNo.setText(CommonUtil.getFormattedCardNo(cardRequest.getPrevCardNo()));
            }else{
                mPrevCardNoLayout.setVisibility(View.GONE);
            }
        } else {
            mPrevCardNoLayout.setVisibility(View.GONE);
        }

        // The reason row is never hidden: null or empty shows "-".
        if (cardRequest.getReason() != null) {
            if(cardRequest.getReason().length() != 0){
                mReason.setText(cardRequest.getReason());
            }else{
                mReason.setText("-");
            }
        } else {
            mReason.setText("-");
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
