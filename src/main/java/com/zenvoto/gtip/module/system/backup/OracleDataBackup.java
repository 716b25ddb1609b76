package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.util.StringUtils;

/**
 * oracle数据库备份
 */
public class OracleDataBackup extends AbstractDataBackup {
    
    private static DataBackup dataBackup;

    @Override
    protected String getBackupCode(DatabaseConnection dataBackupParam) {
        
        StringBuilder builder = new StringBuilder("start exp ");
        builder.append(dataBackupParam.getUsername())
            .append("/").append(dataBackupParam.getRealPassword())
            .append("@").append(dataBackupParam.getOracleTns());
        
        if (StringUtils.hasText(dataBackupParam.getTables())) {
            builder.append(" tables=(").append(dataBackupParam.getTables()).append(") ");
        }
        
        String fileName = "backup-" + DateFormatUtils.format(new Date(), "yyyy-MM-dd") + "." + dataBackupParam.getDatabaseType();
        builder.append(" file=").append(dataBackupParam.getDirectory()).append("/").append(fileName)
            .append(" owner=(").append(dataBackupParam.getUsername()).append(")");
        
        return builder.toString();
    }
    
    
    public static DataBackup getInstance() {
        if (OracleDataBackup.dataBackup == null) {
            OracleDataBackup.dataBackup = new OracleDataBackup();
        }
        return OracleDataBackup.dataBackup;
    }
}
