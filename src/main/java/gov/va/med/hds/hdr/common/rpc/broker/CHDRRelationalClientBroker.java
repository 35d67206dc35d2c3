/*
 * Builds the CHDR batch reply when query results arrive as a map of XML documents rather than one
 * ready string. Errors go into a single ERR segment, followed by the QPD and RCP segments copied
 * from the request. Each document is then run through the entry point's XSLT stylesheet, and a BTS
 * trailer closes the batch with the MSH count. It relies on initializeClientResponse in
 * CHDRClientBroker having already written the batch header into workBuffer and set qpdSegment and
 * rcpSegment.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.xslt.XSLTAdapterFactory;
import gov.va.med.hds.hdr.common.rpc.response.CHDRRelationalResponseObject;
import gov.va.med.hds.hdr.transformer.adapter.hl7er7.DefaultResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;

/**
 *
 * Build client CHDR (Clinical Data Repository) response.
 */
public class CHDRRelationalClientBroker extends CHDRClientBroker {

    public static final String ERRORS_ELEMENT_NAME = "errors";    
    
    /**
     * Builds the client response.
     *
     * @param Object
     * @return String
     * @exception Exception
     */
    @Override
    protected String buildClientResponse(Object aQueryResults)
            throws Exception {
        
    	// The cast throws ClassCastException if the command produced any other result type.
    	CHDRRelationalResponseObject cHDRResponseObject =
            (CHDRRelationalResponseObject) aQueryResults;

        ArrayList errors = cHDRResponseObject.getErrors();
        
        // Get observations array and iterator
        HashMap observations =
            (HashMap) cHDRResponseObject.getRelationalObservations();
        int errorsCount = 0;
        // observations must not be null, or this line throws before anything is appended; an empty
        // map adds no message lines at all.
        Iterator iter = observations.keySet().iterator();
        Document resultDocument = null;
        String transformedData = null;
        
        // Message headers and errors
        if (errors != null) {

            errorsCount = errors.size();

            if (errorsCount > 0) {

                // For errors ["a","b"] the buffer gets ERR, then the entry for a, the repeating
                // field separator, then the entry for b and one newline, so all errors share one
                // segment.
                workBuffer.append("ERR");

                for (int i = 0; i < errorsCount - 1; i++) {

                    addERRSegmentToBuffer(workBuffer, false,
                            ERROR_CODE_ID_CATCHALL, (String) errors.get(i));

                    workBuffer.append(HL7_REPEATING_FIELD_SEPARATOR);

                }

                addERRSegmentToBuffer(workBuffer, false, ERROR_CODE_ID_CATCHALL,
                        (String) errors.get(errorsCount - 1));

                workBuffer.append("\n");

            }

        }


        workBuffer.append(qpdSegment).append("\n");
        workBuffer.append(rcpSegment).append("\n");
        // Build the Batch Messages Segment
        
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	
        	resultDocument = (Document)observations.get(key);
        	
        	// Get the template name
            String template = this.entryPoint.getChildProperties(
                "stylesheet")[0].getValue();

            // Create the adapter object.
            Adapter adapter = (new XSLTAdapterFactory(template))
                    .createAdapter();

            // Run the transformation
            adapter.setInput(resultDocument);
            // The stylesheet is the first stylesheet child of the entry point and is looked up
            // again for every document, so all documents use the same template.
            adapter.adapt();
            transformedData = (String) adapter.getResult();
            workBuffer.append(transformedData).append("\n");
        }
        
        
        // The count runs over the whole buffer, so any MSH segment anywhere in it is counted,
        // including in the header, QPD, RCP and error segments as well as the stylesheet output.
        hL7MessageCount =
            DefaultResultAdapter.getSegmentCount(workBuffer.toString(),"MSH");
        
        // Build the Batch Trailer Segment

        workBuffer.append(BATCH_TRAILER_SEGMENT).append(HL7_FIELD_SEPARATOR);
        workBuffer.append(hL7MessageCount);

        return workBuffer.toString();

    }
    
}
