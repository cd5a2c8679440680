/*
 * Stores one reward transaction record as strings in a Sugar ORM table, with sale amounts, points
 * and balances next to the card and member details. Instances are built either all at once through
 * the thirteen-argument constructor or empty for Sugar ORM and setters. Nothing here converts or
 * checks the numeric-looking values.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

public class RewardLog extends SugarRecord {

    private String cardNo;
    private String name;
    private String birthDate;
    private String validThru;
    /**
     * Amount and point fields are kept as text, so sums or comparisons must parse them first. For
     * example, as text "10" orders before "9", while as numbers it comes after.
     */
    private String salesAmount;
    private String balAmount;
    private String points;
    private String balPoint;
    private String billNo;
    private String rectNo;
    private String offlineId;
    /**
     * Stored as free text, and this class defines no allowed values.
     */
    private String status;
    private String salesDate;

    /**
     * All thirteen parameters are Strings, so passing two of them swapped, such as points and
     * balPoint, still compiles and saves each value under the other's column.
     */
    public RewardLog(String cardNo, String name, String birthDate, String validThru, String salesAmount, String balAmount, String points, String  balPoint, String billNo, String rectNo, String offlineId, String status, String salesDate) {
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.salesAmount = salesAmount;
        this.balAmount = balAmount;
        this.points = points;
        this.balPoint = balPoint;
        this.billNo = billNo;
        this.rectNo = rectNo;
        this.offlineId = offlineId;
        this.status = status;
        this.salesDate = salesDate;
    }

    /**
     * Needed by Sugar ORM to create instances when loading rows, and all fields start null.
     */
    public RewardLog(){}

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getRectNo() {
        return rectNo;
    }

    public void setRectNo(String rectNo) {
        this.rectNo = rectNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSalesDate() {
        return salesDate;
    }

    public void setSalesDate(String salesDate) {
        this.salesDate = salesDate;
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

    public String getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(String salesAmount) {
        this.salesAmount = salesAmount;
    }

    public String getBalAmount() {
        return balAmount;
    }

    public void setBalAmount(String balAmount) {
        this.balAmount = balAmount;
    }

    public String getOfflineId() {
        return offlineId;
    }

    public void setOfflineId(String offlineId) {
        this.offlineId = offlineId;
    }

    public String getBalPoint() {
        return balPoint;
    }

    public void setBalPoint(String balPoint) {
        this.balPoint = balPoint;
    }
}
