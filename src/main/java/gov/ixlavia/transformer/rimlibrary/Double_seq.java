package gov.ixlavia.transformer.rimlibrary;

/**
 * A multi-valued Double number.
 * <p>
 * Note: this is only place holder for R-MIM completeness.
 */

public class Double_seq extends ValueSeq
{

}
