/*
 * Holds a mutable Long id plus ten String slots tlike_0 through tlike_9, with no logic beyond
 * storing and returning each value. An object starts empty, with only an id, or with all eleven
 * values, and is then changed one field at a time through the setters, which take null and skip
 * any checks.
 */
package com.zalneno.magicbox.new2;

public class TempLike {
	
	/**
	 * Boxed, so null until set; unboxing getId() into a long before that throws a
	 * NullPointerException.
	 */
	private Long id;//主键
    private String tlike_0; //自己使用的字段
    private String tlike_1;
    private String tlike_2;
    private String tlike_3;
    private String tlike_4;
    private String tlike_5;
    private String tlike_6;
    private String tlike_7;
    private String tlike_8;
    private String tlike_9; //10个字段

public TempLike() {
}

public TempLike(Long id) {
    this.id = id;
}

/**
 * Positional: id first, then tlike_0 to tlike_9 in index order; since the ten slots share a type,
 * passing two in the wrong order compiles and goes unnoticed.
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

/**
 * Accessors keep the underscore, so JavaBeans naming sees properties tlike_0 through tlike_9.
 */
public String getTlike_0() {
    return this.tlike_0;
}

public void setTlike_0(String tlike_0) {
    this.tlike_0 = tlike_0;
}

public String getTlike_1() {
    return this.tlike_1;
}

public void setTlike_1(String tlike_1) {
    this.tlike_1 = tlike_1;
}

public String getTlike_2() {
    return this.tlike_2;
}

public void setTlike_2(String tlike_2) {
    this.tlike_2 = tlike_2;
}

public String getTlike_3() {
    return this.tlike_3;
}

public void setTlike_3(String tlike_3) {
    this.tlike_3 = tlike_3;
}

public String getTlike_4() {
    return this.tlike_4;
}

public void setTlike_4(String tlike_4) {
    this.tlike_4 = tlike_4;
}

public String getTlike_5() {
    return this.tlike_5;
}

public void setTlike_5(String tlike_5) {
    this.tlike_5 = tlike_5;
}

public String getTlike_6() {
    return this.tlike_6;
}

public void setTlike_6(String tlike_6) {
    this.tlike_6 = tlike_6;
}

public String getTlike_7() {
    return this.tlike_7;
}

public void setTlike_7(String tlike_7) {
    this.tlike_7 = tlike_7;
}

public String getTlike_8() {
    return this.tlike_8;
}

public void setTlike_8(String tlike_8) {
    this.tlike_8 = tlike_8;
}

public String getTlike_9() {
    return this.tlike_9;
}

/**
 * Setter for the last slot; the full constructor's final argument fills the same field.
 */
public void setTlike_9(String tlike_9) {
    this.tlike_9 = tlike_9;
}

}
