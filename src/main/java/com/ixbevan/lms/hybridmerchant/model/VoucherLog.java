/*
 * Stores one voucher redemption entry as a Sugar ORM table row of eight string fields: card holder
 * data, voucher and merchant names, the redeem date and the voucher member id. Unlike Voucher, it
 * does not implement Parcelable.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

/**
 * Sugar ORM maps each of these fields to a column, so renaming or removing one changes the stored
 * table.
 */
public class VoucherLog extends SugarRecord {
    private String cardNo;
    private String name;
    private String birthDate;
    private String validThru;
    private String voucherName;

    private String merchantName;

    private String redeemDate;
    private String voucherMemberID;


    /**
     * Sugar ORM needs this no-argument constructor to build instances when it loads rows.
     */
    public VoucherLog() {
    }

    /**
     * Sets all eight fields; nothing is stored until the record is saved through SugarRecord.
     */
    public VoucherLog(String cardNo, String name, String birthDate, String validThru, String voucherName, String merchantName, String redeemDate, String voucherMemberID) {
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.voucherName = voucherName;
        this.merchantName = merchantName;
        this.redeemDate = redeemDate;
        this.voucherMemberID = voucherMemberID;
    }

    /**
     * These accessors store and return values as given, with no checks.
     */
    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getVoucherMemberID() {
        return voucherMemberID;
    }

    public void setVoucherMemberID(String voucherMemberID) {
        this.voucherMemberID = voucherMemberID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getValidThru() {
        return validThru;
    }

    public void setValidThru(String validThru) {
        this.validThru = validThru;
    }

}
