/*
 * Holds one record made of an id and ten free-form string slots, numbered 0 to 9, with getters and
 * setters that only read and write fields. Every field is null until it is set, and nothing here
 * checks or converts a value. The class has no equals or hashCode, so instances with the same
 * values are unequal under equals.
 */
package com.zalneno.magicbox.new2;

public class IsLike {

    /**
     * A boxed Long, so it can be null until a key is assigned.
     */
    private Long id;

    /**
     * None of the ten slots has a format or meaning in this class; each setter overwrites its
     * slot, including with null.
     */
    private String islike_0;

    private String islike_1;

    private String islike_2;

    private String islike_3;

    private String islike_4;

    private String islike_5;

    private String islike_6;

    private String islike_7;

    private String islike_8;

    private String islike_9;

    public IsLike() {
    }

    /**
     * Sets only the id and leaves all ten slots null.
     */
    public IsLike(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order: the id, then slots 0 through 9. All slots are Strings, so
     * swapping two arguments still compiles and silently swaps their stored values.
     */
    public IsLike(Long id, String islike_0, String islike_1, String islike_2, String islike_3, String islike_4, String islike_5, String islike_6, String islike_7, String islike_8, String islike_9) {
        this.id = id;
        this.islike_0 = islike_0;
        this.islike_1 = islike_1;
        this.islike_2 = islike_2;
        this.islike_3 = islike_3;
        this.islike_4 = islike_4;
        this.islike_5 = islike_5;
        this.islike_6 = islike_6;
        this.islike_7 = islike_7;
        this.islike_8 = islike_8;
        this.islike_9 = islike_9;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIslike_0() {
        return islike_0;
    }

    public void setIslike_0(String islike_0) {
        this.islike_0 = islike_0;
    }

    public String getIslike_1() {
        return islike_1;
    }

    public void setIslike_1(String islike_1) {
        this.islike_1 = islike_1;
    }

    public String getIslike_2() {
        return islike_2;
    }

    public void setIslike_2(String islike_2) {
        this.islike_2 = islike_2;
    }

    public String getIslike_3() {
        return islike_3;
    }

    public void setIslike_3(String islike_3) {
        this.islike_3 = islike_3;
    }

    public String getIslike_4() {
        return islike_4;
    }

    public void setIslike_4(String islike_4) {
        this.islike_4 = islike_4;
    }

    public String getIslike_5() {
        return islike_5;
    }

    public void setIslike_5(String islike_5) {
        this.islike_5 = islike_5;
    }

    public String getIslike_6() {
        return islike_6;
    }

    public void setIslike_6(String islike_6) {
        this.islike_6 = islike_6;
    }

    public String getIslike_7() {
        return islike_7;
    }

    public void setIslike_7(String islike_7) {
        this.islike_7 = islike_7;
    }

    public String getIslike_8() {
        return islike_8;
    }

    public void setIslike_8(String islike_8) {
        this.islike_8 = islike_8;
    }

    public String getIslike_9() {
        return islike_9;
    }

    public void setIslike_9(String islike_9) {
        this.islike_9 = islike_9;
    }

}
