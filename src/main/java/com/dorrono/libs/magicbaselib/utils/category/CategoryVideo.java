/*
 * A VideoDetail subtype for category listings, adding no fields or behavior.
 */
package com.dorrono.libs.magicbaselib.utils.category;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class CategoryVideo extends VideoDetail {

    @Override
    public String toString() {
        return super.toString();
    }
}
