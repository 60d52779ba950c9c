/*
 * Serializable record of one price list: its name, image, count and items text, six price column
 * names, description and owner's user id, all held as strings.
 */
package com.fensaro.listam.classes;

import java.io.Serializable;

public class PriceListItem implements Serializable {
    public String id;
    public String name;
    public String image;
    public String count;
    public String items;
    public String priceNames1;
    public String priceNames2;
    public String priceNames3;
    public String priceNames4;
    public String priceNames5;
    public String priceNames6;
    public String about;
    public String userId;
}
