/*
 * Runs an external database dump program as a child process and waits for it to finish. backup
 * prepares the target directory, asks the subclass for the full command through getBackupCode, and
 * starts it. A nonzero exit code, an interruption or a start failure is logged and rethrown as a
 * RuntimeException.
 */
package com.zenvoto.gtip.module.system.backup;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.io.File;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDataBackup implements DataBackup {
    private static final Log logger = LogFactory.getLog(AbstractDataBackup.class); 
    
    @Override
    public void backup(DatabaseConnection dataBackupParam) {
        // The directory is created first because the command built by each subclass writes its
        // output file inside it.
        File backupDirectory = new File(dataBackupParam.getDirectory());
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
        }
        
        List<String> backupCode = getBackupCode(dataBackupParam);
        Process process = null;
        try {
            // Passing an array makes each list element exactly one argument, with no shell
            // splitting or quoting.
            process = Runtime.getRuntime().exec(backupCode.toArray(new String[backupCode.size()]));
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                throw new IllegalStateException("备份命令退出码:" + exitValue);
            }
        } catch (Exception e) {
            // On interruption the child is killed and the thread's interrupt flag is restored
            // before the exception is wrapped.
            if (e instanceof InterruptedException) {
                process.destroy();
                Thread.currentThread().interrupt();
            }
            logger.error("备份时出错", e);
            throw new RuntimeException("备份时出错", e);
        } finally {
            // The streams are closed whether or not the command succeeded; process is null only
            // when exec itself failed.
            if (process != null) {
                IOUtils.closeQuietly(process.getInputStream());
                IOUtils.closeQuietly(process.getOutputStream());
                IOUtils.closeQuietly(process.getErrorStream());
            }
        }
    }

    /**
     * 获取执行备份的命令
     * @param dataBackupParam 备份参数
     * @return 返回命令及其参数
     */
    protected abstract List<String> getBackupCode(DatabaseConnection dataBackupParam);
}
