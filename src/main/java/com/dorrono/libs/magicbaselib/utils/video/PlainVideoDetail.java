/*
 * A concrete VideoDetail with no additions; VideoDetail.copyFrom takes one as its source.
 */
package com.dorrono.libs.magicbaselib.utils.video;

public class PlainVideoDetail extends VideoDetail {
}
