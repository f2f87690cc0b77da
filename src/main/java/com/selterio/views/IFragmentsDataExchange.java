package com.selterio.views;

/**
 * Lets a fragment hand a value to its host activity and read it back.
 */
public interface IFragmentsDataExchange {
    Object getData();

    void setData(Object data);
}
