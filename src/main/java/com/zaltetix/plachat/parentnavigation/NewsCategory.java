/*
 * Holds a fixed set of 30 NewsArticle objects, each built with its index 0 to 29; getArticle
 * throws for any index outside that range.
 */
package com.zaltetix.plachat.parentnavigation;

public class NewsCategory {
    final int ARTICLES_PER_CATEGORY = 30;

    NewsArticle[] mArticles;

    public NewsCategory() {
        mArticles = new NewsArticle[ARTICLES_PER_CATEGORY];

        for (int i = 0; i < mArticles.length; i++) {
            mArticles[i] = new NewsArticle(i);
        }
    }

    public int getArticleCount() {
        return mArticles.length;
    }

    public NewsArticle getArticle(int index) {
        return mArticles[index];
    }
}
