/*
 * A singleton listener for application control events. It starts the RPC server thread on a start
 * event and interrupts it on a stop or shutdown event.
 */
package gov.va.med.hds.hdr.common.rpc.server;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener;

public class RPCServerManager implements ApplicationCtrlListener {

    private static RPCServerManager instance = null;

    private RPCServer serverThread = null;

    private RPCServerManager() {
    }

    public static final RPCServerManager getInstance() {
        if (instance == null) {
            instance = new RPCServerManager();
        }
        return instance;
    }

    public void startFileLoading(ApplicationCtrlEvent e) {
        // Start the server thread with the transformer node properties.
        serverThread = new RPCServer(new PropertyMgr("//properties/node/transformer"));
        serverThread.start();
    }

    public void stopFileLoading(ApplicationCtrlEvent e) {
        shutdown(null);
    }

    public void shutdown(ApplicationCtrlEvent e) {
        // The server's interrupt override also closes its listening socket, which ends the blocked
        // accept loop.
        serverThread.interrupt();
    }
}
