/*
 * Mutable record of one int id and nine strings, filled and read through setters and getters with
 * no checks. Each string stays null and id stays 0 until set.
 */
package com.bellarel.bellarel.model;

public class Ecode {

    /**
     * The fields have no access modifier, so any class in the model package can read or write them
     * directly and bypass the accessors.
     */
    int id;
    String name;
    String source;
    /**
     * Underscored field names are matched by underscored accessors such as getOther_name and
     * setOther_name, so renaming a field means renaming both accessors.
     */
    String other_name;
    /**
     * This string is separate from the numeric id; neither accessor derives one from the other.
     */
    String ecode;
    String uses;
    String extra_uses;
    String functions;
    String health_info;
    String status;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }


    public String getEcode() {
        return ecode;
    }

    public String getExtra_uses() {
        return extra_uses;
    }

    public String getFunctions() {
        return functions;
    }

    public String getHealth_info() {
        return health_info;
    }

    public String getOther_name() {
        return other_name;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getUses() {
        return uses;
    }


    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setExtra_uses(String extra_uses) {
        this.extra_uses = extra_uses;
    }

    public void setFunctions(String functions) {
        this.functions = functions;
    }

    public void setHealth_info(String health_info) {
        this.health_info = health_info;
    }

    public void setOther_name(String other_name) {
        this.other_name = other_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUses(String uses) {
        this.uses = uses;
    }

}
