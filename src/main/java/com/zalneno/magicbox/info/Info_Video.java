/*
 * Two lists of source strings, one for playback and one for download, which start empty.
 */
package com.zalneno.magicbox.info;

import java.util.ArrayList;

public class Info_Video {
    public ArrayList<String> playSources = new ArrayList<String>();
    public ArrayList<String> downloadSources = new ArrayList<String>();
}
