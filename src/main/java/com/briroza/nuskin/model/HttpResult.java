/*
 * Plain result holder with a type code, success flag, message and value text.
 */
package com.briroza.nuskin.model;

public class HttpResult {
	
	public int type;
	public boolean result;
	public String message;
	public String value;
}
