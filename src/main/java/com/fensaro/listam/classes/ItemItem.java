/*
 * Serializable record of one item, holding its price list, six cost values, a code and an
 * availability flag, all as strings.
 */
package com.fensaro.listam.classes;

import java.io.Serializable;

public class ItemItem implements Serializable {
    public String id;
    public String name;
    public String image;
    public String priceList;
    public String about;
    public String cost1;
    public String cost2;
    public String cost3;
    public String cost4;
    public String cost5;
    public String cost6;
    public String code;
    public String available;
}
