/*
 * Callback given a Hibernate Session; it returns a typed result and may throw any exception.
 */
package com.zenvoto.gtip.persistence.database;

import org.hibernate.Session;

public interface SessionInvokable<T> {
	T invoke(Session session) throws Exception;
}
