/*
 * Declares a single callback for loading a view's image elements.
 */
package com.zalneno.magicbox.Interface;

public interface ILoadImage {
	
/**
 * 加载图像元素
 */
	public void loadImage();

}
