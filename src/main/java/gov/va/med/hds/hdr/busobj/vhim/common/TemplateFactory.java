/*
 * Keeps one shared factory, made when the class loads; each call returns a new lab template built
 * with the given name.
 */
package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.va.med.hds.hdr.busobj.vhim.lab.LabWebTopTemplate0205;

/**
 * Creates the templates that a message is mapped into.
 */
public class TemplateFactory
{
	private static TemplateFactory instance = new TemplateFactory();

	private TemplateFactory()
	{
	}

	public static TemplateFactory getInstance()
	{
		return instance;
	}

	public Template createLabWebTopTemplate0205(String templateName)
	{
		return new LabWebTopTemplate0205(templateName);
	}
}
