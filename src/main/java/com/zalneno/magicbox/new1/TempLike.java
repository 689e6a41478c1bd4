/*
 * Holds one record made of an id and ten free-form string slots, numbered 0 to 9, with getters and
 * setters that only read and write fields. Every field starts as null, and nothing here checks or
 * converts a value. The class has no equals or hashCode, so two instances with the same values are
 * still unequal under equals.
 */
package com.zalneno.magicbox.new1;

public class TempLike {

    /**
     * A boxed Long, so it can stay null until a key is assigned.
     */
    private Long id;

    /**
     * The ten slots have no format or length rule here; each setter replaces the earlier value,
     * including with null.
     */
    private String tlike_0;

    private String tlike_1;

    private String tlike_2;

    private String tlike_3;

    private String tlike_4;

    private String tlike_5;

    private String tlike_6;

    private String tlike_7;

    private String tlike_8;

    private String tlike_9;

    public TempLike() {
    }

    /**
     * Fills only the id and leaves all ten slots null.
     */
    public TempLike(Long id) {
        this.id = id;
    }

    /**
     * Arguments map to fields in order: the id first, then slots 0 through 9. All slots share the
     * type String, so swapping two arguments still compiles and silently swaps their values.
     */
    public TempLike(Long id, String tlike_0, String tlike_1, String tlike_2, String tlike_3, String tlike_4, String tlike_5, String tlike_6, String tlike_7, String tlike_8, String tlike_9) {
        this.id = id;
        this.tlike_0 = tlike_0;
        this.tlike_1 = tlike_1;
        this.tlike_2 = tlike_2;
        this.tlike_3 = tlike_3;
        this.tlike_4 = tlike_4;
        this.tlike_5 = tlike_5;
        this.tlike_6 = tlike_6;
        this.tlike_7 = tlike_7;
        this.tlike_8 = tlike_8;
        this.tlike_9 = tlike_9;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTlike_0() {
        return tlike_0;
    }

    public void setTlike_0(String tlike_0) {
        this.tlike_0 = tlike_0;
    }

    public String getTlike_1() {
        return tlike_1;
    }

    public void setTlike_1(String tlike_1) {
        this.tlike_1 = tlike_1;
    }

    public String getTlike_2() {
        return tlike_2;
    }

    public void setTlike_2(String tlike_2) {
        this.tlike_2 = tlike_2;
    }

    public String getTlike_3() {
        return tlike_3;
    }

    public void setTlike_3(String tlike_3) {
        this.tlike_3 = tlike_3;
    }

    public String getTlike_4() {
        return tlike_4;
    }

    public void setTlike_4(String tlike_4) {
        this.tlike_4 = tlike_4;
    }

    public String getTlike_5() {
        return tlike_5;
    }

    public void setTlike_5(String tlike_5) {
        this.tlike_5 = tlike_5;
    }

    public String getTlike_6() {
        return tlike_6;
    }

    public void setTlike_6(String tlike_6) {
        this.tlike_6 = tlike_6;
    }

    public String getTlike_7() {
        return tlike_7;
    }

    public void setTlike_7(String tlike_7) {
        this.tlike_7 = tlike_7;
    }

    public String getTlike_8() {
        return tlike_8;
    }

    public void setTlike_8(String tlike_8) {
        this.tlike_8 = tlike_8;
    }

    public String getTlike_9() {
        return tlike_9;
    }

    public void setTlike_9(String tlike_9) {
        this.tlike_9 = tlike_9;
    }

}
