/*
 * A category of search results, plus the keyword that produced them.
 */
package com.zalneno.magicbox.info;

public class Info_Search_Category extends Info_Category {
	public String keyword;
}
