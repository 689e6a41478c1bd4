/*
 * Adds an integer count, with a getter and a setter, to the fields it inherits from DiscoveryData.
 */
package com.dorrono.magicbox.databean;

import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryData;

public class CountedItem extends DiscoveryData {
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


}
