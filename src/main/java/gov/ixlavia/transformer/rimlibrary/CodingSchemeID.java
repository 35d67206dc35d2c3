package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

/**
 * @note An automated equivalent of this class would be a qualified_code class that
 * can only have naming_entity's whose value is a member of the Coding scheme
 * HL7 vocabulary table. These naming_entity's refer to specific instances of
 * taxonomies. As a result of having a fixed set, taxonomies that are not in the
 * original set must be added to the vocabulary table.
 */
public class CodingSchemeID extends AuthorityID implements Serializable
{

    public CodingSchemeID()
    {
    }

    public CodingSchemeID(int authority, String naming_entity)
    {
        this.authority      = authority;
        this.naming_entity  = naming_entity;
    }

    /**
     * Copies only authority and naming_entity. absent and reason keep their defaults.
     */
    public CodingSchemeID(AuthorityID a)
    {
        authority       = a.authority;
        naming_entity   = a.naming_entity;
    }       

    /**
     * obj must be a CodingSchemeID to compare equal. Any other type returns false.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        return obj instanceof CodingSchemeID && this.equals((CodingSchemeID) obj);
    }
    
    /**
     * Unlike the inherited comparison, absent and reason are not compared here.
     */
    public boolean equals(CodingSchemeID o)
    {
        if (o == null)
            return false;
        
        if (o.authority != authority)
            return false;
        
        if (naming_entity == null) 
        {
            if (o.naming_entity != null)
                return false;
        }
        else if (!naming_entity.equals(o.naming_entity))
            return false;
        
        return true;
    }

    /**
     * A constant hash gives every instance the same value, so equal objects always share a hash.
     */
    public int hashCode()
    {
        return 1234567891;
    }

    public String toString()
    {
        String indent = "  ";
        return  indent + "CodingSchemeID: " +
                "naming_entity: "           + naming_entity      +
                ", authority: "             + authority;
    }


    /**
     * The => and <= markers make an empty naming_entity or surrounding spaces visible.
     */
    public void print(String indent)
    {
        System.out.println(
                  indent + "CodingSchemeID: " +
                  "=>"      + naming_entity           + "<=" +
                  ", authority: "                     + authority);
    }
}
