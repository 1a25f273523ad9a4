/*
 * Shared messaging contract: partner, port type, operation and correlations, plus a transaction
 * support mode stored as a string and also read back as an int.
 */
package com.cyvonor.bpms.bpel.model;

public interface MessagingActivity {
	/**
	 * A name string, separate from the three transaction modes below.
	 */
	public static final String STR_TX_SUPPORT_BEAN_NAME = "TransactionSupport";
	public static final String STR_NONE = "None";
	public static final String STR_XA = "XA";
	public static final String STR_PARTICIPATES = "Participates";

	/**
	 * Int codes NONE 0, XA 1 and PARTICIPATES 2 share their names with the STR_ constants above,
	 * one per transaction mode.
	 */
	public static final int NONE = 0, XA = 1, PARTICIPATES = 2;

	Correlations getCorrelations();

	java.lang.String getOperation();

	Partner getPartner();

	javax.xml.namespace.QName getPortType();

	void setCorrelations(Correlations correlations);

	void setOperation(java.lang.String operation);

	void setPartner(Partner partner);

	void setPortType(javax.xml.namespace.QName portType);

	BPELProcess getBPELProcess();

	void setTransactionSupport(String transactionSupport);

	String getTransactionSupport();
	
	int getTransactionSuppportAsIntValue();
}
