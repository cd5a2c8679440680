/*
 * Holds one member registration record as strings and, by extending Sugar ORM's SugarRecord, can
 * be saved to and loaded from the app's SQLite database. Each value is stored as given, and
 * nothing here parses or checks formats.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

public class RegistrationLog extends SugarRecord{
    private String memberId;
    private String cardNo;
    private String memberName;
    private String ic;
    private String mobileNo;
    private String registerDate;

    /**
     * Copies all six values in one step, and a null argument is stored as null.
     */
    public RegistrationLog(String memberId, String cardNo, String memberName, String ic, String mobileNo, String registerDate) {
        this.memberId = memberId;
        this.cardNo = cardNo;
        this.memberName = memberName;
        this.ic = ic;
        this.mobileNo = mobileNo;
        this.registerDate = registerDate;
    }

    /**
     * Sugar ORM builds instances through this no-argument constructor when it reads rows back, so
     * it must stay.
     */
    public RegistrationLog(){

    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
