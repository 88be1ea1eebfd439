// Stand-in for the host application's API (not part of this module): a callback receiving one value.
package com.im.commons;

/**
 * Receives a value when something happens.
 */
public interface Callback<T> {

    void apply(T value);
}
