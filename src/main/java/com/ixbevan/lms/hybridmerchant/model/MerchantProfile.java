/*
 * Holds one merchant terminal's configuration as mutable fields with plain getters and setters and
 * no logic of its own. Three constructors each fill a different subset: one sets identity and keys
 * with float top-up and redeem limits, one sets identity with a mobile number, and one sets client
 * type, string limits, outlet details and nine of the fifteen block indicators. No constructor
 * calls another, so fields a constructor leaves out stay null, or 0.0f for the float limits, until
 * a setter is called. Fields that no constructor covers, such as the fn values and the top-up,
 * activation and cash-redeem string limits, can only be filled by setters.
 */
package com.ixbevan.lms.hybridmerchant.model;

public class MerchantProfile
{
    /**
     * Public string constants that nothing in this class reads; changing a value only affects code
     * elsewhere that uses it as a key.
     */
    public static final String COMPANY_CODE = "CCode";
    public static final String COMPANY_NAME = "CName";
    public static final String LAST_UPDATE = "lastUpdate";
    public static final String PUBLIC_KEY = "PKEY";
    public static final String PHONE_IMEI = "IMEI";
    public static final String MERCHANT_ID = "MID";
    public static final String TERMINAL_ID = "TID";
    public static final String MOBILE_NO = "MobileNo";

    /**
     * Identity fields set by the twelve- and eight-argument constructors; Prefix is a parameter
     * only of the twelve-argument one, so it stays null after the eight-argument one.
     */
    private String CCode;
    private String MID;
    private String TID;
    private String IMEI;
    private String Prefix;
    private String PKEY;
    private String lastUpdate;
    /**
     * Float limits, set only by the twelve-argument constructor or their setters; otherwise they
     * default to 0.0f, so getMaxTopup() returns 0.0 after the eight-argument constructor.
     */
    private float minTopup;
    private float maxTopup;
    private float minRedeem;
    private float maxRedeem;
    private String CNAME;
    /**
     * The five fn values are set by no constructor and stay null until their setters run.
     */
    private String fnTopUp;
    private String fnRedeem;
    private String fnActivation;
    private String fnRegister;
    private String fnVoid;

    /**
     * These limits are strings, unlike the float ones above, so any numeric comparison needs
     * parsing by the caller; the first constructor fills the reward, point-redeem-amount and
     * redeem-points pairs, while the top-up, activation and cash-redeem pairs come only from
     * setters.
     */
    private String cardPrefix;
    private String minReward;
    private String maxReward;
    private String minPointRedeemAmount;
    private String maxPointRedeemAmount;
    private String minRedeemPoints;
    private String maxRedeemPoints;
    private String minTopupAmt;
    private String maxTopupAmt;
    private String minActivationAmt;
    private String maxActivationAmt;
    private String minCashRedeemAmount;
    private String maxCashRedeemAmount;

    /**
     * Outlet and device details plus apkPath, set only by the first constructor or their setters.
     */
    private String merchantKey;
    private String merchantLogo;
    private String outletName;
    private String deviceName;
    private String merchantAddress;
    private String merchantContactNo;
    private String merchantAppVer;
    private String apkPath;

    /**
     * Fifteen indicators stored as strings; the first constructor sets the reward, point-redeem,
     * void, authorized-card, history, update-member, balance, voucher and check-OTP ones, while
     * cash-redeem, settlement, change-PIN, activation, top-up and transaction-PIN stay null until
     * set.
     */
    private String blockRewardIndicator;
    private String blockPointRedeemIndicator;
    private String blockCashRedeemIndicator;
    private String blockVoidTrxIndicator;
    private String blockAuthorizedCardIndicator;
    private String blockTrxHistoryIndicator;
    private String blockUpdateMemberIndicator;
    private String blockBalanceIndicator;
    private String blockVoucherIndicator;
    private String blockCheckOTPIndicator;
    private String blockSettlementIndicator;
    private String blockChangePinIndicator;
    private String blockActivationIndicator;
    private String blockTopupIndicator;
    private String blockTrxPinIndicator;

    /**
     * mobileNo comes only from the eight-argument constructor and clientType only from the first;
     * the twelve-argument constructor sets neither.
     */
    private String mobileNo;
    private String clientType;


    /**
     * Leaves every String field null and every float limit at 0.0f, for filling the profile
     * through setters alone.
     */
    public MerchantProfile()
    {

    }

    /**
     * Client with contact number profile
     * @param clientType
     * @param cardPrefix
     * @param minReward
     * @param maxReward
     * @param minPointRedeemAmount
     * @param maxPointRedeemAmount
     * @param minRedeemPoints
     * @param maxRedeemPoints
     * @param merchantKey
     * @param merchantLogo
     * @param outletName
     * @param deviceName
     * @param merchantAddress
     * @param merchantContactNo
     * @param merchantAppVer
     * @param apkPath
     * @param blockRewardIndicator
     * @param blockPointRedeemIndicator
     * @param blockVoidTrxIndicator
     * @param blockAuthorizedCardIndicator
     * @param blockTrxHistoryIndicator
     * @param blockUpdateMemberIndicator
     * @param blockBalanceIndicator
     * @param blockVoucherIndicator
     * @param blockCheckOTPIndicator
     */
    public MerchantProfile(String clientType, String cardPrefix, String minReward, String maxReward, String minPointRedeemAmount, String maxPointRedeemAmount, String minRedeemPoints, String maxRedeemPoints, String merchantKey, String merchantLogo, String outletName, String deviceName, String merchantAddress, String merchantContactNo, String merchantAppVer, String apkPath, String blockRewardIndicator, String blockPointRedeemIndicator, String blockVoidTrxIndicator, String blockAuthorizedCardIndicator, String blockTrxHistoryIndicator, String blockUpdateMemberIndicator, String blockBalanceIndicator, String blockVoucherIndicator, String blockCheckOTPIndicator) {
        // Copies each argument into the same-named field; no identity field (CCode, MID, TID,
        // IMEI, PKEY, CNAME) is set here, so those stay null until their setters run.
        this.clientType = clientType;
        this.cardPrefix = cardPrefix;
        this.minReward = minReward;
        this.maxReward = maxReward;
        this.minPointRedeemAmount = minPointRedeemAmount;
        this.maxPointRedeemAmount = maxPointRedeemAmount;
        this.minRedeemPoints = minRedeemPoints;
        this.maxRedeemPoints = maxRedeemPoints;
        this.merchantKey = merchantKey;
        this.merchantLogo = merchantLogo;
        this.outletName = outletName;
        this.deviceName = deviceName;
        this.merchantAddress = merchantAddress;
        this.merchantContactNo = merchantContactNo;
        this.merchantAppVer = merchantAppVer;
        this.apkPath = apkPath;
        this.blockRewardIndicator = blockRewardIndicator;
        this.blockPointRedeemIndicator = blockPointRedeemIndicator;
        this.blockVoidTrxIndicator = blockVoidTrxIndicator;
        this.blockAuthorizedCardIndicator = blockAuthorizedCardIndicator;
        this.blockTrxHistoryIndicator = blockTrxHistoryIndicator;
        this.blockUpdateMemberIndicator = blockUpdateMemberIndicator;
        this.blockBalanceIndicator = blockBalanceIndicator;
        this.blockVoucherIndicator = blockVoucherIndicator;
        this.blockCheckOTPIndicator = blockCheckOTPIndicator;
    }

    /**
     * Takes lastUpdate after the four floats and companyName last, an order unlike the
     * eight-argument constructor where publicKey comes right before lastUpdate; the two overloads
     * differ by count, so only positions need care.
     */
    public MerchantProfile(String companyCode, String merchantId, String terminalId, String imei, String prefix, String publicKey, float minTopup, float maxTopup, float minRedeem, float maxRedeem, String lastUpdate, String companyName)
    {
        // Upper-case fields are assigned without this. because no parameter shares their names;
        // lastUpdate and the limits need this. since their parameters shadow them.
        CCode = companyCode;
        MID = merchantId;
        TID = terminalId;
        IMEI = imei;
        Prefix = prefix;
        PKEY = publicKey;
        this.lastUpdate = lastUpdate;
        // Limits are stored as given, with no check that min is at most max or that values are
        // non-negative.
        this.minTopup = minTopup;
        this.maxTopup = maxTopup;
        this.minRedeem = minRedeem;
        this.maxRedeem = maxRedeem;
        CNAME = companyName;
    }

    /**
     * @param companyCode
     * @param merchantId
     * @param terminalId
     * @param imei
     * @param publicKey
     * @param lastUpdate
     * @param companyName
     * @param mobileNo
     */
    public MerchantProfile(String companyCode, String merchantId, String terminalId, String imei, String publicKey, String lastUpdate, String companyName, String mobileNo)
    {
        // Sets the same identity and key fields as the twelve-argument constructor except Prefix,
        // adds mobileNo, and leaves all four float limits at 0.0f.
        CCode = companyCode;
        MID = merchantId;
        TID = terminalId;
        IMEI = imei;
        PKEY = publicKey;
        this.lastUpdate = lastUpdate;
        CNAME = companyName;
        this.mobileNo = mobileNo;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCCode() {
        return CCode;
    }

    public void setCCode(String CCode) {
        this.CCode = CCode;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    /**
     * Null when the profile came from the eight-argument or first constructor, neither of which
     * takes a prefix.
     */
    public String getPrefix() {
        return Prefix;
    }

    public void setPrefix(String prefix) {
        Prefix = prefix;
    }

    public String getPKEY() {
        return PKEY;
    }

    public void setPKEY(String PKEY) {
        this.PKEY = PKEY;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Returns 0.0f unless the twelve-argument constructor or setMinTopup supplied a value; the
     * other three float limits below behave the same way.
     */
    public float getMinTopup() {
        return minTopup;
    }

    public void setMinTopup(float minTopup) {
        this.minTopup = minTopup;
    }

    public float getMaxTopup() {
        return maxTopup;
    }

    public void setMaxTopup(float maxTopup) {
        this.maxTopup = maxTopup;
    }

    public float getMinRedeem() {
        return minRedeem;
    }

    public void setMinRedeem(float minRedeem) {
        this.minRedeem = minRedeem;
    }

    public float getMaxRedeem() {
        return maxRedeem;
    }

    public void setMaxRedeem(float maxRedeem) {
        this.maxRedeem = maxRedeem;
    }

    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    /**
     * No constructor sets this, so it returns null until setFnTopUp runs, like the other fn
     * getters below.
     */
    public String getFnTopUp() {
        return fnTopUp;
    }

    public void setFnTopUp(String fnTopUp) {
        this.fnTopUp = fnTopUp;
    }

    public String getFnRedeem() {
        return fnRedeem;
    }

    public void setFnRedeem(String fnRedeem) {
        this.fnRedeem = fnRedeem;
    }

    public String getFnActivation() {
        return fnActivation;
    }

    public void setFnActivation(String fnActivation) {
        this.fnActivation = fnActivation;
    }

    public String getFnRegister() {
        return fnRegister;
    }

    public void setFnRegister(String fnRegister) {
        this.fnRegister = fnRegister;
    }

    public String getFnVoid() {
        return fnVoid;
    }

    public void setFnVoid(String fnVoid) {
        this.fnVoid = fnVoid;
    }

    /**
     * Separate from getPrefix: cardPrefix comes from the first constructor and Prefix from the
     * twelve-argument one, and neither is copied into the other.
     */
    public String getCardPrefix() {
        return cardPrefix;
    }

    public void setCardPrefix(String cardPrefix) {
        this.cardPrefix = cardPrefix;
    }

    /**
     * merchantKey is stored apart from PKEY; setting one leaves the other unchanged.
     */
    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantContactNo() {
        return merchantContactNo;
    }

    public void setMerchantContactNo(String merchantContactNo) {
        this.merchantContactNo = merchantContactNo;
    }

    public String getMerchantAppVer() {
        return merchantAppVer;
    }

    public void setMerchantAppVer(String merchantAppVer) {
        this.merchantAppVer = merchantAppVer;
    }

    /**
     * Returns the raw string passed to the first constructor or setter, with no parsing or default
     * value.
     */
    public String getMinReward() {
        return minReward;
    }

    public void setMinReward(String minReward) {
        this.minReward = minReward;
    }

    public String getMaxReward() {
        return maxReward;
    }

    public void setMaxReward(String maxReward) {
        this.maxReward = maxReward;
    }

    public String getMinPointRedeemAmount() {
        return minPointRedeemAmount;
    }

    public void setMinPointRedeemAmount(String minPointRedeemAmount) {
        this.minPointRedeemAmount = minPointRedeemAmount;
    }

    public String getMaxPointRedeemAmount() {
        return maxPointRedeemAmount;
    }

    public void setMaxPointRedeemAmount(String maxPointRedeemAmount) {
        this.maxPointRedeemAmount = maxPointRedeemAmount;
    }

    public String getMinRedeemPoints() {
        return minRedeemPoints;
    }

    public void setMinRedeemPoints(String minRedeemPoints) {
        this.minRedeemPoints = minRedeemPoints;
    }

    public String getMaxRedeemPoints() {
        return maxRedeemPoints;
    }

    public void setMaxRedeemPoints(String maxRedeemPoints) {
        this.maxRedeemPoints = maxRedeemPoints;
    }

    /**
     * String counterpart of getMinTopup; the two are stored independently, so setting one never
     * updates the other.
     */
    public String getMinTopupAmt() {
        return minTopupAmt;
    }

    public void setMinTopupAmt(String minTopupAmt) {
        this.minTopupAmt = minTopupAmt;
    }

    public String getMaxTopupAmt() {
        return maxTopupAmt;
    }

    public void setMaxTopupAmt(String maxTopupAmt) {
        this.maxTopupAmt = maxTopupAmt;
    }

    public String getMinActivationAmt() {
        return minActivationAmt;
    }

    public void setMinActivationAmt(String minActivationAmt) {
        this.minActivationAmt = minActivationAmt;
    }

    public String getMaxActivationAmt() {
        return maxActivationAmt;
    }

    public void setMaxActivationAmt(String maxActivationAmt) {
        this.maxActivationAmt = maxActivationAmt;
    }

    /**
     * Null unless setBlockTopupIndicator ran, since no constructor takes this indicator;
     * activation, settlement, change-PIN, cash-redeem and transaction-PIN behave the same way.
     */
    public String getBlockTopupIndicator() {
        return blockTopupIndicator;
    }

    public void setBlockTopupIndicator(String blockTopupIndicator) {
        this.blockTopupIndicator = blockTopupIndicator;
    }

    public String getBlockActivationIndicator() {
        return blockActivationIndicator;
    }

    public void setBlockActivationIndicator(String blockActivationIndicator) {
        this.blockActivationIndicator = blockActivationIndicator;
    }

    public String getBlockSettlementIndicator() {
        return blockSettlementIndicator;
    }

    public void setBlockSettlementIndicator(String blockSettlementIndicator) {
        this.blockSettlementIndicator = blockSettlementIndicator;
    }

    public String getBlockRewardIndicator() {
        return blockRewardIndicator;
    }

    public void setBlockRewardIndicator(String blockRewardIndicator) {
        this.blockRewardIndicator = blockRewardIndicator;
    }

    public String getBlockPointRedeemIndicator() {
        return blockPointRedeemIndicator;
    }

    public void setBlockPointRedeemIndicator(String blockPointRedeemIndicator) {
        this.blockPointRedeemIndicator = blockPointRedeemIndicator;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getBlockUpdateMemberIndicator() {
        return blockUpdateMemberIndicator;
    }

    public void setBlockUpdateMemberIndicator(String blockUpdateMemberIndicator) {
        this.blockUpdateMemberIndicator = blockUpdateMemberIndicator;
    }

    public String getBlockBalanceIndicator() {
        return blockBalanceIndicator;
    }

    public void setBlockBalanceIndicator(String blockBalanceIndicator) {
        this.blockBalanceIndicator = blockBalanceIndicator;
    }

    public String getBlockVoucherIndicator() {
        return blockVoucherIndicator;
    }

    public void setBlockVoucherIndicator(String blockVoucherIndicator) {
        this.blockVoucherIndicator = blockVoucherIndicator;
    }

    public String getBlockCheckOTPIndicator() {
        return blockCheckOTPIndicator;
    }

    public void setBlockCheckOTPIndicator(String blockCheckOTPIndicator) {
        this.blockCheckOTPIndicator = blockCheckOTPIndicator;
    }

    public String getBlockChangePinIndicator() {
        return blockChangePinIndicator;
    }

    public void setBlockChangePinIndicator(String blockChangePinIndicator) {
        this.blockChangePinIndicator = blockChangePinIndicator;
    }

    public String getBlockCashRedeemIndicator() {
        return blockCashRedeemIndicator;
    }

    public void setBlockCashRedeemIndicator(String blockCashRedeemIndicator) {
        this.blockCashRedeemIndicator = blockCashRedeemIndicator;
    }

    public String getBlockVoidTrxIndicator() {
        return blockVoidTrxIndicator;
    }

    public void setBlockVoidTrxIndicator(String blockVoidTrxIndicator) {
        this.blockVoidTrxIndicator = blockVoidTrxIndicator;
    }

    public String getBlockAuthorizedCardIndicator() {
        return blockAuthorizedCardIndicator;
    }

    public void setBlockAuthorizedCardIndicator(String blockAuthorizedCardIndicator) {
        this.blockAuthorizedCardIndicator = blockAuthorizedCardIndicator;
    }

    public String getBlockTrxHistoryIndicator() {
        return blockTrxHistoryIndicator;
    }

    public void setBlockTrxHistoryIndicator(String blockTrxHistoryIndicator) {
        this.blockTrxHistoryIndicator = blockTrxHistoryIndicator;
    }

    public String getBlockTrxPinIndicator() {
        return blockTrxPinIndicator;
    }

    public void setBlockTrxPinIndicator(String blockTrxPinIndicator) {
        this.blockTrxPinIndicator = blockTrxPinIndicator;
    }

    /**
     * Set by no constructor, so it stays null until setMinCashRedeemAmount is called; the max
     * counterpart below works the same way.
     */
    public String getMinCashRedeemAmount() {
        return minCashRedeemAmount;
    }

    public void setMinCashRedeemAmount(String minCashRedeemAmount) {
        this.minCashRedeemAmount = minCashRedeemAmount;
    }

    public String getMaxCashRedeemAmount() {
        return maxCashRedeemAmount;
    }

    public void setMaxCashRedeemAmount(String maxCashRedeemAmount) {
        this.maxCashRedeemAmount = maxCashRedeemAmount;
    }
}
