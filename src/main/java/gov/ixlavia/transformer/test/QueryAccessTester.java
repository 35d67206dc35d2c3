package gov.ixlavia.transformer.test;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.rpc.command.queryaccess.HL72JDOMDocumentAdapterFactory;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccess;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.dom4j.Document;

/**
 * Runs one clinical query through the query access service and reports how many observations came
 * back. QueryRepository starts it once per patient and template, from a parameter file it fills
 * in from test/qaparams.tplt.
 * <p>
 * Both files are read as properties. The session file names the configuration (app_props, a
 * classpath resource) and the application node (svc_name) the tester runs as. The parameter
 * file names the data source url (db_url; the data domain queried is the data source with that
 * url), the patient's ICN (pid), the template (template_name), the time span (start_date,
 * end_date) and the file the observations are written to (outfile).
 */
public class QueryAccessTester {

	private static Properties load(String fileName) throws IOException {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(fileName);

		try {
			props.load(in);
		}
		finally {
			in.close();
		}
		return props;
	}

	public static void main(String[] args) {
		if (2 != args.length) {
			System.err.println("java gov.ixlavia.transformer.test.QueryAccessTester sessionfile paramfile");
			System.exit(1);
		}

		try {
			Properties session = load(args[0]);
			Properties params = load(args[1]);
			new SupportComponents(session.getProperty("app_props"), "transformer", session.getProperty("svc_name"));

			// The url is matched in a double-quoted literal: data source urls may hold single quotes.
			String domain = PropertyMgr.getInstance("app_node_key").getProperty("datasources/datasource[property[@name='url']/@value=\""
				+ params.getProperty("db_url") + "\"]").getAttribute("id");
			String pid = params.getProperty("pid");
			String template = params.getProperty("template_name");

			ClinicalQueryAccess cqa = ServiceLocator.getInstance().getClinicalQueryAccessService(domain);
			Collection results = cqa.getPatientObservations(pid, template, params.getProperty("start_date"),
				params.getProperty("end_date"), null, new HL72JDOMDocumentAdapterFactory(template));

			FileWriter out = new FileWriter(params.getProperty("outfile"));
			for (Iterator iter = results.iterator(); iter.hasNext(); ) {
				out.write(((Document)iter.next()).asXML() + System.getProperty("line.separator"));
			}
			out.close();

			// QueryRepository echoes this line: some text and a blank must come before "Returned".
			System.out.println(domain + " " + pid + " " + template + ": Returned " + results.size() + " results.");
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
