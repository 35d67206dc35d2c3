package gov.va.med.hds.hdr.service.dao.hibernate;

import gov.va.med.hds.hdr.common.hibernate.LifecycleAwareHibernateSession;
import gov.va.med.hds.hdr.common.hibernate.LifecycleAwareHibernateTransaction;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.session.ImsSession;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Base abstract class to provide common functions to HibernateDAOs.
 *
 */

public abstract class HibernateDAO
{
    protected SessionFactory sessionFactory;

    /**
     * Create a DAO using the given session factory.
     * @param sessionFactory
     */
	public HibernateDAO(SessionFactory sessionFactory)
	{
        this.sessionFactory = sessionFactory;
	}

    /**
     * Get a hibernate session object in an IMS environment.
     * The session for the current request is retrieved, if a session
     * object is not found, then one is created and stored for the
     * duration of the request, and retrieved if this method or the
     * begin transaction method is later called within the same request.
     * These hibernate session and transaction lifecycle objects ensure
     * transactions begun in one request are completed or rolled back
     * when the request completes.
     *
     * @return Hibernate session.
     * @throws DataAccessException
     */
    protected synchronized Session getHibernateSession()
    throws DataAccessException {
        // The method lock is this DAO instance, so it orders only the calls made through the same
        // DAO.
        Session session = null;

		try {
            final ImsSession imsSession =
                ServiceLocator.getInstance().getImsSession();

			// Every call in the same request returns the stored LifecycleAwareHibernateSession
			// wrapper.
			session =
                (Session) imsSession.getAttribute("hibernate.session");
			if (session == null) {
				session = new LifecycleAwareHibernateSession(sessionFactory.openSession());

				// Save the session with the current thread.  Need to
				// use the Lifecycle Aware wrapper so Hibernate doesn't
				// try to auto-close it when committing a transaction.
				imsSession.setAttribute(
						"hibernate.session",
						session);
			}
		}
        catch (Exception e) {
			// Any failure, including a missing IMS session, is rethrown as DataAccessException.
			throw new DataAccessException(
					"Error creating or getting hibernate session object.", e);
		}

		return session;
	}

    /**
     * Begin a new transaction for an IMS environment.
     * This is placed on the ims session object in the current request.
     * If a transaction exists, then the transaction will be retrieved
     * and no new transaction begun.  This hibernate transaction
     * lifecycle object ensure transactions begun in one request are
     * completed or rolled back when the request completes.
     *
     * @throws DataAccessException
     */
    protected synchronized void beginTransaction()
    throws DataAccessException {
        try {
            final ImsSession imsSession =
                ServiceLocator.getInstance().getImsSession();
            Transaction txn =
                (Transaction) imsSession.getAttribute("hibernate.transaction");
            // At most one transaction per request: an existing one is reused and not begun again,
            // so nested callers join it.
            if (txn == null) {
                // Uses the request's session, so the transaction runs on the same session that
                // later getHibernateSession calls return.
                Session session = getHibernateSession();
                txn = new LifecycleAwareHibernateTransaction(session.beginTransaction());

                // Save the transaction with the current request, wrapped
                // in the Lifecycle Aware wrapper.
                imsSession.setAttribute("hibernate.transaction", txn);
            }
        }
        catch (Exception e) {
			// Wraps every failure, including those from getHibernateSession, in a
			// DataAccessException.
			throw new DataAccessException("Error starting new tranaction.", e);
        }
    }
}
