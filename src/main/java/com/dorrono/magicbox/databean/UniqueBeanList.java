/*
 * Keeps posts in the order they arrive and drops any whose id was already added. A map from id to
 * post sits alongside the list to make that check.
 */
package com.dorrono.magicbox.databean;

import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniqueBeanList {//一个非重复数据集合
	private List<DiscoveryPost> items = new ArrayList<DiscoveryPost>();
	private Map<String, DiscoveryPost> itemsById = new HashMap<String, DiscoveryPost>();

	public List<DiscoveryPost> getItems() {
		return items;
	}

	/**
	 * A duplicate inside the same input list is also dropped, and the first one wins. A null list
	 * throws when iterated.
	 */
	public void addAllUnique(List<DiscoveryPost> items) {
		for (DiscoveryPost item : items) {
			if (!containsId(item.getId())) {
				itemsById.put(item.getId(), item);
				this.items.add(item);
			}
		}
	}

	public int size() {
		return items.size();
	}

	private boolean containsId(String id) {
		return itemsById.containsKey(id);
	}

	/**
	 * Both collections are cleared together, so the id check stays in step with the list.
	 */
	public void clear() {
		items.clear();
		itemsById.clear();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

}
