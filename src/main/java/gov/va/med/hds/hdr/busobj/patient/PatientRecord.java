package gov.va.med.hds.hdr.busobj.patient;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocatorException;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcessException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;

/**
 * PatientRecord provides a container for Patient identification information
 * contained within messages received from VA.
 */
// XXX - perhaps rename or remove the prefix stuff.
public class PatientRecord implements Patient {
    private static final String VA_DOMAIN = "FHIE.GOV/VA0";
    private static final String SSN_DOMAIN = "USSSA";
    /**
     * Shared by every instance and set only by the static block below.
     */
    private static String prefix;

    private int iDX;
    private String domain_id = null;
    private String station_id = null;
    private String lastName = null;
    private String firstName = null;
    private String middleName = null;
    private String suffixName = null;
    private String sSN = null;
    private String dOB = null;
    private String iCN = null;
    private String correlatedID = null;

    // XXX - add sex field
    /**
     * A patient identifier tagged with its identifier type.
     */
    public class Entry {
        /**
         * Expected to hold one of the Patient.TYPEID_* constants. Nothing checks the value.
         */
        int type;
        PatientIdentifier pi;

        /**
         * Create new Entry
         * @param type int Entry type
         * @param pi PatientIdentifier
         */
        public Entry(int type, PatientIdentifier pi) {
            this.type = type;
            this.pi = pi;
        }

        /**
         * @return Returns the pi.
         */
        public final PatientIdentifier getPi() {
            return pi;
        }

        /**
         * @param pi The pi to set.
         */
        public final void setPi(PatientIdentifier pi) {
            this.pi = pi;
        }

        /**
         * @return Returns the type.
         */
        public final int getType() {
            return type;
        }

        /**
         * @param type The type to set.
         */
        public final void setType(int type) {
            this.type = type;
        }
    }

    private List<Entry> ids = new ArrayList<Entry>();

    static {
        String namingEntityPrefix = "naming_entity_prefix";

        // Reuses the manager already registered for VA_DOMAIN, or creates and registers one so
        // later lookups share it. This runs once when the class loads.
        PropertyMgr pm = PropertyMgr.getInstance(VA_DOMAIN);
        if (null == pm) {
            pm = new PropertyMgr("/properties/node"
                    + "/domain[@id='" + VA_DOMAIN + "']");
            PropertyMgr.addManager(VA_DOMAIN, pm);
        }

        // The prefix always ends with "/", so prefix + station_id gives "pre/042" whether the
        // property holds "pre" or "pre/".
        String prefix_tst = pm.getProperty(namingEntityPrefix).getValue();
        if (prefix_tst.endsWith("/")) {
            prefix = prefix_tst;
        } else {
            prefix = prefix_tst + "/";
        }
    }

    /**
     * Creates a PatientRecord with only its local identification.
     * @param iDX
     * @param domain_id
     * @param station_id
     */
    public PatientRecord(int iDX, String domain_id, String station_id) {
        setIDX(iDX);
        setDomain(domain_id);
        setStationId(station_id);
        if (null != domain_id && 0 < domain_id.length()) {
            // A local identifier is added only when domain_id is non-empty, so a record without a
            // domain has none.
            ids.add(new Entry(Patient.TYPEID_LOCAL, new PatientIdentifier(
                    prefix + station_id, domain_id)));
        }
    }

    /**
     * Creates a PatientRecord from VA data
     *
     * @param domain_id String Data domain name patient resides under.
     * @param station_id String VA Station ID
     * @param lastName String Patient's last name.
     * @param firstName String Patient's first name.
     * @param middleName String Patient's middle name.
     * @param suffixName String ex: JR or III
     * @param sSN String Social Security Number.
     * @param dOB String Date of Birth.
     * @param iCN String VA Correlated Identifier.
     */
    public PatientRecord(int iDX, String domain_id, String station_id,
            String lastName, String firstName, String middleName,
            String suffixName, String sSN, String dOB, String iCN) {

        setIDX(iDX);
        setDomain(domain_id);
        setStationId(station_id);
        setFullName(lastName, firstName, middleName, suffixName);
        setSsn(sSN);
        setDob(dOB);
        setICN(iCN);

        // process and add domain identifier to the list of identifiers.
        if (null != domain_id && 0 < domain_id.length()) {
            // Entries are added in the order local, national, SSN, correlated.
            // getFirstIdentifier(TYPEID_ANY) depends on that order. Empty or null values add no
            // entry.
            ids.add(new Entry(Patient.TYPEID_LOCAL, new PatientIdentifier(
                    prefix + station_id, domain_id)));
        }

        // process and add national identifier to list of identifiers.
        if (null != iCN && 0 < iCN.length()) {
            ids.add(new Entry(Patient.TYPEID_NATIONAL, new PatientIdentifier(
                    VA_DOMAIN, iCN)));
        }

        // process and add SSN identifier to list of identifiers.
        if (null != sSN && 0 < sSN.length()) {
            ids.add(new Entry(Patient.TYPEID_SSN, new PatientIdentifier(
                    SSN_DOMAIN, sSN)));
        }

        if (null != correlatedID && 0 < correlatedID.length()) {
            ids.add(new Entry(Patient.TYPEID_CORRELATED, new PatientIdentifier(
                    VA_DOMAIN, correlatedID)));
        }
    }

    /**
     * Creates a PatientRecord as a copy of another PatientRecord.
     *
     * @param sourcePatient PatientRecord to copy.
     */
    public PatientRecord(PatientRecord sourcePatient) {
        // Identifiers are rebuilt from the source's fields, not copied from its list, so
        // identifiers added through addIdentifier are not carried over. Because getSsn() and
        // getDob() never return null, a source with no SSN gives the copy sSN "0" and an SSN
        // identifier of "0", and a missing DOB becomes "".
        setIDX(sourcePatient.getIDX());
        setDomain(sourcePatient.getDomain());
        setStationId(sourcePatient.getStationId());
        setFullName(sourcePatient.getLastName(), sourcePatient.getFirstName(),
                sourcePatient.getMiddleName(), sourcePatient.getSuffix());
        setSsn(sourcePatient.getSsn());
        setDob(sourcePatient.getDob());
        setICN(sourcePatient.getICN());

        // process and add domain identifier to the list of identifiers.
        if (null != domain_id && 0 < domain_id.length()) {
            ids.add(new Entry(Patient.TYPEID_LOCAL, new PatientIdentifier(
                    prefix + sourcePatient.getStationId(), sourcePatient
                            .getDomain())));
        }

        // process and add national identifier to list of identifiers.
        if (null != iCN && 0 < iCN.length()) {
            ids.add(new Entry(Patient.TYPEID_NATIONAL, new PatientIdentifier(
                    VA_DOMAIN, sourcePatient.getICN())));
        }

        // process and add SSN identifier to list of identifiers.
        if (null != sSN && 0 < sSN.length()) {
            ids.add(new Entry(Patient.TYPEID_SSN, new PatientIdentifier(
                    SSN_DOMAIN, sourcePatient.getSsn())));
        }

        if (null != correlatedID && 0 < correlatedID.length()) {
            ids.add(new Entry(Patient.TYPEID_CORRELATED, new PatientIdentifier(
                    VA_DOMAIN, sourcePatient.getICN())));
        }
    }

    /**
     * Gets the database identifier
     * @return Patient's Database ID
     */
    public int getIDX() {
        return iDX;
    }

    /**
     * Sets Database ID
     * @param iDX Patient's Database identifier
     */
    public void setIDX(int iDX) {
        this.iDX = iDX;
    }

    /**
     * Gets the naming domain patient is under
     * @return Patient's naming domain
     */
    public String getDomain() {
        return domain_id;
    }

    /**
     * Sets the naming domain patient is under
     * @param domain_id Patient's domain id
     */
    public void setDomain(String domain_id) {
        this.domain_id = domain_id;
    }

    /**
     * @param lastName Last Name
     * @param firstName First Name
     * @param middleName Middle Name
     * @param suffixName Name Suffix
     */
    public void setFullName(String lastName, String firstName,
            String middleName, String suffixName) {

        setLastName(lastName);
        setFirstName(firstName);
        setMiddleName(middleName);
        setSuffix(suffixName);
    }

    /**
     * Gets the Patient's last name
     * @return Last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Gets the Patient's last name in upper case
     * @return Last name
     */
    public String getLastNameU() {
        // Returns "" instead of null so callers can compare upper-cased names without null checks.
        // The same holds for the other ...U getters.
        if (lastName != null) {
            return lastName.toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * Sets the Patient's last name
     * @param lastName Last name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Gets the Patient's first name
     * @return First name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Gets the Patient's first name in upper case
     * @return First name
     */
    public String getFirstNameU() {
        if (firstName != null) {
            return firstName.toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * Sets the Patient's first name
     * @param firstName String
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Gets the Patient's middle name
     * @return middle name
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Gets the Patient's middle name in upper case
     * @return middle name
     */
    public String getMiddleNameU() {
        if (middleName != null) {
            return middleName.toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * Sets the Patient's middle name
     * @param middleName String
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Gets the Patient's name suffix
     * @return the patients suffix.
     */
    public String getSuffix() {
        return suffixName;
    }

    /**
     * Gets the Patient's name suffix in upper case
     * @return the patients suffix.
     */
    public String getSuffixNameU() {
        if (suffixName != null) {
            return suffixName.toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * Sets the Patient's name suffix
     * @param suffixName String
     */
    public void setSuffix(String suffixName) {
        this.suffixName = suffixName;
    }

    /**
     * Gets the Patient's Social Security Number
     * @return String
     */
    public String getSsn() {
        // A missing SSN reads as "0", so two records that both lack an SSN pass doSSNMatch and the
        // SSN step of doPatientMatch.
        if (sSN != null) {
            return sSN;
        } else {
            return "0";
        }
    }

    /**
     * Sets the Patient's Social Security Number
     * @param sSN String
     */
    public void setSsn(String sSN) {
        this.sSN = sSN;
    }

    /**
     * Gets the Patient's Date of Birth
     * @return String
     */
    public String getDob() {
        // A missing DOB reads as "", so two records without one compare equal.
        if (dOB != null) {
            return dOB;
        } else {
            return "";
        }
    }

    /**
     * Sets the Patient's Date of Birth
     * @param dOB String
     */
    public void setDob(String dOB) {
        this.dOB = dOB;
    }

    /**
     * Gets the Patient's ICN
     * @return String
     */
    public String getICN() {
        return iCN;
    }

    /**
     * Sets the Patient's ICN
     * @param iCN String
     */
    public void setICN(String iCN) {
        this.iCN = iCN;
    }

    /**
     * Gets the Patient's Station ID
     * @return String
     */
    public String getStationId() {
        return station_id;
    }

    /**
     * Sets the Patient's Station ID
     * @param station_id String
     */
    public void setStationId(String station_id) {
        this.station_id = station_id;

    }

    /**
     * Sets the Correlated Identifier
     *
     * @param correlated_Id Correlated ID to set
     */
    public void setCorrId(String correlated_Id) {
        this.correlatedID = correlated_Id;
    }

    /**
     * Gets the Correlated Identifier
     *
     * @return Correlated ID
     */
    public String getCorrId() {
        return this.correlatedID;
    }

    /**
     * Determines if ICN matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance to compare against.
     * @return true, if patient record ICNs match, otherwise false
     */
    public boolean doICNMatch(PatientRecord secondPatient) {
        // The comparison ignores case. This record's ICN must be non-null, while a null ICN on
        // secondPatient simply gives false.
        if (this.getICN().equalsIgnoreCase(secondPatient.getICN())) {
            return true;
        }
        return false;
    }

    /**
     * Determines if domain data matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance tha contains the two pieces
     *            of data to be compared.
     * @return true if data matches false if it doesn't match.
     */
    public boolean doLocalPatientMatch(PatientRecord secondPatient) {
        // Domain and station ID must both match, ignoring case. This record's domain and station
        // must be non-null.
        if (this.getDomain().equalsIgnoreCase(secondPatient.getDomain())
                && this.getStationId().equalsIgnoreCase(
                        secondPatient.getStationId())) {
            return true;
        }
        return false;
    }

    /**
     * Determines if name data matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance tha contains the two pieces
     *            of data to be compared.
     * @return true if last, first and middle names match, ignoring case.
     */
    public boolean doPatientNameMatch(PatientRecord secondPatient) {
        // The suffix is not compared. These getters do not default null to "", so this record's
        // last, first and middle names must be non-null.
        if (this.getLastName().equalsIgnoreCase(secondPatient.getLastName())
                && this.getFirstName().equalsIgnoreCase(
                        secondPatient.getFirstName())
                && this.getMiddleName().equalsIgnoreCase(
                        secondPatient.getMiddleName())) {
            return true;
        }
        return false;
    }

    /**
     * Determines if all data (ICN, local, name, Social Security Number (SSN),
     * date of birth) matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance tha contains the two pieces
     *            of data to be compared.
     * @return true all data (ICN, local, name, SSN, date of birth) matches for
     *         two PatientRecord objects.
     */
    public boolean doPatientMatch(PatientRecord secondPatient) {
        // Stops at the first mismatch. ICN, local IDs, names, SSN and DOB must all agree for a
        // true result.
        if (!doICNMatch(secondPatient)) {
            return false;
        }

        if (!doLocalPatientMatch(secondPatient)) {
            return false;
        }

        if (!doPatientNameMatch(secondPatient)) {
            return false;
        }

        if (!this.getSsn().equalsIgnoreCase(secondPatient.getSsn())) {
            return false;
        }

        if (!this.getDob().equalsIgnoreCase(secondPatient.getDob())) {
            return false;
        }

        return true;
    }

    /**
     * Determines if SSN matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance tha contains the two pieces
     *            of data to be compared.
     * @return true if SSN matches false if it doesn't match.
     */
    public boolean doSSNMatch(PatientRecord secondPatient) {
        if (!this.getSsn().equalsIgnoreCase(secondPatient.getSsn())) {
            return false;
        }
        return true;
    }

    /**
     * Determines if DOB matches for two PatientRecord objects.
     *
     * @param secondPatient PatientRecord instance tha contains the two pieces
     *            of data to be compared.
     * @return true if DOB matches false if it doesn't match.
     */
    public boolean doDOBMatch(PatientRecord secondPatient) {
        if (!this.getDob().equalsIgnoreCase(secondPatient.getDob())) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param pid PatientIdentifier
     * @param idType int Type/Tag for PID
     */
    public void addIdentifier(PatientIdentifier pid, int idType) {
        // Appends without checking for duplicates, so the same identifier and type can appear more
        // than once.
        ids.add(new Entry(idType, pid));
    }

    /**
     *
     * @param pid PatientIdentifier
     * @param idType int Type/Tag for PID
     */
    public void removeIdentifier(PatientIdentifier pid, int idType) {
        // Removes only the first entry whose type matches and whose identifier is equal by
        // equals(). A null pid matches an entry holding null. Nothing happens if no entry matches.
        for (Iterator<Entry> iter = ids.iterator(); iter.hasNext();) {
            Entry entry = iter.next();
            if (entry.getType() == idType && (pid == null
                    ? entry.getPi() == null : pid.equals(entry.getPi()))) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Is the PatientRecord associated with the data domain.
     * @param dataDomain
     * @return boolean
     */
    public boolean belongsTo(DataDomain dataDomain) {
        // The comparison ignores case and gives false when domain_id is null. dataDomain must be
        // non-null.
        return dataDomain.getName().equalsIgnoreCase(domain_id);
    }

    /**
     * Given a domain, return the correlated ID for the Patient, if any.
     *
     * @param dataDomain String domain of correlated ID to get
     * @return PatientIdentifier
     */
    public PatientIdentifier getCorrelatedIdForDomain(String dataDomain) {
        PatientIdentifier cid = null;
        PatientIdentifier[] cids =
                getIdentifiers(Patient.TYPEID_CORRELATED);
        for (int i = 0; i < cids.length; i++) {
            // The domain comparison is exact and case-sensitive, unlike belongsTo. The first match
            // wins, and null is returned when no correlated identifier has that domain.
            if (cids[i].getDomain().equals(dataDomain)) {
                cid = cids[i];
                break;
            }
        }

        return cid;
    }

    /**
     * Gets the DataDomain that the Patient belongs to.
     *
     * @return DataDomain
     */
    public DataDomain getDataDomain() {
        try {
            // A lookup failure is reported through IMSException and the method returns null, so
            // callers must handle a null DataDomain.
            return DataDomainLocator.getInstance().locate(domain_id);
        } catch (DataDomainLocatorException e1) {
            IMSException
                    .getIMSException(new AdtProcessException(
                            "An error occurred "
                                    + "while trying to locate the DataDomain object "
                                    + "for the domain: " + domain_id + ".", e1));

        }
        return null;
    }

    /**
     *
     * @param idType
     * @return First matching PatientIdentifier, or null if there is none
     */
    public PatientIdentifier getFirstIdentifier(int idType) {
        PatientIdentifier[] found = getIdentifiers(idType);
        // With TYPEID_ANY this is the earliest identifier in insertion order.
        return found.length > 0 ? found[0] : null;
    }

    /**
     * Get all identifiers of a particular type, or all identifiers if
     * TYPEID_ANY is given.
     * @param idType int Type/Tag of PatientIdentifier
     * @return PatientIdentifier
     */
    public PatientIdentifier[] getIdentifiers(int idType) {
        List<PatientIdentifier> l = new ArrayList<PatientIdentifier>();
        for (Iterator iter = ids.iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            // TYPEID_ANY matches every entry whatever its type. The result is never null, and it
            // is empty when nothing matches.
            if (Patient.TYPEID_ANY == idType || idType == entry.getType()) {
                l.add(entry.getPi());
            }
        }

        return l.toArray(new PatientIdentifier[l.size()]);
    }

    /**
     * PatientRecord has no XML representation.
     * @return null
     */
    public Document getXmlDocument() {
        // Always null, so callers needing XML must use another Patient implementation.
        return null;
    }

    /**
     *
     * @return Gender of Patient
     */
    public String getSex() {
        // TODO: PatientRecord does not have a sex field yet.
        return null;
    }

    /**
     *
     * @param sex Patient's Gender
     */
    public void setSex(String sex) {
        // TODO: PatientRecord does not have a sex field yet.
    }

    /**
     *
     * @return Naming Entity Prefix.
     */
    public String getPrefix() {
        return prefix;
    }
}
