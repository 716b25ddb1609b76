/*
 * Holds database settings and completes them once Spring has set its properties.
 * afterPropertiesSet builds a JDBC URL when none was given and derives the real password,
 * hex-decoding and decrypting it when asked to. It then hands the object to the Proxool
 * configurator helper and triggers the one-time setup of the shared connection providers.
 */
package com.zenvoto.gtip.persistence.database;

import com.zenvoto.gtip.component.order.MainOrderable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.component.security.SingleCipher;
import com.zenvoto.gtip.persistence.database.proxool.ConfiguratorHelper;

import java.io.Serializable;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

/**
 * 数据库连接信息
 */
public class DatabaseConnection implements Serializable, InitializingBean, MainOrderable {

	private String directory;
	private String username;
	private String password;
	/**
	 * When true, password holds hex-encoded ciphertext rather than plain text.
	 */
	private boolean decrypt;
	private String databaseName;
	private String oracleTns;
	private String host;
	private int port;
	private String databaseType;
	private String tables;
	private String driverClass;
	/**
	 * Derived in afterPropertiesSet, which overwrites any value set directly.
	 */
	private String realPassword;
	/**
	 * Rebuilt from type, host, port and databaseName when it is blank at init time.
	 */
	private String url;
	private String proxoolFile;
	private String druidFile;
	private String alias;
	private String jndiName;

	// =========getter setter===============

	public String getDruidFile() {
		return druidFile;
	}

	public void setDruidFile(String druidFile) {
		this.druidFile = druidFile;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDecrypt(boolean decrypt) {
		this.decrypt = decrypt;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setOracleTns(String oracleTns) {
		this.oracleTns = oracleTns;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public void setTables(String tables) {
		this.tables = tables;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public void setRealPassword(String realPassword) {
		this.realPassword = realPassword;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setProxoolFile(String proxoolFile) {
		this.proxoolFile = proxoolFile;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	// =========getter setter===============

	private void makeUrl() {
		String databaseType = getDatabaseType().toLowerCase();
		if (databaseType.equals("oracle")) {
			url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + databaseName;
		} else if (databaseType.equals("mysql")) {
			url = "jdbc:mysql://" + host + ":" + port + "/" + databaseName;
		}
	}

	// =========getter===============

	public String getAlias() {
		return alias;
	}

	public String getProxoolFile() {
		return proxoolFile;
	}

	public String getRealPassword() {
		return this.realPassword;
	}

	public String getDriverClass() {
		return this.driverClass;
	}

	public String getOracleTns() {
		return this.oracleTns;
	}

	public String getDatabaseType() {
		return this.databaseType;
	}

	public String getTables() {
		return this.tables;
	}

	public String getDirectory() {
		return this.directory;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * <pre>
	 * decrypt the password and set to real password
	 * the encrypted password is hex encoded and decrypted with the default cipher.
	 * if it is not encrypted, the password is real password 
	 * </pre>
	 */
	private void decryptPassword() {
		if (isDecrypt()) {
			String pw = null;
			try {
				// The value is trimmed before decoding; bad hex, a failed decryption or a null
				// password all end in the RuntimeException below, which drops the original cause.
				pw = new String(SingleCipher.getDefaultCipher()
						.decrypt(Hex.decode(getPassword().trim())),
						"UTF-8");
			} catch (Exception e) {
				throw new RuntimeException("密码设置成加密模式，不是正确的密码");
			}
			this.realPassword = pw;
		} else {
			// Without decryption the configured password is used unchanged, including null.
			this.realPassword = getPassword();
		}
	}

	public String getUrl() {
		return url;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void afterPropertiesSet() {
		// An explicitly configured url always wins over the built one.
		if (!StringUtils.hasText(getUrl())) {
			makeUrl();
		}

		// Must come before the two hand-offs below, so realPassword is set before this object is
		// shared.
		decryptPassword();

		// share this connection info with the proxool configuration
		ConfiguratorHelper.setDatabaseConnection(this);

		// Only an instance that finishes while the manager is still uninitialised sets up
		// providers; if that setup finds no source, a later instance can try again.
		if (!DatabaseConnectionProviderManager.isInited()) {
			DatabaseConnectionProviderManager.initGtipConnection(this);
		}

	}

	@Override
	public List<OrderInfor> orderInfor() {
		return OrderInforHelper.getSingletonListOrderInfor(this);
	}

	@Override
	public int getOrder() {
		// Fixed order value, below the 300 used by DatabaseConnectionProviderManager.
		return 200;
	}
}
