/*
 * Applies session-based program updates during Struts initialization. init finds the session
 * updatable implementations, instantiates them and sorts them by ascending release time. It then
 * wraps each one in a ProgrameUpdateInfor through the factory, so the record and the update to run
 * travel together. For each update whose release time and class are not yet recorded, it runs the
 * update and then saves its record. An exception from an update stops the loop, so later updates
 * wait for the next startup.
 */
package com.zenvoto.gtip.module.system.update.init;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.adapter.Adaptable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.system.update.GtipProgrameSessionUpdatable;
import com.zenvoto.gtip.module.system.update.GtipProgrameUpdatable;
import com.zenvoto.gtip.module.system.update.domain.ProgrameUpdateInfor;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.web.init.struts2.StrutsIniterSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;

public class ProgrameSessionUpdateIniter extends StrutsIniterSupport implements
		Adaptable {
	private static final Log logger = LogFactory
			.getLog(ProgrameSessionUpdateIniter.class);
	private GtipClassFinder gtipClassFinder;

	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	@Override
	public int getOrder() {
		return 1000;
	}

	public List<OrderInfor> orderInfor() {
		return OrderInforHelper.getSingletonListOrderInfor(this);
	}

	@SuppressWarnings("unchecked")
	public void init(ServletContext servletContext, Dispatcher dispatcher) {
		List<GtipProgrameSessionUpdatable> updatableList = ClassUtils
				.initializeClass(gtipClassFinder
						.findSubClass(GtipProgrameSessionUpdatable.class));
		// Same ascending release-time order as the connection updater, so the oldest updates apply
		// first.
		Collections.sort(updatableList, new Comparator<GtipProgrameUpdatable>() {

			public int compare(GtipProgrameUpdatable o1,
					GtipProgrameUpdatable o2) {
				return o1.getProgrameReleaseTime().compareTo(
						o2.getProgrameReleaseTime());
			}
		});

		for (GtipProgrameSessionUpdatable<?> updatable : updatableList) {
			ProgrameUpdateInfor programeUpdateInfor = ProgrameUpdateInfor
					.createSessionProgrameUpdateInfor(updatable);

			// A recorded update is skipped, so a restart repeats only updates whose records were
			// never saved.
			boolean updated = programeUpdateInfor.saved();
			if (updated) {
				continue;
			}

			// The update runs before its record is saved. If it throws, no record is written and
			// the update is attempted again on the next initialization.
			programeUpdateInfor.invokeSessionUpdate();
			programeUpdateInfor.save();
		}

	}
}
