/*
 * Immutable holder for the Hibernate ConnectionProvider that DatabaseConnectionProviderManager
 * hands to each listener when it registers a new provider name.
 */
package com.zenvoto.gtip.persistence.database;

import org.hibernate.connection.ConnectionProvider;

public class ConnectionProviderEvent {
	
	private final ConnectionProvider connectionProvider;
	
	public ConnectionProviderEvent(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	public ConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}
	
}
