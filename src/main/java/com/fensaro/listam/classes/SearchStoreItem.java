/*
 * Serializable record of one store found by search; every field is a string except time, which is
 * a long.
 */
package com.fensaro.listam.classes;

import java.io.Serializable;

public class SearchStoreItem implements Serializable {
    public String id;
    public String image;
    public String name;
    public String username;
    public String phone;
    public String listPass;
    public String listPrivate;
    public String about;
    public long time;
}
