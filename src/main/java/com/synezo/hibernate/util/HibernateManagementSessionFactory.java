package com.synezo.hibernate.util;

import java.io.Serializable;
import java.sql.Connection;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Factory is used for a per instance (one config) Application session
 * management method
 * 
 */

public class HibernateManagementSessionFactory implements Serializable {
	private Configuration configuration = null;
	private SessionFactory sessionFactory = null;
	private static HibernateManagementSessionFactory instance = null;
	private static String CFG_FILE = "../etc/hibernate.cfg.xml";

	/**
	 * set the directory holding hibernate.cfg.xml
	 * 
	 * @param directory
	 */
	public static void setConfigFileLocation(String directory) {
		// Affects only factories built after this call; an existing shared instance keeps its old
		// configuration.
		CFG_FILE = directory + "/hibernate.cfg.xml";
	}

	/**
	 * Creates a new HibernateManagementSessionFactory from CFG_FILE
	 * 
	 * @return HibernateManagementSessionFactory
	 */
	private static HibernateManagementSessionFactory buildHibernateManagementSessionFactory() {
		Configuration cfg = new Configuration();
		cfg.configure(CFG_FILE);
		return new HibernateManagementSessionFactory(cfg);
	}

	/**
	 * Returns the shared HibernateManagementSessionFactory, creating it on
	 * first use. TODO check if multithreading has to be implemented here (synch)
	 * 
	 * @return HibernateManagementSessionFactory
	 */
	public static HibernateManagementSessionFactory getInstance() {
		if (instance == null) {
			instance = buildHibernateManagementSessionFactory();
		}
		return instance;
	}

	/**
	 * Creates a SessionFactory
	 * 
	 * @param configuration
	 * @return SessionFactory
	 */
	public static SessionFactory buildSessionFactory(Configuration configuration) {
		return configuration.buildSessionFactory();
	}

	/**
	 * Fills the HibernateManagementSessionFactory
	 * 
	 * @param configuration
	 */
	public HibernateManagementSessionFactory(Configuration configuration) {
		// Builds the SessionFactory at once, so an invalid configuration fails here.
		this(configuration, HibernateManagementSessionFactory
				.buildSessionFactory(configuration));
	}

	public HibernateManagementSessionFactory(Configuration configuration,
			SessionFactory sessionFactory) {
		this.configuration = configuration;
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Opens a HibernateManagementSession
	 * 
	 * @return HibernateManagementSession
	 */
	public HibernateManagementSession openHibernateManagementSession() {
		return openHibernateManagementSession((Connection) null);
	}

	/**
	 * Opens a HibernateManagementSession (with a provided JDBC connection)
	 * 
	 * @param jdbcConnection
	 * @return HibernateManagementSession
	 */
	public HibernateManagementSession openHibernateManagementSession(
			Connection jdbcConnection) {
		HibernateManagementSession dbSession = null;
		try {
			HibernateManagementSessionFactory factory = this;
			Session session = null;
			if (jdbcConnection == null)
			{
				// A closed factory, or a trial session that reports no connection, rebuilds the
				// factory from CFG_FILE and replaces the shared instance, even when this object is
				// not that instance.
				if (getSessionFactory().isClosed()) {
					instance = factory = HibernateManagementSessionFactory
							.buildHibernateManagementSessionFactory();
				} else if (!(session = getSessionFactory().openSession()).isConnected()) {
					instance = factory = HibernateManagementSessionFactory
							.buildHibernateManagementSessionFactory();
				}
				// The trial session exists only when the factory was open, and is closed either
				// way before the real session is opened.
				if (session != null) {
					session.close();
				}
				// Uses the rebuilt factory when one was made, otherwise this one.
				session = factory.getSessionFactory().openSession();
			} else {
				// A caller-supplied connection skips the health check and always uses this
				// factory.
				session = getSessionFactory().openSession(jdbcConnection);
			}
			dbSession = new HibernateManagementSession(factory, session);
		} catch (HibernateException e) {
			// HibernateException is rethrown unchecked, so callers see only RuntimeException.
			throw new RuntimeException("couldn't create a hibernate persistence session", e);
		}
		return dbSession;
	}

	public HibernateManagementSession openHibernateManagementSession(Session session)
	{
		// The wrapper gets no factory, so it cannot rebuild or reopen sessions.
		return new HibernateManagementSession(null, session);
	}
	
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
