package com.dorrono.libs.sociallib;

/**
 * The third-party platforms a user signs in with. Each name is also the name of its Umeng
 * SHARE_MEDIA, which LoginManager hands to the social SDK.
 */
public enum SharePlatform
{
    QQ,
    SINA,
    WEIXIN
}
