package gov.ixlavia.transformer.rimlibrary;

/**
 * Adds no unique methods to its parent.
 */
public class Short_seq extends ValueSeq
{

}
