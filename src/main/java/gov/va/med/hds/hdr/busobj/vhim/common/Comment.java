package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.common.hibernate.Persistable;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.Serializable;
import java.util.Date;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * One comment line of a note.
 */
public class Comment implements Serializable, Persistable, XmlSerializer
{

	private Long id;

	private Note note;

	private String value;

	private Date lastUpdateDate;

	public Comment()
	{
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

	public Note getNote()
	{
		return note;
	}

	/**
	 * Set by Note.addComment when this comment is added to a note.
	 */
	public void setNote(Note note)
	{
		this.note = note;
	}

	/**
	 * @return Text of the comment line.
	 */
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @return Last time this object was updated (saved).
	 */
	public Date getLastUpdateDate()
	{
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate)
	{
		this.lastUpdateDate = lastUpdateDate;
	}

	public Element toXml()
	{
		Element comment = DocumentFactory.getInstance().createElement("comment").addAttribute("id", id != null ? id.toString() : "").addAttribute("lastUpdateDate", lastUpdateDate != null ? DateTimeUtility.getISOTime(lastUpdateDate.getTime()) : "");
		comment.addText(value != null ? value : "");
		return comment;
	}
}
