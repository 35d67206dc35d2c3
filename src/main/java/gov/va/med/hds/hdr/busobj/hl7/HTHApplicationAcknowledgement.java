package gov.va.med.hds.hdr.busobj.hl7;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/*
 * This class is dedicated to handling MSH segments that are part of the VA HTH agreement
 * and specify a per-facility address for the synchronous HL7 acknowledgment.
 */
public class HTHApplicationAcknowledgement extends HL7ApplicationAcknowledgment {
	private final Map<String, InetSocketAddress> sockets = new HashMap();
	private static final int ACK_PORT = 5121;

	
	public HTHApplicationAcknowledgement() throws Exception {
		super();
	}

    public void synchronousResponse(String response) throws Exception {
    	socketAddress = null;
        super.synchronousResponse(response);
    }

    protected synchronized InetSocketAddress getSocketAddress() {
		final String facilityAddr = mshSeg.getReceivingFacilityUniversalId();
		InetSocketAddress address = sockets.get(facilityAddr);
		if (null == address) {
			sockets.put(facilityAddr,
					address = new InetSocketAddress(facilityAddr, ACK_PORT));
		}
		return address;
	}
    
}
