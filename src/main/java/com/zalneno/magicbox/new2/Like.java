/*
 * Holds an id, a string named json, a Long named time and four Boolean flags, with constructors
 * and accessors that only store and return values.
 */
package com.zalneno.magicbox.new2;

public class Like {

    private Long id;

    private String json;

    /**
     * No unit or range is enforced here; the value is stored as given and may be null.
     */
    private Long time;

    /**
     * The four flags are boxed Booleans, so each can be true, false or null when never set. A null
     * flag throws NullPointerException when it is used directly in an if or unboxed to boolean.
     */
    private Boolean isdevicecollect;

    private Boolean deviceneedtopost;

    private Boolean isuniqidcollect;

    private Boolean uniqidneedtopost;

    public Like() {
    }

    public Like(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order. The four flags share one type, so swapping two of them still
     * compiles and sets the wrong flags.
     */
    public Like(Long id, String json, Long time, Boolean isdevicecollect, Boolean deviceneedtopost, Boolean isuniqidcollect, Boolean uniqidneedtopost) {
        this.id = id;
        this.json = json;
        this.time = time;
        this.isdevicecollect = isdevicecollect;
        this.deviceneedtopost = deviceneedtopost;
        this.isuniqidcollect = isuniqidcollect;
        this.uniqidneedtopost = uniqidneedtopost;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Boolean getIsdevicecollect() {
        return isdevicecollect;
    }

    public void setIsdevicecollect(Boolean isdevicecollect) {
        this.isdevicecollect = isdevicecollect;
    }

    public Boolean getDeviceneedtopost() {
        return deviceneedtopost;
    }

    public void setDeviceneedtopost(Boolean deviceneedtopost) {
        this.deviceneedtopost = deviceneedtopost;
    }

    public Boolean getIsuniqidcollect() {
        return isuniqidcollect;
    }

    public void setIsuniqidcollect(Boolean isuniqidcollect) {
        this.isuniqidcollect = isuniqidcollect;
    }

    public Boolean getUniqidneedtopost() {
        return uniqidneedtopost;
    }

    public void setUniqidneedtopost(Boolean uniqidneedtopost) {
        this.uniqidneedtopost = uniqidneedtopost;
    }

}
