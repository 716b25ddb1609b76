/*
 * Marker type with no members, used as the upper bound for every adapter that AdapterManager looks
 * up and caches.
 */
package com.zenvoto.gtip.component.adapter;

public interface Adapter {

}
