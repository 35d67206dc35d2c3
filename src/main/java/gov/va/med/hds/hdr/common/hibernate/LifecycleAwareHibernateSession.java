/*
 * Wraps a Hibernate session so that one session per request can be shared by code that calls
 * close() as usual. The wrapper swallows close(), and only the lifecycle's destroy() closes the
 * wrapped session. Every other Session method passes straight to the wrapped session with the same
 * arguments and returns its result, so that behaviour, exceptions included, is Hibernate's.
 */
package gov.va.med.hds.hdr.common.hibernate;

import gov.va.med.hds.hdr.service.session.ImsSessionLifecycle;

import java.io.Serializable;
import java.sql.Connection;

import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Filter;
import org.hibernate.FlushMode;
import org.hibernate.LobHelper;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.TypeHelper;
import org.hibernate.jdbc.Work;
import org.hibernate.stat.SessionStatistics;

/**
 * A Hibernate session kept in an ImsSession for the length of a request. The ImsSession's destroy
 * closes it; close() from anyone else is ignored until then. Everything else goes to the session.
 */
@SuppressWarnings("serial")
public class LifecycleAwareHibernateSession implements Session, ImsSessionLifecycle {

    /**
     * This is the wrapped session, fixed at construction; every delegating method reads it, and
     * only destroy calls close on it.
     */
    private final Session session;

    /**
     * The session is taken as given; a null here makes every later call fail with
     * NullPointerException.
     */
    public LifecycleAwareHibernateSession(Session session) {
        this.session = session;
    }

    /**
     * Nothing is done when the request fails; the session stays open so destroy can still close
     * it. Rolling back is the job of LifecycleAwareHibernateTransaction's exception().
     */
    public void exception() {
    }

    /**
     * No work is done here; the transaction wrapper's preDestroy commits at this stage, while the
     * session is still open.
     */
    public void preDestroy() {
    }

    /**
     * This is the one real close. It runs when the ImsSession ends, after preDestroy has let any
     * active transaction commit.
     */
    public void destroy() {
        session.close();
    }

    /**
     * Returns null instead of passing the call on, so callers get no connection back, and isOpen()
     * still reports true afterwards.
     */
    public Connection close() {
        return null;
    }

    public EntityMode getEntityMode() { return session.getEntityMode(); }
    /**
     * The child session is returned unwrapped, so a close on it is not swallowed by this class.
     */
    public Session getSession(EntityMode entityMode) { return session.getSession(entityMode); }
    public void flush() { session.flush(); }
    public void setFlushMode(FlushMode flushMode) { session.setFlushMode(flushMode); }
    public FlushMode getFlushMode() { return session.getFlushMode(); }
    public void setCacheMode(CacheMode cacheMode) { session.setCacheMode(cacheMode); }
    public CacheMode getCacheMode() { return session.getCacheMode(); }
    /**
     * This is Hibernate's own factory; sessions opened from it are not wrapped and get no
     * lifecycle close.
     */
    public SessionFactory getSessionFactory() { return session.getSessionFactory(); }
    public Connection connection() { return session.connection(); }
    public void cancelQuery() { session.cancelQuery(); }
    /**
     * Reports on the wrapped session, so it stays true after close() on this wrapper and turns
     * false once destroy has run.
     */
    public boolean isOpen() { return session.isOpen(); }
    public boolean isConnected() { return session.isConnected(); }
    public boolean isDirty() { return session.isDirty(); }
    public boolean isDefaultReadOnly() { return session.isDefaultReadOnly(); }
    public void setDefaultReadOnly(boolean flag) { session.setDefaultReadOnly(flag); }
    public Serializable getIdentifier(Object object) { return session.getIdentifier(object); }
    public boolean contains(Object object) { return session.contains(object); }
    public void evict(Object object) { session.evict(object); }
    public Object load(Class entityClass, Serializable id, LockMode lockMode) { return session.load(entityClass, id, lockMode); }
    public Object load(Class entityClass, Serializable id, LockOptions lockOptions) { return session.load(entityClass, id, lockOptions); }
    public Object load(String entityName, Serializable id, LockMode lockMode) { return session.load(entityName, id, lockMode); }
    public Object load(String entityName, Serializable id, LockOptions lockOptions) { return session.load(entityName, id, lockOptions); }
    public Object load(Class entityClass, Serializable id) { return session.load(entityClass, id); }
    public Object load(String entityName, Serializable id) { return session.load(entityName, id); }
    public void load(Object object, Serializable id) { session.load(object, id); }
    public void replicate(Object object, ReplicationMode replicationMode) { session.replicate(object, replicationMode); }
    public void replicate(String entityName, Object object, ReplicationMode replicationMode) { session.replicate(entityName, object, replicationMode); }
    public Serializable save(Object object) { return session.save(object); }
    public Serializable save(String entityName, Object object) { return session.save(entityName, object); }
    public void saveOrUpdate(Object object) { session.saveOrUpdate(object); }
    public void saveOrUpdate(String entityName, Object object) { session.saveOrUpdate(entityName, object); }
    public void update(Object object) { session.update(object); }
    public void update(String entityName, Object object) { session.update(entityName, object); }
    public Object merge(Object object) { return session.merge(object); }
    public Object merge(String entityName, Object object) { return session.merge(entityName, object); }
    public void persist(Object object) { session.persist(object); }
    public void persist(String entityName, Object object) { session.persist(entityName, object); }
    public void delete(Object object) { session.delete(object); }
    public void delete(String entityName, Object object) { session.delete(entityName, object); }
    public void lock(Object object, LockMode lockMode) { session.lock(object, lockMode); }
    public void lock(String entityName, Object object, LockMode lockMode) { session.lock(entityName, object, lockMode); }
    public LockRequest buildLockRequest(LockOptions lockOptions) { return session.buildLockRequest(lockOptions); }
    public void refresh(Object object) { session.refresh(object); }
    public void refresh(Object object, LockMode lockMode) { session.refresh(object, lockMode); }
    public void refresh(Object object, LockOptions lockOptions) { session.refresh(object, lockOptions); }
    public LockMode getCurrentLockMode(Object object) { return session.getCurrentLockMode(object); }
    /**
     * The transaction comes back unwrapped; the request lifecycle commits or rolls it back only if
     * it is wrapped in LifecycleAwareHibernateTransaction and kept in the ImsSession.
     */
    public Transaction beginTransaction() { return session.beginTransaction(); }
    public Transaction getTransaction() { return session.getTransaction(); }
    public Criteria createCriteria(Class entityClass) { return session.createCriteria(entityClass); }
    public Criteria createCriteria(Class entityClass, String alias) { return session.createCriteria(entityClass, alias); }
    public Criteria createCriteria(String entityName) { return session.createCriteria(entityName); }
    public Criteria createCriteria(String entityName, String alias) { return session.createCriteria(entityName, alias); }
    public Query createQuery(String queryString) { return session.createQuery(queryString); }
    public SQLQuery createSQLQuery(String queryString) { return session.createSQLQuery(queryString); }
    public Query createFilter(Object object, String queryString) { return session.createFilter(object, queryString); }
    public Query getNamedQuery(String name) { return session.getNamedQuery(name); }
    /**
     * This is passed through, so it empties the cache of the session that the whole request
     * shares, not just the caller's view.
     */
    public void clear() { session.clear(); }
    public Object get(Class entityClass, Serializable id) { return session.get(entityClass, id); }
    public Object get(Class entityClass, Serializable id, LockMode lockMode) { return session.get(entityClass, id, lockMode); }
    public Object get(Class entityClass, Serializable id, LockOptions lockOptions) { return session.get(entityClass, id, lockOptions); }
    public Object get(String entityName, Serializable id) { return session.get(entityName, id); }
    public Object get(String entityName, Serializable id, LockMode lockMode) { return session.get(entityName, id, lockMode); }
    public Object get(String entityName, Serializable id, LockOptions lockOptions) { return session.get(entityName, id, lockOptions); }
    public String getEntityName(Object object) { return session.getEntityName(object); }
    public Filter enableFilter(String name) { return session.enableFilter(name); }
    public Filter getEnabledFilter(String name) { return session.getEnabledFilter(name); }
    public void disableFilter(String name) { session.disableFilter(name); }
    public SessionStatistics getStatistics() { return session.getStatistics(); }
    public boolean isReadOnly(Object object) { return session.isReadOnly(object); }
    public void setReadOnly(Object object, boolean flag) { session.setReadOnly(object, flag); }
    public void doWork(Work work) { session.doWork(work); }
    /**
     * Unlike close(), disconnect is passed on, so it acts on the wrapped session and returns what
     * Hibernate returns.
     */
    public Connection disconnect() { return session.disconnect(); }
    public void reconnect() { session.reconnect(); }
    public void reconnect(Connection connection) { session.reconnect(connection); }
    public boolean isFetchProfileEnabled(String name) { return session.isFetchProfileEnabled(name); }
    public void enableFetchProfile(String name) { session.enableFetchProfile(name); }
    public void disableFetchProfile(String name) { session.disableFetchProfile(name); }
    public TypeHelper getTypeHelper() { return session.getTypeHelper(); }
    public LobHelper getLobHelper() { return session.getLobHelper(); }
}
