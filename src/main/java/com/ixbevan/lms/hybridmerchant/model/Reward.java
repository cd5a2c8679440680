/*
 * Carries one reward transaction's card, member and sale details as strings so it can be passed
 * between Android components as a Parcelable. writeToParcel flattens the thirteen fields in a
 * fixed order. CREATOR rebuilds an instance by handing the Parcel to the protected constructor,
 * which reads the fields back in that same order. Unlike the other models beside it, it does not
 * extend SugarRecord.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {

    private String cardNo;
    private String name;
    private String birthDate;
    private String validThru;
    private String salesId;
    private String salesDate;
    private String billNo;
    private String totalAmount;
    private String balAmount;
    private String balPoint;
    private String companyCode;
    private String branchCode;
    private String posId;

    /**
     * Sets all thirteen fields, and the argument order matches the parcel order. Every parameter
     * is a String, so a positional mix-up here compiles without any warning.
     */
    public Reward(String cardNo, String name, String birthDate, String validThru, String salesId, String salesDate, String billNo, String totalAmount, String balAmount, String balPoint, String companyCode, String branchCode, String posId) {
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.salesId = salesId;
        this.salesDate = salesDate;
        this.billNo = billNo;
        this.totalAmount = totalAmount;
        this.balAmount = balAmount;
        this.balPoint = balPoint;
        this.companyCode = companyCode;
        this.branchCode = branchCode;
        this.posId = posId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel strings carry no
     * names, so swapping two reads, say name and birthDate, would put each value in the other's
     * field without any error. A null written for a field reads back as null.
     */
    protected Reward(Parcel in) {
        cardNo = in.readString();
        name = in.readString();
        birthDate = in.readString();
        validThru = in.readString();
        salesId = in.readString();
        salesDate = in.readString();
        billNo = in.readString();
        totalAmount = in.readString();
        balAmount = in.readString();
        balPoint = in.readString();
        companyCode = in.readString();
        branchCode = in.readString();
        posId = in.readString();
    }

    /**
     * Leaves every field null for callers that fill it through setters.
     */
    public Reward() {

    }

    /**
     * Writes each field with writeString. Any field added to the class must be written here and
     * read at the same position in the Parcel constructor. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(name);
        dest.writeString(birthDate);
        dest.writeString(validThru);
        dest.writeString(salesId);
        dest.writeString(salesDate);
        dest.writeString(billNo);
        dest.writeString(totalAmount);
        dest.writeString(balAmount);
        dest.writeString(balPoint);
        dest.writeString(companyCode);
        dest.writeString(branchCode);
        dest.writeString(posId);
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are placed in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to unparcel a Reward. newArray supplies
     * typed arrays, e.g. size 3 gives three null slots.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public String getBalPoint() {
        return balPoint;
    }

    public void setBalPoint(String balPoint) {
        this.balPoint = balPoint;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getSalesId() {
        return salesId;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public String getSalesDate() {
        return salesDate;
    }

    public void setSalesDate(String salesDate) {
        this.salesDate = salesDate;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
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

    public String getBalAmount() {
        return balAmount;
    }

    public void setBalAmount(String balAmount) {
        this.balAmount = balAmount;
    }
}
