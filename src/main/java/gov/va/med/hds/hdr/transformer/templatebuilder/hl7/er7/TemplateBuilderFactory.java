/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

public class TemplateBuilderFactory {
}
