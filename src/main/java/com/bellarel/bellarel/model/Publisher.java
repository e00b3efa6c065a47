/*
 * Plain data holder for a publisher: an int field mjpn, a name and an introduction text. Each is
 * read and written through its getter and setter, and no setter checks or changes its value.
 */
package com.bellarel.bellarel.model;

public class Publisher {

    private int mjpn;
    private String name;
    private String introduction;

    public int getMjpn() {
        return mjpn;
    }

    public void setMjpn(int mjpn) {
        this.mjpn = mjpn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
