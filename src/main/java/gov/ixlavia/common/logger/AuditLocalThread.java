/*
 * Keeps a per-thread Hashtable of audit attributes for the message being processed, keyed by the
 * string constants below. Callers reach the single shared instance through getAuditLocal, then
 * call get() to read or fill the current thread's map. Threads started from an audited thread
 * inherit it by reference, since childValue is not overridden, so they share one map.
 */
package gov.ixlavia.common.logger;

import java.util.Hashtable;

/*
 * This class has the properties of the message being processed currently
 */
public class AuditLocalThread extends
		InheritableThreadLocal<Hashtable<String, Object>> {
	// constants for the context attribute keys
	public static final String AUDIT_INFO_SENDING_APPLICATION = "sendingApplication";
	public static final String AUDIT_INFO_SENDING_FACILITY = "sendingFacility";
	public static final String AUDIT_INFO_RECEIVING_APPLICATION = "receivingApplication";
	public static final String AUDIT_INFO_RECEIVING_FACILITY = "receivingFacility";
	public static final String AUDIT_INFO_MESSAGE_CONTROL_ID = "originalMessageControlId";
	public static final String AUDIT_INFO_PURPOSE = "purpose";
	public static final String AUDIT_INFO_START_TIME = "startTime";
	public static final String AUDIT_INFO_COMPLETION_TIME = "completionTime";
	public static final String AUDIT_INFO_RESPONSE_SIZE = "responseSize";
	public static final String AUDIT_INFO_RESPONSE_LENGTH = "responseLength";
	public static final String AUDIT_INFO_REQUESTER_STRING = "requesterString";
	public static final String AUDIT_INFO_REQUESTER = "requester";
	public static final String AUDIT_INFO_REQUEST_MSG = "requestMsg";
	public static final String AUDIT_INFO_MACHINE_NAME = "machine";

	@Override
	protected Hashtable<String, Object> initialValue() {
		// Each thread's first get() creates a fresh empty table, so get() never returns null;
		// Hashtable rejects null keys and values.
		return new Hashtable<String, Object>();

	}

	/**
	 * Created eagerly at class load.
	 */
	private final static AuditLocalThread auditLocal = new AuditLocalThread();

	public final static AuditLocalThread getAuditLocal() {
		return auditLocal;
	}
}
