/*
 * Contract for backing up the database described by a DatabaseConnection.
 */
package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

public interface DataBackup {
    /**
     * 根据数据库配置进行数据备份
     * @param dataBackupParam 数据库连接配置
     */
    void backup(DatabaseConnection dataBackupParam);
}
