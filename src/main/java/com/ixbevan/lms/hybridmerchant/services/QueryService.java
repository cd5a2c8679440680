/*
 * Sends merchant-app requests to one SOAP web service and reports each outcome in the same Android
 * Bundle the caller passed in. processRequest reads a numeric command from the bundle and maps it
 * to a web-method name. It then calls requestWebService, which builds the property list,
 * encrypting the payload for most methods, and hands it to performSoap for the HTTP call with one
 * retry. The raw response string comes back under RESULT. Transport or parse failures are turned
 * into RESULT codes plus a MESSAGE. The TIMESTAMP that requestWebService writes into the bundle is
 * what Encrypt and Decrypt later use to derive their key.
 */
package com.ixbevan.lms.hybridmerchant.services;

import static android.content.ContentValues.TAG;

import android.os.Bundle;
import android.util.Log;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state; every member is static, so concurrent callers share only the constants
 * and each works on its own Bundle.
 */
public class QueryService {

    /**
     * Used twice per call: as the namespace of the outgoing SoapObject and as the prefix of the
     * SOAPAction, which is this string followed directly by the method name.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Every request goes to this address, including the retry after an I/O failure, unless the
     * system property merchant.api.url names another.
     */
    private static final String URL = "https://merchant-api.example/HybridMerchantAPI/Service.asmx";
    private static final String URL2 = "https://merchant-api.example/HybridMerchantAPI/Service.asmx";
    /**
     * Sent in clear as the WSKEY property on every request, ahead of the branch that decides
     * between plain fields and the encrypted EnData.
     */
    private static final String WSKEY_VALUE = "YOUR_WSKEY";
    /**
     * Given to each HttpTransportSE as its timeout in milliseconds, so 300000 is five minutes.
     * performSoap builds a second transport after an IOException, so one failing call can block
     * its thread for two such periods.
     */
    private static final int TIMEOUT = 300000;
    /**
     * Bundle keys shared with callers. COMMAND selects the web method. RESULT carries either the
     * raw SOAP response or an error code. MESSAGE is only written when a request fails.
     */
    public static final String COMMAND = "command", RESULT = "result", MESSAGE = "message";


    /**
     * The list and caret delimiters carry a regex escape because | and ^ are regex metacharacters,
     * which suggests these are meant for String.split patterns rather than literal searches.
     */
    public static final String DELIMITER_LIST = "\\|", DELIMITER_FIELD = "`" , DELIMITER_FIELD2 = "%", DELIMITER_FIELD3 = "#", DELIMITER_FIELD4 = "\\^", DELIMITER_RESPONSE = ";";

    /**
     * Command codes read from the COMMAND key. Each value labels one case in processRequest's
     * switch, so the values must stay distinct or that switch will not compile.
     */
    public static final int QUERY_MERCHANTLOGIN = 1, QUERY_MERCHANTUPDATE = 2;
    /**
     * Codes 3 to 10 cover card, member, reward, redemption and balance calls. Most of them take
     * the encrypted EnData path in requestWebService.
     */
    public static final int QUERY_GET_CARD_TYPE = 3, QUERY_REGISTER_CARD = 4, QUERY_GET_MEMBER_DETAILS = 5, QUERY_UPDATE_MEMBER_DETAILS = 6,QUERY_ADD_REWARD= 7,QUERY_ADD_REDEMPTION=8,QUERY_BAL_ENQUIRY=9,QUERY_ADD_REDEMPTION_BY_CARD=10;
    public static final int QUERY_GET_SUMMARY = 11,QUERY_GET_REWARD_LOG=12,QUERY_GET_REDEMPTION_LOG=13,QUERY_GET_REGISTERED_MEMBER_LIST=14,QUERY_CHANGE_PIN=15,QUERY_GET_UNVOIDED_REWARD_LOG=16,QUERY_VOID_REWARD=17,QUERY_GET_VOUCHER_LIST_BY_CARD=18;
    public static final int QUERY_GET_SINGLE_VOUCHER=19,QUERY_VOUCHER_REDEMPTION_BY_OTP=20,QUERY_VOUCHER_REDEMPTION_BY_CARD=21,QUERY_GET_VOUCHER_LOG=22,QUERY_GET_AUTHORIZE_REQUEST_LIST=23;
    public static final int QUERY_AUTHORIZE_CARD_REQUEST_APPROVE=24, QUERY_GET_MANUAL_OTP=25,QUERY_GET_RACE_LIST=26,QUERY_GET_OCCUPATION_LIST=27,QUERY_GET_STATE_LIST=28;
    public static final int QUERY_GET_COUNTRY_LIST=29,QUERY_TRANXTOPUP=30,QUERY_VOID_TOPUP=31,QUERY_ACTIVATION=32,QUERY_DEACTIVATION=33;
    /**
     * Codes 34 to 39 end the range. A new code also needs its own case in processRequest, or the
     * request silently returns with no RESULT.
     */
    public static final int QUERY_CASH_REDEMPTION=34,QUERY_VOID_CASH_REDEMPTION=35,QUERY_GC_SETTLEMENT=36, QUERY_UNVOID_UNSETTLE=37,QUERY_GC_GET_ALL_TRXN=38,QUERY_GET_ALL_TRXN=39;

    /**
     * Dispatches on the command code and always returns the same bundle it received, mutated in
     * place. Every case runs the same error mapping. 104 means an interrupted or timed-out I/O,
     * 101 any other IOException, 102 an XML parse failure, and 120 anything else, with the
     * exception message copied into MESSAGE.
     */
    public static Bundle processRequest(Bundle pramas) {
        // The default of -1 matches no case. An unknown or missing command returns the bundle
        // untouched, with no RESULT and no MESSAGE, so callers must not assume RESULT is present.
        int command = pramas.getInt(COMMAND, -1);
        // Logs only the numeric code, not the bundle, so fields such as IMEI or the plain EnData
        // are kept out of the log by this line.
        Log.i(TAG, command + "");
        switch (command) {
            // Code 1 takes the plain branch of requestWebService. It sends MOBILE, MobileID and
            // Platform in clear with no EnData, so the bundle needs no PKEY for this call.
            case QUERY_MERCHANTLOGIN:
                // The catch order matters: InterruptedIOException, which includes socket timeouts,
                // is a subclass of IOException. It must be caught first to get its own code, 104,
                // and javac rejects the reverse order as unreachable.
                try {
                    requestWebService(pramas, "MerchantRegister_V1");
                } catch (InterruptedIOException e) {
                    // After a failure the bundle holds RESULT and MESSAGE but still carries the
                    // TIMESTAMP that requestWebService wrote before the call.
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    // getMessage can return null, for example on a ClassCastException from
                    // performSoap's response cast. In that case MESSAGE is stored as null while
                    // RESULT is still set to 120.
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 2 is the only call that also sends PlatformVersion, Manufacturer, Model and
            // APKVer. Like registration, it sends Platform, MOBILE and MobileID in clear and omits
            // EnData.
            case QUERY_MERCHANTUPDATE:
                try {
                    requestWebService(pramas, "MerchantUpdate_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 3 goes through the EnData branch. The bundle must hold CCode, MID, TID, IMEI
            // and PKEY for the key, plus the plaintext under EnData.
            case QUERY_GET_CARD_TYPE:
                try {
                    requestWebService(pramas, "GetCardType_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 4 is the only method that gets CardType as an extra clear property after
            // EnData. The name check in requestWebService ignores case, so this lower-case name
            // matches it.
            case QUERY_REGISTER_CARD:
                try {
                    requestWebService(pramas, "card_register_v3");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 5 uses the EnData branch. If the caller later decodes RESULT with Decrypt, it
            // has to pass this same bundle, because the key depends on the TIMESTAMP stored during
            // this call.
            case QUERY_GET_MEMBER_DETAILS:
                try {
                    requestWebService(pramas, "GetMemberDetails_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 6 uses the encrypted path. Any member fields to change travel inside the
            // caller's EnData plaintext, since requestWebService adds no member-specific
            // properties of its own.
            case QUERY_UPDATE_MEMBER_DETAILS:
                try {
                    requestWebService(pramas, "UpdateMemberDetails_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 7 is encrypted like the other reward and redemption calls. An I/O failure on
            // the first attempt is followed by one resend from performSoap before this case sees
            // an exception.
            case QUERY_ADD_REWARD:
                try {
                    requestWebService(pramas, "Reward_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 8 is encrypted. Any OTP and amount the service needs must already be inside
            // EnData, since requestWebService sends only the common header fields besides it.
            case QUERY_ADD_REDEMPTION:
                try {
                    requestWebService(pramas, "Redemption_OTP_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 9 calls BalEnquiry_V2 through the EnData branch. On success, RESULT is the
            // service's response string exactly as returned, with no parsing here.
            case QUERY_BAL_ENQUIRY:
                try {
                    requestWebService(pramas, "BalEnquiry_V2");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 10 differs from code 8 only in the method name sent. The property list built
            // for both is identical.
            case QUERY_ADD_REDEMPTION_BY_CARD:
                try {
                    requestWebService(pramas, "Redemption_Card_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 11 is encrypted. Any reporting range the service needs is expected inside
            // EnData.
            case QUERY_GET_SUMMARY:
                try {
                    requestWebService(pramas, "GetTransactionSummary_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 12 goes the EnData route. A list returned in RESULT is left for the caller to
            // split, presumably with the delimiter constants above.
            case QUERY_GET_REWARD_LOG:
                try {
                    requestWebService(pramas, "GetRewardLog_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 13 mirrors code 12 with a different method name. Both build the same
            // header-plus-EnData request.
            case QUERY_GET_REDEMPTION_LOG:
                try {
                    requestWebService(pramas, "GetRedemptionLog_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
            // Code 14 calls a v3 method name. Only card_register_v3 gets special handling in
            // requestWebService, so this one takes the ordinary EnData branch.
            case QUERY_GET_REGISTERED_MEMBER_LIST:
                try {
                    requestWebService(pramas, "getRegisteredMemberList_v3");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 15 is encrypted. The PIN data is only ever present as the caller's EnData
            // plaintext in the bundle, and the encrypted form is what goes on the wire.
            case QUERY_CHANGE_PIN:
                try {
                    requestWebService(pramas, "CardPinUpdate_Cash_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 16 uses a lower-case method name. Dispatch is by command code, not by name, so
            // the case of the name only matters for the SOAPAction and element name sent.
            case QUERY_GET_UNVOIDED_REWARD_LOG:
                try {
                    requestWebService(pramas, "get_unvoidreward_log_v2");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 17 is encrypted. After a timeout this case reports 104 even if the service
            // processed the request, because performSoap cannot tell where the failure happened.
            case QUERY_VOID_REWARD:
                try {
                    requestWebService(pramas, "VoidReward_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 18 uses the EnData branch with the common CCode, MID, TID and IMEI header.
            case QUERY_GET_VOUCHER_LIST_BY_CARD:
                try {
                    requestWebService(pramas, "GetVoucherList_Card_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 19 is encrypted. Whatever identifies the single voucher must be inside EnData.
            case QUERY_GET_SINGLE_VOUCHER:
                try {
                    requestWebService(pramas, "GetVoucherSingle_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 20 builds the same request shape as code 21; only the method name differs.
            case QUERY_VOUCHER_REDEMPTION_BY_OTP:
                try {
                    requestWebService(pramas, "VoucherRedemption_OTP_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 21 uses the EnData branch.
            case QUERY_VOUCHER_REDEMPTION_BY_CARD:
                try {
                    requestWebService(pramas, "VoucherRedemption_Card_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 22 is encrypted. RESULT carries the service's raw string.
            case QUERY_GET_VOUCHER_LOG:
                try {
                    requestWebService(pramas, "GetVoucherLog_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 23 is the one non-registration method on the plain branch. It sends MOBILE and
            // MobileID but neither Platform nor EnData, so no encryption key is derived.
            case QUERY_GET_AUTHORIZE_REQUEST_LIST:
                try {
                    requestWebService(pramas, "GetCardRequestList_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 24 returns to the EnData branch, even though the request list it follows from,
            // code 23, was fetched without encryption.
            case QUERY_AUTHORIZE_CARD_REQUEST_APPROVE:
                try {
                    requestWebService(pramas, "CardRequestApproval_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 25 uses the encrypted path with the standard header fields.
            case QUERY_GET_MANUAL_OTP:
                try {
                    requestWebService(pramas, "GetRegistrationOTP_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 26, a lookup list, still goes through Encrypt, so the bundle needs PKEY and an
            // EnData value even if the service ignores the payload.
            case QUERY_GET_RACE_LIST:
                try {
                    requestWebService(pramas, "GetRaceList_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 27 is the same lookup pattern as code 26. It still needs the key fields in the
            // bundle.
            case QUERY_GET_OCCUPATION_LIST:
                try {
                    requestWebService(pramas, "GetOccupationList_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 28 is a lookup list on the EnData branch.
            case QUERY_GET_STATE_LIST:
                try {
                    requestWebService(pramas, "GetStateList_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 29 is the last of the lookup lists and is encrypted like the rest.
            case QUERY_GET_COUNTRY_LIST:
                try {
                    requestWebService(pramas, "GetCountryList_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 30 calls the top-up method via EnData. Like every call here, a first I/O
            // failure triggers one resend from performSoap.
            case QUERY_TRANXTOPUP:
                try {
                    requestWebService(pramas, "GCCashTopUp_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 31 is the top-up void. It is encrypted and sends the same header as code 30.
            case QUERY_VOID_TOPUP:
                try {
                    requestWebService(pramas, "GCCashTopUp_Void_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 32 uses the EnData branch.
            case QUERY_ACTIVATION:
                try {
                    requestWebService(pramas, "GCActivation_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 33 uses the EnData branch and differs from code 32 only in the method name.
            case QUERY_DEACTIVATION:
                try {
                    requestWebService(pramas, "GCDeActivation_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 34 is encrypted. Its redemption details travel inside EnData.
            case QUERY_CASH_REDEMPTION:
                try {
                    requestWebService(pramas, "GCRedemption_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 35 voids a code 34 redemption. It uses the same encrypted request shape.
            case QUERY_VOID_CASH_REDEMPTION:
                try {
                    requestWebService(pramas, "GCRedemption_Void_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 36 uses the EnData branch.
            case QUERY_GC_SETTLEMENT:
                try {
                    requestWebService(pramas, "GCSettlement_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 37 is encrypted with the standard header.
            case QUERY_UNVOID_UNSETTLE:
                try {
                    requestWebService(pramas, "UnVoid_UnSettle_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 38 uses the EnData branch. Its response is returned whole in RESULT.
            case QUERY_GC_GET_ALL_TRXN:
                try {
                    requestWebService(pramas, "GCGetAllTrxn_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;

            // Code 39 is the highest command code handled.
            case QUERY_GET_ALL_TRXN:
                try {
                    requestWebService(pramas, "GetAllTrxn_V1");
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "InterruptedIOException: " + e.getMessage());
                    pramas.putString(RESULT, "104");
                    pramas.putString(MESSAGE, "Connection timeout");
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e.getMessage());
                    pramas.putString(RESULT, "101");
                    pramas.putString(MESSAGE, "Failed to Connect");
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "XmlException: " + e.getMessage());
                    pramas.putString(RESULT, "102");
                    pramas.putString(MESSAGE, "Received incomplete data");
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                    pramas.putString(MESSAGE, e.getMessage());
                    pramas.putString(RESULT, "120");
                }
                break;
        }
        // The return value is the caller's own bundle, so callers can read results either from it
        // or from the object they passed.
        return pramas;
    }
    /**
     * Sets only a name and a value on the PropertyInfo. The order in which these are added to a
     * list is the order performSoap adds them to the request.
     */
    public static PropertyInfo createPropertyInfo(String sPropertyName, Object propertyValue) {
        PropertyInfo info = new PropertyInfo();
        info.setName(sPropertyName);
        info.setValue(propertyValue);
        return info;
    }

    /**
     * Builds the EnData ciphertext. Any exception inside is swallowed, and the method then returns
     * the empty string it started with, which requestWebService sends as EnData unchanged.
     */
    private static String Encrypt(Bundle params) {
        String returnValue = "";

        try {
            // The key material is the concatenation of five bundle strings in a fixed order. A
            // missing key concatenates as the text "null", so an absent PKEY still yields a key
            // rather than an exception.
            String KEY = MobileAppEncryption.EncryptFirst(params.getString("CCode") + params.getString("MID") + params.getString("TID") + params.getString("IMEI") + params.getString("PKEY"));

            // TIMESTAMP is read back from the bundle, where requestWebService has just stored it.
            // This ties the derived key to the timestamp sent in the same request.
            String newKey = MobileAppEncryption.getKey(params.getString("TIMESTAMP"), KEY);
            // The plaintext is whatever the caller put under EnData. The bundle keeps that
            // plaintext; only the property list receives the ciphertext.
            returnValue = MobileAppEncryption.Encrypt(newKey, params.getString("EnData"));
        } catch(Exception e) {

        }

        return returnValue;
    }

    /**
     * Derives the key the same way Encrypt does, so it only matches a request made with this
     * bundle. A later request on the same bundle overwrites TIMESTAMP and makes earlier responses
     * undecodable with it.
     */
    public static String Decrypt(Bundle params, String input) {
        String returnValue = "";

        try {
            String KEY = MobileAppEncryption.EncryptFirst(params.getString("CCode") + params.getString("MID") + params.getString("TID") + params.getString("IMEI") + params.getString("PKEY"));

            String newKey = MobileAppEncryption.getKey(params.getString("TIMESTAMP"), KEY);
            returnValue =  MobileAppEncryption.Decrypt(newKey, input);
        } catch(Exception e) {
            // On failure the stack trace is printed and the empty initial value is returned.
            // Callers cannot tell a failed decode from an empty plaintext.
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Sends one SOAP 1.1 call and returns the response as a string. An IOException on the first
     * attempt triggers exactly one resend. XmlPullParserException is never retried.
     */
    public static String performSoap(String webServiceName, List<PropertyInfo> propertyList) throws IOException, XmlPullParserException {

        //Define the object which is to sent to the WebService
        SoapObject objSendData = new SoapObject(NAMESPACE, webServiceName);

        // Properties go into the request in list order. requestWebService relies on this to keep
        // TIMESTAMP first and the method-specific fields last.
        for (PropertyInfo propertyInfo : propertyList) {
            objSendData.addProperty(propertyInfo);
        }
        //Every property for the data is sent inside an Envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // The dotNet flag switches ksoap2's serialization to the style .NET ASMX services expect,
        // which the endpoint ending in Service.asmx plainly is.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(objSendData);
        String sResponse;
        //Create a represent Web Service to sent data to
        HttpTransportSE androidHttpTransport = new HttpTransportSE(System.getProperty("merchant.api.url", URL), TIMEOUT);
        try {
            //Invoke that URL with SOAP Action
            androidHttpTransport.call(NAMESPACE + webServiceName, envelope);
            Object response = envelope.getResponse();
            // The response is assumed to be a SoapPrimitive. Any other type throws
            // ClassCastException, which processRequest's generic catch reports as 120.
            sResponse = ((SoapPrimitive) response).toString();
        } catch (IOException e) {
            // Retry once with a fresh transport
            androidHttpTransport = new HttpTransportSE(System.getProperty("merchant.api.url", URL), TIMEOUT);
            try {
                androidHttpTransport.call(NAMESPACE + webServiceName, envelope);
                Object response = envelope.getResponse();
                sResponse = ((SoapPrimitive) response).toString();
            } catch (IOException e2) {
                // Only the second exception propagates; the first is dropped. processRequest then
                // maps it to 104 or 101.
                throw e2;
            }
        }

        return sResponse;
    }

    /**
     * Builds the request in a fixed order: timestamp, key, merchant identity, then method-specific
     * fields. It stores the raw response in the bundle under RESULT. Exceptions from performSoap
     * pass straight through to processRequest.
     */
    public static Bundle requestWebService(Bundle params, String webServiceName) throws IOException, XmlPullParserException {
        //Set up the list which contains all the properties for a given query
        ArrayList<PropertyInfo> propertyList = new ArrayList<PropertyInfo>();


        // One timestamp is generated per request. The same value is both sent and kept in the
        // bundle, so server and client derive the same key.
        String timestamp = CommonUtil.getCurrentTimestamp();
        propertyList.add(createPropertyInfo("TIMESTAMP", timestamp));
        // This must run before Encrypt at the EnData step, because Encrypt reads TIMESTAMP from
        // the bundle. Moving it later would encrypt with a stale or missing timestamp.
        params.putString("TIMESTAMP", timestamp);
        // These five header fields are sent in clear for every method. A missing bundle entry is
        // still added as a property, with a null value.
        propertyList.add(createPropertyInfo("WSKEY", WSKEY_VALUE));
        propertyList.add(createPropertyInfo("CCode", params.getString("CCode")));
        propertyList.add(createPropertyInfo("MID", params.getString("MID")));
        propertyList.add(createPropertyInfo("TID", params.getString("TID")));
        propertyList.add(createPropertyInfo("IMEI", params.getString("IMEI")));

        // Three methods bypass encryption and send device identity in clear. Every other method
        // name falls to the else branch and sends EnData instead.
        if ((webServiceName.equalsIgnoreCase("MerchantRegister_V1") || webServiceName.equalsIgnoreCase("MerchantUpdate_V1") || webServiceName.equalsIgnoreCase("GetCardRequestList_V1"))) {
            propertyList.add(createPropertyInfo("MOBILE", params.getString("MOBILE")));
            propertyList.add(createPropertyInfo("MobileID", params.getString("MobileID")));
            // Only the update call reports device details, so registration sends none of these
            // four fields.
            if (webServiceName.equalsIgnoreCase("MerchantUpdate_V1")) {
                propertyList.add(createPropertyInfo("PlatformVersion", params.getString("PlatformVersion")));
                propertyList.add(createPropertyInfo("Manufacturer", params.getString("Manufacturer")));
                propertyList.add(createPropertyInfo("Model", params.getString("Model")));
                propertyList.add(createPropertyInfo("APKVer", params.getString("APKVer")));

            }
            // Platform goes to registration and update but not to GetCardRequestList_V1, which
            // shares the outer branch.
            if (webServiceName.equalsIgnoreCase("MerchantRegister_V1") || webServiceName.equalsIgnoreCase("MerchantUpdate_V1")) {
                propertyList.add(createPropertyInfo("Platform", params.getString("Platform")));
            }
        } else {
            // The ciphertext is computed here, after TIMESTAMP has been stored. If Encrypt fails,
            // an empty EnData is sent rather than the call being aborted.
            propertyList.add(createPropertyInfo("EnData", Encrypt(params)));
        }

        // This is checked after the encryption branch, so card registration sends both EnData and
        // a clear CardType, in that order.
        if(webServiceName.equalsIgnoreCase("card_register_v3")) {
            propertyList.add(createPropertyInfo("CardType", params.getString("CardType")));
        }


        // IOException and XmlPullParserException from here propagate to processRequest, and RESULT
        // is then never set by this method.
        String result = performSoap(webServiceName, propertyList);
        // This overwrites any earlier RESULT in a reused bundle with the unparsed response string.
        params.putString(RESULT, result);
        return params;
    }

}
