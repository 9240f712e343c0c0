/*
 * Holds one content string with no logic or checks.
 */
package com.briroza.nuskin.model;

public class JifenRule {


     public String content;
}
