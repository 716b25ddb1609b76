/*
 * Update hook that inserts one t_test_item row named 更新写入 with a native SQL insert and returns the
 * affected row count; its release time is the epoch (0 ms). SystemTest expects the row exactly
 * once and the class listed in the update list.
 */
package com.zenvoto.gtip.test;

import com.zenvoto.gtip.module.system.update.GtipProgrameSessionUpdatable;

import java.util.Date;

import org.hibernate.Session;

/**
 * 测试用：程序自己的数据更新，启动时执行一次
 */
public class TestSessionUpdate implements GtipProgrameSessionUpdatable<Integer> {

    @Override
    public Integer invoke(Session session) throws Exception {
        return session.createSQLQuery("insert into t_test_item (version, name, amount) values (0, '更新写入', 1)").executeUpdate();
    }

    @Override
    public Date getProgrameReleaseTime() {
        return new Date(0);
    }

    @Override
    public String getDescription() {
        return "测试数据更新";
    }
}
