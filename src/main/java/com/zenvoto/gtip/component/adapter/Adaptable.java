/*
 * Lets an object hand out an adapter of a requested Adapter type.
 */
package com.zenvoto.gtip.component.adapter;

public interface Adaptable {
    <T extends Adapter> T getAdapter(Class<T> adapter);
}
