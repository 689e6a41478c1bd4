/*
 * Holds one record made of an id, two strings, four Long values and twenty free-form string slots
 * numbered 0 to 19. The getters and setters only read and write fields, with no checks, conversion
 * or copying. Every field is a reference type that stays null until it is set, so callers must
 * allow for null in any of them. The class has no equals, hashCode or toString, so equals compares
 * identity, not field values.
 */
package com.zalneno.magicbox.new1;

public class UnData {

    /**
     * May be null until a key is assigned; the id-only constructor sets just this field.
     */
    private Long id;

    /**
     * Stored exactly as given; nothing in this class checks its format or ties it to vid or to any
     * other field.
     */
    private String identity;

    private String vid;

    /**
     * The four Long fields hold whatever numbers the caller passes. No unit, range or order
     * between them is enforced, and a null value throws NullPointerException if it is auto-unboxed
     * into a primitive long.
     */
    private Long play_time;

    private Long play_duration;

    private Long share_time;

    private Long delete_time;

    /**
     * Slots undata_0 through undata_19 are separate strings, and this class gives none of them a
     * meaning.
     */
    private String undata_0;

    private String undata_1;

    private String undata_2;

    private String undata_3;

    private String undata_4;

    private String undata_5;

    private String undata_6;

    private String undata_7;

    private String undata_8;

    private String undata_9;

    private String undata_10;

    private String undata_11;

    private String undata_12;

    private String undata_13;

    private String undata_14;

    private String undata_15;

    private String undata_16;

    private String undata_17;

    private String undata_18;

    private String undata_19;

    /**
     * Leaves all twenty-seven fields null.
     */
    public UnData() {
    }

    /**
     * Sets only the id and leaves the other twenty-six fields null.
     */
    public UnData(Long id) {
        this.id = id;
    }

    /**
     * Takes twenty-seven arguments in field order: id, identity, vid, then play_time,
     * play_duration, share_time and delete_time, then slots 0 to 19. The four Longs sit next to
     * each other and all slots share one type. A shifted argument therefore still compiles and
     * lands in the wrong field; passing share_time in the play_duration position, for example,
     * stores it as play_duration.
     */
    public UnData(Long id, String identity, String vid, Long play_time, Long play_duration, Long share_time, Long delete_time, String undata_0, String undata_1, String undata_2, String undata_3, String undata_4, String undata_5, String undata_6, String undata_7, String undata_8, String undata_9, String undata_10, String undata_11, String undata_12, String undata_13, String undata_14, String undata_15, String undata_16, String undata_17, String undata_18, String undata_19) {
        this.id = id;
        this.identity = identity;
        this.vid = vid;
        this.play_time = play_time;
        this.play_duration = play_duration;
        this.share_time = share_time;
        this.delete_time = delete_time;
        this.undata_0 = undata_0;
        this.undata_1 = undata_1;
        this.undata_2 = undata_2;
        this.undata_3 = undata_3;
        this.undata_4 = undata_4;
        this.undata_5 = undata_5;
        this.undata_6 = undata_6;
        this.undata_7 = undata_7;
        this.undata_8 = undata_8;
        this.undata_9 = undata_9;
        this.undata_10 = undata_10;
        this.undata_11 = undata_11;
        this.undata_12 = undata_12;
        this.undata_13 = undata_13;
        this.undata_14 = undata_14;
        this.undata_15 = undata_15;
        this.undata_16 = undata_16;
        this.undata_17 = undata_17;
        this.undata_18 = undata_18;
        this.undata_19 = undata_19;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Returns the boxed value, which may be null, so check it before comparing or doing arithmetic
     * with it.
     */
    public Long getPlay_time() {
        return play_time;
    }

    public void setPlay_time(Long play_time) {
        this.play_time = play_time;
    }

    public Long getPlay_duration() {
        return play_duration;
    }

    public void setPlay_duration(Long play_duration) {
        this.play_duration = play_duration;
    }

    public Long getShare_time() {
        return share_time;
    }

    public void setShare_time(Long share_time) {
        this.share_time = share_time;
    }

    public Long getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(Long delete_time) {
        this.delete_time = delete_time;
    }

    /**
     * Each getter and setter pair below handles one slot by itself; a setter overwrites the slot
     * and leaves the other nineteen unchanged.
     */
    public String getUndata_0() {
        return undata_0;
    }

    public void setUndata_0(String undata_0) {
        this.undata_0 = undata_0;
    }

    public String getUndata_1() {
        return undata_1;
    }

    public void setUndata_1(String undata_1) {
        this.undata_1 = undata_1;
    }

    public String getUndata_2() {
        return undata_2;
    }

    public void setUndata_2(String undata_2) {
        this.undata_2 = undata_2;
    }

    public String getUndata_3() {
        return undata_3;
    }

    public void setUndata_3(String undata_3) {
        this.undata_3 = undata_3;
    }

    public String getUndata_4() {
        return undata_4;
    }

    public void setUndata_4(String undata_4) {
        this.undata_4 = undata_4;
    }

    public String getUndata_5() {
        return undata_5;
    }

    public void setUndata_5(String undata_5) {
        this.undata_5 = undata_5;
    }

    public String getUndata_6() {
        return undata_6;
    }

    public void setUndata_6(String undata_6) {
        this.undata_6 = undata_6;
    }

    public String getUndata_7() {
        return undata_7;
    }

    public void setUndata_7(String undata_7) {
        this.undata_7 = undata_7;
    }

    public String getUndata_8() {
        return undata_8;
    }

    public void setUndata_8(String undata_8) {
        this.undata_8 = undata_8;
    }

    public String getUndata_9() {
        return undata_9;
    }

    public void setUndata_9(String undata_9) {
        this.undata_9 = undata_9;
    }

    public String getUndata_10() {
        return undata_10;
    }

    public void setUndata_10(String undata_10) {
        this.undata_10 = undata_10;
    }

    public String getUndata_11() {
        return undata_11;
    }

    public void setUndata_11(String undata_11) {
        this.undata_11 = undata_11;
    }

    public String getUndata_12() {
        return undata_12;
    }

    public void setUndata_12(String undata_12) {
        this.undata_12 = undata_12;
    }

    public String getUndata_13() {
        return undata_13;
    }

    public void setUndata_13(String undata_13) {
        this.undata_13 = undata_13;
    }

    public String getUndata_14() {
        return undata_14;
    }

    public void setUndata_14(String undata_14) {
        this.undata_14 = undata_14;
    }

    public String getUndata_15() {
        return undata_15;
    }

    public void setUndata_15(String undata_15) {
        this.undata_15 = undata_15;
    }

    public String getUndata_16() {
        return undata_16;
    }

    public void setUndata_16(String undata_16) {
        this.undata_16 = undata_16;
    }

    public String getUndata_17() {
        return undata_17;
    }

    public void setUndata_17(String undata_17) {
        this.undata_17 = undata_17;
    }

    public String getUndata_18() {
        return undata_18;
    }

    public void setUndata_18(String undata_18) {
        this.undata_18 = undata_18;
    }

    public String getUndata_19() {
        return undata_19;
    }

    public void setUndata_19(String undata_19) {
        this.undata_19 = undata_19;
    }

}
