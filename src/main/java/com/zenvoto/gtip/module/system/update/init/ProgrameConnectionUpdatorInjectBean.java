/*
 * Registers a newly constructed ProgrameConnectionUpdater as a connection provider listener during
 * bean factory post-processing, which Spring runs before ordinary beans are instantiated. The
 * updater is created with new rather than obtained from the factory.
 */
package com.zenvoto.gtip.module.system.update.init;

import com.zenvoto.gtip.persistence.database.DatabaseConnectionProviderManager;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class ProgrameConnectionUpdatorInjectBean implements
		BeanFactoryPostProcessor {
	public void postProcessBeanFactory(
			ConfigurableListableBeanFactory beanFactory) throws BeansException {
		ProgrameConnectionUpdater programeConnectionUpdater = new ProgrameConnectionUpdater();
		DatabaseConnectionProviderManager
				.addConnectionProviderListener(programeConnectionUpdater);
	}
}
