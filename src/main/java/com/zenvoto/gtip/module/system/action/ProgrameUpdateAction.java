/*
 * Lists program update records for paging, newest release first. list sets up the page state with
 * createPage, then queries ProgrameUpdateInfor rows through a criteria ordered by releaseTime
 * descending and exposes them to the view.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.module.system.update.domain.ProgrameUpdateInfor;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

/**
 * 程序升级信息Action
 */
@Action
public class ProgrameUpdateAction extends BaseAction
{
    private List<ProgrameUpdateInfor> programeUpdateInforList;

    public List<ProgrameUpdateInfor> getProgrameUpdateInforList()
    {
        return programeUpdateInforList;
    }

    public String list()
    {
        createPage();
        programeUpdateInforList = ProgrameUpdateInfor
                .listByCriteria(DetachedCriteria.forClass(ProgrameUpdateInfor.class), page,
                        Order.desc("releaseTime"));
        return "list";
    }

}
