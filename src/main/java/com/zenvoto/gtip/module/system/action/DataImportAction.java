/*
 * Struts action that takes an uploaded file and hands it to DataService based on its file name:
 * names ending in .xml go to XML import and names ending in .xls go to spreadsheet import,
 * compared case-insensitively. Every outcome returns the ajaxResult result, with either an error
 * or a success message.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.module.system.service.DataService;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.io.File;

import javax.annotation.Resource;

/**
 * 数据导入导出动作
 * @ClassName: DataImportAction 
 *
 */
@Action
public class DataImportAction extends BaseAction
{

    private DataService dataService;

    private File file;

    /**
     * Filled by the upload convention of field name plus "FileName". It is used only for the
     * extension check, never to read the contents.
     */
    private String fileFileName;

    public void setFile(File file)
    {
        this.file = file;
    }

    public void setFileFileName(String fileFileName)
    {
        this.fileFileName = fileFileName;
    }

    @Resource
    public void setDataService(DataService dataService)
    {
        this.dataService = dataService;
    }

    /**
     * @Title: importData 
     * @Description: 导入数据
     * @return String
     * @throws Exception
     */
    public String importData() throws Exception
    {
        if (file == null || fileFileName == null)
        {
            setError(getText("data.import.noFile"));
            return "ajaxResult";
        }

        // Lowercasing first means "DATA.XLS" takes the .xls branch, while ".xlsx" matches neither
        // branch and is rejected.
        String fileLowerName = fileFileName.toLowerCase();
        if (fileLowerName.endsWith(".xml"))
        {
            dataService.importXmlData(file);
        }
        else if (fileLowerName.endsWith(".xls"))
        {
            dataService.importXlsData(file);
        }
        else
        {
            setError(getText("data.import.wrongType"));
            return "ajaxResult";
        }

        // Reached only after one of the import calls has returned without throwing.
        setMessage(getText("data.import.success"));
        return "ajaxResult";
    }

    /**
     * @Title: exportData 
     * @Description: 导出数据 - 尚未实现
     * @return String
     */
    public String exportData()
    {
        return null;
    }

}
