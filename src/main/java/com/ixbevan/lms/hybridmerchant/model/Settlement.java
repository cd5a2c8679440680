/*
 * Holds one settlement total for a date as a Sugar ORM row. It has an overall count and amount,
 * count and amount pairs for topup, redemption, vRedemption, vTopup, act and deact, and a voucher
 * count. Every figure is a String, so the class neither adds the pairs into the totals nor checks
 * that they agree. Whatever the caller computed is what gets saved.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

public class Settlement extends SugarRecord{
    /**
     * Kept as text in whatever format the caller supplies. Nothing here parses it, so an
     * exact-match lookup by date must use the stored string exactly.
     */
    private String date;
    /**
     * The overall count and amount are stored independently of the per-type pairs below. For
     * example, a topupCount of "2" and a redemptionCount of "3" do not set totalCount to "5".
     */
    private String totalCount;
    private String totalAmt;
    private String topupCount;
    private String topupAmt;
    private String redemptionCount;
    private String redemptionAmt;
    private String vRedemptionCount;
    private String vRedemptionAmt;
    private String vTopupCount;
    private String vTopupAmt;
    private String actCount;
    private String actAmt;
    private String deactCount;
    private String deactAmt;
    private String voucherCount;

    /**
     * Sugar ORM needs this no-argument constructor to instantiate rows it reads back, and fields
     * start null.
     */
    public Settlement (){

    }

    /**
     * Takes all sixteen values positionally. Each count comes before its amount, and voucherCount
     * comes last with no amount, so a shifted argument lands in the neighbouring field without any
     * compiler error.
     */
    public Settlement(String date, String totalCount, String totalAmt, String topupCount, String topupAmt, String redemptionCount, String redemptionAmt, String vRedemptionCount, String vRedemptionAmt, String vTopupCount, String vTopupAmt, String actCount, String actAmt, String deactCount, String deactAmt, String voucherCount){
        this.date = date;
        this.totalCount = totalCount;
        this.totalAmt = totalAmt;
        this.topupCount = topupCount;
        this.topupAmt = topupAmt;
        this.redemptionCount = redemptionCount;
        this.redemptionAmt = redemptionAmt;
        this.vRedemptionCount = vRedemptionCount;
        this.vRedemptionAmt = vRedemptionAmt;
        this.vTopupCount = vTopupCount;
        this.vTopupAmt = vTopupAmt;
        this.actCount = actCount;
        this.actAmt = actAmt;
        this.deactCount = deactCount;
        this.deactAmt = deactAmt;
        this.voucherCount = voucherCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public String getTopupCount() {
        return topupCount;
    }

    public void setTopupCount(String topupCount) {
        this.topupCount = topupCount;
    }

    public String getTopupAmt() {
        return topupAmt;
    }

    public void setTopupAmt(String topupAmt) {
        this.topupAmt = topupAmt;
    }

    public String getRedemptionCount() {
        return redemptionCount;
    }

    public void setRedemptionCount(String redemptionCount) {
        this.redemptionCount = redemptionCount;
    }

    public String getRedemptionAmt() {
        return redemptionAmt;
    }

    public void setRedemptionAmt(String redemptionAmt) {
        this.redemptionAmt = redemptionAmt;
    }

    /**
     * Accessors for the v-prefixed fields keep the lowercase v, so the name is
     * getvRedemptionCount, not getVRedemptionCount.
     */
    public String getvRedemptionCount() {
        return vRedemptionCount;
    }

    public void setvRedemptionCount(String vRedemptionCount) {
        this.vRedemptionCount = vRedemptionCount;
    }

    public String getvRedemptionAmt() {
        return vRedemptionAmt;
    }

    public void setvRedemptionAmt(String vRedemptionAmt) {
        this.vRedemptionAmt = vRedemptionAmt;
    }

    public String getvTopupCount() {
        return vTopupCount;
    }

    public void setvTopupCount(String vTopupCount) {
        this.vTopupCount = vTopupCount;
    }

    public String getvTopupAmt() {
        return vTopupAmt;
    }

    public void setvTopupAmt(String vTopupAmt) {
        this.vTopupAmt = vTopupAmt;
    }

    public String getActCount() {
        return actCount;
    }

    public void setActCount(String actCount) {
        this.actCount = actCount;
    }

    public String getActAmt() {
        return actAmt;
    }

    public void setActAmt(String actAmt) {
        this.actAmt = actAmt;
    }

    public String getDeactCount() {
        return deactCount;
    }

    public void setDeactCount(String deactCount) {
        this.deactCount = deactCount;
    }

    public String getDeactAmt() {
        return deactAmt;
    }

    public void setDeactAmt(String deactAmt) {
        this.deactAmt = deactAmt;
    }

    public String getVoucherCount() {
        return voucherCount;
    }

    public void setVoucherCount(String voucherCount) {
        this.voucherCount = voucherCount;
    }
}
