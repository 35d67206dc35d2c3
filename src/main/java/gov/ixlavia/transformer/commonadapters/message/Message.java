package gov.ixlavia.transformer.commonadapters.message;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The Message class provides the representation of a VistA message as
 * a Vector of segments.
 *
 */
public class Message
{
	/**
	 * Kept in the order added; print, XML and tree output follow that order.
	 */
	protected Vector<Segment> segments;
	protected Vector fields;

	/**
	 * The PID
	 */
	protected String pid;

	/**
	 * The message type from the MSH for the message.
	 */
	public String messageType;
	
	/**
	 * The message application type from the MSH for the message.
	 */
	public String messageAppType;

	/**
	 * The message time is the time from the MSH for the message.
	 */
	public String messageTime;
	
	/**
	 * The message origination DateTime is the time from the PID.
	 */
	protected String originationDateTime;
	
	/**
	 * The sending facility is the fac code from the MSH for the message.
	 */
	public String sendingFacility;

    /**
	 * Constructor for a message.
	 */
	public Message()
	{
	  // Both start empty; toString needs at least one segment, as elementAt(0) throws
	  // ArrayIndexOutOfBoundsException otherwise.
	  this.segments = new Vector();
	  this.fields = new Vector();
	}

	/**
	 * getMessageType
	 *
	 * @return the type of the message.
	 */
	public String getMessageType() { return messageType; }

	/**
	 * getMessageAppType
	 *
	 * @return the message application type of the message.
	 */
	public String getMessageAppType() { return messageAppType; }

	/**
	 * Set the PID for the message.
	 */
	public void setPid(String szPid) { this.pid = szPid; }

	/**
	 * Get the PID for the messages.
	 */
	public String getPid() { return this.pid; }

	/**
	 * getMessageTime
	 *
	 * @return the time at which the message was sent.
	 */
	public String getMessageTime() { return messageTime; }

	/**
	 * addSegment
	 *
	 * @return void.
	 */
	public void addSegment(Segment seg) { segments.add(seg); }

	/**
	 * getOriginationDateTime
	*
	 * @return the DateTime at which the pertinent message data was generated.
	 */
	public String getOriginationDateTime() { return originationDateTime; }
		
	/**
	 * getSendingFacility
	 *
	 * @return the site code of the facility that sent the message.
	 */
	public String getSendingFacility() { return sendingFacility; }

	/**
	 * printXML
	 * 
	 * @return void.
	 */
	public void printXML()
	{
		// The root element is named by messageAppType, so set it first; a null value prints as
		// <null>.
		System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		String message_app_type = messageAppType;
		System.out.println("<" + message_app_type + ">");
		for (int i = 0; i < segments.size(); i++)
		{
			segments.elementAt(i).printXML();
		}
		System.out.println("</" + message_app_type + ">");
	}

	/**
	 * print
	 * 
	 * @return void.
	 */
	public void print()
	{
		// Printed output is labelled with messageType, while XML and tree output use
		// messageAppType.
		System.out.println("message_type=" + messageType);
		for (int i = 0; i < segments.size(); i++)
		{
			System.out.println(segments.elementAt(i).toString());
		}
		System.out.println("END OF MESSAGE.");
	}

	/**
	 * display
	 * 
	 * @return void [message is displayed to DefaultMutableTreeNode parent].
	 */
	public void display(DefaultMutableTreeNode parent)
	{
		DefaultMutableTreeNode messageNode = new DefaultMutableTreeNode(messageAppType);
		// The message node is attached to parent before its segments add their children.
		parent.add(messageNode);
		for (int i = 0; i < segments.size(); i++)
		{
			segments.elementAt(i).display(messageNode);
		}
	}

    public String toString()
    {
        // 8000 is only the starting capacity; the buffer grows past it.
        StringBuffer stringBuf = new StringBuffer(8000);
        // Only the first segment is written, with "|" after every field, the last included: fields
        // A and B give "A|B|".
        for (int i = 0; i < segments.elementAt(0).segmentFields.length; i++)
        {
            stringBuf.append( segments.elementAt(0)
                               .segmentFields[i] )
                     .append( "|" ).toString();
        }
        return stringBuf.toString();
    }
}
