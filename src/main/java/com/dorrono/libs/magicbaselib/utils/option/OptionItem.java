/*
 * Holds one server-side option: a key, its value and a description, with toString used for debug
 * logs. Fields not set stay null, while OptionStore's parser fills missing JSON fields with empty
 * strings.
 */
package com.dorrono.libs.magicbaselib.utils.option;

public class OptionItem {
    private String key;
    private String value;
    private String description;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "optionKey: " + key + " optionValue: " + value + " description: " + description;
    }
}
