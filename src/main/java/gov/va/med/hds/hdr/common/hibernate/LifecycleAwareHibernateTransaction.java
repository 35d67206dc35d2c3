package gov.va.med.hds.hdr.common.hibernate;

import gov.va.med.hds.hdr.service.session.ImsSessionLifecycle;

import javax.transaction.Synchronization;

import org.hibernate.Transaction;

/**
 * A Hibernate transaction kept in an ImsSession for the length of a request: rolled back when the
 * request fails, committed before the ImsSession is destroyed unless it has already ended.
 */
public class LifecycleAwareHibernateTransaction implements Transaction, ImsSessionLifecycle {

    private final Transaction transaction;

    public LifecycleAwareHibernateTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void exception() {
        transaction.rollback();
    }

    public void preDestroy() {
        if (transaction.isActive()) {
            transaction.commit();
        }
    }

    public void destroy() {
    }

    public void begin() { transaction.begin(); }
    public void commit() { transaction.commit(); }
    public void rollback() { transaction.rollback(); }
    public boolean wasRolledBack() { return transaction.wasRolledBack(); }
    public boolean wasCommitted() { return transaction.wasCommitted(); }
    public boolean isActive() { return transaction.isActive(); }
    public void registerSynchronization(Synchronization synchronization) { transaction.registerSynchronization(synchronization); }
    public void setTimeout(int seconds) { transaction.setTimeout(seconds); }
}
