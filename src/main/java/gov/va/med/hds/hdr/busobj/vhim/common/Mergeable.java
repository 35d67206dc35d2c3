package gov.va.med.hds.hdr.busobj.vhim.common;

/**
 * Defines simple behavior to merge attributes when two instances of an object
 * have the same "natural" ID.
 *  
 * 
 */
public interface Mergeable
	{

	/**
	 * Merge the given object attributes into the receiver.
	 * @param obj object that will be merged.
	 */
	void merge(Object obj) throws IllegalArgumentException;

	}
