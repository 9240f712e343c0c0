/*
 * Help entry with id, title, content and type text, and no logic.
 */
package com.briroza.nuskin.model;

public class Help {

    public String id;
    public String newTitle;
    public String content;
    public String newType;
}
