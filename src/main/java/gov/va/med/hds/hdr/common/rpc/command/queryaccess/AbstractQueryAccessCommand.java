/*
 * Gives query access commands two sources of settings: request parameters read by XPath from the
 * RPC graph in the request document, and command settings read from the first matching child of
 * the entry point passed to the constructor. It also picks the adapter factory for a domain by its
 * id prefix. It wraps result documents under one observations root tagged with the template name.
 * Request lookups return null when a path matches nothing, while entry point lookups other than
 * additional domains need the child to exist.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.xslt.HxXML2TemplateXMLAdapterFactory;
import gov.va.med.hds.hdr.common.rpc.command.Command;
import gov.va.med.hds.hdr.service.queryaccess.QueryAccessException;

import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Base class for query access commands; reads request parameters from the
 * request document and command settings from the entry point properties.
 */
public abstract class AbstractQueryAccessCommand implements Command {
	// Property paths
	private static final String P_PARAM_ICN = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='icn' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
	/**
	 * Each parameter path selects the value field of the RPC parameter instance whose role
	 * matches, e.g. role what; the sending facility is instead an attribute of the rpc instance
	 * itself.
	 */
	private static final String P_PARAM_WHAT = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='what' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']"; 
	private static final String P_PARAM_MAX = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='maxReturn' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
	private static final String P_PARAM_START = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='startDate' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
	private static final String P_PARAM_STOP = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='stopDate' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
	private static final String P_SENDING_FACILITY = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/attribute[@name='sendingFacility' and @type='PlainText']/field[@name='value']";

	// Command constants
	private static final String DOMAIN_ELEMENT = "domain";
	private static final String ADDITIONAL_DOMAINS_ELEMENT = "additionalDomains";
	private static final String START_DATE_IGNORED_ELEMENT = "startDateIgnored";
	private static final String STOP_DATE_IGNORED_ELEMENT = "stopDateIgnored";
	private static final String TEMPLATE_ELEMENT = "template";
	protected static final String HX_DOMAIN_ID = "FHIE.GOV/HX";
	protected static final String VA_DOMAIN_ID = "FHIE.GOV/VA";
	/**
	 * TEMPLATE_NAME is replaced with the configured template name before the stylesheet path is
	 * read.
	 */
	private static final String XP_STYLESHEET = "templates/template[@name='TEMPLATE_NAME']/stylesheet[@output='XML']/@path";
    /**
     * Used as the first-child index for every entry point lookup, not only the domain.
     */
    protected static final int DOMAIN_INDEX = 0;

    private PropertyElement entryPoint = null;

	public AbstractQueryAccessCommand(PropertyElement aEntryPoint) {
        entryPoint = aEntryPoint;
	}

	/**
	 * Returns the text of the first node the path selects, or null if none matches; nothing here
	 * throws QueryAccessException.
	 */
	private String getDocumentValue(Document aDocument, String aPath) throws QueryAccessException {
		String documentValue = null;
		Node node = aDocument.selectSingleNode(aPath);
		
		if (node != null) {
			documentValue = node.getText();
		}
	
		return documentValue;
	}

	protected String getWhatCode(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_PARAM_WHAT);
	}

	protected String getDomain() throws QueryAccessException {
		return entryPoint.getChildProperties(DOMAIN_ELEMENT)[DOMAIN_INDEX].getValue();
    }

	/**
	 * Chooses by prefix: a domain starting with FHIE.GOV/VA gets an HL7 adapter built from the
	 * template name. One starting with FHIE.GOV/HX gets an XSLT adapter whose stylesheet path
	 * comes from that domain's property manager. A null or other domain gets null.
	 */
	protected AdapterFactory createAdapterFactory(String aDomain) throws QueryAccessException {
		AdapterFactory adapterFactory = null;
		String styleSheet = null;

		if (aDomain != null && aDomain.startsWith(VA_DOMAIN_ID)) {
			adapterFactory = new HL72JDOMDocumentAdapterFactory(getTemplate());
		} else if (aDomain != null && aDomain.startsWith(HX_DOMAIN_ID)) {
			// For template T the path becomes
			// templates/template[@name='T']/stylesheet[@output='XML']/@path.
			String xpath = XP_STYLESHEET.replaceFirst("TEMPLATE_NAME", getTemplate());
			PropertyMgr pm = PropertyMgr.getInstance(aDomain);
			styleSheet = pm.getProperty(xpath).getValue();
			
			adapterFactory = new HxXML2TemplateXMLAdapterFactory(styleSheet);
		}
		
		return adapterFactory;
	}

	protected String getAdditionalDomains() throws QueryAccessException {
		String additionalDomain = null;
		PropertyElement[] propertyElements = entryPoint.getChildProperties(ADDITIONAL_DOMAINS_ELEMENT); 
		
		// No child and an empty value both give null, so callers see no additional domains.
		if (propertyElements.length > 0) {
			additionalDomain = propertyElements[DOMAIN_INDEX].getValue();
			
			if (additionalDomain.equals("")) {
				additionalDomain = null;
			}
		}
		
		return additionalDomain;
	}

	protected boolean isStopDateIgnored() throws QueryAccessException {
		// Boolean.valueOf gives true only for the text true in any letter case; any other value,
		// including yes, gives false.
		return Boolean.valueOf(entryPoint.getChildProperties(STOP_DATE_IGNORED_ELEMENT)[DOMAIN_INDEX].getValue()).booleanValue();
	}

	protected boolean isStartDateIgnored() throws QueryAccessException {
		return Boolean.valueOf(entryPoint.getChildProperties(START_DATE_IGNORED_ELEMENT)[DOMAIN_INDEX].getValue()).booleanValue();
	}

	protected String getTemplate() throws QueryAccessException {
		return entryPoint.getChildProperties(TEMPLATE_ELEMENT)[DOMAIN_INDEX].getValue();
	}

	protected String getICN(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_PARAM_ICN);
	}

	protected String getMaxReturn(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_PARAM_MAX);
	}

	protected String getStartTime(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_PARAM_START);
	}

	protected String getStopTime(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_PARAM_STOP);
	}

	protected String getRequestingFacility(Document d) throws QueryAccessException {
		return getDocumentValue(d, P_SENDING_FACILITY);
	}

	/**
	 * Each item must be a dom4j Document; its root is moved under the new observations root, which
	 * leaves the given documents without a root.
	 */
	protected Object buildObservationsDocument(Collection aCollection) throws QueryAccessException {
		Document observationsDocument;
	
		observationsDocument = DocumentHelper.createDocument(DocumentHelper.createElement("observations"));
		Element observationsRoot = observationsDocument.getRootElement();
		observationsRoot.addAttribute("templateName", getTemplate());

		Iterator iter = aCollection.iterator();
		Document d = null;
		Element element = null;

		while (iter.hasNext()) {
			d = (Document)iter.next();
			// detach is needed because dom4j will not add an element that still has a parent.
			element = (Element)d.getRootElement().detach();
			observationsRoot.add(element);
		}

		return observationsDocument;
	}
}
