/*
 * Sugar persists this row, and Parcelable carries it between screens. All 31 values travel as one
 * string array in a single fixed order. The array written in writeToParcel, the index mapping in
 * the private array constructor and the public constructor's parameter list must stay in the same
 * order; adding a field means changing all three. The row id from SugarRecord is not among the
 * parcelled values, so a copy made from a Parcel does not carry it.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/** Sugar table card_request; code-23 record order = constructor order: requestID, name, mobileNo, cardTypeName, requestDate, status, updateDate, cardNo, ic, address, state, country, gender, race, designation, maritalStatus, referredCardNo, referredMemberName, referredMobile, referralCode, requiredIC, requiredAddress, requiredState, requiredCountry, requiredGender, requiredRace, requiredDesignation, requiredMaritalStatus, prevStatus, prevCardNo, reason. */
public class CardRequest extends SugarRecord implements Parcelable {
    /**
     * Every value is a String and may be null; Parcel string arrays carry null entries.
     */
    private String requestID, name, mobileNo, cardTypeName, requestDate, status, updateDate, cardNo, ic, address, state, country, gender, race, designation, maritalStatus, referredCardNo, referredMemberName, referredMobile, referralCode, requiredIC, requiredAddress, requiredState, requiredCountry, requiredGender, requiredRace, requiredDesignation, requiredMaritalStatus, prevStatus, prevCardNo, reason;

    /**
     * Empty constructor for Sugar, which creates instances this way when it loads rows.
     */
    public CardRequest() {
    }

    /**
     * Parameters are positional and share one type, so swapping two of them still compiles. Index
     * 0 is requestID, 7 is cardNo and 30 is reason.
     */
    public CardRequest(String requestID, String name, String mobileNo, String cardTypeName, String requestDate, String status, String updateDate, String cardNo, String ic, String address, String state, String country, String gender, String race, String designation, String maritalStatus, String referredCardNo, String referredMemberName, String referredMobile, String referralCode, String requiredIC, String requiredAddress, String requiredState, String requiredCountry, String requiredGender, String requiredRace, String requiredDesignation, String requiredMaritalStatus, String prevStatus, String prevCardNo, String reason) {
        this.requestID = requestID;
        this.name = name;
        this.mobileNo = mobileNo;
        this.cardTypeName = cardTypeName;
        this.requestDate = requestDate;
        this.status = status;
        this.updateDate = updateDate;
        this.cardNo = cardNo;
        this.ic = ic;
        this.address = address;
        this.state = state;
        this.country = country;
        this.gender = gender;
        this.race = race;
        this.designation = designation;
        this.maritalStatus = maritalStatus;
        this.referredCardNo = referredCardNo;
        this.referredMemberName = referredMemberName;
        this.referredMobile = referredMobile;
        this.referralCode = referralCode;
        this.requiredIC = requiredIC;
        this.requiredAddress = requiredAddress;
        this.requiredState = requiredState;
        this.requiredCountry = requiredCountry;
        this.requiredGender = requiredGender;
        this.requiredRace = requiredRace;
        this.requiredDesignation = requiredDesignation;
        this.requiredMaritalStatus = requiredMaritalStatus;
        this.prevStatus = prevStatus;
        this.prevCardNo = prevCardNo;
        this.reason = reason;
    }

    /**
     * The array must hold at least 31 entries, or this throws ArrayIndexOutOfBoundsException;
     * entries past index 30 are ignored.
     */
    private CardRequest(String[] a) {
        this(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21], a[22], a[23], a[24], a[25], a[26], a[27], a[28], a[29], a[30]);
    }

    public static final Creator<CardRequest> CREATOR = new Creator<CardRequest>() {
        @Override
        public CardRequest createFromParcel(Parcel in) {
            // createStringArray reads back the length and strings exactly as writeStringArray
            // wrote them.
            return new CardRequest(in.createStringArray());
        }

        @Override
        public CardRequest[] newArray(int size) {
            return new CardRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order here must match the index order used in the array constructor.
        dest.writeStringArray(new String[]{requestID, name, mobileNo, cardTypeName, requestDate, status, updateDate, cardNo, ic, address, state, country, gender, race, designation, maritalStatus, referredCardNo, referredMemberName, referredMobile, referralCode, requiredIC, requiredAddress, requiredState, requiredCountry, requiredGender, requiredRace, requiredDesignation, requiredMaritalStatus, prevStatus, prevCardNo, reason});
    }

    public String getRequestID() {
        return requestID;
    }

    public String getName() {
        return name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Array index 7.
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * Returns the ic field; note the upper-case IC in this name.
     */
    public String getIC() {
        return ic;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getReferredCardNo() {
        return referredCardNo;
    }

    public String getReferredMemberName() {
        return referredMemberName;
    }

    public String getReferredMobile() {
        return referredMobile;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getRequiredIC() {
        return requiredIC;
    }

    public String getRequiredAddress() {
        return requiredAddress;
    }

    public String getRequiredState() {
        return requiredState;
    }

    public String getRequiredCountry() {
        return requiredCountry;
    }

    public String getRequiredGender() {
        return requiredGender;
    }

    public String getRequiredRace() {
        return requiredRace;
    }

    public String getRequiredDesignation() {
        return requiredDesignation;
    }

    public String getRequiredMaritalStatus() {
        return requiredMaritalStatus;
    }

    public String getPrevStatus() {
        return prevStatus;
    }

    public String getPrevCardNo() {
        return prevCardNo;
    }

    /**
     * The last value, at array index 30.
     */
    public String getReason() {
        return reason;
    }
}
