/*
 * Applies connection-level program updates once the default connection provider is announced. When
 * handle receives an event and a servlet context has been injected, it finds the connection
 * updatable implementations, instantiates them and sorts them by release time. Each one not yet
 * recorded in p_programe_update_infor is invoked on one non-autocommit connection. A row is then
 * inserted and committed together with that update. A failure rolls back only the uncommitted work
 * and is rethrown, while earlier updates stay committed.
 */
package com.zenvoto.gtip.module.system.update.init;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.system.update.GtipProgrameConnectionUpdatable;
import com.zenvoto.gtip.module.system.update.GtipProgrameUpdatable;
import com.zenvoto.gtip.module.system.update.domain.ProgrameUpdateInfor;
import com.zenvoto.gtip.persistence.database.ConnectionProviderEvent;
import com.zenvoto.gtip.persistence.database.ConnectionProviderListener;
import com.zenvoto.gtip.persistence.database.DatabaseConnectionProviderManager;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.util.DateUtils;
import com.zenvoto.gtip.web.ServletContextHolder;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.connection.ConnectionProvider;
import org.springframework.jdbc.support.JdbcUtils;

public class ProgrameConnectionUpdater implements ConnectionProviderListener {
	private static final Log logger = LogFactory
			.getLog(ProgrameConnectionUpdater.class);
	private GtipClassFinder gtipClassFinder;
	/**
	 * Taken from the latest event; handle must set it before init opens a connection.
	 */
	private ConnectionProvider connectionProvider;

	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	public void handle(ConnectionProviderEvent connectionProviderEvent) {
		// Updates are skipped until a servlet context is available.
		if (!ServletContextHolder.servletContextInject()) {
			return;
		}
		this.connectionProvider = connectionProviderEvent
				.getConnectionProvider();
		// Events for any provider other than the default one are ignored.
		if (!DatabaseConnectionProviderManager
				.isDefaultConnectionProvider(this.connectionProvider)) {
			return;
		}
		try {
			init();
		} catch (SQLException e) {
			// Checked SQL failures become unchecked here, so they escape the listener callback.
			throw new RuntimeException("执行connection数据更新出错!", e);
		}
	}

	private void init() throws SQLException {
		List<GtipProgrameConnectionUpdatable> updatableList = ClassUtils
				.initializeClass(gtipClassFinder
						.findSubClass(GtipProgrameConnectionUpdatable.class));
		// With no implementations found, no connection is ever opened.
		if (updatableList.isEmpty()) {
			return;
		}
		// Ascending release time runs older updates before newer ones. A null release time would
		// throw a NullPointerException during the sort.
		Collections.sort(updatableList, new Comparator<GtipProgrameUpdatable>() {

			public int compare(GtipProgrameUpdatable o1,
					GtipProgrameUpdatable o2) {
				return o1.getProgrameReleaseTime().compareTo(
						o2.getProgrameReleaseTime());
			}
		});
		Connection connection = null;
		try {
			connection = connectionProvider.getConnection();
			// With autocommit off, each update's changes and its record row commit together below,
			// rather than statement by statement.
			connection.setAutoCommit(false);
			for (GtipProgrameConnectionUpdatable<?> updatable : updatableList) {
				// Matching uses the formatted release time and class name, the same key that save
				// writes.
				boolean updated = programeUpdated(updatable, connection);
				if (updated) {
					continue;
				}
				updatable.invoke(connection);
				ProgrameUpdateInfor programeUpdateInfor = new ProgrameUpdateInfor(
						DateUtils.formatDateTime(updatable
								.getProgrameReleaseTime()), new Date(),
						updatable.getDescription(), updatable.getClass());
				save(programeUpdateInfor, connection);
				// Committing per update means a later failure does not undo updates that already
				// completed.
				connection.commit();
			}
		} catch (Exception e) {
			if (connection != null) {
				// Discards only the work done since the last commit, that is, the update that
				// failed.
				connection.rollback();
			}
			throw new SQLException("执行程序更新出错!", e);
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Assigns the id as the current maximum plus one instead of using a generator. For example,
	 * existing ids 1 to 7 give 8, and an empty table gives 1. Synchronization serializes calls on
	 * this instance only.
	 */
	private synchronized void save(ProgrameUpdateInfor programeUpdateInfor,
			Connection connection) throws SQLException {
		PreparedStatement ps = null;
		ResultSet resultSet = null;

		try {
			long max = -1;
			ps = connection
					.prepareStatement("select max(id) as c from p_programe_update_infor");
			resultSet = ps.executeQuery();
			resultSet.next();
			String re = String.valueOf(resultSet.getObject("c"));
			// max(id) on an empty table yields SQL NULL, which String.valueOf turns into the text
			// "null"; that text maps to 0.
			max = "null".equalsIgnoreCase(re) ? 0L : Long.parseLong(re);
			resultSet.close();
			ps.close();
			String sql = "insert into p_programe_update_infor(id,version,release_time,update_time,update_description,clazz) values(?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			ps.setLong(1, max + 1);
			// New rows start with version 0.
			ps.setInt(2, 0);
			ps.setString(3, programeUpdateInfor.getReleaseTime());
			ps.setTimestamp(4, new Timestamp(programeUpdateInfor
					.getUpdateTime().getTime()));
			ps.setString(5, programeUpdateInfor.getUpdateDescription());
			// Writes the class name so that programeUpdated can find this row by string
			// comparison.
			ps.setString(6, programeUpdateInfor.getClazz().getName());
			ps.executeUpdate();
			ps.close();
		} finally {
			// These calls cover exits through exceptions; closing again after the explicit closes
			// has no further effect.
			JdbcUtils.closeResultSet(resultSet);
			JdbcUtils.closeStatement(ps);
		}
	}

	/**
	 * Reports true when at least one row has the same formatted release time and class name,
	 * meaning the update already ran.
	 */
	private boolean programeUpdated(
			GtipProgrameConnectionUpdatable<?> updatable, Connection connection)
			throws SQLException, IOException {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {

			String releaseTime = DateUtils.formatDateTime(updatable
					.getProgrameReleaseTime());
			String className = updatable.getClass().getName();
			preparedStatement = connection
					.prepareStatement("select count(id) as c from p_programe_update_infor where release_time = ? and clazz = ?");
			preparedStatement.setString(1, releaseTime);
			preparedStatement.setString(2, className);
			resultSet = preparedStatement.executeQuery();
			resultSet.next();
			// The JDBC type of the count varies by driver, so it is parsed from its string form.
			int count = Integer.valueOf(String.valueOf(resultSet
					.getObject("c")));
			resultSet.close();
			preparedStatement.close();
			return count > 0;

		} finally {
			JdbcUtils.closeResultSet(resultSet);
			JdbcUtils.closeStatement(preparedStatement);
		}
	}

	public List<OrderInfor> orderInfor() {
		return OrderInforHelper.getSingletonListOrderInfor(this);
	}

	public int getOrder() {
		return 400;
	}

}
