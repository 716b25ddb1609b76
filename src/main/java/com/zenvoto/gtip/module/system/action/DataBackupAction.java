/*
 * Struts action for database backups. backup starts a background thread that picks a backup
 * implementation for the connection's database type and runs it. list collects backup file names
 * from the backup directory, and download streams one named file to the client. The running backup
 * thread is shared across requests through a ServletContext attribute, so only one is tracked at a
 * time. A new backup while one is registered is refused unless enforceable is set, in which case
 * the old thread is interrupted first.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.system.backup.DataBackup;
import com.zenvoto.gtip.module.system.backup.DataBackupFactory;
import com.zenvoto.gtip.persistence.database.DatabaseConnection;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

@Action
public class DataBackupAction extends BaseAction
{
    private String[] files;

    private String name;

    /**
     * Bound from the request; when true, backup replaces a registered running backup instead of
     * refusing.
     */
    private boolean enforceable;

    /**
     * ServletContext attribute name that holds the running backup Thread; it is application-wide,
     * not per session.
     */
    private static final String currentBackupThread = "current-backup-thread";

    private DatabaseConnection databaseConnection;

    @Resource
    public void setDatabaseConnection(DatabaseConnection databaseConnection)
    {
        this.databaseConnection = databaseConnection;
    }

    public void setEnforceable(boolean enforceable)
    {
        this.enforceable = enforceable;
    }

    public String[] getFiles()
    {
        return files;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String backup()
    {
        final ServletContext servletContext = ServletActionContext.getServletContext();

        Thread backupThread = (Thread) servletContext.getAttribute(currentBackupThread);
        if (backupThread != null)
        {
            // Without enforceable this assertion fails before the old thread is touched. With it,
            // the old thread is only interrupted, which takes effect only if the backup code
            // reacts to interruption.
            Asserts.assertTrue(enforceable, getText("dataBackup.backup.going"));
            backupThread.interrupt();
            servletContext.removeAttribute(currentBackupThread);
        }

        backupThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    final DataBackup dataBackup = DataBackupFactory.getDataBackup(databaseConnection
                            .getDatabaseType());
                    if (dataBackup == null)
                    {
                        throw new IllegalArgumentException("没有数据备份器");
                    }
                    dataBackup.backup(databaseConnection);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The rethrown exception only ends the background thread; the request that
                    // started it has already returned "success".
                    throw new RuntimeException(e);
                }
                finally
                {
                    // The attribute is cleared only if it still points to this thread, so a thread
                    // replaced by a forced backup does not remove its successor's entry.
                    if (servletContext.getAttribute(currentBackupThread) == Thread.currentThread())
                    {
                        servletContext.removeAttribute(currentBackupThread);
                    }
                }
            }
        });
        // The thread is registered before start, so the identity check in the finally block
        // matches even if the backup finishes at once.
        servletContext.setAttribute(currentBackupThread, backupThread);
        backupThread.start();

        setMessage(getText("dataBackup.backup.started"));

        return "success";
    }

    public String list()
    {
        File backupDirectory = new File(databaseConnection.getDirectory());
        // File.list returns null when the directory is missing or unreadable, which leaves files
        // null for the view.
        files = backupDirectory.list(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String name)
            {
                // Filters by suffix: for database type T, a name is kept when it ends with T, e.g.
                // "backup1.T".
                return name.endsWith(databaseConnection.getDatabaseType());
            }
        });

        return "list";
    }

    public String download()
            throws Exception
    {
        Asserts.assertTrue(StringUtils.hasText(name), getText("dataBackup.download.name"));
        File backupFile = new File(databaseConnection.getDirectory(), name);
        // only plain file names inside the backup directory may be downloaded
        if (!backupFile.exists() || !backupFile.getName().equals(name))
        {
            setError(getText("dataBackup.downloadFile.nonexist", new String[] { name }));
            return "fail";
        }

        final HttpServletResponse response = ServletActionContext.getResponse();
        response.setContentType("application/octet-stream");
        // The header's content length is the file size narrowed from long to int.
        response.setContentLength((int) backupFile.length());
        response.setHeader("Content-Disposition", "attachment;filename=" + name);
        OutputStream outputStream = response.getOutputStream();
        FileInputStream fileInputStream = new FileInputStream(backupFile);
        FileCopyUtils.copy(fileInputStream, outputStream);
        fileInputStream.close();
        outputStream.close();
        // Returning null tells Struts to render no result, since the response body has already
        // been written here.
        return null;
    }
}
