/*
 * Wraps a list of WristbandData; the list is null until assigned.
 */
package com.briroza.nuskin.model;

import java.util.List;

public class ListWristbandData {

    public List<WristbandData> list;
}
