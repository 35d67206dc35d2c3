package gov.va.med.hds.hdr.hl7.parser;

import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Event parser for HL7 (ER7) messages. The message starts at its first "MSH"; segments end at a
 * carriage return or a line feed. For each segment the listeners get beginSegment, then for each
 * field beginField, and for each repetition of it beginComponent/endComponent per component, with
 * beginSubcomponent/endSubcomponent per subcomponent in between, followed by repeatField (all
 * repetitions but the last) or endField (the last). endSegment closes the segment.
 * <p>
 * Fields are numbered as HL7 does: MSH-1 is the field separator and MSH-2 the encoding
 * characters, each given whole; in other segments the first field after the segment id is 1.
 * Components and subcomponents are numbered from 1, and 0 stands for "whole". Empty tokens fire
 * no events. The registered escape handler, if any, is applied to each event's text.
 */
public class HL7MessageParser
{
	private static final String HEADER = "MSH";

	// the listener method an event goes to
	private static final int BEGIN_SEGMENT = 0, END_SEGMENT = 1, BEGIN_FIELD = 2, REPEAT_FIELD = 3, END_FIELD = 4,
			BEGIN_COMPONENT = 5, END_COMPONENT = 6, BEGIN_SUBCOMPONENT = 7, END_SUBCOMPONENT = 8;

	private String message;
	private HL7MessageInfo messageInfo;
	private List<HL7MessageParserListener> listeners = new ArrayList<HL7MessageParserListener>();
	private XMLEscapeSequenceHandler escapeSequenceHandler;

	private String currentSegment;
	private String currentField;

	/**
	 * @param message the message; text before its MSH segment is ignored
	 * @throws MessageParserException if the message has no MSH segment
	 */
	public HL7MessageParser(String message) throws MessageParserException
	{
		int start = (message == null) ? -1 : message.indexOf(HEADER);
		if (start == -1 || message.length() <= start + HEADER.length())
		{
			throw new MessageParserException("The message has no MSH segment.");
		}
		this.message = message.substring(start);
		this.messageInfo = new HL7MessageInfoImpl(this.message);
	}

	public void addParserEventListener(HL7MessageParserListener listener)
	{
		listeners.add(listener);
	}

	public void addEscapeSequenceHandler(XMLEscapeSequenceHandler handler)
	{
		escapeSequenceHandler = handler;
	}

	/**
	 * @return the raw text of the segment being parsed
	 */
	public String getCurrentSegment()
	{
		return currentSegment;
	}

	/**
	 * @return the raw text of the field repetition being parsed
	 */
	public String getCurrentField()
	{
		return currentField;
	}

	public void parseMessage() throws MessageParserException
	{
		String[] segments = message.split("[\r\n]");
		for (int i = 0; i < segments.length; i++)
		{
			if (segments[i].length() > 0)
			{
				parseSegment(segments[i]);
			}
		}
	}

	private void parseSegment(String segment)
	{
		currentSegment = segment;
		String delimiter = messageInfo.getFieldDelimeter();
		String[] fields = StringHelper.split(segment, delimiter);
		String name = fields[0];

		fire(BEGIN_SEGMENT, name, 0, 0, 0, segment);
		int fieldIndex = 1;
		int first = 1;
		if (HEADER.equals(name) && fields.length > 1)
		{
			// MSH-1 is the separator itself, MSH-2 the encoding characters: neither is split
			currentField = delimiter;
			fire(BEGIN_FIELD, name, 1, 0, 0, delimiter);
			fire(END_FIELD, name, 1, 0, 0, delimiter);
			currentField = fields[1];
			if (fields[1].length() > 0)
			{
				fire(BEGIN_FIELD, name, 2, 0, 0, fields[1]);
				fire(END_FIELD, name, 2, 0, 0, fields[1]);
			}
			fieldIndex = 3;
			first = 2;
		}
		for (int f = first; f < fields.length; f++, fieldIndex++)
		{
			parseField(name, fieldIndex, fields[f]);
		}
		fire(END_SEGMENT, name, 0, 0, 0, segment);
	}

	private void parseField(String name, int fieldIndex, String field)
	{
		String[] repetitions = StringHelper.split(field, messageInfo.getRepetitionSeparator());
		// the last non-empty repetition ends the field
		int last = repetitions.length - 1;
		while (last >= 0 && repetitions[last].length() == 0)
		{
			last--;
		}
		if (last == -1)
		{
			return;
		}
		currentField = repetitions[0];
		fire(BEGIN_FIELD, name, fieldIndex, 0, 0, field);
		for (int r = 0; r <= last; r++)
		{
			String repetition = repetitions[r];
			if (repetition.length() == 0)
			{
				continue;
			}
			currentField = repetition;
			String[] components = StringHelper.split(repetition, messageInfo.getComponentSeparator());
			for (int c = 0; c < components.length; c++)
			{
				parseComponent(name, fieldIndex, c + 1, components[c]);
			}
			fire(r < last ? REPEAT_FIELD : END_FIELD, name, fieldIndex, 0, 0, repetition);
		}
	}

	private void parseComponent(String name, int fieldIndex, int componentIndex, String component)
	{
		if (component.length() == 0)
		{
			return;
		}
		fire(BEGIN_COMPONENT, name, fieldIndex, componentIndex, 0, component);
		String[] subcomponents = StringHelper.split(component, messageInfo.getSubcomponentSeparator());
		for (int s = 0; s < subcomponents.length; s++)
		{
			if (subcomponents[s].length() > 0)
			{
				fire(BEGIN_SUBCOMPONENT, name, fieldIndex, componentIndex, s + 1, subcomponents[s]);
				fire(END_SUBCOMPONENT, name, fieldIndex, componentIndex, s + 1, subcomponents[s]);
			}
		}
		fire(END_COMPONENT, name, fieldIndex, componentIndex, 0, component);
	}

	private void fire(int type, String name, int field, int component, int subcomponent, String text)
	{
		if (escapeSequenceHandler != null)
		{
			text = escapeSequenceHandler.handle(text, messageInfo);
		}
		HL7MessageParserEvent event = new HL7MessageParserEvent(name, field, component, subcomponent, text);
		for (int i = 0; i < listeners.size(); i++)
		{
			HL7MessageParserListener listener = listeners.get(i);
			switch (type)
			{
				case BEGIN_SEGMENT:
					listener.beginSegment(event);
					break;
				case END_SEGMENT:
					listener.endSegment(event);
					break;
				case BEGIN_FIELD:
					listener.beginField(event);
					break;
				case REPEAT_FIELD:
					listener.repeatField(event);
					break;
				case END_FIELD:
					listener.endField(event);
					break;
				case BEGIN_COMPONENT:
					listener.beginComponent(event);
					break;
				case END_COMPONENT:
					listener.endComponent(event);
					break;
				case BEGIN_SUBCOMPONENT:
					listener.beginSubcomponent(event);
					break;
				default:
					listener.endSubcomponent(event);
			}
		}
	}
}
