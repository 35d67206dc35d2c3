package gov.ixlavia.transformer.rimlibrary;

/**
 * A multi-valued floating point number.
 * <p>
 * Note: this is only place holder for R-MIM completeness.
 */
public class Float_seq extends ValueSeq
{

}
