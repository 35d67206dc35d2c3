/*
 * Represents a code value together with the AuthorityID of its coding scheme; the copy constructor
 * backs clone(), cloning the scheme and reason and sharing the code string.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

public class QualifiedCode extends DomainValue implements Serializable {

	public AuthorityID coding_scheme_id;
    public String a_code;
	public String emptyString = new String();

    public QualifiedCode(){
    	coding_scheme_id = new AuthorityID (2, emptyString);
    	a_code = emptyString;
    }

    public QualifiedCode(AuthorityID id, String code){
    	coding_scheme_id = id;
    	a_code = code;
    }
    
    /**
     * Requires a non-null coding_scheme_id in the source, since it is cloned without a null check;
     * reason is cloned only when set.
     */
    public QualifiedCode(QualifiedCode qualifiedCode) {
		coding_scheme_id = (AuthorityID)qualifiedCode.coding_scheme_id.clone();
		a_code = qualifiedCode.a_code;
		absent = qualifiedCode.absent;
		if (qualifiedCode.reason != null)
			reason = (QualifiedCode)qualifiedCode.reason.clone();
	}


	@Override
		public Object clone() {
		return new QualifiedCode(this);
	}

	public void print(String indent) {
    	// The newline is written here only when there is no scheme; otherwise the scheme's print
    	// runs right after the code with a two-space indent.
    	System.out.print(new StringBuffer(indent).append("code: ").append(a_code).append(null == coding_scheme_id ? "\n" : ""));
    	if (coding_scheme_id != null)
    		coding_scheme_id.print("  ");
    }
    
    public String toString() {
    	return new StringBuffer ("  code: ")
    		.append(a_code)
    		.append(coding_scheme_id != null ? coding_scheme_id.toString() : "  ")
    		.toString();
    }
   
    
    /**
     * Two codes match when both the code and the coding scheme match.
     * @param qc the code to compare with
     * @return true if they match
     */
    public boolean equals(QualifiedCode qc) {
    	if (null == qc) { return false; }
    	boolean match = this == qc;
    	if ( ! match ) {
    		// The reference test lets two null codes match, and otherwise String.equals decides. A
    		// null scheme here matches only a null scheme, because match stays false after the
    		// reference test.
    		match = a_code == qc.a_code || (null != a_code && a_code.equals(qc.a_code));
    		if (match) {
    			if ( ! (match = coding_scheme_id == qc.coding_scheme_id)) {
    				if (null != coding_scheme_id) {
    					match = coding_scheme_id.equals(qc.coding_scheme_id);
    				}
    			}
    		}
    	}
    	return match;
   }
}
