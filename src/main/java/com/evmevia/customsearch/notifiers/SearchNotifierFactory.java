/*
 * Gives the search module one NotifierFactory, created when the class loads; the private
 * constructor leaves getInstance() as the only access.
 */
package com.evmevia.customsearch.notifiers;

import com.evmevia.notification.NotifierFactory;

public class SearchNotifierFactory extends NotifierFactory {

    private static final SearchNotifierFactory sInstance = new SearchNotifierFactory();

    private SearchNotifierFactory() {
    }

    public static SearchNotifierFactory getInstance() {
        return sInstance;
    }
}
