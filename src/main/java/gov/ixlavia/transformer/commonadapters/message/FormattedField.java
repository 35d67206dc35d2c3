/*
 * Empty abstract layer; every behaviour comes from ComplexField.
 */
package gov.ixlavia.transformer.commonadapters.message;

public abstract class FormattedField extends ComplexField
{
}
