/*
 * Runs a SQL statement typed by the user through DataService and shows the outcome on the sql
 * view. The leading keyword chooses the path: insert, update or delete go to executeSQLUpdate,
 * whose result is stored in idx, and select goes to executeSQLQuery, whose rows fill resultList
 * and whose first row supplies the column headers.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.module.system.service.DataService;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class SqlAction extends BaseAction
{
    private String sql;
    private DataService dataService;
    private List<String> columnList;
    private List<Map<String, Object>> resultList;

    public void setDataService(DataService dataService)
    {
        this.dataService = dataService;
    }

    public List<String> getColumnList()
    {
        return columnList;
    }

    public List<Map<String, Object>> getResultList()
    {
        return resultList;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }

    /**
     * @Title: execute 
     * @return String
     * @throws Exception
     */
    public String execute()
            throws Exception
    {
        if (!StringUtils.hasText(sql))
        {
            return "sql";
        }
        sql = sql.trim();
        String sqlTemp = sql.toLowerCase();
        // The match uses the trimmed, lowercased prefix, so " SELECT ..." counts as a query. Any
        // other statement, such as one beginning with a comment or "with", runs nothing and just
        // redisplays the page.
        if (sqlTemp.startsWith("insert") || sqlTemp.startsWith("update") || sqlTemp.startsWith("delete"))
        {
            idx = dataService.executeSQLUpdate(sql);
        } else if (sqlTemp.startsWith("select"))
        {
            resultList = dataService.executeSQLQuery(sql);
            if (resultList.size() > 0)
            {
                // Column headers come from the first row's keys in that map's iteration order;
                // with no rows, columnList stays null.
                columnList = new ArrayList<String>();
                Map<String, Object> firstRow = resultList.get(0);
                for (String column : firstRow.keySet())
                {
                    columnList.add(column);
                }
            }
        }
        return "sql";
    }
}
