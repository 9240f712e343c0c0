/*
 * Plain holder of phone numbers, a search key, and page number and size.
 */
package com.briroza.nuskin.model.exchanged;

import java.util.List;

public class PhoneBookFriendNumbers {
    public List<String> lstPhone;
    public String searchKey;
    public int pageNo;
    public int pageSize;
}
