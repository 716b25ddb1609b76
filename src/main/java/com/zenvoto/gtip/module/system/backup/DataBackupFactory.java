/*
 * Maps a database type name, ignoring case, to the shared backup implementation; any name other
 * than mysql or oracle yields null.
 */
package com.zenvoto.gtip.module.system.backup;

public class DataBackupFactory {
	public static DataBackup getDataBackup(String databaseType) {
	    // A null databaseType fails here.
	    databaseType = databaseType.toLowerCase();
	    if (databaseType.equals("mysql")) {
	        return MysqlDataBackup.getInstance();
	    } else if (databaseType.equals("oracle")) {
			return OracleDataBackup.getInstance();
        }
	    return null;
	}
}
