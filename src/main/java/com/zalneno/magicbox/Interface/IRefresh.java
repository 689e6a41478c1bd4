/*
 * Declares a refresh callback that takes one boolean argument.
 */
package com.zalneno.magicbox.Interface;

public interface IRefresh {
	
/**
 * 刷新
 */
	public void refresh(boolean b);

}
