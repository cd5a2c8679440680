/*
 * Carries one voucher's details together with holder card data and transaction and redeem dates
 * between Android components as a Parcelable of 18 string fields. Unlike Transactions and
 * VoucherLog, it does not extend SugarRecord, so Sugar ORM does not store it as a table of its
 * own. The Parcel constructor and writeToParcel handle the fields in the same order, and that
 * order must stay matched when fields are added or moved. Quantities, points and dates are all
 * text, so callers parse them.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable {

    private String voucherID;
    private String voucherName;
    private String category;
    private String descr;
    private String tnc;
    /**
     * quantity and pointRequired are text; compare them only after parsing, since as strings "10"
     * sorts before "9".
     */
    private String quantity;
    private String pointRequired;
    private String expiryDate;
    private String picture;
    private String otp;
    private String voucherMemberID;
    private String token;
    private String cardNo;
    private String transDate;
    private String name;
    private String birthDate;
    private String validThru;
    private String redeemDate;

    /**
     * Leaves every field null; values come from setters.
     */
    public Voucher() {
    }

    /**
     * Sets all 18 fields, taking arguments in declaration order.
     */
    public Voucher(String voucherID, String voucherName, String category, String descr, String tnc, String quantity, String pointRequired, String expiryDate, String picture, String otp, String voucherMemberID, String token, String cardNo, String transDate, String name, String birthDate, String validThru, String redeemDate) {
        this.voucherID = voucherID;
        this.voucherName = voucherName;
        this.category = category;
        this.descr = descr;
        this.tnc = tnc;
        this.quantity = quantity;
        this.pointRequired = pointRequired;
        this.expiryDate = expiryDate;
        this.picture = picture;
        this.otp = otp;
        this.voucherMemberID = voucherMemberID;
        this.token = token;
        this.cardNo = cardNo;
        this.transDate = transDate;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.redeemDate = redeemDate;
    }

    /**
     * Reads the 18 values back in the order writeToParcel wrote them; a mismatch would move each
     * later value into the wrong field, and a null that was written reads back as null.
     */
    protected Voucher(Parcel in) {
        voucherID = in.readString();
        voucherName = in.readString();
        category = in.readString();
        descr = in.readString();
        tnc = in.readString();
        quantity = in.readString();
        pointRequired = in.readString();
        expiryDate = in.readString();
        picture = in.readString();
        otp = in.readString();
        voucherMemberID = in.readString();
        token = in.readString();
        cardNo = in.readString();
        transDate = in.readString();
        name = in.readString();
        birthDate = in.readString();
        validThru = in.readString();
        redeemDate = in.readString();
    }

    /**
     * Android finds this public static field by name when rebuilding a Voucher from a parcel.
     */
    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Voucher[size];
        }
    };

    /**
     * These accessors store and return values as given, with no checks.
     */
    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getVoucherID() {
        return voucherID;
    }

    public void setVoucherID(String voucherID) {
        this.voucherID = voucherID;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getPointRequired() {
        return pointRequired;
    }

    public void setPointRequired(String pointRequired) {
        this.pointRequired = pointRequired;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getVoucherMemberID() {
        return voucherMemberID;
    }

    public void setVoucherMemberID(String voucherMemberID) {
        this.voucherMemberID = voucherMemberID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes every field, nulls included, in the order the Parcel constructor reads them back.
        parcel.writeString(voucherID);
        parcel.writeString(voucherName);
        parcel.writeString(category);
        parcel.writeString(descr);
        parcel.writeString(tnc);
        parcel.writeString(quantity);
        parcel.writeString(pointRequired);
        parcel.writeString(expiryDate);
        parcel.writeString(picture);
        parcel.writeString(otp);
        parcel.writeString(voucherMemberID);
        parcel.writeString(token);
        parcel.writeString(cardNo);
        parcel.writeString(transDate);
        parcel.writeString(name);
        parcel.writeString(birthDate);
        parcel.writeString(validThru);
        parcel.writeString(redeemDate);
    }
}
