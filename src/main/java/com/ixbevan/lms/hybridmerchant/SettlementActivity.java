/*
 * Shows the most recent stored settlement summary and asks a web service to perform a new
 * settlement. onCreate inflates the layout and calls setupViews, which binds the TextViews, fills
 * them through setData and wires the button to settlementRequest. settlementRequest sends the
 * merchant profile fields with the QUERY_GC_SETTLEMENT command. processWSData takes a result
 * bundle for that command and parses the backtick-separated reply. When the total count is
 * non-zero, it replaces the stored Settlement rows with one new row, and setData then redraws from
 * the first stored row, so the screen shows the database rather than the raw reply.
 */
package com.ixbevan.lms.hybridmerchant;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Settlement;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SettlementActivity extends BaseActivity {

    private TextView mTotalCount, mTotalAmt, mActCount, mActAmt, mDeactCount, mDeactAmt, mTopupCount, mTopupAmt, mRedemptionCount, mRedemptionAmt, mVTopupCount, mVTopupAmt, mVRedemptionCount, mVRedemptionAmt, mVoucherCount;
    private TextView mDate;
    private Button mSettlement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        getSupportActionBar().setTitle(getResources().getText(R.string.settlement));
        // Must follow setContentView, because setupViews looks each view up in the inflated layout
        // and would otherwise get null.
        setupViews();
    }

    private void setupViews() {
        mDate = findViewById(R.id.mDate);
        mTotalCount = findViewById(R.id.mTotalCount);
        mTotalAmt = findViewById(R.id.mTotalAmt);
        mTopupCount = findViewById(R.id.mTopupCount);
        mTopupAmt = findViewById(R.id.mTopupAmt);
        mRedemptionCount = findViewById(R.id.mRedemptionCount);
        mRedemptionAmt = findViewById(R.id.mRedemptionAmt);
        mVRedemptionCount = findViewById(R.id.mVRedemptionCount);
        mVRedemptionAmt = findViewById(R.id.mVRedemptionAmt);
        mVTopupCount = findViewById(R.id.mVTopupCount);
        mVTopupAmt = findViewById(R.id.mVTopupAmt);
        mActCount = findViewById(R.id.mActCount);
        mDeactCount = findViewById(R.id.mDeactCount);
        mActAmt = findViewById(R.id.mActAmt);
        mDeactAmt = findViewById(R.id.mDeactAmt);
        mSettlement = findViewById(R.id.mSettlement);
        mVoucherCount = findViewById(R.id.mVoucherCount);
        // Runs only after every findViewById above, since setData writes to all of these fields.
        setData();

        mSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settlementRequest();
            }
        });

    }

    private void setData(){
        // Reads every stored row, but only the first one is displayed.
        List<Settlement> settlementList = Settlement.findWithQuery(Settlement.class,"Select * from Settlement");
        Settlement settlement = new Settlement();
        // With no stored settlement, a placeholder with date "-" and zero counts is shown. The
        // zero amounts go through formatBigDecimalDisplay so they look like the formatted amounts
        // that processWSData stores.
        if (settlementList.size() == 0){
            settlement.setDate("-");
            settlement.setTotalCount("0");
            settlement.setTotalAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setActCount("0");
            settlement.setActAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setDeactCount("0");
            settlement.setDeactAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setTopupCount("0");
            settlement.setTopupAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setvTopupCount("0");
            settlement.setvTopupAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setRedemptionCount("0");
            settlement.setRedemptionAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setvRedemptionCount("0");
            settlement.setvRedemptionAmt(CommonUtil.formatBigDecimalDisplay("0"));
            settlement.setVoucherCount("0");
        } else {
            settlement = settlementList.get(0);
        }
        // Stored values are already display strings, so they go straight into the format resources
        // without further conversion.
        mDate.setText(getString(R.string.settlement_date, settlement.getDate()));
        mTotalCount.setText(getString(R.string.total_count, settlement.getTotalCount()));
        mTotalAmt.setText(getString(R.string.total_amount, settlement.getTotalAmt()));
        mActCount.setText(getString(R.string.total_count, settlement.getActCount()));
        mActAmt.setText(getString(R.string.total_amount, settlement.getActAmt()));
        mDeactCount.setText(getString(R.string.total_count, settlement.getDeactCount()));
        mDeactAmt.setText(getString(R.string.total_amount, settlement.getDeactAmt()));
        mTopupCount.setText(getString(R.string.total_count, settlement.getTopupCount()));
        mTopupAmt.setText(getString(R.string.total_amount, settlement.getTopupAmt()));
        mVTopupCount.setText(getString(R.string.total_count, settlement.getvTopupCount()));
        mVTopupAmt.setText(getString(R.string.total_amount, settlement.getvTopupAmt()));
        mRedemptionCount.setText(getString(R.string.total_count, settlement.getRedemptionCount()));
        mRedemptionAmt.setText(getString(R.string.total_amount, settlement.getRedemptionAmt()));
        mVRedemptionCount.setText(getString(R.string.total_count, settlement.getvRedemptionCount()));
        mVRedemptionAmt.setText(getString(R.string.total_amount, settlement.getvRedemptionAmt()));
        mVoucherCount.setText(getString(R.string.total_count, settlement.getVoucherCount()));
    }

    /**
     * Builds the request from the stored merchant profile plus the settlement command;
     * processWSData acts only on a bundle whose command equals this same constant.
     */
    public void settlementRequest() {
        MerchantProfile merchantProfile = CommonUtil.getMerchantProfile(this);
        Bundle bundle = new Bundle();
        bundle.putString("PKEY", merchantProfile.getPKEY());
        bundle.putString("CCode", merchantProfile.getCCode());
        bundle.putString("MID", merchantProfile.getMID());
        bundle.putString("TID", merchantProfile.getTID());
        bundle.putString("IMEI", merchantProfile.getIMEI());
        bundle.putInt("command", QueryService.QUERY_GC_SETTLEMENT);
        CallWebServices callWebServices = new CallWebServices(QueryService.QUERY_GC_SETTLEMENT, this, true);
        callWebServices.execute(bundle);
    }

    /**
     * Any command other than QUERY_GC_SETTLEMENT is ignored. The bundle must carry a parcelable
     * DataResult under dataResult, and its first value holds the reply.
     */
    public void processWSData(Bundle bundle) {
        int command = bundle.getInt("command");
        DataResult dataResult = bundle.getParcelable("dataResult");
        if (QueryService.QUERY_GC_SETTLEMENT == command) {
            // The reply splits on backticks into 16 fields: 0 date, 1 total count, 2 total amount,
            // then count and amount pairs for activation (3,4), deactivation (5,6), top-up (7,8),
            // vTopup (9,10), redemption (11,12), vRedemption (13,14), and 15 voucher count. A
            // shorter reply throws IndexOutOfBoundsException, which the catch below handles.
            ArrayList<String> wsResult = CommonUtil.tokenize(dataResult.values.get(0), "`");
            try {
                String totalCount = wsResult.get(1);
                // compareTo is used instead of equals, so "0" and "0.00" both count as zero,
                // because BigDecimal.equals would also compare scale. A zero total shows a notice
                // and leaves the stored row untouched. A non-numeric total throws
                // NumberFormatException, which is handled by the catch.
                if (new BigDecimal(totalCount).compareTo(BigDecimal.ZERO) == 0) {
                    displayMessageAlertDialog(getString(R.string.zero_settlement));
                } else {
                    // Old rows are removed first so the table holds only this settlement, which is
                    // the row setData reads back with get(0).
                    Settlement.deleteAll(Settlement.class);
                    Settlement settlement = new Settlement();
                    settlement.setDate(wsResult.get(0));
                    settlement.setTotalCount(wsResult.get(1));
                    // Amounts are formatted once here, before saving, so setData can display the
                    // stored strings as they are.
                    settlement.setTotalAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(2)));
                    settlement.setActCount(wsResult.get(3));
                    settlement.setActAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(4)));
                    settlement.setDeactCount(wsResult.get(5));
                    settlement.setDeactAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(6)));
                    settlement.setTopupCount(wsResult.get(7));
                    settlement.setTopupAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(8)));
                    settlement.setvTopupCount(wsResult.get(9));
                    settlement.setvTopupAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(10)));
                    settlement.setRedemptionCount(wsResult.get(11));
                    settlement.setRedemptionAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(12)));
                    settlement.setvRedemptionCount(wsResult.get(13));
                    settlement.setvRedemptionAmt(CommonUtil.formatBigDecimalDisplay(wsResult.get(14)));
                    settlement.setVoucherCount(wsResult.get(15));
                    settlement.save();
                    displayTitleAlertDialog(getString(R.string.success_settlement), getString(R.string.success));
                }
                // Runs after both branches: after a zero settlement it redraws the old stored row,
                // otherwise the one just saved.
                setData();
            } catch (Exception e) {
                e.printStackTrace();
                displayMessageAlertDialog(getString(R.string.something_went_wrong));
            }
        }
    }
}
