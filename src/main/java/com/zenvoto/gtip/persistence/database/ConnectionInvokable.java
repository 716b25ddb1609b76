/*
 * Callback given a JDBC Connection; it returns a typed result and may throw any exception.
 */
package com.zenvoto.gtip.persistence.database;

import java.sql.Connection;

public interface ConnectionInvokable<T> {
	T invoke(Connection connection) throws Exception;
}
