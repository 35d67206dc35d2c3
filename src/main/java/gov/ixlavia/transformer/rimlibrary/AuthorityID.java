package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

/**
 * Information associated with an authority domain. This class is not in the
 * current DMIM; however, several domains make use of the authority domain to
 * qualify an identifying code..
 */
public class AuthorityID extends DomainValue implements Serializable
{
    /**
     * TWO must stay declared above authority: field initializers run in textual order, and
     * unboxing a still-null TWO would throw NullPointerException. The default authority is
     * therefore 2, outside the 0 and 1 listed below.
     */
    private final Integer TWO = new Integer(2);

// authority Indicates whether the coding_authority is ISO or HL7:
//                  - 0 = HL7
//                  - 1 = ISO
    public int       authority         = TWO;

// naming_entity: An identifier for the entity that defines the coding scheme.
//    - EXAMPLE Medical Dictionary for Regulatory Activities (MedDRA)
    public String    naming_entity;

    public AuthorityID()
    {
    }

    public AuthorityID(int authority, String naming_entity)
    {
        this.authority      = authority;
        this.naming_entity  = naming_entity;
    }

    /**
     * Copies field by field. reason gets its own clone, while the naming_entity string is shared.
     */
    public AuthorityID(AuthorityID a)
    {
        absent          = a.absent;
        if (a.reason != null)
            reason      = (QualifiedCode)a.reason.clone();
        authority       = a.authority;
        naming_entity   = a.naming_entity;
    }
    
    public Object clone()
    {
        return new AuthorityID(this);
    }

    public void print(String indent)
    {
        System.out.println(new StringBuffer(indent)
                           .append("AutorityID naming_entity: ")
                           .append(naming_entity)
                           .append(", authority: ")
                           .append(authority));
    }
    
    public String toString()
    {
        return new StringBuffer("  AutorityID naming_entity: ")
                           .append(naming_entity)
                           .append(", authority: ")
                           .append(authority).toString();
    }
    
    /**
     * The same instance always matches. Otherwise authority must be equal, and naming_entity must
     * be the same reference or equal by String.equals, so a null naming_entity matches only null.
     */
    public boolean equals(Object obj)
    {
        if ((null != obj) && obj instanceof AuthorityID)
        {
            AuthorityID auth = (AuthorityID)obj;
            
            boolean match = (this == auth);
            
            if (!match)
                if (match = authority == auth.authority)
                    if (!(match = naming_entity == auth.naming_entity))
                        if (null != naming_entity)
                            return naming_entity.equals(auth.naming_entity);

            return match;
        }
      
        return false;
    }
    
    public int hashCode()
    {
        // Only naming_entity feeds the hash; authority is left out. Equal objects therefore still
        // share a hash.
        return (naming_entity == null ? 0 : naming_entity.hashCode()) + TWO.hashCode();
    }
}
