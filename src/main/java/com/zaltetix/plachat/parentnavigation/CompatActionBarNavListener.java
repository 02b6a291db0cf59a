/*
 * Callback a host implements to learn which category position was picked.
 */
package com.zaltetix.plachat.parentnavigation;

public interface CompatActionBarNavListener {
	public void onCategorySelected(int position);
}
