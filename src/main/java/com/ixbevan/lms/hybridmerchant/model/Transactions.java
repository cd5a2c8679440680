/*
 * Holds one record as 39 string fields covering card holder details, sale and bonus amounts,
 * points and balances, bill and id references, and voucher data. It is stored as a table row
 * through Sugar ORM's SugarRecord base class and passed between Android components as a
 * Parcelable. Each of the four public constructors fills a different subset of fields, and every
 * field it skips stays null until a setter fills it. The Parcel constructor and writeToParcel walk
 * the same fields in the same order, so the two must always be edited together. Amounts, points,
 * dates and counts are all kept as text, so callers parse them themselves.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * Sugar ORM maps each instance field to a column of this class's table, so adding, renaming or
 * removing a field also changes what is stored and what the parcel methods must handle.
 */
public class Transactions extends SugarRecord implements Parcelable {
    /**
     * Set by the first, second and fourth constructors; in the fourth it is the tenth argument,
     * after billNo, not the first.
     */
    private String salesId;

    private String cardNo;

    private String name;

    private String mobileNo;

    private String email;

    private String birthDate;

    /**
     * Only the fourth constructor sets validThru; the others put their date argument into
     * expiryDate instead.
     */
    private String validThru;

    /**
     * cardPin and qrPin are set only by the first constructor and otherwise stay null unless a
     * setter or a parcel fills them.
     */
    private String cardPin;

    private String qrPin;

    /**
     * No constructor sets previousAmount, so it is null unless setPreviousAmount is called or it
     * arrives through a parcel.
     */
    private String previousAmount;

    /**
     * Kept as text, so sums or comparisons need parsing first; as strings, "10" sorts before "9".
     */
    private String salesAmount;

    /**
     * Set only by the first constructor.
     */
    private String bonusAmount;

    private String balAmount;

    /**
     * salesPoint and balPoint are set only by the second and fourth constructors.
     */
    private String salesPoint;

    private String balPoint;

    private String billNo;

    private String offlineId;

    private String status;

    private String salesDate;

    private String adjustmentType;

    /**
     * Set only by the first constructor.
     */
    private String settlementStatus;

    private String voucherName;

    private String merchantName;

    /**
     * Set only by the third constructor.
     */
    private String voucherMemberId;

    private String companyCode;

    private String branchCode;

    private String posId;

    /**
     * No constructor sets remark; only setRemark or a parcel fills it.
     */
    private String remark;

    private String onlineId;

    private String category;

    private String tnc;

    private String quantity;

    private String pointRequired;

    private String expiryDate;

    private String picture;

    private String otp;

    private String token;

    /**
     * No constructor sets voucherId; only setVoucherId or a parcel fills it.
     */
    private String voucherId;

    /**
     * Set by the first three constructors; the fourth leaves trxType, status and adjustmentType
     * null.
     */
    private String trxType;

    /**
     * Sugar ORM needs a no-argument constructor to build instances when it loads rows; every field
     * starts null here.
     */
    public Transactions() {

    }

    /**
     * Fills card holder data, PINs, sale, bonus and balance amounts, bill and offline ids, status,
     * settlement status and type; the seventh argument is stored in expiryDate, not validThru, and
     * the point fields stay null.
     */
    public Transactions(String salesId, String cardNo, String name, String mobileNo, String email, String birthDate, String expiryDate, String cardPin, String qrPin, String salesAmount, String bonusAmount, String balAmount, String billNo, String offlineId, String status, String salesDate, String adjustmentType, String settlementStatus, String trxType) {
        this.salesId = salesId;
        this.cardNo = cardNo;
        this.name = name;
        this.mobileNo = mobileNo;
        this.email = email;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
        this.cardPin = cardPin;
        this.qrPin = qrPin;
        this.salesAmount = salesAmount;
        this.bonusAmount = bonusAmount;
        this.balAmount = balAmount;
        this.billNo = billNo;
        this.offlineId = offlineId;
        this.status = status;
        this.salesDate = salesDate;
        this.adjustmentType = adjustmentType;
        this.settlementStatus = settlementStatus;
        this.trxType = trxType;
    }

    /**
     * Like the first constructor but carries sale and balance points in place of PINs, bonus
     * amount and settlement status, which stay null here.
     */
    public Transactions(String salesId, String cardNo, String name, String mobileNo, String email, String birthDate, String expiryDate, String salesAmount, String balAmount, String salesPoint, String balPoint, String billNo, String offlineId, String status, String salesDate, String adjustmentType, String trxType) {
        this.salesId = salesId;
        this.cardNo = cardNo;
        this.name = name;
        this.mobileNo = mobileNo;
        this.email = email;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
        this.salesAmount = salesAmount;
        this.balAmount = balAmount;
        this.salesPoint = salesPoint;
        this.balPoint = balPoint;
        this.billNo = billNo;
        this.offlineId = offlineId;
        this.status = status;
        this.salesDate = salesDate;
        this.adjustmentType = adjustmentType;
        this.trxType = trxType;
    }

    /**
     * Builds a voucher entry with no sales id, amounts or bill number; it is the only constructor
     * that sets voucherMemberId.
     */
    public Transactions(String cardNo, String name, String birthDate, String expiryDate, String voucherName, String merchantName, String salesDate, String voucherMemberId, String adjustmentType, String trxType) {
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
        this.voucherName = voucherName;
        this.merchantName = merchantName;
        this.salesDate = salesDate;
        this.voucherMemberId = voucherMemberId;
        this.adjustmentType = adjustmentType;
        this.trxType = trxType;
    }

    /**
     * Fills the widest set of fields and is the only constructor that sets validThru, onlineId,
     * companyCode, branchCode, posId, category, tnc, quantity, pointRequired, picture, otp and
     * token; mobileNo, email, status, adjustmentType and trxType stay null.
     */
    public Transactions(String cardNo, String name, String birthDate, String validThru, String salesAmount, String balAmount, String salesPoint, String balPoint, String billNo, String salesId, String offlineId, String salesDate, String voucherName, String merchantName, String companyCode, String branchCode, String posId, String onlineId, String category, String tnc, String quantity, String pointRequired, String expiryDate, String picture, String otp, String token) {
        this.cardNo = cardNo;
        this.name = name;
        this.birthDate = birthDate;
        this.validThru = validThru;
        this.onlineId = onlineId;
        this.salesDate = salesDate;
        this.billNo = billNo;
        this.offlineId = offlineId;
        this.salesAmount = salesAmount;
        this.balAmount = balAmount;
        this.salesPoint = salesPoint;
        this.balPoint = balPoint;
        this.companyCode = companyCode;
        this.branchCode = branchCode;
        this.posId = posId;
        this.salesId = salesId;
        this.voucherName = voucherName;
        this.merchantName = merchantName;
        this.category = category;
        this.tnc = tnc;
        this.quantity = quantity;
        this.pointRequired = pointRequired;
        this.expiryDate = expiryDate;
        this.picture = picture;
        this.otp = otp;
        this.token = token;
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a parcel holds no field
     * names, so reading one place out of step would shift every later value into the wrong field.
     */
    protected Transactions(Parcel in) {
        salesId = in.readString();
        cardNo = in.readString();
        name = in.readString();
        mobileNo = in.readString();
        email = in.readString();
        birthDate = in.readString();
        validThru = in.readString();
        cardPin = in.readString();
        qrPin = in.readString();
        previousAmount = in.readString();
        salesAmount = in.readString();
        bonusAmount = in.readString();
        balAmount = in.readString();
        salesPoint = in.readString();
        balPoint = in.readString();
        billNo = in.readString();
        offlineId = in.readString();
        status = in.readString();
        salesDate = in.readString();
        adjustmentType = in.readString();
        settlementStatus = in.readString();
        voucherName = in.readString();
        merchantName = in.readString();
        voucherMemberId = in.readString();
        companyCode = in.readString();
        branchCode = in.readString();
        posId = in.readString();
        remark = in.readString();
        onlineId = in.readString();
        category = in.readString();
        tnc = in.readString();
        quantity = in.readString();
        pointRequired = in.readString();
        expiryDate = in.readString();
        picture = in.readString();
        otp = in.readString();
        token = in.readString();
        voucherId = in.readString();
        trxType = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name whenever it rebuilds a
     * Transactions from a parcel, such as an Intent extra.
     */
    public static final Creator<Transactions> CREATOR = new Creator<Transactions>() {
        @Override
        public Transactions createFromParcel(Parcel in) {
            return new Transactions(in);
        }

        @Override
        public Transactions[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new Transactions[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes all 39 fields, nulls included, in the order the Parcel constructor reads them;
        // the id kept by SugarRecord is not written, so a copy rebuilt from the parcel has no id.
        parcel.writeString(salesId);
        parcel.writeString(cardNo);
        parcel.writeString(name);
        parcel.writeString(mobileNo);
        parcel.writeString(email);
        parcel.writeString(birthDate);
        parcel.writeString(validThru);
        parcel.writeString(cardPin);
        parcel.writeString(qrPin);
        parcel.writeString(previousAmount);
        parcel.writeString(salesAmount);
        parcel.writeString(bonusAmount);
        parcel.writeString(balAmount);
        parcel.writeString(salesPoint);
        parcel.writeString(balPoint);
        parcel.writeString(billNo);
        parcel.writeString(offlineId);
        parcel.writeString(status);
        parcel.writeString(salesDate);
        parcel.writeString(adjustmentType);
        parcel.writeString(settlementStatus);
        parcel.writeString(voucherName);
        parcel.writeString(merchantName);
        parcel.writeString(voucherMemberId);
        parcel.writeString(companyCode);
        parcel.writeString(branchCode);
        parcel.writeString(posId);
        parcel.writeString(remark);
        parcel.writeString(onlineId);
        parcel.writeString(category);
        parcel.writeString(tnc);
        parcel.writeString(quantity);
        parcel.writeString(pointRequired);
        parcel.writeString(expiryDate);
        parcel.writeString(picture);
        parcel.writeString(otp);
        parcel.writeString(token);
        parcel.writeString(voucherId);
        parcel.writeString(trxType);
    }

    /**
     * These accessors neither check nor convert values; a change made through a setter reaches the
     * table only when the record is saved through SugarRecord.
     */
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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

    public String getSalesPoint() {
        return salesPoint;
    }

    public void setSalesPoint(String salesPoint) {
        this.salesPoint = salesPoint;
    }

    public String getBalPoint() {
        return balPoint;
    }

    public void setBalPoint(String balPoint) {
        this.balPoint = balPoint;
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

    public String getOfflineId() {
        return offlineId;
    }

    public void setOfflineId(String offlineId) {
        this.offlineId = offlineId;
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

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(String adjustmentType) {
        this.adjustmentType = adjustmentType;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBonusAmount() {
        return bonusAmount;
    }

    public void setBonusAmount(String bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public String getPreviousAmount() {
        return previousAmount;
    }

    public void setPreviousAmount(String previousAmount) {
        this.previousAmount = previousAmount;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCardPin() {
        return cardPin;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public String getQrPin() {
        return qrPin;
    }

    public void setQrPin(String qrPin) {
        this.qrPin = qrPin;
    }

    public String getSettlementStatus() {
        return settlementStatus;
    }

    public void setSettlementStatus(String settlementStatus) {
        this.settlementStatus = settlementStatus;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherMemberId() {
        return voucherMemberId;
    }

    public void setVoucherMemberId(String voucherMemberId) {
        this.voucherMemberId = voucherMemberId;
    }

    public String getTrxType() {
        return trxType;
    }

    public void setTrxType(String trxType) {
        this.trxType = trxType;
    }
}
