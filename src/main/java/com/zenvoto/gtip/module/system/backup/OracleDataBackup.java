/*
 * Builds the Oracle exp command line for one backup, which the parent class then runs.
 */
package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.util.StringUtils;

/**
 * oracle数据库备份
 */
public class OracleDataBackup extends AbstractDataBackup {
    
    private static DataBackup dataBackup;

    @Override
    protected List<String> getBackupCode(DatabaseConnection dataBackupParam) {
        
        // The first argument is username/password@tns as one token; here the username is used
        // untrimmed, both in this token and in owner.
        List<String> command = new ArrayList<String>(Arrays.asList("exp",
            dataBackupParam.getUsername() + "/" + dataBackupParam.getRealPassword()
            + "@" + dataBackupParam.getOracleTns()));
        
        if (StringUtils.hasText(dataBackupParam.getTables())) {
            // The tables string is passed verbatim inside the parentheses, so it must already be
            // written in the form exp accepts.
            command.add("tables=(" + dataBackupParam.getTables() + ")");
        }
        
        // Uses the same daily naming as the MySQL variant, for example backup-yyyy-MM-dd.oracle in
        // the configured directory.
        String fileName = "backup-" + DateFormatUtils.format(new Date(), "yyyy-MM-dd") + "." + dataBackupParam.getDatabaseType();
        command.add("file=" + dataBackupParam.getDirectory() + "/" + fileName);
        command.add("owner=(" + dataBackupParam.getUsername() + ")");
        
        return command;
    }
    
    
    /**
     * Lazily creates one shared instance on the first call.
     */
    public static DataBackup getInstance() {
        if (OracleDataBackup.dataBackup == null) {
            OracleDataBackup.dataBackup = new OracleDataBackup();
        }
        return OracleDataBackup.dataBackup;
    }
}
