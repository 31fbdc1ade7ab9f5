package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.ServerTestConfig;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Assert;

/**
  * <summary>
  * Main purpose of this class is to provide the server sku provider
  * for the server sku identified by the test configuration.
  * </summary>
  * 
  */
public final class ServerSkuManager {
	private static ServerSkuManager s_serverSkuManager   = null;
	/**
	 * Set only by the constructor. It stays null for an unrecognised SKU, and getServer then
	 * returns null.
	 */
	private static IServerSkuProvider s_serverSkuProvider = null;
	private static Logger     s_logger = LogManager.getLogger(ServerSkuManager.class);

	/**
	  * <summary>
	  * Cannot instantiate outside of the class.
	  * Use {@link #getSingletonInstance()} to get the singleton object
	  * </summary>
	  * 
	  */
	private ServerSkuManager() {

		s_logger.warn("ServerSkuManager()");
		ServerTestConfig testConfig = ServerTestConfig.getInstance();

		// Identify which specific server sku is to be used
		String configName          = testConfig.getEnvName();
		String serverSkuUnderTest  = testConfig.getEnvSku();

		s_logger.warn(String.format("ServerSkuManager initializing for config='%s', Server SKU='%s'",configName, serverSkuUnderTest));

		// Switch to the server specific provider class
		switch (serverSkuUnderTest) {
		case "SERVER":
				s_serverSkuProvider = new CorpServerSkuProvider();
			break;
		case "ONLINE":
				s_serverSkuProvider = new OnlineServerSkuProvider();
			break;
		case "PUBLIC":
				Assert.fail("No public server sku provider exists");
			break;
		default:
			s_logger.warn("ServerSkuManager could not initialized for '" + serverSkuUnderTest + "'");
			return;
		}

		s_logger.warn("ServerSkuManager successfully initialized");
	}

	/**
	  * <summary>
	  * Returns a singleton instance of the class
	  * </summary>
	  * 
	  */
	public static ServerSkuManager getSingletonInstance() {

		// Created on the first call; later calls return the same instance, so the SKU is chosen
		// only once.
		if (s_serverSkuManager == null) {
			s_serverSkuManager = new ServerSkuManager();
		}

		return s_serverSkuManager;
	}

	/**
	  * <summary>
	  * Returns the server related abstract methods class.
	  * Use the implementation of this class to configure/change/alter the server
	  * for your test specific needs
	  * </summary>
	  * 
	  */
	public IServerSkuProvider getServer() {
		return s_serverSkuProvider;
	}
}
