package com.zalneno.magicbox.util;

/**
 * A row of the settings list that the online parameters add (kept in Helper.dynamicSettingList;
 * the list is declared but nothing fills it yet).
 */
public class DynamicSettingItem {
}
