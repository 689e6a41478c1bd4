/*
 * Holds an id, a nullable Integer named selectnum and a string named json. Its constructors and
 * accessors only store and return values; nothing parses json or bounds selectnum, and a null
 * selectnum throws if it is unboxed to int.
 */
package com.zalneno.magicbox.new2;

public class DeviceLike {

    private Long id;

    private Integer selectnum;

    private String json;

    public DeviceLike() {
    }

    public DeviceLike(Long id) {
        this.id = id;
    }

    public DeviceLike(Long id, Integer selectnum, String json) {
        this.id = id;
        this.selectnum = selectnum;
        this.json = json;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSelectnum() {
        return selectnum;
    }

    public void setSelectnum(Integer selectnum) {
        this.selectnum = selectnum;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
