/*
 * Prefixes the value with the "naming_entity_prefix" property of the data domain stored under
 * "dataDomain".
 */
package gov.va.med.hds.hdr.mapping.da.filter;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;

import java.util.Map;

public class DomainPrependerDataFilter implements DataFilter
{

    public String filter(String value, Map data)
    {
        DataDomain dataDomain = (DataDomain)data.get("dataDomain");        
        
        PropertyMgr pmgr = PropertyMgr.getInstance(dataDomain.getName());
        String namingEntityPrefix = pmgr.getProperty("naming_entity_prefix").getValue();   
        
        // This is plain concatenation: prefix "P" and value "42" give "P42", and a null value
        // gives "Pnull".
        return namingEntityPrefix + value;
    }

}
