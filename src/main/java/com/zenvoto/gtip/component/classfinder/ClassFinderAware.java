/*
 * Callback interface through which an implementing object receives the GtipClassFinder.
 */
package com.zenvoto.gtip.component.classfinder;

import com.zenvoto.gtip.component.GtipClassFinder;

public interface ClassFinderAware {
    void setGtipClassFinder(GtipClassFinder classFinder);
}
