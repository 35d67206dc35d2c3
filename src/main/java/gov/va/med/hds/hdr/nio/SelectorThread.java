package gov.va.med.hds.hdr.nio;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A thread running one <code>Selector</code>. Ready channels are dispatched to the 
 * <code>SelectorHandler</code> attached to their key, and tasks handed in by other 
 * threads are run on this thread between selects.
 * 
 * The methods ending in "Now" must be called on this thread, that is from a handler 
 * or from a task; the methods ending in "Later" may be called from any thread.
 */
public final class SelectorThread implements Runnable {

	private final Selector selector;

	private final Thread selectorThread;

	private volatile boolean closeRequested = false;

	/**
	 * Tasks waiting to be run on the selector thread, in the order they were handed in.
	 */
	private final List<Runnable> pendingInvocations = new ArrayList<Runnable>();

	/**
	 * Opens the selector and starts the thread running it.
	 * 
	 * @param name The name of the thread.
	 * @throws IOException If the selector cannot be opened.
	 */
	public SelectorThread(String name) throws IOException {
		selector = Selector.open();
		selectorThread = new Thread(this, name);
		selectorThread.start();
	}

	/**
	 * Asks the thread to stop. Every channel registered with it and the selector 
	 * itself are closed on the selector thread before it ends.
	 */
	public void requestClose() {
		closeRequested = true;
		selector.wakeup();
	}

	/**
	 * Registers a channel on the selector thread. A failure is passed to the 
	 * error handler.
	 * 
	 * @param channel The channel to register; it is made non-blocking.
	 * @param interest The operations the channel is interested in.
	 * @param handler The handler for the channel's events.
	 * @param errorHandler Receives the failure, if any.
	 */
	public void registerChannelLater(final SelectableChannel channel, final int interest, 
			final SelectorHandler handler, final CallbackErrorHandler errorHandler) {
		invokeLater(new Runnable() {
			public void run() {
				try {
					registerChannelNow(channel, interest, handler);
				} catch(IOException e) {
					errorHandler.handleError(e);
				}
			}
		});
	}

	/**
	 * Registers a channel at once, making it non-blocking. A channel already 
	 * registered gets the new interest and handler.
	 * 
	 * @param channel The channel to register.
	 * @param interest The operations the channel is interested in.
	 * @param handler The handler for the channel's events.
	 * @throws IOException If the channel cannot be registered.
	 */
	public void registerChannelNow(SelectableChannel channel, int interest, 
			SelectorHandler handler) throws IOException {
		if(channel.isRegistered()) {
			SelectionKey sk = channel.keyFor(selector);
			changeKeyInterest(sk, interest);
			sk.attach(handler);
		} else {
			channel.configureBlocking(false);
			channel.register(selector, interest, handler);
		}
	}

	/**
	 * Adds operations to the interest of a registered channel.
	 * 
	 * @param channel The registered channel.
	 * @param interest The operations to add.
	 * @throws IOException If the channel's key is no longer valid.
	 */
	public void addChannelInterestNow(SelectableChannel channel, int interest) 
		throws IOException {
		SelectionKey sk = channel.keyFor(selector);
		changeKeyInterest(sk, sk.interestOps() | interest);
	}

	/**
	 * Runs a task on the selector thread and returns at once.
	 * 
	 * @param run The task.
	 */
	public void invokeLater(Runnable run) {
		synchronized(pendingInvocations) {
			pendingInvocations.add(run);
		}
		selector.wakeup();
	}

	/**
	 * Runs a task on the selector thread and waits for it to end. Called on the 
	 * selector thread, the task is run directly.
	 * 
	 * @param task The task.
	 * @throws InterruptedException If the calling thread is interrupted while 
	 * waiting.
	 */
	public void invokeAndWait(final Runnable task) throws InterruptedException {
		if(Thread.currentThread() == selectorThread) {
			task.run();
			return;
		}
		
		final Object latch = new Object();
		final boolean[] done = new boolean[1];
		synchronized(latch) {
			invokeLater(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						synchronized(latch) {
							done[0] = true;
							latch.notify();
						}
					}
				}
			});
			while(!done[0]) {
				latch.wait();
			}
		}
	}

	/**
	 * The selector loop: runs the waiting tasks, selects, and dispatches the ready 
	 * keys until a close is requested.
	 */
	public void run() {
		while(true) {
			doInvocations();
			
			if(closeRequested) {
				closeSelectorAndChannels();
				return;
			}
			
			try {
				selector.select();
			} catch(IOException e) {
				IMSException.getIMSException(e, "Selector failed.", "SelectorThread.run");
				continue;
			}
			
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			while(it.hasNext()) {
				SelectionKey sk = it.next();
				it.remove();
				try {
					dispatch(sk);
				} catch(RuntimeException e) {
					IMSException.getIMSException(e, "An error occurred handling a channel event.", 
							"SelectorThread.run");
				}
			}
		}
	}

	/*
	 * The ready operations are taken out of the key's interest before the handler 
	 * is called; the handler adds them back when it wants more events.
	 */
	private void dispatch(SelectionKey sk) {
		int readyOps = sk.readyOps();
		sk.interestOps(sk.interestOps() & ~readyOps);
		SelectorHandler handler = (SelectorHandler)sk.attachment();
		
		if((readyOps & SelectionKey.OP_ACCEPT) != 0) {
			((AcceptSelectorHandler)handler).handleAccept();
		} else if((readyOps & SelectionKey.OP_CONNECT) != 0) {
			((ConnectorSelectorHandler)handler).handleConnect();
		} else {
			ReadWriteSelectorHandler rwHandler = (ReadWriteSelectorHandler)handler;
			if((readyOps & SelectionKey.OP_READ) != 0) {
				rwHandler.handleRead();
			}
			if(sk.isValid() && (readyOps & SelectionKey.OP_WRITE) != 0) {
				rwHandler.handleWrite();
			}
		}
	}

	private void doInvocations() {
		while(true) {
			Runnable task;
			synchronized(pendingInvocations) {
				if(pendingInvocations.isEmpty()) {
					return;
				}
				task = pendingInvocations.remove(0);
			}
			try {
				task.run();
			} catch(RuntimeException e) {
				IMSException.getIMSException(e, "An error occurred running a selector task.", 
						"SelectorThread.doInvocations");
			}
		}
	}

	private void changeKeyInterest(SelectionKey sk, int interest) throws IOException {
		try {
			sk.interestOps(interest);
		} catch(CancelledKeyException e) {
			IOException ioe = new IOException("The channel is no longer registered.");
			ioe.initCause(e);
			throw ioe;
		}
	}

	private void closeSelectorAndChannels() {
		for(SelectionKey sk : selector.keys()) {
			try {
				sk.channel().close();
			} catch(IOException e) {
				// Ignore, the thread is ending.
			}
		}
		try {
			selector.close();
		} catch(IOException e) {
			// Ignore, the thread is ending.
		}
	}
}
