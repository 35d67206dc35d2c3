package gov.va.med.hds.hdr.nio;

/**
 * Base interface for all selector handler classes. This is a marker 
 * interface only.
 */
public interface SelectorHandler {

}
