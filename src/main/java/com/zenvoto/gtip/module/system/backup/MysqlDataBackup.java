/*
 * Builds the mysqldump command line for one backup; execution and error handling come from the
 * parent class.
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
 * mysql数据库备份
 */
public class MysqlDataBackup extends AbstractDataBackup {

    private static DataBackup dataBackup;

    @Override
    protected List<String> getBackupCode(DatabaseConnection dataBackupParam) {
        // For host db1, port 3306, username " root " and tables "a  b", the list becomes mysqldump
        // -h db1 -P 3306 -u root, -p joined with the password, --single-transaction, --hex-blob,
        // the database name, --tables a b, then --result-file.
        List<String> command = new ArrayList<String>(Arrays.asList("mysqldump"));
        if (StringUtils.hasText(dataBackupParam.getHost())) {
            command.addAll(Arrays.asList("-h", dataBackupParam.getHost()));
        }
        // A port of 0 means unset, so the option is left out.
        if (dataBackupParam.getPort() != 0) {
            command.addAll(Arrays.asList("-P", String.valueOf(dataBackupParam.getPort())));
        }
        // The password is joined directly to -p because mysqldump reads a separate following
        // argument as the database name, not as the password.
        command.addAll(Arrays.asList("-u", dataBackupParam.getUsername().trim(),
            "-p" + dataBackupParam.getRealPassword(),
            "--single-transaction", "--hex-blob",
            dataBackupParam.getDatabaseName()));
        if (StringUtils.hasText(dataBackupParam.getTables())) {
            command.add("--tables");
            // Trimming first keeps split from producing an empty leading entry, so any run of
            // whitespace separates names.
            command.addAll(Arrays.asList(dataBackupParam.getTables().trim().split("\\s+")));
        }
        
        // The name carries only the day, for example backup-yyyy-MM-dd.mysql, so every backup of
        // one type on the same day targets the same file.
        String fileName = "backup-" + DateFormatUtils.format(new Date(), "yyyy-MM-dd") + "." + dataBackupParam.getDatabaseType();
        command.add("--result-file=" + dataBackupParam.getDirectory() + "/" + fileName);
        
        return command;
    }
    
    /**
     * Lazily creates one shared instance on the first call.
     */
    public static DataBackup getInstance() {
        if (MysqlDataBackup.dataBackup == null) {
            MysqlDataBackup.dataBackup = new MysqlDataBackup();
        }
        return MysqlDataBackup.dataBackup;
    }
}
