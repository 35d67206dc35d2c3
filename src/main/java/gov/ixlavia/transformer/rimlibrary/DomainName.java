package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

/**
 * Domain identifiers are used to distinguish different "realms" within which
 * domain-specific identifiers, such as patient identifiers, can be interpreted.
 * This class is not in the current DMIM; however, several DMIM attributes make
 * use of this class for specifying unique identifiers..
 */
public class DomainName extends RealmName implements Serializable
{

}
