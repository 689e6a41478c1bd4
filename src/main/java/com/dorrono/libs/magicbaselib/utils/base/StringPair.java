/*
 * A mutable holder for two strings. Both are null until they are set.
 */
package com.dorrono.libs.magicbaselib.utils.base;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
