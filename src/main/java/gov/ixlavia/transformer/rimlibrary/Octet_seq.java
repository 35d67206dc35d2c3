/*
 * Empty ValueSeq subclass that adds nothing beyond a no-argument constructor.
 */
package gov.ixlavia.transformer.rimlibrary;

public class Octet_seq extends ValueSeq {

	/**
	 * default constructor
	 */
	public Octet_seq()
	{

	}
}
