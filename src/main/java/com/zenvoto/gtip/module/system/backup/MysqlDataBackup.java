package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.util.StringUtils;

/**
 * mysql数据库备份
 */
public class MysqlDataBackup extends AbstractDataBackup {

    private static DataBackup dataBackup;

    @Override
    protected String getBackupCode(DatabaseConnection dataBackupParam) {
        StringBuilder builder = new StringBuilder("mysqldump ");
        if (StringUtils.hasText(dataBackupParam.getHost())) {
            builder.append(" -h ").append(dataBackupParam.getHost());
        }
        if (dataBackupParam.getPort() != 0) {
            builder.append(" -P ").append(dataBackupParam.getPort());
        }
        builder.append(" -u ").append(dataBackupParam.getUsername().trim())
            .append(" -p").append(dataBackupParam.getRealPassword())
            .append(" --single-transaction --hex-blob ")
            .append(dataBackupParam.getDatabaseName());
        if (StringUtils.hasText(dataBackupParam.getTables())) {
            builder.append(" --tables ").append(dataBackupParam.getTables());
        }
        
        String fileName = "backup-" + DateFormatUtils.format(new Date(), "yyyy-MM-dd") + "." + dataBackupParam.getDatabaseType();
        builder.append(" > ").append(dataBackupParam.getDirectory()).append("/").append(fileName);
        
        return builder.toString();
    }
    
    public static DataBackup getInstance() {
        if (MysqlDataBackup.dataBackup == null) {
            MysqlDataBackup.dataBackup = new MysqlDataBackup();
        }
        return MysqlDataBackup.dataBackup;
    }
}
