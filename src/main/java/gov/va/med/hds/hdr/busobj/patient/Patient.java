package gov.va.med.hds.hdr.busobj.patient;

import org.dom4j.Document;

/**
 * Patient is an interface for a Patient business object. Other subsystem
 * business objects reference the patient using this interface in order 
 * to be decoupled from the underlying data encoding of the patient object.
 */
public interface Patient {
    // Patient template to use in getXMLDocument().
    static final String DEFAULT_TEMPLATE =
            "DNS:hdrims.DNS           /PatientTemplate";

    /** ANY type of correlation identifier valid in a Patient entity.  */
    public static final int TYPEID_ANY = 0;
    /** The Correlation Identifier identifying the Patient in the HDR-MR.  */
    public static final int TYPEID_CORRELATED = 1;
    /** The National Correlation Identifier localing the Patient in the NAMING-DB.  */
    public static final int TYPEID_NATIONAL  = 2;
    /** The LOCAL Patient Identifier localing the Patient in the NAMING-DB.  */
    public static final int TYPEID_LOCAL = 3;
    /** The Social Security Number (SSN) identifying the Patient.  */
    public static final int TYPEID_SSN = 4;

    /**
     * Get the date of birth for patient.
     * @return the date of birth for patient.
     */
    public String getDob();


    /**
     * Set the date of birth for patient.
     * @param dob date of birth for patient.
     */
    public void setDob(String dob);


    /**
     * Get the sex for patient.
     * @return the sex for patient.
     */
    public String getSex();


    /**
     * Set the sex for patient.
     * @param sex Sex for patient.
     */
    public void setSex(String sex);


    /**
     * Get the social security number for patient.
     * @return the social security number for patient.
     */
    public String getSsn();


    /**
     * Set the social security number for patient.
     * @param ssn String social security number for patient.
     */
    public void setSsn(String ssn);


    /**
     * Get the identifiers for the patient. 
     * @param idType the type of identifier to return.
     * @return an array of patient identifiers.
     */
    public PatientIdentifier[] getIdentifiers(int idType);


    /**
     * Get the first patient identifier for patient given an id type.
     * @param idType the type of identifier to return.
     * @return the first patient identifier or null.
     */
    public PatientIdentifier getFirstIdentifier(int idType);


    /**
     * Add a patient identifier to the patient.
     * @param id PatientIdentifier to add.
     * @param idType the type of identifer.
     */
    public void addIdentifier(PatientIdentifier id, int idType);


    /**
     * Remove a patient identifier from the patient.
     * @param id PatientIdentifier to remove.
     * @param idType the type of identifer.
     */
    public void removeIdentifier(PatientIdentifier id, int idType);


    /**
     * Get the first name for patient.
     * @return the first name for patient.
     */
    public String getFirstName();


    /**
     * Set the first name for patient.
     * @param inputFirstName first name for patient.
     */
    public void setFirstName(String inputFirstName);


    /**
     * Get the last name for patient.
     * @return the last name for patient.
     */
    public String getLastName();


    /**
     * Set the last name for patient.
     * @param inputLastName last name for patient.
     */
    public void setLastName(String inputLastName);


    /**
     * Get the middle name for patient.
     * @return the middle name for patient.
     */
    public String getMiddleName();


    /**
     * Set the middle name for patient.
     * @param inputMiddleName middle name for patient.
     */
    public void setMiddleName(String inputMiddleName);


    /**
     * Get the suffix for the patient's name.
     * @return the suffix for the patient's name.
     */
    public String getSuffix();


    /**
     * Set the suffix for the patient's name.
     * @param suffixName the suffix for the patient's name.
     */
    public void setSuffix(String suffixName);


    /**
     * Get an XML Document representation of patient.
     * @return an XML Document representation of patient.
     */
    public Document getXmlDocument();


    /**
     * Get the correlated ID for the patient for this domain.
     * @param dataDomain the domain to return the domain for.
     * @return the correlated ID.
     */
    public PatientIdentifier getCorrelatedIdForDomain(String dataDomain);
}
