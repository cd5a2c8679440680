package com.ixbevan.lms.hybridmerchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.ixbevan.lms.hybridmerchant.helper.Constant;

/**
 * Opened by a function tile with its "mode". Takes a scanned QR (through ScanActivity), a typed
 * card number or a typed mobile number, then starts the mode's screen. A scan is told apart by
 * its form: a backtick record is mode "2", 22 characters (card and PIN) mode "1", a 16-character
 * card mode "3"; typed input is mode "4". Closes when a transaction screen broadcasts
 * "Finish_Activity".
 */
public class ScanQRActivity extends BaseActivity {

    private Class<?> target;
    // Extra that carries the input mode, only for the screens that read one.
    private String modeKey;
    private EditText mCardNo, mMobileNo;
    private CountryCodePicker countryCodePicker;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No extra means the scan was backed out of.
            String scanned = intent.getStringExtra(getString(R.string.d_card_no));
            if (scanned != null) {
                openTarget(scanned, Constant.CARD_NO_INPUT, true);
            }
        }
    };

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);

        int title;
        switch (getIntent().getStringExtra(Constant.mode)) {
            case Constant.ACTIVATION:
                target = ActivationActivity.class;
                title = R.string.activation;
                break;
            case Constant.CASH_TOP_UP:
                target = CashTopUpActivity.class;
                title = R.string.cash_top_up;
                break;
            case Constant.CASH_REDEMPTION:
                target = CashRedemptionActivity.class;
                modeKey = Constant.redemption_mode;
                title = R.string.cash_redemption;
                break;
            case Constant.BALANCE_INQUIRY:
                target = BalanceInquiryActivity.class;
                title = R.string.balance_inquiry;
                break;
            case Constant.VOUCHER_REDEMPTION:
                target = VoucherListActivity.class;
                modeKey = Constant.voucher_mode;
                title = R.string.voucher_redemption;
                break;
            case Constant.REWARD:
                target = RewardActivity.class;
                title = R.string.reward;
                break;
            case Constant.REDEMPTION:
                target = RedemptionActivity.class;
                modeKey = Constant.redemption_mode;
                title = R.string.redemption;
                break;
            case Constant.UPDATE_MEMBER:
                target = ExtendMembershipActivity.class;
                title = R.string.update_member;
                break;
            default:
                target = ChangePINActivity.class;
                title = R.string.change_pin;
                break;
        }
        getSupportActionBar().setTitle(title);

        mCardNo = findViewById(R.id.mCardNo);
        mMobileNo = findViewById(R.id.mMobileNo);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        // Activation needs the card itself: its screen shows and activates the given number.
        if (target == ActivationActivity.class) {
            findViewById(R.id.mMobileLayout).setVisibility(View.GONE);
        }

        Button mScan = findViewById(R.id.mScan);
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanQRActivity.this, ScanActivity.class));
            }
        });
        Button mNext = findViewById(R.id.mNext);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNo = mCardNo.getText().toString().trim();
                String mobileNo = mMobileNo.getText().toString().trim();
                if (cardNo.isEmpty() && !mobileNo.isEmpty() && mMobileNo.isShown()) {
                    // Members' mobile numbers are kept as country code and number, without "+".
                    openTarget(countryCodePicker.getSelectedCountryCode() + mobileNo, Constant.MOBILE_NO_INPUT, false);
                } else if (cardNo.matches("\\d{16}")) {
                    openTarget(cardNo, Constant.CARD_NO_INPUT, false);
                } else {
                    mCardNo.setError(getString(R.string.eligible_card_length));
                }
            }
        });

        register(scanReceiver, getString(R.string.scan_result));
        register(finishReceiver, Constant.FINISH_ACTIVITY_STR);
    }

    private void register(BroadcastReceiver receiver, String action) {
        // Both actions are sent by this app with Context.sendBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    private void openTarget(String input, String inputType, boolean scanned) {
        Intent intent = new Intent(this, target);
        if (modeKey != null) {
            String mode = Constant.REDEMPTION_MODE_4;
            if (scanned) {
                mode = input.contains("`") ? Constant.REDEMPTION_MODE_2
                        : input.length() == 22 ? Constant.REDEMPTION_MODE_1 : Constant.REDEMPTION_MODE_3;
                if (mode.equals(Constant.REDEMPTION_MODE_3) && input.length() != 16) {
                    displayTitleAlertDialog(getString(R.string.eligible_card_length), getString(R.string.invalid_card));
                    return;
                }
            }
            intent.putExtra(modeKey, mode);
        } else if (scanned) {
            // A card's QR may carry its PIN after the 16-character number; these screens take the card only.
            if (input.length() < 16) {
                displayTitleAlertDialog(getString(R.string.eligible_card_length), getString(R.string.invalid_card));
                return;
            }
            input = input.substring(0, 16);
        }
        intent.putExtra(Constant.card_No, input);
        intent.putExtra(Constant.INPUT_TYPE, inputType);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanReceiver);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
