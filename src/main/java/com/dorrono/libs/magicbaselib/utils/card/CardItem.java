/*
 * A video detail extended with a card type and a liked flag. Both default to 0 and false.
 */
package com.dorrono.libs.magicbaselib.utils.card;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class CardItem extends VideoDetail {
    private int type = 0;
    private boolean like = false;

    public int getType2() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    @Override
    public String toString() {
        // Puts the liked flag in front of the parent's text.
        return "isLike: " + like + " " + super.toString();
    }

}
