package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDataBackup implements DataBackup {
    private static final Log logger = LogFactory.getLog(AbstractDataBackup.class); 
    
    @Override
    public void backup(DatabaseConnection dataBackupParam) {
        File backupDirectory = new File(dataBackupParam.getDirectory());
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
        }
        
        String backupCode = getBackupCode(dataBackupParam);
        try {
            Process process = Runtime.getRuntime().exec("cmd /c \"" + backupCode + "\"");
            process.waitFor();
        } catch (Exception e) {
            logger.error("备份时出错", e);
        }
    }

    /**
     * 获取执行备份的代码
     * @param dataBackupParam 备份参数
     * @return 返回代码
     */
    protected abstract String getBackupCode(DatabaseConnection dataBackupParam);
}
