/*
 * Holds no state; the index passed in is dropped.
 */
package com.zaltetix.plachat.parentnavigation;

/**
 * Placeholder article of the unused NewsCategory; it holds nothing.
 */
public class NewsArticle {

	public NewsArticle(int index) {
	}
}
