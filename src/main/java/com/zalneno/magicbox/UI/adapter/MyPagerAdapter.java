/*
 * Supplies three ItemCard views as ViewPager pages, taking each card by position from the shared
 * Helper.itemCards array. The page object returned is the card view itself, so isViewFromObject is
 * a plain identity check and destroyItem removes that same view.
 */
package com.zalneno.magicbox.UI.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.UI.view.ItemCard;
import com.zalneno.magicbox.util.Helper;

public class MyPagerAdapter extends PagerAdapter  { 
	private static final String TAG = "MyPagerAdapter";
	@Override  
    public int getCount()   
    {  
        // Fixed count: Helper.itemCards must hold at least three cards, or position 2 throws.
        return 3;  
    }  
	
    @Override  
    public boolean isViewFromObject(View view, Object object)   
    {  
        return view == object;  
    }  
    @Override
    public Object instantiateItem(ViewGroup view, int position)   
    {  
    	Log.e(TAG, String.valueOf(position));
    	ItemCard itemCard = Helper.itemCards[position];
    	// If the card is still attached to a parent, addView fails; the exception is only printed
    	// and the card is returned anyway.
    	try {
    		((ViewPager) view).addView(itemCard, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return itemCard;
    }  
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ItemCard)object);
	};
}
