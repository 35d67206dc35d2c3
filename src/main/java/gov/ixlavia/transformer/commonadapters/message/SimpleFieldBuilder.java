package gov.ixlavia.transformer.commonadapters.message;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Builds a SimpleField and its subclasess 
 *
 */
public class SimpleFieldBuilder extends FieldBuilder {
		
	/** 
	 * Constructor
	 */
	public SimpleFieldBuilder() {
    	// nothing here
    }
	
	/** 
	 * Factory method for SimpleField subclasses
	 * 
	 * @param strType - the HL7 data type; the class created is the one named by this type followed by "Field"
	 * @param substr - the value of this field.
	 * 
	 * @return the SimpleField subclass,  null on failure
	 **/
	public Field createField(String strType, String substr, HL7MessageInfo messageInfo) {

        SimpleField vf = null;
        String packageName = PackageInfo.PACKAGE_PATH;
        // The class is found by naming convention: type "TM" loads
        // "gov.ixlavia.transformer.commonadapters.message.TMField". It must have a public no-argument
        // constructor and extend SimpleField.
        String className = packageName + "." + strType + "Field";
        String value = "";

        try {
            // The no-argument constructor sets the type code, so only the value needs setting
            // here.
            vf = (SimpleField)Class.forName(className).newInstance();
            vf.setValue(substr);
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Class not found when creating " + className);
            System.out.println(cnfe);
        } catch (java.lang.IllegalAccessException iae) {
            System.out.println(iae);
        } catch(java.lang.InstantiationException ie) {
            System.out.println(ie);
        }

        return vf;
	}//end create method
}
