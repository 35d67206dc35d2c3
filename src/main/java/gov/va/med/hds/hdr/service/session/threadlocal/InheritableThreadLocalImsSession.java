package gov.va.med.hds.hdr.service.session.threadlocal;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.service.session.ImsSession;
import gov.va.med.hds.hdr.service.session.ImsSessionLifecycle;

import java.util.Collection;
import java.util.HashMap;

/** 
 * An implementation of the ImsSession that its factory
 * associates with each thread through
 * java.lang.InheritableThreadLocal.
 *
 */
public class InheritableThreadLocalImsSession implements ImsSession {
	/**
	 * The attributes associated with this IMS session
	 */
    private HashMap<String, Object> attributes = new HashMap<String, Object>();
    
    /**
     * Gets the attribute with key
     * @param key key under which the attribute is stored
     * @return the attribute associated with key or null
     */
    public Object getAttribute(Object key) {
    	return attributes.get(key);
    }
    
    /**
     * Sets the attribute with key
     * @param key key under which the attribute is stored
     * @param value the value to store as an attribute
     */
    public void setAttribute(String key, Object value) {
    	attributes.put(key, value);
    }

	/**
	 * Calls exception() on every attribute that is an ImsSessionLifecycle. It walks in reverse of
	 * the array's order, which follows HashMap iteration rather than insertion. A failure from one
	 * attribute goes to IMSException.getIMSException and the walk continues.
	 */
	public void doException() {
		Object obj = null;
		// Snapshot the values first, so a callback that adds or removes attributes does not break
		// the iteration.
		Object[] arr = attributes.values().toArray();
		//give the lifecycle attributes a shot at the exception method, in reverse order
		for (int i = arr.length-1; i >= 0; i--) {
			obj = arr[i];
			if (obj instanceof ImsSessionLifecycle) {
				try {
					((ImsSessionLifecycle)obj).exception();
				} catch (Exception e) {
					IMSException.getIMSException("Error in InheritableThreadLocalImsSession doException method: " + e.getMessage(), e);
				}
			}
		}
	}


	/**
	 * Joins the errors with newlines and reports them as one error. For example, ["a", "b"]
	 * becomes "a\nb", and an empty collection reports "".
	 */
	public void doException(Collection<String> errors) {
		StringBuilder sb = new StringBuilder();
		for (String error : errors) {
			// Put a newline only before the second and later entries, so there is no leading or
			// trailing separator.
			sb.append((0 < sb.length()) ? "\n" : "");
			sb.append(error);
		}
		IMSException.getIMSException("Clinical Observation collection errors", this.toString(), ErrorCode.SRVR_007, new String[] {sb.toString()});
		doException();
	}
	
	/**
	 * Same snapshot-and-continue pattern as doException, but in forward array order.
	 */
	public void doPreDestroy() {
		Object obj = null;
		Object[] arr = attributes.values().toArray();
		//give the lifecycle attributes a shot at the preDestroy method
		for (int i = 0; i < arr.length; i++) {
			obj = arr[i];
			if (obj instanceof ImsSessionLifecycle) {
				try {
					((ImsSessionLifecycle)obj).preDestroy();
				} catch (Exception e) {
					IMSException.getIMSException("Error in InheritableThreadLocalImsSession doPreDestroy method: " + e.getMessage(), e);
				}
			}
		}
	
	}
	
	public void doDestroy() {
		try {
			Object obj = null;
			Object[] arr = attributes.values().toArray();
			for (int i = 0; i < arr.length; i++) {
				obj = arr[i];
				if (obj instanceof ImsSessionLifecycle) {
					try {
						((ImsSessionLifecycle)obj).destroy();
					} catch (Exception e) {
						IMSException.getIMSException("Error in InheritableThreadLocalImsSession doDestroy method: " + e.getMessage(), e);
					}
				}
			}
		} finally {
			// In finally, so the session is emptied even if an Error escapes a destroy() call.
			attributes.clear();
		}

	}
}
