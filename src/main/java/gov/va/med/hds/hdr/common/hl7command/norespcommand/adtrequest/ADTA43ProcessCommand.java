/*
 * Processes an ADT A43 unlink message. It builds metadata from the request, takes the merge ICN,
 * and runs the unlink operation through an AdtProcessImpl created for the from/merge PID domain.
 * Calls sharing a merge ICN are serialized on one SyncObject taken from a static map under a
 * class-wide lock. That object is counted on each take and return, and removed when the count
 * reaches zero.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandExecutionException;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcess;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcessImpl;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA43MessageMetaData;

import java.util.Hashtable;
import java.util.Map;

import org.dom4j.Document;

public class ADTA43ProcessCommand 
extends AbstractADTProcessCommand {

	/**
	 * Maps each merge ICN to its lock object while unlinks are in progress; this map is separate
	 * from the A24 command's map.
	 */
	private static Map inProcess = new Hashtable();
	private static Object syncObject = new SyncObject();
		
	public ADTA43ProcessCommand(PropertyElement entryPoint) {
		super (entryPoint);
	
	}

	
	public void execute(Document request)
	throws CommandExecutionException {		

		boolean retVal = false;
		
		SyncObject syncObj = null;
		String mrgICN = null;
		
		try {
			
			XMLDocumentA43MessageMetaData metaData = new XMLDocumentA43MessageMetaData(request);
			mrgICN = metaData.getMrgICN();
			// serialize unlink operations per merge ICN
			syncObj =  getSyncObject(mrgICN); 
			synchronized (syncObj) {
				AdtProcess adtp = new AdtProcessImpl(metaData.getFromMrgPidDomain( ));
				retVal = adtp.doUnlinkOperation(metaData);
			}

		} catch ( Exception e ) {
			// Any failure, including a metadata error, is wrapped, reporting the cause's message
			// when there is one and otherwise the exception's own.
			Throwable cause = (e.getCause() != null) ? e.getCause() : e;
			throw new CommandExecutionException("ADT A43 error:  " + cause.getMessage());
		} finally {
			if ((mrgICN != null) && (syncObj != null)) {
				returnSyncObject(mrgICN, syncObj);
			}
		}
		return;
	}
	
	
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
	
	
	/**
	 * Decrements the count under the class lock; at zero the entry is removed, so the next call
	 * for that ICN creates a fresh SyncObject.
	 */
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
