/*
 * Holds the name and full text of one agreement.
 */
package com.briroza.nuskin.model;

/**
 * 协议
 */
public class Agreement {
    public String agreementName;
    public String agreementDetails;
}
