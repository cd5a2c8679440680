/*
 * Stores a redemption entry as a Sugar ORM record: extending SugarRecord lets instances be saved
 * and queried as table rows, with each private field mapped to a column and the row id supplied by
 * the base class. It keeps eleven string values, fewer than the seventeen in the parcelable
 * redemption model, with rectNo, redeemDate and remark alongside the cardholder details and the
 * redeemed and balance cash and point amounts.
 */
package com.ixbevan.lms.hybridmerchant.model;

import com.orm.SugarRecord;

public class RedemptionLog extends SugarRecord
{
  private String cardNo;
  private String rectNo;
  private String redeemDate;
  private String remark;
  private String name;
  private String birthDate;
  private String validThru;
  private String cashRedeemed;
  private String balCash;
  private String pointRedeemed;
  private String balPoint;


  /**
   * Sugar ORM needs a no-argument constructor to create instances when loading rows, so this must
   * stay even though it sets nothing.
   */
  public RedemptionLog() {

  }

  /**
   * @param cardNo
   * @param name
   * @param birthDate
   * @param validThru
   * @param cashRedeemed
   * @param balCash
   * @param pointRedeemed
   * @param balPoint
   * @param rectNo
   * @param redeemDate
   * @param remark
   */
  public RedemptionLog(String cardNo, String name, String birthDate, String validThru, String cashRedeemed, String balCash, String pointRedeemed, String balPoint, String rectNo, String redeemDate, String remark) {
    // rectNo, redeemDate and remark come last among the parameters but first among the fields;
    // values are stored as given and nothing reaches the database until save is called.
    this.cardNo = cardNo;
    this.name = name;
    this.birthDate = birthDate;
    this.validThru = validThru;
    this.cashRedeemed = cashRedeemed;
    this.balCash = balCash;
    this.pointRedeemed = pointRedeemed;
    this.balPoint = balPoint;
    this.rectNo = rectNo;
    this.redeemDate = redeemDate;
    this.remark = remark;
  }

  public String getCardNo() {
    return cardNo;
  }

  public void setCardNo(String cardNo) {
    this.cardNo = cardNo;
  }

  public String getRectNo() {
    return rectNo;
  }

  public void setRectNo(String rectNo) {
    this.rectNo = rectNo;
  }

  public String getRedeemDate() {
    return redeemDate;
  }

  public void setRedeemDate(String redeemDate) {
    this.redeemDate = redeemDate;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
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

  public String getCashRedeemed() {
    return cashRedeemed;
  }

  public void setCashRedeemed(String cashRedeemed) {
    this.cashRedeemed = cashRedeemed;
  }

  /**
   * balCash and balPoint hold balance values as passed in, kept as strings with no arithmetic or
   * parsing here.
   */
  public String getBalCash() {
    return balCash;
  }

  public void setBalCash(String balCash) {
    this.balCash = balCash;
  }

  public String getPointRedeemed() {
    return pointRedeemed;
  }

  public void setPointRedeemed(String pointRedeemed) {
    this.pointRedeemed = pointRedeemed;
  }

  public String getBalPoint() {
    return balPoint;
  }

  public void setBalPoint(String balPoint) {
    this.balPoint = balPoint;
  }
}
