package com.selterio.views;

/**
 * Told when a screen changes data that its host shows too, such as the cart list.
 */
public interface IDataChangeListener {

    void onDataChanged(Object data);
}
