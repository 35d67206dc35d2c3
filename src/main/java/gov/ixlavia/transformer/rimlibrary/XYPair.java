/*
 * A plain float point with no absent state; equals requires x and then y to match by float ==, so
 * NaN never equals itself.
 */
package gov.ixlavia.transformer.rimlibrary;

public class XYPair
{
	public float x;
	public float y;

    public void print(String indent) {
    	System.out.println(indent+"   x: "+x+", y: "+y);
    }

    public String toString() {
    	return "   x: "+x+", y: "+y;
    }
    
    public boolean equals(XYPair xyp) {
    	if (xyp == null)
    		return false;
    		
    	boolean result = (x == xyp.x);
    	if (result)
    		result = (y == xyp.y);
    		
    	return result;
    }
}
