/*
 * Holds a warning message's text and its associated link.
 */
package com.zalneno.magicbox.info;

public class Info_Warning {
	
	public String content;
	public String link;
}
