/*
 * Carries a flat set of string fields, each with a plain getter and setter that store and return
 * the value as given, with no validation, trimming or type conversion; every field stays null
 * until its setter is called.
 */
package com.vellara;

/**
 * Has only the implicit no-argument constructor, so each field must be filled through its setter
 * after the object is created.
 */
public class Tlvbean {
	private String RETCODE;
	private String RETMSG;
	private String VERSION;
	private String TRCODE;
	private String SAASID;
	private String NUMID;
	private String USERID;
	private String PAYMENTPLATFORM;
	private String SERVEICETYPE;
	private String OUT_TRADE_NO;
	private String SUBJECT;
	private String PRODUCT_CODE;
	/**
	 * Kept as text, so the number format of the amount is whatever the caller puts in; nothing
	 * here parses or checks it.
	 */
	private String TOTAL_FEE;
	private String DYNAMIC_ID_TYPE;
	private String DYNAMIC_ID;
	private String OUT_REQUEST_NO;
	private String TRADE_NO;
	private String TRANSTIME;
	private String GOODS_TAG;
	private String QR_CODE;
	/**
	 * F1, F1B, F2 and F2B are stored as independent strings; this class links them in no way.
	 */
	private String F1;
	private String F1B;
	private String F2;
	private String F2B;
	private String OPERATOR_ID;
	/**
	 * COUPONS is a single string, so if it holds several values, callers must join and split them
	 * themselves.
	 */
	private String COUPONS;
	
	/**
	 * Accessor names repeat each field name verbatim, so under JavaBeans naming rules the property
	 * is COUPONS or OUT_TRADE_NO rather than a camel-cased form; renaming a getter or setter
	 * changes that property name.
	 */
	public String getCOUPONS() {
		return COUPONS;
	}
	public void setCOUPONS(String COUPONS) {
		this.COUPONS = COUPONS;
	}
	public String getOPERATOR_ID() {
		return OPERATOR_ID;
	}
	public void setOPERATOR_ID(String OPERATOR_ID) {
		this.OPERATOR_ID = OPERATOR_ID;
	}
	public String getQR_CODE() {
		return QR_CODE;
	}
	public void setQR_CODE(String QR_CODE) {
		this.QR_CODE = QR_CODE;
	}
	public String getGOODS_TAG() {
		return GOODS_TAG;
	}
	public void setGOODS_TAG(String GOODS_TAG) {
		this.GOODS_TAG = GOODS_TAG;
	}
	public String getRETCODE() {
		return RETCODE;
	}
	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}
	public String getRETMSG() {
		return RETMSG;
	}
	public void setRETMSG(String RETMSG) {
		this.RETMSG = RETMSG;
	}
	public String getVERSION() {
		return VERSION;
	}
	public void setVERSION(String VERSION) {
		this.VERSION = VERSION;
	}
	public String getTRCODE() {
		return TRCODE;
	}
	public void setTRCODE(String TRCODE) {
		this.TRCODE = TRCODE;
	}
	public String getSAASID() {
		return SAASID;
	}
	public void setSAASID(String SAASID) {
		this.SAASID = SAASID;
	}
	public String getNUMID() {
		return NUMID;
	}
	public void setNUMID(String NUMID) {
		this.NUMID = NUMID;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}
	public String getPAYMENTPLATFORM() {
		return PAYMENTPLATFORM;
	}
	public void setPAYMENTPLATFORM(String PAYMENTPLATFORM) {
		this.PAYMENTPLATFORM = PAYMENTPLATFORM;
	}
	/**
	 * The spelling SERVEICETYPE is shared by the field, getter and setter, so any code that
	 * matches this property by name must use the same spelling.
	 */
	public String getSERVEICETYPE() {
		return SERVEICETYPE;
	}
	public void setSERVEICETYPE(String SERVEICETYPE) {
		this.SERVEICETYPE = SERVEICETYPE;
	}
	public String getOUT_TRADE_NO() {
		return OUT_TRADE_NO;
	}
	public void setOUT_TRADE_NO(String OUT_TRADE_NO) {
		this.OUT_TRADE_NO = OUT_TRADE_NO;
	}
	public String getSUBJECT() {
		return SUBJECT;
	}
	public void setSUBJECT(String SUBJECT) {
		this.SUBJECT = SUBJECT;
	}
	public String getPRODUCT_CODE() {
		return PRODUCT_CODE;
	}
	public void setPRODUCT_CODE(String PRODUCT_CODE) {
		this.PRODUCT_CODE = PRODUCT_CODE;
	}
	public String getTOTAL_FEE() {
		return TOTAL_FEE;
	}
	public void setTOTAL_FEE(String TOTAL_FEE) {
		this.TOTAL_FEE = TOTAL_FEE;
	}
	public String getDYNAMIC_ID_TYPE() {
		return DYNAMIC_ID_TYPE;
	}
	public void setDYNAMIC_ID_TYPE(String DYNAMIC_ID_TYPE) {
		this.DYNAMIC_ID_TYPE = DYNAMIC_ID_TYPE;
	}
	public String getDYNAMIC_ID() {
		return DYNAMIC_ID;
	}
	public void setDYNAMIC_ID(String DYNAMIC_ID) {
		this.DYNAMIC_ID = DYNAMIC_ID;
	}
	public String getOUT_REQUEST_NO() {
		return OUT_REQUEST_NO;
	}
	public void setOUT_REQUEST_NO(String OUT_REQUEST_NO) {
		this.OUT_REQUEST_NO = OUT_REQUEST_NO;
	}
	public String getTRADE_NO() {
		return TRADE_NO;
	}
	public void setTRADE_NO(String TRADE_NO) {
		this.TRADE_NO = TRADE_NO;
	}
	public String getTRANSTIME() {
		return TRANSTIME;
	}
	public void setTRANSTIME(String TRANSTIME) {
		this.TRANSTIME = TRANSTIME;
	}
	public String getF1() {
		return F1;
	}
	public void setF1(String F1) {
		this.F1 = F1;
	}
	public String getF1B() {
		return F1B;
	}
	public void setF1B(String F1B) {
		this.F1B = F1B;
	}
	public String getF2() {
		return F2;
	}
	public void setF2(String F2) {
		this.F2 = F2;
	}
	public String getF2B() {
		return F2B;
	}
	public void setF2B(String F2B) {
		this.F2B = F2B;
	}
	
}
