package com.app.myfolder.dynamicgrid;

public interface DynamicGridAdapterInterface {

	/**
	 * Move and reorder items fired by dragging the an item.
	 * @param oldPosition The old position of the item
	 * @param newPosition The new position of the item
	 */
	void reorderItems(int oldPosition, int newPosition);


	int getColumnCount();
}
