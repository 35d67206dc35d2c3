/*
 * Empty base type; Short_seq extends it and TimeSeries holds one.
 */
package gov.ixlavia.transformer.rimlibrary;

public class ValueSeq
{

}
