/*
 * Holds one list row as five strings with plain getters and setters; each field stays null until
 * its setter runs, and OwnerAdapter shows every field except id.
 */
package com.syvevel.loadkaro.Pojo;

/**
 * One row of the driver's list.
 */
public class Pojo {
    private String id, pincount, csc, name, pickuppin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPincount() {
        return pincount;
    }

    public void setPincount(String pincount) {
        this.pincount = pincount;
    }

    public String getCsc() {
        return csc;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPickuppin() {
        return pickuppin;
    }

    public void setPickuppin(String pickuppin) {
        this.pickuppin = pickuppin;
    }
}
