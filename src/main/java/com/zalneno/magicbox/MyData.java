/*
 * Holds one record: a nullable Long id, two strings named identity and vid, four Long values and
 * twenty string slots mydata_0 to mydata_19, and DaoSession registers this class with MyDataDao.
 * Objects start empty, with only an id, or with every field at once, and each field then has its
 * own getter and setter that read or replace it directly. No method checks, copies or converts any
 * value, so every field may be null and keeps whatever a caller last stored.
 */
package com.zalneno.magicbox;

public class MyData {

    /**
     * Boxed Long rather than long, so a record can exist without an id; unboxing a null from getId
     * into a long throws NullPointerException.
     */
    private Long id;
    private String identity;
    private String vid;
    /**
     * play_time, play_duration, share_time and delete_time are boxed too, and start as null rather
     * than zero when an object comes from one of the shorter constructors.
     */
    private Long play_time;
    private Long play_duration;
    private Long share_time;
    private Long delete_time;
    /**
     * Twenty separate string fields with no shared array behind them; each is read and written
     * only through its own pair of accessors.
     */
    private String mydata_0;
    private String mydata_1;
    private String mydata_2;
    private String mydata_3;
    private String mydata_4;
    private String mydata_5;
    private String mydata_6;
    private String mydata_7;
    private String mydata_8;
    private String mydata_9;
    private String mydata_10;
    private String mydata_11;
    private String mydata_12;
    private String mydata_13;
    private String mydata_14;
    private String mydata_15;
    private String mydata_16;
    private String mydata_17;
    private String mydata_18;
    private String mydata_19;

    /**
     * Leaves every field null, including id; values arrive later through the setters.
     */
    public MyData() {
    }

    /**
     * Sets only id; the other twenty-six fields stay null.
     */
    public MyData(Long id) {
        this.id = id;
    }

    /**
     * Takes all twenty-seven fields by position in declaration order; since most neighbours share
     * a type, swapping two arguments still compiles and silently stores each value in the wrong
     * field, so passing share_time before play_duration puts each number in the other's slot.
     */
    public MyData(Long id, String identity, String vid, Long play_time, Long play_duration, Long share_time, Long delete_time, String mydata_0, String mydata_1, String mydata_2, String mydata_3, String mydata_4, String mydata_5, String mydata_6, String mydata_7, String mydata_8, String mydata_9, String mydata_10, String mydata_11, String mydata_12, String mydata_13, String mydata_14, String mydata_15, String mydata_16, String mydata_17, String mydata_18, String mydata_19) {
        this.id = id;
        this.identity = identity;
        this.vid = vid;
        this.play_time = play_time;
        this.play_duration = play_duration;
        this.share_time = share_time;
        this.delete_time = delete_time;
        this.mydata_0 = mydata_0;
        this.mydata_1 = mydata_1;
        this.mydata_2 = mydata_2;
        this.mydata_3 = mydata_3;
        this.mydata_4 = mydata_4;
        this.mydata_5 = mydata_5;
        this.mydata_6 = mydata_6;
        this.mydata_7 = mydata_7;
        this.mydata_8 = mydata_8;
        this.mydata_9 = mydata_9;
        this.mydata_10 = mydata_10;
        this.mydata_11 = mydata_11;
        this.mydata_12 = mydata_12;
        this.mydata_13 = mydata_13;
        this.mydata_14 = mydata_14;
        this.mydata_15 = mydata_15;
        this.mydata_16 = mydata_16;
        this.mydata_17 = mydata_17;
        this.mydata_18 = mydata_18;
        this.mydata_19 = mydata_19;
    }

    /**
     * Returns the stored reference, possibly null; setId can replace the id at any time, null
     * included.
     */
    public Long getId() {
        return id;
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
     * The twenty slot accessors follow one pattern: the getter returns the field as is and the
     * setter overwrites it, accepting null and empty strings alike.
     */
    public String getMydata_0() {
        return mydata_0;
    }

    public void setMydata_0(String mydata_0) {
        this.mydata_0 = mydata_0;
    }

    public String getMydata_1() {
        return mydata_1;
    }

    public void setMydata_1(String mydata_1) {
        this.mydata_1 = mydata_1;
    }

    public String getMydata_2() {
        return mydata_2;
    }

    public void setMydata_2(String mydata_2) {
        this.mydata_2 = mydata_2;
    }

    public String getMydata_3() {
        return mydata_3;
    }

    public void setMydata_3(String mydata_3) {
        this.mydata_3 = mydata_3;
    }

    public String getMydata_4() {
        return mydata_4;
    }

    public void setMydata_4(String mydata_4) {
        this.mydata_4 = mydata_4;
    }

    public String getMydata_5() {
        return mydata_5;
    }

    public void setMydata_5(String mydata_5) {
        this.mydata_5 = mydata_5;
    }

    public String getMydata_6() {
        return mydata_6;
    }

    public void setMydata_6(String mydata_6) {
        this.mydata_6 = mydata_6;
    }

    public String getMydata_7() {
        return mydata_7;
    }

    public void setMydata_7(String mydata_7) {
        this.mydata_7 = mydata_7;
    }

    public String getMydata_8() {
        return mydata_8;
    }

    public void setMydata_8(String mydata_8) {
        this.mydata_8 = mydata_8;
    }

    public String getMydata_9() {
        return mydata_9;
    }

    public void setMydata_9(String mydata_9) {
        this.mydata_9 = mydata_9;
    }

    public String getMydata_10() {
        return mydata_10;
    }

    public void setMydata_10(String mydata_10) {
        this.mydata_10 = mydata_10;
    }

    public String getMydata_11() {
        return mydata_11;
    }

    public void setMydata_11(String mydata_11) {
        this.mydata_11 = mydata_11;
    }

    public String getMydata_12() {
        return mydata_12;
    }

    public void setMydata_12(String mydata_12) {
        this.mydata_12 = mydata_12;
    }

    public String getMydata_13() {
        return mydata_13;
    }

    public void setMydata_13(String mydata_13) {
        this.mydata_13 = mydata_13;
    }

    public String getMydata_14() {
        return mydata_14;
    }

    public void setMydata_14(String mydata_14) {
        this.mydata_14 = mydata_14;
    }

    public String getMydata_15() {
        return mydata_15;
    }

    public void setMydata_15(String mydata_15) {
        this.mydata_15 = mydata_15;
    }

    public String getMydata_16() {
        return mydata_16;
    }

    public void setMydata_16(String mydata_16) {
        this.mydata_16 = mydata_16;
    }

    public String getMydata_17() {
        return mydata_17;
    }

    public void setMydata_17(String mydata_17) {
        this.mydata_17 = mydata_17;
    }

    public String getMydata_18() {
        return mydata_18;
    }

    public void setMydata_18(String mydata_18) {
        this.mydata_18 = mydata_18;
    }

    /**
     * Last slot pair; adding a slot takes a new field, a getter and setter, and a new constructor
     * parameter in the matching position.
     */
    public String getMydata_19() {
        return mydata_19;
    }

    public void setMydata_19(String mydata_19) {
        this.mydata_19 = mydata_19;
    }

}
