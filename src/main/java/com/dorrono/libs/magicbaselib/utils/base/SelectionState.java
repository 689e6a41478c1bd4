/*
 * Pairs a fixed type with a mutable selected flag that starts false.
 */
package com.dorrono.libs.magicbaselib.utils.base;

public class SelectionState {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * The class does not check that a constructed type is one of these constants.
     */
    public static final int MODE_THREE = 3;

    private boolean selected = false;
    private final int type;

    public SelectionState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    
}
