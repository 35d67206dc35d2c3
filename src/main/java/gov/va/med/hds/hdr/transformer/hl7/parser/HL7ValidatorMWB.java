/*
 * Validates an HL7 message by sending it over a TCP socket to a validation server and reading the
 * reply until the server closes the connection. The server address comes from the "url" validator
 * property, read once in the constructor. The reply's first MSA segment after the MSH decides the
 * result. Connection errors, a NACK and any other exception all end in false.
 */
package gov.va.med.hds.hdr.transformer.hl7.parser;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Facade class to wrap the MWB validation service.
 *
 */
public class HL7ValidatorMWB extends HL7Validator {

	private String msgType;
	
	/**
	 * Set only from the "url" property; without it host stays null and port stays 0.
	 */
	private String host;
	
	private int port;
	
	private static final int BUFF_LEN = 2048;

	public HL7ValidatorMWB(String msgType, Properties properties)
		throws Exception {
		this.msgType = msgType;
		initValidation(properties);
	}

	private void initValidation(Properties properties) {
		if (null != properties) {
			final Set keys = properties.keySet();
			String key;
			String[] address;
			for (final Iterator iter = keys.iterator(); iter.hasNext();) {
				key = (String)iter.next();
				// A value such as "valhost:7000" splits into host "valhost" and port 7000. Text
				// after a second colon is ignored.
				if ("url".equals(key)) {
					address = properties.getProperty(key).split(":");
					host = address[0];
					port = Integer.parseInt(address[1]);
				}
			}
		}

	}
	
	private Socket openSocket() {
		Socket socket = null;
		try {
			socket = new Socket(host, port);
		} catch (Exception e) {
				// This exception reaches the catch in valid, which turns it into false.
				throw IMSException.getIMSException(
					"MWB validation server on " +
						host + ":" + port +
						" for " + msgType + " is unavailable",
					e);
		}
		
		return socket;
	}
	
	/**
	 * @see gov.va.med.hds.hdr.transformer.hl7.parser.HL7Validator#valid(java.
	 * lang.String)
	 */
	public boolean valid(String msg) {
		try {
		final StringBuffer sb = new StringBuffer();
		// Serializes the exchanges that share this msgType string, so one message at a time goes
		// to the server.
		synchronized (msgType) {
			final Socket validationServer = openSocket();
			if (null == validationServer) {
				return false;
			} else {
				try {
				validationServer.getOutputStream().write(
					msg.getBytes());
				final InputStreamReader reply =
					new InputStreamReader(validationServer.getInputStream());
				int len;
				final char[] buff = new char[BUFF_LEN];
				// Reading goes on until the server closes the connection, however the reply is split.
				while ((len = reply.read(buff)) != -1) {
					sb.append(buff, 0, len);
				}
				} finally {
				validationServer.close();
				}
			}
		}
		
		final String response = sb.toString();
		// If the reply holds no "MSH", indexOf gives -1 and substring throws, which the outer
		// catch turns into false.
		msg = response.substring(response.indexOf("MSH"));
		if (null != msg) {
			final String[] segments =
				msg.split(HL7MessageInfo.LINE_DELIMETER);
			String segment;
			// Index 0 is the MSH segment itself. Only the first MSA segment counts: "MSA^AA" means
			// accepted, and any other MSA is thrown as an IOException. A reply with no MSA is
			// treated as valid.
			for (int i = 1; (i < segments.length); i++) {
				segment = segments[i].trim();
				if (segment.startsWith("MSA")) {
					if (segment.startsWith("MSA^AA")) {
						return true;
					} else {
						Exception e =
							new IOException(
								"Received NACK from MWB validation service.\n" +
									"Response: " + msg);
						e.printStackTrace();
						throw e;
					}
				}
			}
			return true;
		}
		return false;
		
		} catch (Exception e) {
			// Every failure, including a NACK, ends here and is reported as invalid.
			IMSException.getIMSException(e);
			return false;
		}
	}

}
