/*
 * One entry of the magic tv feed that adds nothing to VideoDetail beyond its inherited fields.
 */
package com.dorrono.libs.magicbaselib.utils.magictv;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

/**
 * magic tv item数据结构
 */
public class MagicTvItem
        extends VideoDetail
{
    @Override
    public String toString()
    {
        return super.toString();
    }
}
