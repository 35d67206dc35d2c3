package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

/**
 * Adds no unique methods to its parent.
 */
public class RealmName extends AuthorityID implements Serializable
{

}
