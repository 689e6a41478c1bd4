// Stand-in for the Umeng update SDK (not served by any registry): plain, every check reports no update.
package com.umeng.update;

public class UpdateResponse {
    /** The offered version's name. */
    public String version;
}
