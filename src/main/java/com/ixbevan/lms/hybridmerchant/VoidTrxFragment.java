/*
 * Lists locally stored transactions of one adjustment type and lets the merchant void one through
 * a web request. onCreate stores the host activity, its application context and the merchant
 * profile in static fields; onCreateView reads the trx_type argument, and setupViews binds the
 * views before manageAdapter queries the rows and shows either the list or a type-specific empty
 * message. Tapping a card's void area opens promptVoid, whose confirm button calls one of four
 * request builders that send a Bundle through CallWebServices. The static processWSData receives
 * the result Bundle and asks the hosting VoidActivity to reload the matching mode. All state is
 * static, so every instance of this fragment shares it.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.Constant;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Transactions;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;
import com.ixbevan.lms.hybridmerchant.services.QueryService;

import java.util.List;

public class VoidTrxFragment extends Fragment {
    /**
     * Rows from the latest manageAdapter query; the adapter holds this same list reference.
     */
    private static List<Transactions> transactionsList;

    /**
     * Kept static so the static adapter, dialog and result handler can reach it; processWSData
     * casts it to VoidActivity, so the host must be that class.
     */
    private static Activity activity;
    private static Context context;
    private static RecyclerView mTransactionList;
    private static CardViewAdapter mAdapter;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static LinearLayout mNoTransactionLayout;
    private static TextView mNoTransaction;
    /**
     * Supplies the PKEY, CCode, MID, TID and IMEI values copied into every request Bundle.
     */
    private static MerchantProfile profile;
    /**
     * Expected codes are D, C, V or RW; being static, the value set by the last fragment to run
     * onCreateView applies to all.
     */
    private static String trx_type = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses activity to look up the argument key.
        activity = getActivity();
        context = getActivity().getApplicationContext();
        profile = CommonUtil.getMerchantProfile(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_void_trx, container, false);
        if (getArguments() != null) {
            // The argument key is itself a string resource; a missing entry falls back to "".
            trx_type = getArguments().getString(activity.getString(R.string.trx_type), "");
        }
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released once the screen is finishing, so the static fields do not keep it and its views
        // alive. Tabs rebuilt while the screen stays open set them again in onCreate and setupViews.
        if (activity == getActivity() && activity.isFinishing()) {
            activity = null;
            mTransactionList = null;
            mAdapter = null;
            mLayoutManager = null;
            mNoTransactionLayout = null;
            mNoTransaction = null;
        }
    }

    /**
     * Runs after inflation because manageAdapter reads these static view fields directly.
     */
    private void setupViews(View view){
        mTransactionList = view.findViewById(R.id.mTransactionList);
        mNoTransactionLayout = view.findViewById(R.id.mNoTransactionLayout);
        mNoTransaction = view.findViewById(R.id.mNoTransaction);

        manageAdapter();
    }


    /**
     * Maps the screen code to the stored adjustment type: D to A, C to T, V to R, and RW to RW.
     * Rows come newest sales_date first. Any other code runs no query and uses whatever list the
     * field already holds.
     */
    private static void manageAdapter() {
        if (trx_type.equalsIgnoreCase("D")) {
            String[] strings = {"A"};
            // The single element of strings is bound to the ? placeholder.
            transactionsList = Transactions.findWithQuery(Transactions.class, "Select * from transactions where adjustment_type = ? order by sales_date desc", strings);
        } else if (trx_type.equalsIgnoreCase("C")) {
            String[] strings = {"T"};
            transactionsList = Transactions.findWithQuery(Transactions.class, "Select * from transactions where adjustment_type = ? order by sales_date desc", strings);

        } else if (trx_type.equalsIgnoreCase("V")) {
            String[] strings = {"R"};
            transactionsList = Transactions.findWithQuery(Transactions.class, "Select * from transactions where adjustment_type = ? order by sales_date desc", strings);
        }
        else if (trx_type.equalsIgnoreCase("RW")) {
            String[] strings = {"RW"};
            transactionsList = Transactions.findWithQuery(Transactions.class, "Select * from transactions where adjustment_type = ? order by sales_date desc", strings);
        }

        // An empty result hides the list and shows a message chosen by the same trx_type codes.
        if (transactionsList.size() > 0) {
            mNoTransactionLayout.setVisibility(View.GONE);
            mTransactionList.setVisibility(View.VISIBLE);

            mTransactionList.setHasFixedSize(true);
            // A new layout manager is created each call because the RecyclerView may be a freshly
            // inflated one.
            mLayoutManager = new LinearLayoutManager(activity);
            mTransactionList.setLayoutManager(mLayoutManager);

            mAdapter = new CardViewAdapter(transactionsList);
            mTransactionList.setAdapter(mAdapter);
        } else {
            mNoTransactionLayout.setVisibility(View.VISIBLE);
            mTransactionList.setVisibility(View.GONE);

            if(trx_type.equalsIgnoreCase("D")){
                mNoTransaction.setText(activity.getString(R.string.no_activation));
            }else if(trx_type.equalsIgnoreCase("C")){
                mNoTransaction.setText(activity.getString(R.string.no_cash_topup));
            }else if (trx_type.equalsIgnoreCase("V")) {
                mNoTransaction.setText(activity.getString(R.string.no_cash_redemption));
            }
            else if(trx_type.equalsIgnoreCase("RW")){
                mNoTransaction.setText(activity.getString(R.string.no_reward));
            }
        }
    }

    /**
     * Shows one card per transaction; as a static nested class it reads the static activity for
     * strings and for the confirmation dialog.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        private List<Transactions> mDataset;

        public CardViewAdapter(List<Transactions> mDataset) {
            this.mDataset = mDataset;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_void_trx_item, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CardViewAdapter.ViewHolder holder, int position) {
            final Transactions transactions = mDataset.get(position);
            // The card number is formatted only for display; the raw value is what goes into the
            // requests.
            holder.mCardNo.setText(CommonUtil.getFormattedCardNo(transactions.getCardNo()));
            holder.mSalesDate.setText(transactions.getSalesDate());
            // The amount is shown after the dollar string resource, e.g. a sales amount of 10.00
            // is appended directly to that prefix.
            holder.mAmount.setText(activity.getString(R.string.dollar) + transactions.getSalesAmount());
            holder.mSalesID.setText(transactions.getSalesId());
            // Stored on the holder because holders are reused; each bind overwrites it so the
            // click listener and the dialog read the current row's type.
            holder.adjustmentType = transactions.getAdjustmentType();

            // The trim makes a whitespace-only bill number count as blank and show "-".
            if(transactions.getBillNo().trim().length() == 0){
                holder.mBillNo.setText("-");
            }else{
                holder.mBillNo.setText(transactions.getBillNo());
            }

            // A new listener replaces the old one on every bind. Activation voids show the
            // formatted card number in the message, the others show the sales ID. Redemption and
            // reward pass the sales amount as billAmt, and reward passes the offline ID in place
            // of the sales ID; activation and top-up pass "".
            holder.mVoid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.adjustmentType.equalsIgnoreCase("A")) {
                        promptVoid(holder, activity.getString(R.string.deactivation), activity.getString(R.string.void_act_confirmation, CommonUtil.getFormattedCardNo(transactions.getCardNo())), transactions.getCardNo(), transactions.getSalesDate(), transactions.getSalesId(),"");
                    } else if (holder.adjustmentType.equalsIgnoreCase("T")) {
                        promptVoid(holder, activity.getString(R.string.void_cash_topup), activity.getString(R.string.void_topup_confirmation, transactions.getSalesId()), transactions.getCardNo(), transactions.getSalesDate(), transactions.getSalesId(),"");
                    } else if (holder.adjustmentType.equalsIgnoreCase("R")) {
                        promptVoid(holder, activity.getString(R.string.void_cash_redemption), activity.getString(R.string.void_cash_redemption_confirmation, transactions.getSalesId()), transactions.getCardNo(), transactions.getSalesDate(), transactions.getSalesId(),transactions.getSalesAmount());
                    }
                    else if (holder.adjustmentType.equalsIgnoreCase("RW")) {
                        promptVoid(holder, activity.getString(R.string.void_reward), activity.getString(R.string.void_reward_confirmation, transactions.getSalesId()), transactions.getCardNo(), transactions.getSalesDate(), transactions.getOfflineId(),transactions.getSalesAmount());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Caches the card's views once per inflated item so binding only sets text and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mSalesDate, mCardNo, mAmount, mSalesID, mBillNo;
            private LinearLayout mVoid;
            /**
             * Starts as "", which matches none of the dispatch branches until a bind sets it.
             */
            private String adjustmentType = "";

            public ViewHolder(View itemView) {
                super(itemView);
                mSalesDate = itemView.findViewById(R.id.mSalesDate);
                mCardNo = itemView.findViewById(R.id.mCardNo);
                mAmount = itemView.findViewById(R.id.mAmount);
                mSalesID = itemView.findViewById(R.id.mSalesID);
                mVoid = itemView.findViewById(R.id.mVoid);
                mBillNo = itemView.findViewById(R.id.mBillNo);
            }
        }

    }

    /**
     * EnData joins card number, an empty field, sales date and sales ID with backticks, e.g. card
     * 1234, date D and ID 9 give "1234``D`9".
     */
    private static void reqDeactivation(String cardNo, String salesDate, String salesID) {
        String endata = "";
        endata = cardNo + "``" + salesDate + "`" + salesID;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", endata);
        // The command is stored in the Bundle so processWSData can tell which request a result
        // belongs to.
        b.putInt("command", QueryService.QUERY_DEACTIVATION);
        new CallWebServices(QueryService.QUERY_DEACTIVATION, activity, true).execute(b);
    }


    /**
     * Builds the same EnData layout as reqDeactivation; only the command differs.
     */
    private static void reqVoidTopup(String cardNo, String salesDate, String salesID) {
        String endata = "";
        endata = cardNo + "``" + salesDate + "`" + salesID;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", endata);
        b.putInt("command", QueryService.QUERY_VOID_TOPUP);
        new CallWebServices(QueryService.QUERY_VOID_TOPUP, activity, true).execute(b);
    }

    private static void reqVoidRedemption(String cardNo, String salesDate, String salesID, String billAmt) {
        String endata = "";
        // The bill amount sits between sales date and sales ID, e.g. "1234``D`5.00`9".
        endata = cardNo + "``" + salesDate + "`" + billAmt + "`" + salesID;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", endata);
        b.putInt("command", QueryService.QUERY_VOID_CASH_REDEMPTION);
        new CallWebServices(QueryService.QUERY_VOID_CASH_REDEMPTION, activity, true).execute(b);
    }

    /**
     * Unlike the other builders, it sends the current time rather than the stored sales date, and
     * adds a generated transaction number.
     */
    private static void reqVoidReward(String cardNo, String salesID, String amount) {
        String date = CommonUtil.getCurrentTimestamp();
        // The transaction number comes from its own timestamp call, separate from the one stored
        // in date.
        String trNo = CommonUtil.generateTRNo(CommonUtil.getCurrentTimestamp());
        String endata = "";
        // Only the card number is trimmed; order is card, amount, timestamp, transaction number,
        // then the ID passed in (the offline ID for rewards).
        endata = cardNo.trim() + "`" + amount + "`" + date + "`" + trNo + "`" + salesID;
        Bundle b = new Bundle();
        b.putString("PKEY", profile.getPKEY());
        b.putString("CCode", profile.getCCode());
        b.putString("MID", profile.getMID());
        b.putString("TID", profile.getTID());
        b.putString("IMEI", profile.getIMEI());
        b.putString("EnData", endata);
        b.putInt("command", QueryService.QUERY_VOID_REWARD);
        new CallWebServices(QueryService.QUERY_VOID_REWARD, activity, true).execute(b);
    }


    /**
     * Routes a web-service result by its command: each branch splits the first value of dataResult
     * on backticks and then asks the host VoidActivity to reload unvoided, unsettled transactions
     * for the matching mode. It needs the static activity to be set and dataResult to hold at
     * least one value.
     */
    public static void processWSData(Bundle bnd) {
        int command = bnd.getInt("command");
        DataResult dataResult = bnd.getParcelable("dataResult");

        if (command == QueryService.QUERY_DEACTIVATION) {
            // For deactivation the first backtick-separated token, trimmed, is taken as the sales
            // ID.
            String salesID = CommonUtil.tokenize(dataResult.values.get(0), "`").get(0).trim();
            ((VoidActivity)activity).getUnvoidUnsettleTrx(Constant.MODE_V_ACTIVATION);
        } else if (command == QueryService.QUERY_VOID_TOPUP) {
            List<String> result = CommonUtil.tokenize(dataResult.values.get(0), "`");
            ((VoidActivity)activity).getUnvoidUnsettleTrx(Constant.MODE_V_TOPUP);
        } else if (command == QueryService.QUERY_VOID_CASH_REDEMPTION) {
            List<String> result = CommonUtil.tokenize(dataResult.values.get(0), "`");
            ((VoidActivity)activity).getUnvoidUnsettleTrx(Constant.MODE_V_REDEMPTION);
        } else if (command == QueryService.QUERY_VOID_REWARD) {
            List<String> result = CommonUtil.tokenize(dataResult.values.get(0), "`");
            ((VoidActivity)activity).getUnvoidUnsettleTrx(Constant.MODE_V_REWARD);
        }
    }


    /**
     * Shows a non-cancelable confirmation dialog; the message is passed through Html.fromHtml so
     * markup in the string resources is rendered. Confirm dispatches on the holder's
     * adjustmentType at click time, and cancel only dismisses.
     */
    private static void promptVoid(final CardViewAdapter.ViewHolder holder, final String title, final String message, final String cardNo, final String salesDate, final String salesID, final String billAmt) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.setTitle(title)
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The dialog is dismissed before the request starts, so the
                                    // request runs with no confirmation dialog on screen.
                                    dialog.dismiss();

                                    if (holder.adjustmentType.equalsIgnoreCase("A")) {
                                        reqDeactivation(cardNo, salesDate, salesID);
                                    } else if (holder.adjustmentType.equalsIgnoreCase("T")) {
                                        reqVoidTopup(cardNo, salesDate, salesID);
                                    } else if (holder.adjustmentType.equalsIgnoreCase("R")) {
                                        reqVoidRedemption(cardNo, salesDate, salesID, billAmt);
                                    }
                                    else if (holder.adjustmentType.equalsIgnoreCase("RW")) {
                                        // salesDate is not passed here because reqVoidReward
                                        // stamps its own current time.
                                        reqVoidReward(cardNo,  salesID, billAmt);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e("displayAlertDialog", e.getMessage());
        }
    }

}
