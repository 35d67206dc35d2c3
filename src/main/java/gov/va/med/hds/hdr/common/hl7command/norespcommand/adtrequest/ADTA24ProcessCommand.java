/*
 * Processes an ADT A24 link message. It reads metadata from the request document, then runs the
 * link operation through an AdtProcessImpl built for the message's from/to PID domain. Link
 * operations for the same target ICN run one at a time. They share a reference-counted lock object
 * per ICN, which is created on first use and dropped once no caller holds it.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandExecutionException;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcess;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcessImpl;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA24MessageMetaData;

import java.util.Hashtable;
import java.util.Map;

import org.dom4j.Document;

public class ADTA24ProcessCommand 
extends AbstractADTProcessCommand {

	/**
	 * Maps each target ICN currently being linked to its SyncObject, and is read or changed only
	 * while holding syncObject.
	 */
	private static Map inProcess = new Hashtable();
	private static Object syncObject = new SyncObject();
		
	public ADTA24ProcessCommand(PropertyElement entryPoint) {
		super(entryPoint);
	
	}
	
	public void execute (Document request) 
	throws CommandExecutionException {		

		boolean adtReply = false;
		
		SyncObject syncObj = null;
		String toICN = null;
		
		try {			

			XMLDocumentA24MessageMetaData metaData = new XMLDocumentA24MessageMetaData(request);
			toICN = metaData.getToICN();
			// serialize link operations per target ICN
			syncObj = getSyncObject(toICN);
			synchronized (syncObj) {
				AdtProcess adtp = new AdtProcessImpl(metaData.getFromToPidDomain( ));
				adtReply = adtp.doLinkOperation(metaData);
			}
			
		} catch ( Exception e ) {			
			// Only the direct cause's message is kept, and the exception itself is not attached to
			// the thrown CommandExecutionException.
			Throwable cause = (e.getCause() != null) ? e.getCause() : e;
			throw new CommandExecutionException("ADT A24 error:  " + cause.getMessage());
		} finally {
			// This runs on success or failure, so each acquired lock object is returned once; if
			// metadata parsing failed before the ICN was read, nothing was acquired.
			if ((toICN != null) && (syncObj != null)) {
				returnSyncObject(toICN, syncObj);
			}
		}
		return;
	}


	/**
	 * With two callers on the same ICN, the first creates the entry (count 1) and the second
	 * reuses it (count 2). The map entry stays until both return it.
	 */
	private static SyncObject getSyncObject(String key) {
		synchronized (syncObject) {
			SyncObject obj = (SyncObject) inProcess.get(key);
			if (obj == null) {
				obj = new SyncObject();
				inProcess.put(key, obj);
			}
			obj.addRef();
			return obj;
		}
	}
	
	
	private static void returnSyncObject(String key, SyncObject obj ) {
		synchronized (syncObject) {
			obj.release();
			if (!obj.isReferenced()) {
				inProcess.remove(key);
			}
		}
	}
	
	
	protected static class SyncObject {
		
		protected int refCount = 0;
		
		public int addRef() {
			return ++refCount;
		}
		
		
		public int release() {
			return --refCount;
		}
		
		
		public boolean isReferenced() {
			return (refCount > 0);
		}
	}
}
