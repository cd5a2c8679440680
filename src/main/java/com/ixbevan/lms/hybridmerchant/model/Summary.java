/*
 * Describes one transaction-type summary row, persisted through Sugar ORM, with a name, count,
 * amount, point figure and trxImage value as strings. Only those five trx fields are set by the
 * constructor and exposed through accessors. The remaining twenty-five fields stay null on objects
 * built here.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

public class Summary extends SugarRecord{
    private String trxName;
    private String trxCount;
    private String trxAmount;
    private String trxPoint;
    /**
     * Kept as a plain String, and this class does not load or validate whatever it names.
     */
    private String trxImage;
    private String activationAmount;
    private String activationCount;
    private String approvedCount;
    private String deactivationAmount;
    private String deactivationCount;
    private String memberCount;
    private String redeemAmount;
    private String redeemCashAmount;
    private String redeemCashCount;
    private String redeemCount;
    private String redeemPoints;
    private String rejectedCount;
    private String rewardAmount;
    private String rewardCount;
    private String rewardPoints;
    private String topUpAmount;
    private String topUpCount;
    private String voidRedeemCashAmount;
    private String voidRedeemCashCount;
    private String voidRewardAmount;
    private String voidRewardCount;
    private String voidRewardPoints;
    private String voidTopUpAmount;
    private String voidTopUpCount;
    private String voucherCount;

    /**
     * Sugar ORM requires this no-argument constructor for loading rows, and every field starts
     * null.
     */
    public Summary (){

    }

    /**
     * Sets only the five trx fields. For example, new Summary(name, "4", "120.00", "0", img)
     * leaves activationAmount through voucherCount null.
     */
    public Summary(String trxName, String trxCount, String trxAmount, String trxPoint, String trxImage) {
        this.trxName = trxName;
        this.trxCount = trxCount;
        this.trxAmount = trxAmount;
        this.trxPoint = trxPoint;
        this.trxImage = trxImage;
    }

    public String getTrxName() {
        return trxName;
    }

    public void setTrxName(String trxName) {
        this.trxName = trxName;
    }

    public String getTrxCount() {
        return trxCount;
    }

    public void setTrxCount(String trxCount) {
        this.trxCount = trxCount;
    }

    public String getTrxPoint() {
        return trxPoint;
    }

    public void setTrxPoint(String trxPoint) {
        this.trxPoint = trxPoint;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public void setTrxAmount(String trxAmount) {
        this.trxAmount = trxAmount;
    }

    public String getTrxImage() {
        return trxImage;
    }

    public void setTrxImage(String trxImage) {
        this.trxImage = trxImage;
    }
}
