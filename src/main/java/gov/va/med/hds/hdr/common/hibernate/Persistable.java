package gov.va.med.hds.hdr.common.hibernate;

/**
 * Marks a business object that Hibernate stores.
 */
public interface Persistable {
}
