/*
 * Keeps one Server per configured server element and starts or stops them all in response to
 * application control events. startFileLoading reads the transformer/server elements, builds a
 * Server from each element's name and child properties, and keeps only the ones that start.
 * shutdown, also reached through stopFileLoading, shuts each kept server down and empties the
 * list.
 */
package gov.va.med.hds.hdr.nio.server;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages creation/destruction of servers.
 */
public class ServerManager implements ApplicationCtrlListener {

	private static ServerManager instance = null;
	
	private List<Server> servers = new ArrayList<Server>();

	/**
	 * Constructor is private
	 */
	private ServerManager() {
	}

	/**
	 * The instance is created on the first call and then kept in a static
	 * variable.
	 * 
	 * @return Returns static instance of this class.
	 */
	public final static ServerManager getInstance() {
		// Created lazily on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new ServerManager();
		}

		return instance;
	}
	
	/* (non-Javadoc)
	 * @see gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener#startFileLoading(gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent)
	 */
	public void startFileLoading(ApplicationCtrlEvent e) {
		PropertyElement[] serverElements = 
			PropertyMgr.getInstance().getProperties("transformer/server");
		for (int i = 0; i < serverElements.length; ++i) {
			String name = serverElements[i].getAttribute("name");
			PropertyElement[] serverProps = serverElements[i].getChildProperties();
			// A server that fails is reported and skipped, so the remaining elements are still
			// tried.
			try {
				Server server = new Server(name, serverProps);
				servers.add(server);
			} 
			catch (ServerInitializationException e1) {
				IMSException.getIMSException(e1, "An error occurred while initializing server ['" + name + "'].", 
						"ServerManager.startFileLoading");
			}
		}
	}

	/* (non-Javadoc)
	 * @see gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener#stopFileLoading(gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent)
	 */
	@Override
	public void stopFileLoading(ApplicationCtrlEvent e) {
		// shutdown does not use the event, so null is passed.
		shutdown(null);
	}

	/* (non-Javadoc)
	 * @see gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener#shutdown(gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent)
	 */
	public void shutdown(ApplicationCtrlEvent e) {
		Server server = null;
		for (Iterator iter = servers.iterator(); iter.hasNext();) {
			server = (Server) iter.next();
			server.shutdown();
		}
		// Emptying the list lets a later startFileLoading begin with no servers instead of
		// shutting old ones down again.
		servers.clear();
	}
}
