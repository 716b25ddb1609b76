/*
 * Supplies the release time, which orders updates and forms their applied-record key, and a stored
 * description.
 */
package com.zenvoto.gtip.module.system.update;

import java.util.Date;

public interface GtipProgrameUpdatable {

	public Date getProgrameReleaseTime();

	public String getDescription();
}
