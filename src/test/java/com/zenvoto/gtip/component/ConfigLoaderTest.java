/*
 * Checks that getRootValue reads only the first config.properties on the classpath, while getValue
 * falls back to later files.
 */
package com.zenvoto.gtip.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * 根配置为classpath中第一个config.properties(测试配置)，合并配置中先出现的值优先
 */
public class ConfigLoaderTest {

	@Test
	public void rootValueComesFromFirstFileAndMergedValueFallsBackToLaterFiles() throws Exception {
		ConfigLoader configLoader = new ConfigLoader();
		assertEquals("true", configLoader.getRootValue("config.devmode"));
		assertEquals("true", configLoader.getValue("config.devmode"));
		assertEquals("gtip_test", configLoader.getValue("config.sql.databaseName"));
		// The key is absent from the root file but present in a later one, so the root lookup
		// returns null and the merged lookup returns "gtip".
		assertNull(configLoader.getRootValue("config.sql.username"));
		assertEquals("gtip", configLoader.getValue("config.sql.username"));
	}
}
