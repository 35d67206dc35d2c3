/*
 * Holds a patient identifier as a domain and id pair plus a status, with a no-argument constructor
 * and setters so Hibernate can fill it. Only domain and id take part in equality and hashing, so
 * the status can change freely while the object sits in a hash set or map. Changing domain or id
 * in that case strands the entry under its old hash.
 */
package gov.va.med.hds.hdr.busobj.patient;

import java.io.Serializable;

/**
 * A patient's identifier within one domain (an assigning authority), with a mutable status.
 * Two identifiers are equal when their domain and id are.
 */
public class PatientIdentifier implements Serializable {

    private String domain;
    private String id;
    private String status;

    /**
     * For Hibernate.
     */
    public PatientIdentifier() {
    }

    public PatientIdentifier(String domain, String id) {
        this.domain = domain;
        this.id = id;
    }

    public PatientIdentifier(String domain, String id, String status) {
        this(domain, id);
        this.status = status;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PatientIdentifier)) {
            return false;
        }
        PatientIdentifier other = (PatientIdentifier) o;
        // Two nulls count as equal, so two identifiers with a null domain and the same id are
        // equal.
        return (domain == null ? other.domain == null : domain.equals(other.domain))
                && (id == null ? other.id == null : id.equals(other.id));
    }

    public int hashCode() {
        // A null field counts as 0, matching equals; for example ("A", null) hashes to
        // "A".hashCode() * 31.
        return (domain == null ? 0 : domain.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    public String toString() {
        // Null fields print as "null": domain null with id 42 gives "null:42".
        return domain + ":" + id;
    }
}
