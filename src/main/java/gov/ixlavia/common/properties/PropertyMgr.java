package gov.ixlavia.common.properties;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.ResourceUtils;
import org.w3c.dom.DOMException;

/**
 * Loads an XML file from the classpath and answers XPath lookups relative to a search node. Named
 * instances are kept in a static table keyed by lower-cased name.
 */
public class PropertyMgr {
	/**
	 * This is the default properties file name to be used by the property
	 * manager
	 */
	public static final String PROPERTIES_FILENAME = "fhie_properties.xml";

	/**
	 * This is the default XPath for the root node for which the property
	 * manager is to use this will be passed to the XPath expression of the
	 * selectSingleNode;
	 */
	public static final String PROPERTIES_ROOT = "/properties/node";

	/**
	 * This is the constant to be used to determine which attribute is to be
	 * selected as part of the XPath.
	 */
	public static final String ID = "id";

	/**
	 * This constant that when combined together helps to build a look-up to a
	 * specific element.
	 */
	public static final String DOMAIN = "domain";

	/**
	 * The symbol is used to denote the attribute selector.
	 */
	public static final String ATTRIBUTE_SELECTOR = "@";

	/**
	 * This is the elements that we are trying to select on.
	 */
	public static final String ELEMENT_CHILD_PATH = "child::*";

	/**
	 * this value is the default key to be used by the multiple property
	 * managers
	 */
	public static final String DEFAULT = "default";

	public static final String APP_NODE = "app_node_key";

	/**
	 * Each manager holds its own document. Its init replaces it, and save() writes the document
	 * this manager read last.
	 */
	private Document doc = null;

	/**
	 * Stays null if the root XPath selects nothing or a non-element. Then getProperty(xpath)
	 * returns null and the searchNode-based methods fail.
	 */
	private Element searchNode = null;

	private String fileName = PROPERTIES_FILENAME;

	public URL fileURL;

	/** the cache of properties that have been searched on */
	private Map<String, Object> propCache = null;

	/** the xpath navigation to the root of the properties nodes */
	private String navPath = null;

	/**
	 * static Hashtable holding the named property managers
	 */
	private static Hashtable<String, PropertyMgr> managers = new Hashtable<String, PropertyMgr>();

	/**
	 * The property manager constructor can either be initiated with a filename
	 * and a root XPath to use. If this constructor is used, then the default
	 * value settings are void.
	 * 
	 * @param filename
	 * @param rootXPath
	 * @throws PropertyParseException
	 */
	public PropertyMgr(String filename, String rootXPath)
		throws PropertyParseException {
		// Checked before init, which would otherwise look up a null classpath resource.
		if (filename == null) {
			throw new PropertyParseException(DOMException.WRONG_DOCUMENT_ERR,
					"file name is null");
		} else if (rootXPath == null) {
			throw new PropertyParseException(DOMException.NOT_FOUND_ERR,
					"root path is null");
		}
		this.fileName = filename;
		this.navPath = rootXPath;
		init(rootXPath);
	}

	/**
	 * The property manager constructor can be initiated with a single root
	 * XPath to use. With this xpath, the filename will be the default
	 * "fhie_properties.xml".
	 * 
	 * @param rootXPath
	 * @throws PropertyParseException
	 */
	public PropertyMgr(String rootXPath) throws PropertyParseException {
		if (rootXPath == null) {
			throw new PropertyParseException(DOMException.NOT_FOUND_ERR,
					"root path is null");
		}
		this.navPath = rootXPath;
		init(rootXPath);
	}

	/**
	 * adds a property manager element to the static list of managers
	 * 
	 * @param name
	 * @param pm
	 */
	public static void addManager(String name, PropertyMgr pm) {
		if (name != null) {
			// Lower-casing makes "Default" and "default" the same manager. A null name is ignored,
			// and an existing entry is replaced.
			managers.put(name.toLowerCase(), pm);
		}
	}

	/**
	 * static method to return the default property manager
	 * 
	 * @return PropertyMgr
	 * @throws PropertyParseException
	 */
	public static PropertyMgr getInstance() {
		return getInstance(null, null, null);
	}

	/**
	 * static method to return a specific property manager
	 * 
	 * @param pmName
	 * @throws PropertyParseException
	 */
	public static PropertyMgr getInstance(String pmName) {
		return getInstance(pmName, null, null);
	}

	/**
	 * static method to return a specific property manager
	 * 
	 * @param pmName
	 * @param root
	 * @throws PropertyParseException
	 */
	public static PropertyMgr getInstance(String pmName, String root) {
		return getInstance(pmName, root, null);
	}

	/**
	 * static method to return a specific property manager
	 * 
	 * @param pmName
	 * @param root
	 * @param filename
	 * @throws PropertyParseException
	 */
	public static synchronized PropertyMgr getInstance(String pmName, String root,
			String filename) {
		// A null name selects the DEFAULT manager.
		if (pmName == null) {
			pmName = DEFAULT;
		}
		// so we can have different cases
		// but map to the same manager
		pmName = pmName.toLowerCase();
		// check to see if the property manager has been created already
		PropertyMgr pm = managers.get(pmName);
		// root and filename only take effect on the first call for a name. Later calls return the
		// stored manager whatever they pass.
		if (null == pm) {
			pm = new PropertyMgr((null != filename) ? filename : PROPERTIES_FILENAME,
					(null != root) ? root : PROPERTIES_ROOT);
			PropertyMgr.addManager(pmName, pm);
		}
		return pm;
	}

	/**
	 * Method attempts to find the named property defined in the FHIE properties
	 * file.
	 * 
	 * @param xpath
	 *            The name of the property and must be a valid XPath statement.
	 * @return The property, an empty property if it could not be found, or
	 *         null if there is no search root.
	 */
	public PropertyElement getProperty(final String xpath) {
		return getProperty(xpath, this.searchNode, "");
	}

	/**
	 * this method will disregard the property searchNode and search for the
	 * xpath relative to the parent node
	 * 
	 * @param xpath
	 * @param parent
	 */
	public PropertyElement getProperty(final String xpath,
			PropertyElement parent) {
		// A parent wrapping an attribute has no element, so this returns null.
		return getProperty(xpath, parent.getElement(), parent.getKey());
	}

	/**
	 * this method will disregard the property searchNode and search for the
	 * xpath relative to the parent node
	 * 
	 * @param xpath
	 * @param parent
	 * @param parentkey
	 */
	public PropertyElement getProperty(final String xpath, Element parent,
			String parentkey) {
		PropertyElement pe = null;
		// A null parent gives null rather than an empty property.
		if (null != parent) {
			// The key joins the parent's path, parent key and xpath; for example "/properties/node",
			// "" and "timeout" give "/properties/node//timeout". Misses are cached too, as empty
			// properties, so a failed lookup is not repeated until init clears the cache.
			String key = parent.getUniquePath() + "/" + parentkey + "/" + xpath;
			pe = (PropertyElement) this.propCache.get(key);
			if (pe == null) {
				Object found = parent.selectSingleNode(xpath);
				if (found != null) {
					pe = new PropertyElement(found);
				} else {
					pe = new PropertyElement();
				}
				this.propCache.put(key, pe);
			}
		}
		return pe;
	}

	/**
	 * returns an array of properties found with the xpath relative to the
	 * parent node
	 * 
	 * @param xPath
	 * @param parent
	 * @param parentkey
	 */
	public PropertyElement[] getProperties(final String xPath,
			Element parent, String parentkey) {
		// Unlike getProperty, a null parent is not checked here.
		String key = parent.getName() + "/" + parentkey + "/" + xPath;
		PropertyElement[] pe = (PropertyElement[]) this.propCache.get(key);
		if (pe == null) {
			List nodes = parent.selectNodes(xPath);
			pe = new PropertyElement[nodes.size()];
			for (int i = 0; i < nodes.size(); i++) {
				pe[i] = new PropertyElement(nodes.get(i));
			}
		}
		return pe;
	}

	public PropertyElement[] getProperties(final String xPath,
			PropertyElement pe) {
		return getProperties(xPath, pe.getElement(), pe.getKey());
	}
	/**
	 * returns an array of properties found with the xpath relative to the
	 * property manager root
	 */
	public PropertyElement[] getProperties(final String xPath) {
		return getProperties(xPath, this.searchNode,"");
	}

	/**
	 * changes the the property found by the xpath value relative to the search
	 * root
	 * 
	 * @param xpath
	 * @param value
	 */
	public synchronized void setProperty(final String xpath,
			final String value) {
		PropertyElement pe = null;
		// Changes the same dom4j node that cached properties wrap, so their getValue sees the new
		// value. A path that matches nothing yields an empty property and the set does nothing.
		pe = new PropertyElement(this.searchNode.selectSingleNode(xpath));
		pe.setValue(value);
	}

	/**
	 * write to the fhie default properties file
	 */
	public void save() {
		try {
			// Overwrites the file at the path of the URL resolved during init.
			save(ResourceUtils.getFile(this.fileURL).getPath());
		} catch (FileNotFoundException e) {
			// Errors are printed, not rethrown, so the caller gets no signal that the save failed.
			e.printStackTrace();
		}
	}

	/**
	 * write to a designated fhie properties file
	 * 
	 * @param filename
	 */
	public void save(String filename) {
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			FileOutputStream out = new FileOutputStream(filename);
			try {
				XMLWriter writer = new XMLWriter(out, format);
				writer.write(doc);
				writer.close();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String createAttrSelector(String key, String value) {
		// For example, ("id", "x") gives [@id="x"].
		StringBuffer buf = new StringBuffer("[@" + key + "=\"" + value + "\"]");
		return buf.toString();
	}

	/**
	 * Reload the designated properties datastore in the event that the file has
	 * been changed.
	 * 
	 * @param filename
	 *            The name of the fhie properties file that has changed.
	 */
	public void fileChanged(String filename) {
		// Compares against the name given at construction, not against a path.
		if (this.fileName.equals(filename)) {
			init(this.navPath);
		}
	}

	protected void init(String xPath) {
		try {
			// Cleared first so entries pointing into the previous document do not outlive a
			// reload.
			this.propCache = new Hashtable<String, Object>();
			this.fileURL = new ClassPathResource(this.fileName)
					.getURL();
			if (null != this.fileURL) {
				// parse the XML file
				SAXReader reader = new SAXReader();
				// read it into a document
				doc = reader.read(fileURL);
				// navigate to the root node
				Node node = doc.getRootElement().selectSingleNode(xPath);
				if (node instanceof Element) {
					this.searchNode = (Element) node;
				}
			}
		} catch (Exception ex) {
			// Any failure, including a missing file, becomes an unchecked PropertyParseException.
			throw new PropertyParseException(ex.toString());
		}

	}

	private static void printUsage() {
		System.out.println("java gov.ixlavia.common.properties.PropertyMgr <options>");
		System.out.println("    where options are:");
		System.out.println();
		System.out.println("    -f   Property filename.");
		System.out.println("    -h   Displays this message.");
		System.out.println("    -i   Run in interactive mode.");
		System.out.println("    -r   Set the root path, default is \"//properties\".");
		System.out.println("    -val Validate XML file against Schema and print status.");
	}

	public void readInput() {

		String input = null;
		PropertyElement pe = null;
		try {
			System.out.println("Running the property manager in interactive mode.");
			System.out.println("     Enter x to exit program.");
			DataInputStream dataIn = new DataInputStream(System.in);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					dataIn));
			while (true) {
				System.out.print("Enter the path > ");
				input = in.readLine();
				if (input == null || input.equalsIgnoreCase("x") || input.equalsIgnoreCase("exit")) {
					System.exit(0);
				}
				pe = this.getProperty(input);
				// pe is null only when there is no search node. A missed path prints as an empty
				// property, with null name and value.
				if (pe != null) {
					System.out.println("The property " + pe.getNodeName() + " = "
							+ pe.getValue());
				} else {
					System.out.println("Could not find the path: " + input);
				}
				input = null;
				pe = null;
			}
		} catch (IOException ex) {
			System.err.println("Can't read from `" + ex.getMessage() + "'");
			System.exit(1);
		}
	}

	public static void main(String[] argv) {

		PropertyMgr pm = null;
		// This differs from PROPERTIES_ROOT, which getInstance uses.
		String rootPath = "//properties";
		boolean validate = false;
		boolean interactive = false;
		String filename = PROPERTIES_FILENAME;
		try {
			if (argv.length > 0) {
				for (int i = 0; i < argv.length; i++) {
					if ("-h".equalsIgnoreCase(argv[i])) {
						printUsage();
						System.exit(0);
					} else if ("-r".equalsIgnoreCase(argv[i])) {
						// The option value is the next argument. If it is missing, the index
						// overrun is caught below and reported as a usage error.
						i++;
						rootPath = argv[i];
					} else if ("-f".equalsIgnoreCase(argv[i])) {
						i++;
						filename = argv[i];
					} else if ("-val".equalsIgnoreCase(argv[i])) {
						validate = true;
					} else if ("-i".equalsIgnoreCase(argv[i])) {
						interactive = true;
					}
				}
			}
			// Every failure here, whatever the cause, prints usage and exits with status 1.
			pm = new PropertyMgr(filename, rootPath);
			if (interactive) {
				pm.readInput();
			}
		} catch (Exception ex) {
			printUsage();
			System.err.println("The filename is incorrect.");
			System.exit(1);
		}
	}
}
