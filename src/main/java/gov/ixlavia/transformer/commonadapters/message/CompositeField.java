package gov.ixlavia.transformer.commonadapters.message;

/**
 * @see ComplexField
 */
public abstract class CompositeField extends ComplexField
{
}
