package gov.va.med.hds.hdr.service.dao;

/**
 * Stores and reads HL7 messages and their status. Entries are keyed by tracking id, and domain
 * further scopes every method except one storeMessage overload. Storage failures surface as
 * DataAccessException.
 */
public interface HL7AuditDAO
{
    public String getOriginalMessageData(String trackingId, String domain)
    throws DataAccessException;
    public String getOriginalMessage(String trackingId, String domain)
    throws DataAccessException;
    public void storeMessage(String trackingId, String msg)
    throws DataAccessException;
    public void storeMessage(String trackingId, String domain,
                             String msg)
    throws DataAccessException;
    public void setStatus(String trackingId, String domain,
                          String status)
    throws DataAccessException;
    public String getStatus(String trackingId, String domain)
    throws DataAccessException;
    public void removeMessages(String trackingId, String domain)
    throws DataAccessException;
    public void addMessage(String trackingId, String domain,
                           String status, String msg)
    throws DataAccessException;
    public void addMessage(String trackingId, String domain,
                           String msg)
    throws DataAccessException;
}
