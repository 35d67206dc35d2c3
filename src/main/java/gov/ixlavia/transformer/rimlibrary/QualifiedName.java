/*
 * Represents a local name qualified by an AuthorityID; the copy constructor backs clone(), cloning
 * the authority and reason when set and sharing the name string.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

public class QualifiedName extends DomainValue implements Serializable {
    public AuthorityID authority_id;
    public String local_name = "";

    public QualifiedName(){
    	authority_id = new AuthorityID();
    	local_name = "";
    }

    public QualifiedName(AuthorityID id, String name){
    	authority_id = id;
    	local_name = name;
    }
    
    public QualifiedName(QualifiedName qn) {
    	super();
    	if (qn.authority_id != null)
    		authority_id = (AuthorityID)qn.authority_id.clone();
    	local_name = qn.local_name;
    	absent = qn.absent;
    	if (qn.reason != null)
    		reason = (QualifiedCode)qn.reason.clone();
    }
    
    @Override
	public Object clone() {
    	return new QualifiedName(this);
    }

    /**
     * Without an authority the line is ended here; otherwise the authority prints right after the
     * name with a two-space indent.
     */
    public void print(String indent){
       System.out.print(indent + "name: " + local_name);
	   if (authority_id != null)
	   	   authority_id.print("  ");
	   else
		   System.out.println();
    }
 
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	String indent = "  ";
        sb.append(indent + "name: " + local_name);
    	if (authority_id != null)
    		sb.append(authority_id.toString());
    	else
    		sb.append(indent);
    	return sb.toString();
    }

    
    /**
     * Compares only the authority and the local name, null-safely. No call to super.equals is
     * made, so absent and reason play no part in this comparison.
     */
    public boolean equals (QualifiedName qc){
    	if (qc == null)
    		return false;

    	if (authority_id == null){
    		if (qc.authority_id != null)
    			return false;
    	}
    	else if (!authority_id.equals(qc.authority_id))
    		return false;
    	
    	if (local_name == null) {
    		if (qc.local_name != null)
    			return false;
    	}
    	else if (!local_name.equals(qc.local_name))
    		return false;
    	
    	return true;
    	
    }

}
