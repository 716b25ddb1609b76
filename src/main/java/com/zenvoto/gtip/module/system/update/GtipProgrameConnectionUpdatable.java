/*
 * Marks a program update that runs on a raw JDBC connection and carries release-time metadata.
 */
package com.zenvoto.gtip.module.system.update;

import com.zenvoto.gtip.persistence.database.ConnectionInvokable;

public interface GtipProgrameConnectionUpdatable<T> extends GtipProgrameUpdatable,
		ConnectionInvokable<T> {

}
