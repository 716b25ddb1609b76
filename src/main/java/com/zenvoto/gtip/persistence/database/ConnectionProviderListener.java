/*
 * Receives one event for each provider newly registered with DatabaseConnectionProviderManager.
 */
package com.zenvoto.gtip.persistence.database;

import com.zenvoto.gtip.component.order.MainOrderable;

public interface ConnectionProviderListener extends MainOrderable {

	void handle(ConnectionProviderEvent connectionProviderEvent);
}
