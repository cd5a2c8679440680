/*
 * Carries one redemption record, all seventeen values as strings, and implements Parcelable so it
 * can be written to and rebuilt from an Android Parcel. The Parcel constructor reads the fields in
 * a fixed sequence, writeToParcel writes them in that same sequence, and CREATOR calls the Parcel
 * constructor to rebuild an instance. The public seventeen-argument constructor takes its
 * arguments in the same sequence as the parcel layout and stores them without conversion or
 * checks.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Redemption implements Parcelable
{
    /**
     * Required by Parcelable: the platform calls createFromParcel to rebuild an object and
     * newArray to allocate a typed array of the given size, whose slots start null.
     */
    public static final Parcelable.Creator<Redemption> CREATOR = new Parcelable.Creator<Redemption>() {
        @Override
        public Redemption createFromParcel(Parcel in) {
            return new Redemption(in);
        }

        @Override
        public Redemption[] newArray(int size) {
            return new Redemption[size];
        }
    };

    /**
     * The declaration order here differs from the parcel order; only the read and write sequences
     * decide how values are serialized.
     */
    private String cardNo;
    private String onlineId;
    private String requestDate;
    private String billNo;
    private String pointRedeemed;
    private String newBalPoint;
    private String companyCode;
    private String branchCode;
    private String posId;
    private String name;
    private String birthDate;
    private String validThru;
    private String comment;
    private String offlineID;
    private String cashRedeemed;
    private String newBalCash;
    private String redeemId;

    /**
     * Leaves all fields null; Parcel.writeString accepts null and readString returns it as null,
     * so an empty instance still survives a round trip.
     */
    public Redemption() {

    }

    /**
     *
     * @param cardNo
     * @param name
     * @param birthDate
     * @param validThru
     * @param onlineId
     * @param requestDate
     * @param billNo
     * @param offlineID
     * @param cashRedeemed
     * @param newBalCash
     * @param pointRedeemed
     * @param newBalPoint
     * @param companyCode
     * @param branchCode
     * @param posId
     * @param comment
     * @param redeemId
     */
    public Redemption(String cardNo,String name, String birthDate, String validThru, String onlineId, String requestDate, String billNo, String offlineID, String cashRedeemed, String newBalCash, String pointRedeemed, String newBalPoint, String companyCode, String branchCode, String posId, String comment, String redeemId) {
        // Parameters arrive in the same order the parcel uses, so a round trip through
        // writeToParcel and the Parcel constructor yields equal field values.
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.onlineId = onlineId;
        this.requestDate = requestDate;
        this.billNo = billNo;
        this.offlineID = offlineID;
        this.cashRedeemed = cashRedeemed;
        this.newBalCash = newBalCash;
        this.pointRedeemed = pointRedeemed;
        this.newBalPoint = newBalPoint;
        this.companyCode = companyCode;
        this.branchCode = branchCode;
        this.posId = posId;
        this.comment = comment;
        this.redeemId = redeemId;
    }

    /**
     * Each readString takes the next value positionally, so a new field must be inserted at the
     * same position here and in writeToParcel, or every later field shifts by one, e.g. name would
     * receive birthDate.
     */
    protected Redemption(Parcel in) {
        cardNo = in.readString();
        name = in.readString();
        birthDate = in.readString();
        validThru = in.readString();
        onlineId = in.readString();
        requestDate = in.readString();
        billNo = in.readString();
        offlineID = in.readString();
        cashRedeemed = in.readString();
        newBalCash = in.readString();
        pointRedeemed = in.readString();
        newBalPoint = in.readString();
        companyCode = in.readString();
        branchCode = in.readString();
        posId = in.readString();
        comment = in.readString();
        redeemId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //must follow the read order of the Parcel constructor
        dest.writeString(cardNo);
        dest.writeString(name);
        dest.writeString(birthDate);
        dest.writeString(validThru);
        dest.writeString(onlineId);
        dest.writeString(requestDate);
        dest.writeString(billNo);
        dest.writeString(offlineID);
        dest.writeString(cashRedeemed);
        dest.writeString(newBalCash);
        dest.writeString(pointRedeemed);
        dest.writeString(newBalPoint);
        dest.writeString(companyCode);
        dest.writeString(branchCode);
        dest.writeString(posId);
        dest.writeString(comment);
        // redeemId is last in both sequences; appending any new field after it keeps the earlier
        // positions unchanged.
        dest.writeString(redeemId);
    }

    public String getRedeemId() {
        return redeemId;
    }

    public void setRedeemId(String redeemId) {
        this.redeemId = redeemId;
    }

    /**
     * Cash and point amounts and balances are kept as strings, so any arithmetic needs parsing by
     * the caller.
     */
    public String getCashRedeemed() {
        return cashRedeemed;
    }

    public void setCashRedeemed(String cashRedeemed) {
        this.cashRedeemed = cashRedeemed;
    }

    public String getNewBalCash() {
        return newBalCash;
    }

    public void setNewBalCash(String newBalCash) {
        this.newBalCash = newBalCash;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPointRedeemed() {
        return pointRedeemed;
    }

    public void setPointRedeemed(String pointRedeemed) {
        this.pointRedeemed = pointRedeemed;
    }

    public String getNewBalPoint() {
        return newBalPoint;
    }

    public void setNewBalPoint(String newBalPoint) {
        this.newBalPoint = newBalPoint;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * offlineID and onlineId are separate fields; neither is derived from the other.
     */
    public String getOfflineID() {
        return offlineID;
    }

    public void setOfflineID(String offlineID) {
        this.offlineID = offlineID;
    }
}
