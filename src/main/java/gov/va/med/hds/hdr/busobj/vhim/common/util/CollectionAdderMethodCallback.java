package gov.va.med.hds.hdr.busobj.vhim.common.util;

/// Callback Methods to Help Instantiate the Proper Adder Method at Runtime
public interface CollectionAdderMethodCallback 
{
	/**
	 * Called for each incoming item that has no equal in the target collection.
	 */
	public void doAdd(Object obj);
}
