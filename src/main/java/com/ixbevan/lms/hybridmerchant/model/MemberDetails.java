/*
 * Immutable holder of 28 strings, all set in one constructor and read through getters only, so a
 * change means building a new instance. The address is kept as three lines plus zip, city, state
 * and country. The expiry is kept as separate month and year strings, with no parsing or checks
 * here.
 */
package com.ixbevan.lms.hybridmerchant.model;

/** Member record of codes 5 and 9 (activation); constructor order = record field order: cardNo, name, ic, address1, address2, address3, zip, state, city, country, email, mobile, dob, gender, race, occupation, status, expiryMonth, expiryYear, cardTypeIndicator, requiredIC, requiredAddress, requiredState, requiredCountry, requiredGender, requiredRace, requiredDesignation, requiredMaritalStatus (status = marital status). */
public class MemberDetails {
    /**
     * All final and possibly null or empty, exactly as passed in.
     */
    private final String cardNo, name, ic, address1, address2, address3, zip, state, city, country, email, mobile, dob, gender, race, occupation, status, expiryMonth, expiryYear, cardTypeIndicator, requiredIC, requiredAddress, requiredState, requiredCountry, requiredGender, requiredRace, requiredDesignation, requiredMaritalStatus;

    /**
     * Parameters are positional and all Strings, so passing fields out of record order still
     * compiles. For example, index 0 is cardNo, index 16 is status and index 27 is
     * requiredMaritalStatus.
     */
    public MemberDetails(String cardNo, String name, String ic, String address1, String address2, String address3, String zip, String state, String city, String country, String email, String mobile, String dob, String gender, String race, String occupation, String status, String expiryMonth, String expiryYear, String cardTypeIndicator, String requiredIC, String requiredAddress, String requiredState, String requiredCountry, String requiredGender, String requiredRace, String requiredDesignation, String requiredMaritalStatus) {
        this.cardNo = cardNo;
        this.name = name;
        this.ic = ic;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.zip = zip;
        this.state = state;
        this.city = city;
        this.country = country;
        this.email = email;
        this.mobile = mobile;
        this.dob = dob;
        this.gender = gender;
        this.race = race;
        this.occupation = occupation;
        this.status = status;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cardTypeIndicator = cardTypeIndicator;
        this.requiredIC = requiredIC;
        this.requiredAddress = requiredAddress;
        this.requiredState = requiredState;
        this.requiredCountry = requiredCountry;
        this.requiredGender = requiredGender;
        this.requiredRace = requiredRace;
        this.requiredDesignation = requiredDesignation;
        this.requiredMaritalStatus = requiredMaritalStatus;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }

    /**
     * Lower-case "Ic", unlike CardRequest's getIC.
     */
    public String getIc() {
        return ic;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getZip() {
        return zip;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getOccupation() {
        return occupation;
    }

    /**
     * Returns the value given in the status position of the constructor.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returned as given; it is not turned into a number or checked for range.
     */
    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getCardTypeIndicator() {
        return cardTypeIndicator;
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
}
