package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabObservation;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabOrder;
import gov.va.med.hds.hdr.common.hibernate.Persistable;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Represents a note made of comment lines, attached to a lab observation,
 * a lab order or a practitioner participation.
 * 
 * 
 */
public class Note implements Serializable, Persistable, XmlSerializer
	{

	private Long id;

	private LabObservation labObservation;
	
	private PractitionerParticipation practitionerParticipation;
	
	private LabOrder labOrder;

	private Integer lineNumber;

	private CodedValue source;

	/**
	 * Insertion-ordered, so comments keep the order in which they were added, and toXml writes
	 * them in that order.
	 */
	private Set<Comment> comments = new LinkedHashSet<Comment>();
	
	private CodedValue type;
	
	private java.util.Date lastUpdateDate;

	/**
	 * Constructor.
	 */
	public Note()
		{
		}

	/**
	 * @return Last time this object was updated (saved).
	 */
	public java.util.Date getLastUpdateDate()
		{
		return this.lastUpdateDate;
		}

	/**
	 * Set the last time this object was saved.
	 */
	public void setLastUpdateDate(java.util.Date lastUpdateDate)
		{
		this.lastUpdateDate = lastUpdateDate;
		}

	/**
	 * @return Line number of the note.
	 */
	public Integer getLineNumber()
		{
		return lineNumber;
		}

	/**
	 * Set the line number.
	 */
	public void setLineNumber(Integer lineNumber)
		{
		this.lineNumber = lineNumber;
		}
	/**
	 * Null or empty input leaves the current value unchanged. Non-numeric text throws
	 * NumberFormatException.
	 */
	public void setLineNumber(String lineNumber)
	{
		if ((null != lineNumber) && (0 != lineNumber.length()))
		{
			this.lineNumber = new Integer(lineNumber);
		}
	}
	/**
	 * @return Code that identifies the origin of the note.
	 */
	public CodedValue getSource()
		{
		return source;
		}

	/**
	 * Set origin of the note.
	 */
	public void setSource(CodedValue source)
		{
		this.source = source;
		}

	/**
	 * @return Code that represents the type of the note.
	 */
	public CodedValue getType()
	{
		return type;
	}

	/**
	 * Set the "type" of the note.
	 * 
	 */
	public void setType(CodedValue type)
	{
		this.type = type;
	}

	/**
	 * @return Associated comments.
	 */
	public Set getComments()
		{
		return comments;
		}

	/**
	 * Set the associated comments.
	 */
	private void setComments(Set<Comment> comments)
		{
		this.comments = comments;
		}

	public void addComment(Comment comment)
		{
		// The back-reference is set before the add. A null comment fails here with
		// NullPointerException.
		comment.setNote(this);
		comments.add(comment);
		}

	/**
	 * @return Hibernate generated identifier.
	 */
	public Long getId()
		{
		return id;
		}

	/**
	 * Set Hibernate generated identifier.
	 */
	private void setId(Long id)
		{
		this.id = id;
		}

	/**
	 * @return Associated lab observation.
	 */
	public LabObservation getLabObservation()
		{
		return labObservation;
		}

	/**
	 * Set the associated lab observation.
	 */
	public void setLabObservation(LabObservation labObservation)
		{
		this.labObservation = labObservation;
		}
	
	/**
	 * @return Associated lab order.
	 */
	public LabOrder getLabOrder()
	{
		return labOrder;
	}

	/**
	 * Set the associated labOrder 
	 */
	public void setLabOrder(LabOrder labOrder)
	{
		this.labOrder = labOrder;
	}

	public PractitionerParticipation getPractitionerParticipation() {
		return practitionerParticipation;
	}

	public void setPractitionerParticipation(PractitionerParticipation practitionerParticipation) {
		this.practitionerParticipation = practitionerParticipation;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return BeanHelper.objectToString(this);
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.xml.XmlSerializer#toXml()
	 */
	public Element toXml()
	{
		// A missing id or update date becomes an empty attribute rather than an omitted one.
		Element note = DocumentFactory.getInstance().createElement("note").addAttribute("id", id != null ? id.toString() : "").addAttribute("lastUpdateDate", lastUpdateDate != null ? DateTimeUtility.getISOTime(lastUpdateDate.getTime()) : "");
		note.addElement("lineNumber").addText(lineNumber != null ? lineNumber.toString() : "");
		if (this.source != null)
			{
			// The coded value element is renamed to source so it can be told apart from the type
			// element.
			Element source = this.source.toXml();
			source.setName("source");
			note.add(source);
			}
		Element cs = note.addElement("comments");
		if (comments != null)
			{
			// Each comment must implement XmlSerializer, or the cast throws ClassCastException.
			Iterator iter = comments.iterator();
			while (iter.hasNext())
				{
				cs.add(((XmlSerializer) iter.next()).toXml());
				}
			}
		// Type is appended after comments. A null source or null type leaves out that element
		// entirely.
		if ( type != null) {
			Element t = type.toXml();
			t.setName("type");
			note.add( t);
		}
		return note;
	}

}
