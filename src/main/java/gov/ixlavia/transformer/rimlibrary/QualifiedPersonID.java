/*
 * Represents a person identifier string within an AuthorityID domain; the copy constructor backs
 * clone(), cloning the domain and reason when set.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

public class QualifiedPersonID extends DomainValue implements Serializable {

	public AuthorityID domain;
	public String id;
	
    /**
     * Both fields start null, so toString then shows "  QualifiedPersonID: null".
     */
    public QualifiedPersonID(){
    }

    public QualifiedPersonID(AuthorityID d, String i){
    	domain = d;
    	id = i;
    }
    
    public QualifiedPersonID(QualifiedPersonID qpID) {
    	super();
		if (qpID.domain != null)
			domain = (AuthorityID)qpID.domain.clone();
    	id = qpID.id;
    	absent = qpID.absent;
    	if (qpID.reason != null)
    		reason = (QualifiedCode)qpID.reason.clone();
	}


	public Object clone () {
    	return new QualifiedPersonID(this);
    }
    
	public void print(String indent){
		if (printAbsent(indent)) {
			return;
		}
		System.out.println(indent + "QualifiedPersonID: " + id);
		// The domain prints on its own line, using the caller's indent.
		if (domain != null)
			domain.print(indent);
	}
    
	public String toString(){
		StringBuffer sb = new StringBuffer("  QualifiedPersonID: " + id);
		if (domain != null)
			sb.append(domain.toString());
		return sb.toString();
	}
	

	/**
	 * The parameter shadows the id field, so this.id is this object's string and id.id is the
	 * other object's string.
	 */
	public boolean equals(QualifiedPersonID id){
    	if (id == null)
    		return false;
    	if (!super.equals(id))
    		return false;

    	if (domain == null) {
    		if (id.domain != null)
    			return false;
    	}
    	else if (!domain.equals(id.domain))
    		return false;
    	if (this.id == null){
    		if (id.id != null)
    			return false;
    	}
    	else if (!this.id.equals(id.id))
    		return false;

    	return true;
    }

}
