/*
 * Holds the app's shared constants: intent and bundle keys, screen modes, function and transaction
 * type codes, display labels and status codes. Fields of an interface are implicitly public static
 * final. Many groups reuse the same short values, so a value only has a meaning together with the
 * group it is compared against.
 */
package com.ixbevan.lms.hybridmerchant.helper;

public interface Constant {
    String FINISH_ACTIVITY_STR = "Finish_Activity";

    int FINISH_ACTIVITY = 1;

    String default_mobile_no = "221199221199221";

    String ANDROID = "Android";
    String HUAWEI = "Huawei";

    int MY_STORAGE_REQUEST_CODE = 200;

    /**
     * MODE_DISPLAY sits below the voucher modes, which run from 0 to 3.
     */
    int MODE_DISPLAY = -1;
    int MODE_V_ACTIVATION = 0;
    int MODE_V_TOPUP = 1;
    int MODE_V_REDEMPTION = 2;
    int MODE_V_REWARD = 3;

    String voucher_mode = "voucher_mode";
    String redemption_mode = "redemption_mode";
    String mode = "mode";
    String ic = "ic";

    /**
     * Voucher and redemption modes use the same values "1" to "4", so the values alone don't tell
     * the two groups apart.
     */
    String VOUCHER_MODE_1 = "1";
    String VOUCHER_MODE_2 = "2";
    String VOUCHER_MODE_3 = "3";
    String VOUCHER_MODE_4 = "4";

    String REDEMPTION_MODE_1 = "1";
    String REDEMPTION_MODE_2 = "2";
    String REDEMPTION_MODE_3 = "3";
    String REDEMPTION_MODE_4 = "4";

    String REDEEM_TYPE_ALL = "0";
    String REDEEM_TYPE_POINT = "1";
    String REDEEM_TYPE_AMOUNT = "2";

    String CARD_NO_INPUT = "CARD";
    String MOBILE_NO_INPUT = "MOBILE";
    String INPUT_TYPE = "INPUT_TYPE";

    /**
     * "S" also serves as FUNCTION_POINT_REWARD, so a status must only be compared against this
     * pair.
     */
    String SETTLED_STATUS = "S";
    String UNSETTLE_STATUS = "U";

    String AVAILABLE = "1";
    String UNAVAILABLE = "0";

    String FUNCTION_ACTIVATION = "A";
    String FUNCTION_CHANGE_PIN = "P";
    String FUNCTION_CASH_TOPUP = "T";
    String FUNCTION_CASH_REDEMPTION = "C";
    String FUNCTION_POINT_REWARD = "S";
    String FUNCTION_POINT_REDEMPTION = "R";
    String FUNCTION_VOUCHER_LIST = "V";
    String FUNCTION_BALANCE_ENQUIRY = "B";

    String PREPAID_FUNCTIONS = "0";
    String POINT_FUNCTIONS = "1";
    String OTHERS_FUNCTIONS = "2";

    /**
     * Client type codes are not in the order listed: hybrid is "0", point "1", cash "2".
     */
    String POINT_CLIENT_TYPE = "1";
    String HYBRID_CLIENT_TYPE = "0";
    String CASH_CLIENT_TYPE = "2";

    String PHYSICAL_CARD_TYPE = "1";
    String VIRTUAL_CARD_TYPE = "2";

    /**
     * "V" and "C" here mean void cash redemption and void top-up, while the same letters among the
     * function codes mean voucher list and cash redemption.
     */
    String TYPE_VOID_CASH_REDEMPTION = "V";
    String TYPE_VOID_TOPUP = "C";
    String TYPE_CASH_REDEMPTION = "R";
    String TYPE_VOID_POINT_REWARD = "PV";
    String TYPE_POINT_REDEMPTION = "PR";
    String TYPE_REDEMPTION = "RD";
    String TYPE_VOUCHER_REDEMPTION = "VR";
    String TYPE_POINT_REWARD = "PW";
    String TYPE_POINT_TRX = "Point trx";
    String TYPE_CASH_TRX = "Cash trx";
    String TYPE_VOUCHER_TRX = "Voucher trx";
    String TYPE_DEACTIVATION = "D";
    String TYPE_TOPUP = "T";
    String TYPE_REWARD = "RW";
    String TYPE_ACTIVATION = "A";


    String CASH_REDEMPTION = "Cash Redemption";
    String VOID_CASH_REDEMPTION = "Void Cash Redemption";
    String VOID_CASH_TOP_UP = "Void Cash Top Up";
    String VOID_REWARD = "Void Reward";
    String CASH_TOP_UP = "Cash Top Up";
    String REDEMPTION = "Redemption";
    String VOUCHER_REDEMPTION = "Voucher Redemption";
    String REWARD = "Reward";
    String UPDATE_MEMBER = "Update Member";
    String ACTIVATION = "Activation";
    String DEACTIVATION = "Deactivation";
    String CHANGE_PIN = "Change Pin";
    String BALANCE_INQUIRY = "Balance Inquiry";


    /**
     * Membership codes are not ordered by stage: rejected is "2" and approved is "3".
     */
    String PENDING_MEMBERSHIP = "1";
    String APPROVED_MEMBERSHIP = "3";
    String REJECTED_MEMBERSHIP = "2";


    String str_QR = "strQR";
    String card_No = "cardNo";
}
