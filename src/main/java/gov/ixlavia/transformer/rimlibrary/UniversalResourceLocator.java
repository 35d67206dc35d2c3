/*
 * A locator with no fields of its own. Printing and toString give a fixed label, and equality
 * rests only on a non-null argument and the DomainValue check.
 */
package gov.ixlavia.transformer.rimlibrary;

public class UniversalResourceLocator extends DomainValue
{
    public void print(String indent) {
        if (printAbsent(indent))
            return;
            
        System.out.println(indent+"UniversalResourceLocator");
    }
    
    public String toString() {
        return "UniversalResourceLocator";
    }
    
    public boolean equals(UniversalResourceLocator url){
    	if (url == null)
    		return false;
    		
    	boolean result = super.equals(url);
    	if (!result)
    		return result;
    	else
    		return true;
    }
}
