/*
 * Variant of the CDS observations command that uses a HibernateProxyPojo2XMLAdapterFactory for
 * every domain. It merges the resulting dom4j documents into the inherited mergedPatientData, one
 * entry per root id attribute.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.pojo.HibernateProxyPojo2XMLAdapterFactory;
import gov.va.med.hds.hdr.service.queryaccess.QueryAccessException;

import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Document;

public class CDSRelationalPatientObservationsByTypeAndTimespanCommand
    extends CDSPatientObservationsByTypeAndTimespanCommand {

    public CDSRelationalPatientObservationsByTypeAndTimespanCommand(
        PropertyElement entryPoint) {
        super(entryPoint);
    }

    /**
     * createAdapterFactory - create AdapterFactory
     */
    protected AdapterFactory createAdapterFactory(String domain)
        throws QueryAccessException {

        return new HibernateProxyPojo2XMLAdapterFactory();

    }

    /**
     * mergeDomainData - merge the documents, keyed by their id attribute
     */
    protected void mergeDomainData(Collection aCollection) throws Exception {
        Iterator iter = aCollection.iterator();
        while (iter.hasNext()) {
            Document doc = (Document) iter.next();
            mergedPatientData.put(doc.selectSingleNode("*/@id").getText(), doc);
        }
    }
}
