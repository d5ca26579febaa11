package com.lanteria.material.utils;

/**
 * Decides which items of a list go into a filtered list.
 *
 * @param <T> the generic type
 */
public interface ItemComparator<T> {

	boolean includeItem(T item);

}
