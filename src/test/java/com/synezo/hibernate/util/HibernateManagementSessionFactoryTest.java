/*
 * Tests the singleton HibernateManagementSessionFactory against an in-memory H2 database named by
 * the configuration found under "config". They check that the instance is built once, that wrapped
 * sessions run SQL on that database, that opening after the SessionFactory is closed builds a new
 * instance, and that a caller's Connection or Session passes through unchanged. All tests share
 * the singleton.
 */
package com.synezo.hibernate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.DriverManager;

import org.hibernate.Session;
import org.hibernate.stat.Statistics;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateManagementSessionFactoryTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
	 */
	private static final String URL = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void pointAtTestConfig() {
		// Runs before any getInstance call, so the singleton reads its settings from "config".
		HibernateManagementSessionFactory.setConfigFileLocation("config");
	}

	@Test
	public void getInstanceBuildsFromConfigDirectoryOnce() {
		HibernateManagementSessionFactory factory = HibernateManagementSessionFactory.getInstance();
		assertEquals(URL, factory.getConfiguration().getProperty("hibernate.connection.url"));
		assertSame(factory, HibernateManagementSessionFactory.getInstance());
	}

	@Test
	public void opensSessionOnConfiguredDatabaseAndRebuildsWhenClosed() {
		HibernateManagementSessionFactory factory = HibernateManagementSessionFactory.getInstance();
		Statistics statistics = factory.getSessionFactory().getStatistics();
		// Counting starts here; equal open and close counts afterwards show that selectOne closed
		// its session.
		statistics.setStatisticsEnabled(true);
		assertEquals(1, selectOne(factory.openHibernateManagementSession().getSession()));
		assertEquals(statistics.getSessionOpenCount(), statistics.getSessionCloseCount());
		// Closing the SessionFactory makes the next open build a fresh singleton, so the old
		// reference no longer matches getInstance.
		factory.getSessionFactory().close();
		Session session = factory.openHibernateManagementSession().getSession();
		assertNotSame(factory, HibernateManagementSessionFactory.getInstance());
		assertSame(HibernateManagementSessionFactory.getInstance().getSessionFactory(),
				session.getSessionFactory());
		assertEquals(1, selectOne(session));
	}

	@Test
	public void opensSessionOnCallersConnection() throws Exception {
		Connection connection = DriverManager.getConnection(URL, "sa", "");
		Session session = HibernateManagementSessionFactory.getInstance()
				.openHibernateManagementSession(connection).getSession();
		assertSame(connection, session.connection());
		connection.close();
	}

	@Test
	public void wrapsCallersOwnSession() {
		HibernateManagementSessionFactory factory = HibernateManagementSessionFactory.getInstance();
		Session session = factory.getSessionFactory().openSession();
		assertSame(session, factory.openHibernateManagementSession(session).getSession());
		session.close();
	}

	/**
	 * Closes the session after the query, so each session passed in is used once.
	 */
	private static int selectOne(Session session) {
		int result = ((Number) session.createSQLQuery("select 1").uniqueResult()).intValue();
		session.close();
		return result;
	}
}
