/*
 * Immutable holder of five strings, set only by the constructor and read through getters, with no
 * checks on their values.
 */
package com.ixbevan.lms.hybridmerchant.model;

/** The customer's voucher OTP QR record, fields in constructor order: voucherOTPID, voucherMemberID, token, cardNo, transDate. */
public class VoucherOTP {
    private final String voucherOTPID, voucherMemberID, token, cardNo, transDate;

    /**
     * Arguments are positional Strings; cardNo is the fourth and transDate the fifth.
     */
    public VoucherOTP(String voucherOTPID, String voucherMemberID, String token, String cardNo, String transDate) {
        this.voucherOTPID = voucherOTPID;
        this.voucherMemberID = voucherMemberID;
        this.token = token;
        this.cardNo = cardNo;
        this.transDate = transDate;
    }

    public String getVoucherOTPID() {
        return voucherOTPID;
    }

    public String getVoucherMemberID() {
        return voucherMemberID;
    }

    public String getToken() {
        return token;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTransDate() {
        return transDate;
    }
}
