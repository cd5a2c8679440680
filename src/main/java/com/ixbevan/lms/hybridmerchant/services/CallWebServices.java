/*
 * Runs one server query for a screen. It shows an optional blocking progress dialog, calls
 * QueryService.processRequest on the background thread, then on the UI thread reads the reply
 * bundle and decides who gets it. The decision rests on two things: the reply status, and the
 * pairing of command with the activity's concrete type. Transport failures, forced logout and
 * server errors end in HomeFragment hooks, ActivationActivity or an alert. Successful payloads are
 * parsed into a DataResult that is stored in the bundle and handed to one handler. The progress
 * field is the only state shared between the callbacks.
 */
package com.ixbevan.lms.hybridmerchant.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixbevan.lms.hybridmerchant.ActivationActivity;
import com.ixbevan.lms.hybridmerchant.BaseActivity;
import com.ixbevan.lms.hybridmerchant.CashTopUpActivity;
import com.ixbevan.lms.hybridmerchant.ExtendMembershipActivity;
import com.ixbevan.lms.hybridmerchant.HomeFragment;
import com.ixbevan.lms.hybridmerchant.MainActivity;
import com.ixbevan.lms.hybridmerchant.R;
import com.ixbevan.lms.hybridmerchant.RewardActivity;
import com.ixbevan.lms.hybridmerchant.VoidActivity;
import com.ixbevan.lms.hybridmerchant.VoidTrxFragment;
import com.ixbevan.lms.hybridmerchant.VoucherListActivity;
import com.ixbevan.lms.hybridmerchant.VoucherRedemptionActivity;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.model.MemberDetails;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs one QueryService request off the UI thread and hands the reply to the screen that asked.
 * The reply text is "status;payload": status "00" is success, any other status is an error whose
 * payload is the message. The payload is encrypted when the request carried EnData.
 */
public class CallWebServices extends AsyncTask<Bundle, Void, Bundle> {
    /**
     * QueryService query code. Combined with the activity's type it selects the reply handler, so
     * the same command can be routed differently from different screens.
     */
    private final int command;
    /**
     * Hosts the dialogs and receives the reply. The fallback branches cast it to BaseActivity, so
     * any activity not matched by an earlier branch must be one or the cast throws.
     */
    private final Activity activity;
    private final boolean showProgress;
    /**
     * Stays null when showProgress is false; cancelProgress relies on that check.
     */
    private ProgressDialog progress;

    public CallWebServices(int command, Activity activity, boolean showProgress) {
        this.command = command;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            // Not cancelable, so the user cannot dismiss the dialog while the request is still
            // running.
            progress = new ProgressDialog(activity, R.style.AlertDialogCustom);
            progress.setTitle(activity.getString(R.string.title_loading));
            progress.setMessage(activity.getString(R.string.wait_while_loading));
            progress.setCancelable(false);
            progress.show();
        }
    }

    @Override
    protected Bundle doInBackground(Bundle... bundles) {
        // Only the first bundle is used. onPostExecute reads RESULT, EnData and the decryption
        // inputs from the bundle returned here.
        return QueryService.processRequest(bundles[0]);
    }

    @Override
    protected void onCancelled(Bundle bundle) {
        // A cancelled task only closes its dialog; no reply reaches any screen.
        cancelProgress();
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        // Runs before every early return, so the dialog is closed on every reply path.
        cancelProgress();
        // A screen that is closing gets no reply, so no alert or handler is started on it.
        if (activity.isFinishing()) {
            return;
        }
        boolean homeSummary = command == QueryService.QUERY_GET_SUMMARY && activity instanceof MainActivity;
        String result = bundle.getString(QueryService.RESULT);
        // A null result or one of these transport codes means no server reply to parse. 101 and
        // 104 show failed_to_connect, 102 and 120 show something_went_wrong, and a Home summary
        // goes to its offline handler instead.
        if (result == null || result.equals("101") || result.equals("102") || result.equals("104") || result.equals("120")) {
            if (homeSummary) {
                HomeFragment.handleOfflineSummary();
            } else {
                showError(activity.getString("101".equals(result) || "104".equals(result)
                        ? R.string.failed_to_connect : R.string.something_went_wrong));
            }
            return;
        }

        // The reply is cut at the first delimiter only, so later delimiters stay inside the
        // payload. Reply "00" with no delimiter gives status "00" and payload "".
        int cut = result.indexOf(QueryService.DELIMITER_RESPONSE);
        String status = cut < 0 ? result : result.substring(0, cut);
        String payload = cut < 0 ? "" : result.substring(cut + 1);
        String enData = bundle.getString("EnData");
        // Only the payload is decrypted; the status is always read as plain text.
        if (enData != null && !enData.isEmpty()) {
            payload = QueryService.Decrypt(bundle, payload);
        }

        // Non-success statuses are handled in priority order: forced logout, the code-41 card case
        // on the activation screen, the Home summary, then a generic alert.
        if (!status.equals("00")) {
            if (status.equals("99")) {
                // Terminal not registered or its key replaced: forced logout, ending a Home
                // summary fetch first so that the next login loads the summary again.
                if (homeSummary) {
                    HomeFragment.handleSummaryError();
                }
                VoucherListActivity.finishBeforeForceLogout();
                try {
                    VoucherRedemptionActivity.finishBeforeForceLogout();
                } catch (NullPointerException e) {
                    // that screen was never opened
                }
                // Runs after the voucher screens have been told to finish.
                MainActivity.logout();
            } else if (status.equals("41") && command == QueryService.QUERY_BAL_ENQUIRY && activity instanceof ActivationActivity) {
                ((ActivationActivity) activity).processUnavailableCard(bundle);
            } else if (homeSummary) {
                HomeFragment.handleSummaryError();
            } else {
                // An empty payload carries no server message, so the generic text is shown.
                showError(payload.isEmpty() ? activity.getString(R.string.something_went_wrong) : payload);
            }
            return;
        }

        // Limit -1 keeps trailing empty groups, and split always returns at least one element, so
        // parts[0] exists even for an empty payload.
        String[] parts = payload.split(QueryService.DELIMITER_RESPONSE, -1);
        DataResult dataResult = new DataResult();
        dataResult.values = new ArrayList<>(Arrays.asList(parts[0].split(QueryService.DELIMITER_LIST)));
        // A first group made only of list delimiters splits to zero items. The empty string added
        // here keeps values.get(0) valid for the handlers.
        if (dataResult.values.isEmpty()) {
            dataResult.values.add("");
        }
        // groupValues holds every group, including the first one unsplit.
        dataResult.groupValues = new ArrayList<>(Arrays.asList(parts));
        // Handlers read the parsed reply from the bundle under this key.
        bundle.putParcelable("dataResult", dataResult);

        // Order decides the handler: Home summary first, then the void screen, top-up, balance
        // enquiry, and otherwise the activity's own processWSData.
        if (homeSummary) {
            HomeFragment.processWSData(bundle);
        } else if (activity instanceof VoidActivity && command != QueryService.QUERY_UNVOID_UNSETTLE) {
            VoidTrxFragment.processWSData(bundle);
        } else if (command == QueryService.QUERY_TRANXTOPUP && activity instanceof CashTopUpActivity) {
            ((CashTopUpActivity) activity).processTopupWSData(bundle);
        } else if (command == QueryService.QUERY_BAL_ENQUIRY && activity instanceof ActivationActivity) {
            // A blank card has no member yet; otherwise the record has the code-5 layout.
            ArrayList<String> f = CommonUtil.tokenize(dataResult.values.get(0), QueryService.DELIMITER_FIELD);
            ((ActivationActivity) activity).processAvailableCard(payload.isEmpty() ? null : new MemberDetails(
                    f.get(0), f.get(1), f.get(2), f.get(3), f.get(4), f.get(5), f.get(6),
                    f.get(7), f.get(8), f.get(9), f.get(10), f.get(11), f.get(12), f.get(13),
                    f.get(14), f.get(15), f.get(16), f.get(17), f.get(18), f.get(19), f.get(20),
                    f.get(21), f.get(22), f.get(23), f.get(24), f.get(25), f.get(26), f.get(27)));
        } else {
            ((BaseActivity) activity).processWSData(bundle);
        }
    }

    /**
     * Shows the message as an error alert on the calling screen, first closing the progress dialog
     * of screens that keep their own.
     */
    private void showError(String message) {
        // These screens keep their own progress dialog open until a reply is handled.
        if (activity instanceof RewardActivity) {
            ((RewardActivity) activity).cancelProgress();
        } else if (activity instanceof VoucherListActivity) {
            ((VoucherListActivity) activity).cancelProgress();
        } else if (activity instanceof ExtendMembershipActivity) {
            ((ExtendMembershipActivity) activity).cancelProgress();
        }
        ((BaseActivity) activity).displayTitleAlertDialog(message, activity.getString(R.string.err));
    }

    /**
     * Does nothing when no dialog was created or it is already hidden. An exception from dismiss
     * is printed and swallowed, so reply handling still continues.
     */
    private void cancelProgress() {
        if (progress != null && progress.isShowing()) {
            try {
                // dismiss runs inside try so that a failure here cannot stop the reply from being
                // handled.
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
