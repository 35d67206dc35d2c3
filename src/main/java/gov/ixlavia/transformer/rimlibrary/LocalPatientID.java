package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Identifier for a Patient local to the assigning authority. This class is not in the
 * current DMIM; However, several classes make use of it, so it is included.
 */
public class LocalPatientID extends DomainValue implements Serializable
{
    // domain: Combination of assigning authority and issuing authority.
    public AuthorityID domain;

    // id: An identifier.
    public String id;

    public LocalPatientID()
    {
    }

    public LocalPatientID(AuthorityID domain, String id)
    {
        this.domain = domain;
        this.id     = id;
    }

    /**
     * domain is copied through AuthorityID.clone, which always builds a plain AuthorityID even
     * when the original is a subclass.
     */
    public LocalPatientID(LocalPatientID lpid)
    {
        this.absent  = lpid.absent;
        if (lpid.reason != null)
            this.reason  = (QualifiedCode)lpid.reason.clone();
        if (lpid.domain != null)
            this.domain  = (AuthorityID)lpid.domain.clone();
        this.id      = lpid.id;
    }
    
    public Object clone()
    {
        return new LocalPatientID(this);
    }
    
    public void print(String indent)
    {
        if (printAbsent(indent)) return;

        System.out.println(indent + "LocalPatientID: " + id);
        if (domain != null)
            domain.print(indent);
    }

    public String toString()
    {
        // {0} takes id and {1} takes the domain text, or "" when there is no domain. A null id
        // prints as "null".
        String localPatIDStr = "  LocalPatientID: {0}{1}";
        return MessageFormat.  format(localPatIDStr,
                                      id,
                                      (null != domain?domain.toString():""));
    }


    /**
     * The parameter id shadows the field, which is reached as this.id. domain is compared before
     * the id strings.
     */
    public boolean equals(LocalPatientID id)
    {
        if (id == null)
            return false;

        if (!super.equals(id))
            return false;

        if (domain == null) 
        {
            if (id.domain != null)
                return false;
        }
        else if (!domain.equals(id.domain))
            return false;

        if (this.id == null) 
        {
            if (id.id != null)
                return false;
        }
        else
            return this.id.equals(id.id);

            return true;
    }

}
