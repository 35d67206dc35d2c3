package gov.va.med.hds.hdr.service.dao;

/**
 * Stores and reads HL7 messages and their status. Every method takes the domain first, and entries
 * are keyed by message control id, which storeMessage reads from the message itself. Storage
 * failures surface as DataAccessException.
 */
public interface HL7AuditDAO
{
    public String getOriginalMessageData(String domain, String messageControlId)
    throws DataAccessException;
    public String getOriginalMessage(String domain, String messageControlId)
    throws DataAccessException;
    public void storeMessage(String domain, String msg)
    throws DataAccessException;
    public void storeMessage(String domain, String msg,
                             String data)
    throws DataAccessException;
    public void setStatus(String domain, String messageControlId,
                          String status)
    throws DataAccessException;
    public String getStatus(String domain, String messageControlId)
    throws DataAccessException;
    public void removeMessages(String domain, String messageControlId)
    throws DataAccessException;
    public void addMessage(String domain, String messageControlId,
                           String msg, String data)
    throws DataAccessException;
    public void addMessage(String domain, String messageControlId,
                           String msg)
    throws DataAccessException;
}
