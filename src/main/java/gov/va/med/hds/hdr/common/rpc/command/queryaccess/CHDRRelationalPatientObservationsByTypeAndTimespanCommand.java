/*
 * Relational form of the CHDR command. For VA domains it converts Hibernate proxy objects to XML
 * documents and merges them into mergedPatientData, keyed by root id. It then returns the
 * observations map itself inside a CHDRRelationalResponseObject instead of joining HL7 text. HX
 * domains, and any other domain, get no adapter factory.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.pojo.HibernateProxyPojo2XMLAdapterFactory;
import gov.va.med.hds.hdr.common.rpc.response.CHDRRelationalResponseObject;
import gov.va.med.hds.hdr.service.queryaccess.QueryAccessException;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Document;

public class CHDRRelationalPatientObservationsByTypeAndTimespanCommand
    extends CHDRPatientObservationsByTypeAndTimespanCommand {

    public CHDRRelationalPatientObservationsByTypeAndTimespanCommand(
        PropertyElement entryPoint) {
        super(entryPoint);
    }

    /**
     * createAdapterFactory - create AdapterFactory
     */
    protected AdapterFactory createAdapterFactory(String domain)
        throws QueryAccessException {

        AdapterFactory adapterFactory = null;
        // Unlike the parent class, a domain starting with FHIE.GOV/HX falls through here and
        // yields null.
        if (domain != null && domain.startsWith("FHIE.GOV/VA")) {
            adapterFactory = new HibernateProxyPojo2XMLAdapterFactory();
        }
        return adapterFactory;

    }

    /**
     * mergeDomainData - merge, keyed by the id of the document's root element
     */
    protected void mergeDomainData(Collection aCollection) throws Exception {
        Iterator iter = aCollection.iterator();
        while (iter.hasNext()) {
            Document doc = (Document) iter.next();
            // The key is read straight from the root element; a root without an id attribute gives
            // a null key.
            mergedPatientData.put(doc.getRootElement().attributeValue("id"), doc);
        }
    }

    protected Object buildObservationsDocument(AbstractMap observations)
        throws QueryAccessException {
        // create a Response object, populate it and return it to the command
        // for further processing.
        CHDRRelationalResponseObject cHDRRelationalResponseObject = new CHDRRelationalResponseObject();
        // The map is handed over as is, without reading its entries, so this override leaves
        // workBuffer untouched.
        cHDRRelationalResponseObject.setRelationalObservations(observations);
        cHDRRelationalResponseObject.setErrors(errors);
        return cHDRRelationalResponseObject;
    }

}
