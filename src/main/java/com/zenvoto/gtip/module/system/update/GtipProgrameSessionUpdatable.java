/*
 * Marks a program update that runs on the current session and carries release-time metadata.
 */
package com.zenvoto.gtip.module.system.update;

import com.zenvoto.gtip.persistence.database.SessionInvokable;

public interface GtipProgrameSessionUpdatable<T> extends SessionInvokable<T>,
		GtipProgrameUpdatable {

}
