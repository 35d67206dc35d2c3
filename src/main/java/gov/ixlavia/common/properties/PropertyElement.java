package gov.ixlavia.common.properties;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Wraps one dom4j Element or Attribute. Every accessor switches on the type set in the
 * constructor.
 */
public class PropertyElement {
	/**
	 * These are the type codes. The default -1 means nothing is wrapped: every switch then falls
	 * through, so getters return null and setters do nothing.
	 */
	private static final int ATTRIBUTE = 0;
	private static final int ELEMENT = 1;

	/** the type of the property, it is either an ATTRIBUTE or ELEMENT */
	private int type = -1;

	/**
	 * the node underlying this property element. this is either an DOM4J
	 * Attribute or Element
	 */
	private Object wrapped;

	/** the key of this property, in most cases, this is the elements node key */
	private String propKey = null;

	/**
	 * all this default constructor does is set the wrapped variable to null
	 */
	public PropertyElement() {
		wrapped = null;
	}

	/**
	 * only returns true if the wrapped variable is null
	 */
	public boolean isEmpty() {
		return null == wrapped;
	}

	/**
	 * this is the constructor we will use in the property manager to instatiate
	 * a new PropertyElment object. we need to pass an Object parameter here
	 * because we may pass either a dom4j Attribute or an Element type. we set
	 * the type enumuration to the correct value.
	 */
	public PropertyElement(Object node) {
		// Any other node kind, or null, leaves type at -1 and wrapped at null, so isEmpty()
		// reports true.
		if (node instanceof Element) {
			this.type = ELEMENT;
			this.wrapped = node;
		} else if (node instanceof Attribute) {
			this.type = ATTRIBUTE;
			this.wrapped = node;
		}
	}

	/**
	 * used to return an XML element; returns null if this property does not
	 * wrap an Element
	 */
	public Element getElement() {
		return (this.type == ELEMENT) ? (Element) this.wrapped : null;
	}

	/**
	 * gets the value for either a node or and elements text
	 */
	public String getValue() {
		String value = null;
		Attribute attr = null;
		Element elem = null;
		switch (type) {
		case ATTRIBUTE:
			attr = (Attribute) this.wrapped;
			value = attr.getValue();
			break;
		case ELEMENT:
			elem = (Element) this.wrapped;
			value = elem.getText();
			break;
		}
		return value;
	}

	public void setValue(String value) {
		Attribute attr = null;
		Element elem = null;
		switch (type) {
		case ATTRIBUTE:
			attr = (Attribute) this.wrapped;
			attr.setValue(value);
			break;
		case ELEMENT:
			elem = (Element) this.wrapped;
			elem.setText(value);
			break;
		}
	}

	@Override
	public String toString() {
		// Returns null for an empty property.
		return getNodeName();
	}

	/** gets all of the child element nodes for this element */
	public PropertyElement[] getChildProperties() {

		Vector<PropertyElement> children = new Vector<PropertyElement>();
		if (this.wrapped != null && this.type == ELEMENT) {
			Element e = (Element) this.wrapped;
			// elementIterator yields child elements only, never attributes or text.
			for (Iterator iter = e.elementIterator(); iter.hasNext();) {
				children.add(new PropertyElement(iter.next()));
			}
		}
		// Gives an empty array, not null, when there are no children or this wraps an attribute.
		return children.toArray(new PropertyElement[children.size()]);
	}

	/** gets the child element nodes with the given name for this element */
	public PropertyElement[] getChildProperties(String name) {
		Vector<PropertyElement> children = new Vector<PropertyElement>();
		if (this.wrapped != null && this.type == ELEMENT) {
			Element e = (Element) this.wrapped;
			// Matches on element name only, in document order.
			for (Iterator iter = e.elementIterator(name); iter.hasNext();) {
				children.add(new PropertyElement(iter.next()));
			}
		}
		return children.toArray(new PropertyElement[children.size()]);
	}

	/**
	 * If the PropertyElement is of type Element, returns the value of the
	 * Elements attribute with the given name. If the PropertyElement is of type
	 * Attribute, returns the attributes value when its name matches
	 */
	public String getAttribute(String name) {
		String value = null;
		Attribute attr = null;
		Element elem = null;

		switch (type) {
		case ATTRIBUTE: {
			attr = (Attribute) this.wrapped;
			// On an attribute only a matching name yields the value; any other name gives null.
			if (attr.getName().equals(name)) {
				value = attr.getValue();
			}
			break;
		}
		case ELEMENT: {
			elem = (Element) this.wrapped;
			value = elem.attributeValue(name);
			break;
		}
		}
		return value;
	}

	/**
	 * sets the value for a given attribute key
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, String value) {
		Attribute attr = null;
		Element elem = null;
		switch (type) {
		case ATTRIBUTE: {
			attr = (Attribute) this.wrapped;
			// A name that does not match is ignored silently.
			if (attr.getName().equals(name)) {
				attr.setValue(value);
			}
			break;
		}
		case ELEMENT: {
			elem = (Element) this.wrapped;
			// addAttribute creates the attribute, or replaces its value if it already exists.
			elem.addAttribute(name, value);
			break;
		}
		}
	}

	/** get a list of this elements attributes */
	public List getAttributes() {
		List l = null;
		if (this.wrapped != null && this.type == ELEMENT) {
			Element elem = (Element) this.wrapped;
			// Returns null, not an empty list, when this wraps an attribute or nothing.
			l = elem.attributes();
		}
		return l;
	}

	/**
	 * gets the node/element name, if this is an element; i.e. <periodlength>90
	 * days</periodlength> this method will return <code>periodlength</code> as
	 * the node name; see also getTagName for an alias of this method
	 */
	public String getNodeName() {
		String nodeName = null;
		Attribute attr = null;
		Element elem = null;
		switch (type) {
		case ATTRIBUTE:
			attr = (Attribute) this.wrapped;
			nodeName = attr.getName();
			break;
		case ELEMENT:
			elem = (Element) this.wrapped;
			nodeName = elem.getName();
			break;
		}
		return nodeName;
	}

	/**
	 * alias of getNodeName
	 */
	public String getTagName() {
		return this.getNodeName();
	}

	/**
	 * checks to see if an attribute exists or not, returns true if found
	 * otherwise; it returns false
	 */
	public boolean hasAttribute(String name) {
		boolean result = false;
		if (this.wrapped != null && this.type == ELEMENT) {
			Element e = (Element) this.wrapped;
			result = e.attribute(name) != null;
		}
		return result;
	}

	/**
	 * checks to see if any attributes exist for this element, returns true if
	 * greater than 0 otherwise it returns false
	 */
	public boolean hasAttributes() {
		boolean result = false;
		if (this.wrapped != null && this.type == ELEMENT) {
			Element e = (Element) this.wrapped;
			result = e.attributes().size() > 0;
		}
		return result;
	}

	/**
	 * @param key
	 */
	public void setKey(String key) {
		// The key becomes part of PropertyMgr's cache key when this element is used as a parent in
		// a lookup.
		this.propKey = key;
	}

	public String getKey() {
		return this.propKey;
	}

}
