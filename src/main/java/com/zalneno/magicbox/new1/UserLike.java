/*
 * Holds one record made of an id, a string named json and ten free-form string slots numbered 0 to
 * 9, with getters and setters that only read and write fields. No method parses, checks or copies
 * a value, and every field is null until it is set. The class has no equals or hashCode, so two
 * instances with matching fields are unequal under equals.
 */
package com.zalneno.magicbox.new1;

public class UserLike {

    /**
     * A boxed Long, so it can stay null until a key is assigned.
     */
    private Long id;

    /**
     * Kept as a plain string; nothing here parses it or checks that it is well formed.
     */
    private String json;

    /**
     * The ten slots carry no rule or meaning in this class, and each setter replaces the earlier
     * value, including with null.
     */
    private String ulike_0;

    private String ulike_1;

    private String ulike_2;

    private String ulike_3;

    private String ulike_4;

    private String ulike_5;

    private String ulike_6;

    private String ulike_7;

    private String ulike_8;

    private String ulike_9;

    public UserLike() {
    }

    /**
     * Sets only the id and leaves json and all ten slots null.
     */
    public UserLike(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order: id, json, then slots 0 through 9. Every one after the id is a
     * String, so a shifted argument still compiles and stores the value in the wrong field.
     */
    public UserLike(Long id, String json, String ulike_0, String ulike_1, String ulike_2, String ulike_3, String ulike_4, String ulike_5, String ulike_6, String ulike_7, String ulike_8, String ulike_9) {
        this.id = id;
        this.json = json;
        this.ulike_0 = ulike_0;
        this.ulike_1 = ulike_1;
        this.ulike_2 = ulike_2;
        this.ulike_3 = ulike_3;
        this.ulike_4 = ulike_4;
        this.ulike_5 = ulike_5;
        this.ulike_6 = ulike_6;
        this.ulike_7 = ulike_7;
        this.ulike_8 = ulike_8;
        this.ulike_9 = ulike_9;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getUlike_0() {
        return ulike_0;
    }

    public void setUlike_0(String ulike_0) {
        this.ulike_0 = ulike_0;
    }

    public String getUlike_1() {
        return ulike_1;
    }

    public void setUlike_1(String ulike_1) {
        this.ulike_1 = ulike_1;
    }

    public String getUlike_2() {
        return ulike_2;
    }

    public void setUlike_2(String ulike_2) {
        this.ulike_2 = ulike_2;
    }

    public String getUlike_3() {
        return ulike_3;
    }

    public void setUlike_3(String ulike_3) {
        this.ulike_3 = ulike_3;
    }

    public String getUlike_4() {
        return ulike_4;
    }

    public void setUlike_4(String ulike_4) {
        this.ulike_4 = ulike_4;
    }

    public String getUlike_5() {
        return ulike_5;
    }

    public void setUlike_5(String ulike_5) {
        this.ulike_5 = ulike_5;
    }

    public String getUlike_6() {
        return ulike_6;
    }

    public void setUlike_6(String ulike_6) {
        this.ulike_6 = ulike_6;
    }

    public String getUlike_7() {
        return ulike_7;
    }

    public void setUlike_7(String ulike_7) {
        this.ulike_7 = ulike_7;
    }

    public String getUlike_8() {
        return ulike_8;
    }

    public void setUlike_8(String ulike_8) {
        this.ulike_8 = ulike_8;
    }

    public String getUlike_9() {
        return ulike_9;
    }

    public void setUlike_9(String ulike_9) {
        this.ulike_9 = ulike_9;
    }

}
