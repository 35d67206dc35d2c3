package gov.va.med.hds.hdr.service;

/**
 * This interface represents a service object, without attempting to describe it in any
 * detail. It is a common base to more specific service objects.
 */
public interface Service {

	
}
