/*
 * Persistent record of one applied program update, keyed by formatted release time and update
 * class, which can also run a session-based update. The factory builds a record from an updatable
 * and keeps that updatable in a transient field. saved() counts matching rows in the current
 * session, and invokeSessionUpdate() runs the held update in that session. save() inserts only
 * when no matching row exists. Callers check saved() before invoking, so an update whose record
 * already exists is skipped.
 */
package com.zenvoto.gtip.module.system.update.domain;

import com.zenvoto.gtip.module.system.update.GtipProgrameSessionUpdatable;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.util.DateUtils;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.HibernateException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Maps to p_programe_update_infor, the same table ProgrameConnectionUpdater reads and writes with
 * plain JDBC.
 */
@Entity
@Table(name = "p_programe_update_infor")
@Domain(name = "程序更新信息")
public class ProgrameUpdateInfor extends BaseDomain {
	private String releaseTime;
	private Date updateTime;
	private String updateDescription;
	private Class clazz;
	/**
	 * Only the factory sets this, so records built by the constructors or loaded from rows leave
	 * it null and invokeSessionUpdate does nothing for them.
	 */
	private transient GtipProgrameSessionUpdatable<?> updatable;

	public ProgrameUpdateInfor() {
		super();
	}

	public ProgrameUpdateInfor(String releaseTime, Date updateTime,
			String updateDescription, Class clazz) {
		super();
		this.releaseTime = releaseTime;
		this.updateTime = updateTime;
		this.updateDescription = updateDescription;
		this.clazz = clazz;
	}

	public static ProgrameUpdateInfor createSessionProgrameUpdateInfor(
			GtipProgrameSessionUpdatable<?> sessionUpdatable) {
		// The release time is stored as formatted text, so saved() matches on the same string that
		// DateUtils produces for that Date.
		ProgrameUpdateInfor programeUpdateInfor = new ProgrameUpdateInfor(
				DateUtils.formatDateTime(sessionUpdatable
						.getProgrameReleaseTime()), new Date(), sessionUpdatable
						.getDescription(), sessionUpdatable.getClass());
		programeUpdateInfor.updatable = sessionUpdatable;

		return programeUpdateInfor;
	}

	/**
	 * The JDBC updater writes getName() of the class into this same clazz column, so both update
	 * paths match the same rows.
	 */
	@Basic
	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	@Column(name = "release_time")
	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	@Column(name = "update_time")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Column(name = "update_description", length = 2000)
	public String getUpdateDescription() {
		return updateDescription;
	}

	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}

	@Transactional
	public boolean saved() {
		StringBuilder sql = new StringBuilder(
				"select count(t) from ProgrameUpdateInfor t where t.releaseTime = ? ");
		sql.append("and t.clazz = ?");

		// The count comes back as a Number whose concrete type depends on the query engine, hence
		// the cast before intValue(). Positional parameters 0 and 1 fill the two placeholders in
		// order.
		return ((Number) sessionFactory.getCurrentSession()
				.createQuery(sql.toString())
				.setParameter(0, getReleaseTime()).setParameter(1, getClazz())
				.uniqueResult()).intValue() > 0;
	}

	@Override
	public void save() {
		// Skipping when a matching row exists keeps repeated runs from inserting duplicate
		// records.
		boolean saved = saved();
		if (!saved) {
			directSave();
		}
	}

	@Transactional
	public void invokeSessionUpdate() {
		if (updatable == null) {
			return;
		}
		try {
			// Any exception from invoke, checked or not, is wrapped in the unchecked
			// HibernateException and propagates to the caller.
			updatable.invoke(sessionFactory.getCurrentSession());
		} catch (Exception e) {
			throw new HibernateException(e);
		}
	}
}
