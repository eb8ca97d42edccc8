package com.synezo.hibernate.util;

import org.hibernate.Session;

/**
 * Wraps a Hibernate Session opened by a HibernateManagementSessionFactory
 * 
 */

public class HibernateManagementSession {
	private HibernateManagementSessionFactory factory = null;
	private Session session = null;

	/**
	 * Keeps the factory that opened the session (null for a caller's own
	 * Session) and the session
	 * 
	 * @param factory
	 * @param session
	 */
	public HibernateManagementSession(HibernateManagementSessionFactory factory,
			Session session) {
		// The session is kept as passed, with no copy or check, so getSession returns the caller's
		// exact instance.
		this.factory = factory;
		this.session = session;
	}

	/**
	 * Returns the wrapped Hibernate Session
	 * 
	 * @return Session
	 */
	public Session getSession() {
		return session;
	}
}
