/*
 * Plain record of one slide; unlike the other records, it is not Serializable.
 */
package com.fensaro.listam.classes;

public class SlideShowItem {
    public String id;
    public String image;
    public String name;
    public String type;
    public String display;
    public String belong;
}
