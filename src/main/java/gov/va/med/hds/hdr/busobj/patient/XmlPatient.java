/*
 * Keeps one patient as a dom4j graph document and reads and edits its demographics and identifiers
 * through XPath. Reads select nodes by role and type under the patient instance and return their
 * text, with null meaning absent. Writes go through a TemplateBuilderHelper that finds or builds
 * attribute elements from dotted paths and sets their field text. Identifier lookups fill
 * placeholders in XPath templates with quoted values. All methods share the one document and
 * change it in place.
 */
package gov.va.med.hds.hdr.busobj.patient;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.template.TemplateBuilderHelper;
import gov.va.med.hds.hdr.transformer.template.TemplateBuildingException;
import gov.va.med.hds.hdr.transformer.template.XMLTemplateBuilderDelegate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * A Patient backed by the XML document in the patient field; every getter and setter acts on that
 * single document, so callers see changes made through any method.
 */
public class XmlPatient implements Patient
{
   /**
    * Placeholder tokens inside the XPath templates below; each is replaced by replaceFirst before
    * the query runs.
    */
   private static final String ID = "ID";
   private static final String DOMAIN = "DOMAIN";
   private static final String TYPECODE = "TYPECODE";

   /**
    * Matches one PatientIdentifier by its id field and its assigning facility's naming entity. It
    * checks type as well as role, so it is stricter than XP_IDENTIFIERS, and it ignores the type
    * code, so an id and domain pair matches whatever its type.
    */
   private static final String XP_FINDIDENTIFIER = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='List' and @role='identifiers']/" +
       "instance[@type='PatientIdentifier' and @role='patientIdentifier' " +
       "and attribute[@type='PlainText' and @name='id']/field='ID' and " +
       "attribute[@type='QualifiedName' and " +
       "@name='assigningFacility']/field[@name='authority_id." +
       "naming_entity']='DOMAIN']";
   /**
    * Selects every identifier instance by role alone, whatever its type code.
    */
   private static final String XP_IDENTIFIERS = 
       "//graph/instance[@role='patient']/" + 
       "instance[@role='identifiers']/" +
       "instance[@role='patientIdentifier']";
   /**
    * The TYPECODE token is replaced by a code from getIdentifierTypeCode, e.g. SS gives
    * field='SS'.
    */
   private static final String XP_IDENTIFIERBYTYPE = 
       "//graph/instance[@role='patient']/" + 
       "instance[@role='identifiers']/" +
       "instance[@role='patientIdentifier' and " +
       "attribute[@name='identifierTypeCode']/field='TYPECODE']";
   private static final String XP_DOB = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "attribute[@name='dateOfBirth']/field";
   private static final String XP_SEX = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "attribute[@name='sex']/field";
   private static final String XP_LASTNAME = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='PatientName']/" +
       "attribute[@name='lastName']/field";
   private static final String XP_FIRSTNAME = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='PatientName']/" +
       "attribute[@name='firstName']/field";
   private static final String XP_MIDDLENAME = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='PatientName']/" +
       "attribute[@name='middleName']/field";
   private static final String XP_SUFFIX = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='PatientName']/" +
       "attribute[@name='suffix']/field";
   /**
    * The identifier list element; removeIdentifier detaches matches from the first such list.
    */
   private static final String XP_FINDIDENTIFIERS = 
       "//graph/instance[@type='Patient' and @role='patient']/" +
       "instance[@type='List' and @role='identifiers']";

   /**
    * Relative paths, evaluated from each identifier element found by getIdentifiers.
    */
   private static final String RXP_PIID = "attribute[@name='id']/field";
   private static final String RXP_PIDOMAIN = 
       "attribute[@name='assigningFacility']/field" +
       "[@name='authority_id." + "naming_entity']";
      
   /**
    * The document every query and edit uses; set once by a constructor and never null after it.
    */
   private Document patient = null;
   private TemplateBuilderHelper templateBuilderHelper = null;

   /**
    * Starts from an empty document whose root is "graph", so the //graph paths above can match
    * once setters build the patient under it.
    */
   public XmlPatient() throws InvalidPatientDataException
   {
       this(DocumentHelper.createDocument(
              DocumentHelper.createElement("graph")));
   }
   /**
    * The helper is created before the null check, but a null document still throws
    * InvalidPatientDataException and no object is returned.
    */
   public XmlPatient(Document document)
       throws InvalidPatientDataException
   {
       templateBuilderHelper = 
           new TemplateBuilderHelper(new XMLTemplateBuilderDelegate());
       if (document == null)
       {
           throw new InvalidPatientDataException();
       }
       patient = document;
   }
   // Builds an XPath string literal for the value, using concat() when
   // it holds both quote characters.
   private static String toXPathLiteral(String value)
   {
       // Single quotes are the usual choice; a value with none can be wrapped in them directly.
       if (value.indexOf('\'') < 0)
       {
           return "'" + value + "'";
       }
       if (value.indexOf('"') < 0)
       {
           return "\"" + value + "\"";
       }
       // Each single quote becomes its own double-quoted piece, e.g. a'b"c gives
       // concat('a',"'",'b"c'). A null value fails at indexOf with a NullPointerException.
       return "concat('" + value.replace("'", "',\"'\",'") + "')";
   }
   /**
    * Deletes the identifier whose id and domain equal those of pid; if none matches the document
    * is left as it was.
    */
   public void removeIdentifier(PatientIdentifier pid, int idType)
   {
       try
       {
           // quoteReplacement stops $ and backslash in the value from being read as group
           // references by replaceFirst; the id placeholder is filled first, then the domain.
           String xpFindIdentifier = XP_FINDIDENTIFIER.replaceFirst(
               "'" + ID + "'",
               Matcher.quoteReplacement(toXPathLiteral(pid.getId())));
           xpFindIdentifier = xpFindIdentifier.replaceFirst(
               "'" + DOMAIN + "'",
               Matcher.quoteReplacement(toXPathLiteral(pid.getDomain())));
           Element identifier =
               (Element)patient.selectSingleNode(xpFindIdentifier);
           if (identifier != null)
           {
               // The match is removed from the first identifiers list under the patient, found by
               // a separate query.
               Element identifierList =
                   (Element)patient.selectSingleNode(
                   XP_FINDIDENTIFIERS);
               identifierList.remove(identifier);
           }
       } catch (Exception e)
       {
           IMSException imsException = IMSException.getIMSException(e,
               e.getMessage(), "XmlPatient.addIdentifier",
               ErrorCode.ADT_007,
               new String[] {pid.getDomain(), pid.getId() });
           throw new IllegalStateException(e.getMessage(), e);
       }
   }
   /**
    * Adds an identifier only when no identifier with the same id and domain exists, so a repeated
    * call changes nothing even if idType differs.
    */
   public void addIdentifier(PatientIdentifier pid, int idType)
   {
      try
      {
         String xpFindIdentifier = XP_FINDIDENTIFIER.replaceFirst(
             "'" + ID + "'",
             Matcher.quoteReplacement(toXPathLiteral(pid.getId())));
         xpFindIdentifier = xpFindIdentifier.replaceFirst(
             "'" + DOMAIN + "'",
             Matcher.quoteReplacement(toXPathLiteral(pid.getDomain())));
         Element identifier = 
            (Element)patient.selectSingleNode(xpFindIdentifier);
         // The id, type code and facility are written one after another through three getAttribute
         // calls with dotted paths, each followed by setFieldText.
         if (identifier == null)
         {
            // This call passes true where the two calls below pass false; the flag is the helper's
            // own, and the three calls stay in this order.
            Element idAttribute = 
                (Element)templateBuilderHelper.getAttribute(
                    patient.getRootElement(), 
                    "patient(Patient).identifiers(List)." +
                    "patientIdentifier(PatientIdentifier).id",
                    "PlainText", true, true);
            templateBuilderHelper.setFieldText(idAttribute,
                "value", pid.getId(), false, (char)0);
            Element typeCodeAttribute = 
                (Element)templateBuilderHelper.getAttribute(
                    patient.getRootElement(),
                    "patient(Patient).identifiers(List)." +
                    "patientIdentifier(PatientIdentifier)." +
                    "identifierTypeCode",
                    "PlainText", false, true);
            // For a type getIdentifierTypeCode does not map, the stored type code is the empty
            // string.
            templateBuilderHelper.setFieldText(typeCodeAttribute,
                "value", getIdentifierTypeCode(idType), false,
                    (char)0);
            Element assigningFacilityAttribute = 
                (Element)templateBuilderHelper.getAttribute(
                    patient.getRootElement(), 
                    "patient(Patient).identifiers(List)." +
                    "patientIdentifier(PatientIdentifier)." +
                    "assigningFacility",
                    "QualifiedName", false, true);
            templateBuilderHelper.setFieldText(
                assigningFacilityAttribute, 
                "authority_id.naming_entity",
                pid.getDomain(), false, (char)0);
         }
      }   
      catch (Exception e)
      {
         // As in removeIdentifier, the exception is rethrown as an unchecked IllegalStateException
         // after IMSException.getIMSException is called with ADT_007 and the domain and id.
         IMSException imsException = IMSException.getIMSException(e,
            e.getMessage(), "XmlPatient.addIdentifier", 
            ErrorCode.ADT_007, 
            new String[] { pid.getDomain(), pid.getId()} );
         throw new IllegalStateException(e.getMessage(), e);
      }
   }
   /**
    * Returns the text of the first node the path selects, or null when nothing matches; an empty
    * element gives an empty string, not null.
    */
   private String getPatientValue(String xpath)
   {
      String value = null;
      Node valueNode = patient.selectSingleNode(xpath);
      if (valueNode != null)
      {
          value = valueNode.getText();
      }
      return value;
   }
   public String getDob()
   {
      return getPatientValue(XP_DOB);
   }
   public String getSex()
   {
      return getPatientValue(XP_SEX);
   }
   public String getFirstName()
   {
      return getPatientValue(XP_FIRSTNAME);
   }
   public String getLastName()
   {
      return getPatientValue(XP_LASTNAME);
   }
   /**
    * Returns a new array that is never null; it is empty when nothing matches.
    */
   public PatientIdentifier[] getIdentifiers(int idType)
   {
       String xpath = null;
       // type 0 selects identifiers of every type
       if (idType == TYPEID_ANY)
       {
           xpath = XP_IDENTIFIERS;
       }
       else
       {           
           // Any type without a code maps to "", so the query then finds only identifiers with an
           // empty type code.
           xpath = XP_IDENTIFIERBYTYPE.
           replaceFirst(TYPECODE, getIdentifierTypeCode(idType));
       }
       List l = patient.selectNodes(xpath);
       Iterator iter = l.iterator();
       Vector v = new Vector();
       Element pid = null;
       Element id = null;
       Element domain = null;
       while (iter.hasNext())
       {
           pid = (Element)iter.next();
           id = (Element)pid.selectSingleNode(RXP_PIID);
           domain = (Element)pid.selectSingleNode(RXP_PIDOMAIN);
           // Entries lacking an id field or a facility naming entity are skipped rather than
           // returned with nulls.
           if ((id != null) && (domain != null))
           {
               v.add(new PatientIdentifier(domain.getText(), 
                   id.getText()));
          }
       }
       // The array keeps the order in which selectNodes returned the elements.
       return (PatientIdentifier[])v.toArray(new 
           PatientIdentifier[v.size()]);
   }
   /**
    * Returns null when there is no identifier of that type; otherwise the first one getIdentifiers
    * found.
    */
   public PatientIdentifier getFirstIdentifier(int idType)
   {
       PatientIdentifier first = null;
       PatientIdentifier[] pids = getIdentifiers(idType);
       if ((pids != null) && (pids.length > 0))
       {
           first = pids[0];
       }
       return first;
   }
   public String getMiddleName()
   {
      return getPatientValue(XP_MIDDLENAME);
   }
   /**
    * The SSN is the id of the first SS-typed identifier; its domain is ignored, and null means
    * none is stored.
    */
   public String getSsn()
   {
       String ssn = null;
       PatientIdentifier[] pids = 
           getIdentifiers(TYPEID_SSN);
       if ((pids != null) && (pids.length > 0))
       {
           ssn = pids[0].getId();
       }
       return ssn;
   }
   public String getSuffix()
   {
      return getPatientValue(XP_SUFFIX);
   }
   /**
    * The "DateTime" type string is passed to the helper here; the name setters pass "PlainText".
    */
   public void setDob(String dob)
   {
      try 
      {
         Element attribute = (Element)
            templateBuilderHelper.getAttribute(
            patient.getRootElement(), 
            "patient(Patient).dateOfBirth",
            "DateTime", false, true);
         // The date text is stored as given, with no format check here.
         templateBuilderHelper.setFieldText(attribute, "value",
             dob, false, (char)0);    
      } catch (TemplateBuildingException e)
      {
         // Builder failures become IllegalStateException with the cause kept;
         // IMSException.getIMSException is called with ADT_011 first.
         IMSException imsException = IMSException.getIMSException(e,
            e.getMessage(), "XmlPatient.setDob", ErrorCode.ADT_011,
                null);              
         throw new IllegalStateException(e.getMessage(), e);
      }
   }
   /**
    * Same pattern as setDob: find or build the sex attribute, then set its value field.
    */
   public void setSex(String sex)
   {
      try 
      {
         Element attribute = (Element)
            templateBuilderHelper.getAttribute(
            patient.getRootElement(), "patient(Patient).sex",
            "PlainText", false, true);
         templateBuilderHelper.setFieldText(attribute, "value", 
             sex, false, (char)0);    
      } catch (TemplateBuildingException e)
      {
         IMSException imsException = IMSException.getIMSException(e,
            e.getMessage(), "XmlPatient.setDob", ErrorCode.ADT_011,
                null);              
         throw new IllegalStateException(e.getMessage(), e);
      }
    }
    /**
     * Each name part lives under the same PatientName instance, reached by the
     * patientName(PatientName) step of the path.
     */
    public void setFirstName(String firstName)
    {
        try 
        {
           Element attribute = (Element)
              templateBuilderHelper.getAttribute(
              patient.getRootElement(), 
              "patient(Patient).patientName(PatientName)." +
              "firstName", "PlainText", false, true);
           templateBuilderHelper.setFieldText(attribute, "value",
               firstName, false, (char)0);  
        } catch (TemplateBuildingException e)
        {
           IMSException imsException = IMSException.getIMSException(e,
              e.getMessage(), "XmlPatient.setFirstName", 
              ErrorCode.ADT_011, null);              
           throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public void setLastName(String lastName)
    {
        try 
        {
            Element attribute = (Element)
                templateBuilderHelper.getAttribute(
                patient.getRootElement(), 
                "patient(Patient).patientName(PatientName)." +
                "lastName", "PlainText", false, true);
            templateBuilderHelper.setFieldText(attribute,"value", 
                lastName, false, (char)0);  
        } catch (TemplateBuildingException e)
        {
            IMSException imsException = IMSException.getIMSException(e,
            e.getMessage(), "XmlPatient.setLastName", 
                ErrorCode.ADT_011, null);              
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public void setMiddleName(String middleName)
    {
        try 
        {
            Element attribute = (Element)
                templateBuilderHelper.getAttribute(
                patient.getRootElement(), 
                "patient(Patient).patientName(PatientName)." +
                "middleName", "PlainText", false, true);
            templateBuilderHelper.setFieldText(attribute, "value",
                middleName, false, (char)0);  
        } catch (TemplateBuildingException e)
        {
            IMSException imsException = IMSException.getIMSException(e,
                e.getMessage(), "XmlPatient.setMiddleName", 
                ErrorCode.ADT_011, null);              
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public void setSsn(String ssn)
    {
        // The SSN is stored with an empty domain. Any SS entries already stored are removed
        // first, so getSsn returns the new value.
        PatientIdentifier[] oldSsns = getIdentifiers(TYPEID_SSN);
        // Removal runs before the add because addIdentifier skips a pair that already exists and
        // would leave older SSNs in front of the new one.
        for (int i = 0; i < oldSsns.length; i++)
        {
            removeIdentifier(oldSsns[i], TYPEID_SSN);
        }
        // If ssn is null, addIdentifier fails while quoting it and throws IllegalStateException
        // after the old SSNs are already gone.
        addIdentifier(new PatientIdentifier("", ssn), 
            TYPEID_SSN);
    }
    public void setSuffix(String suffix)
    {
        try 
        {
            Element attribute = (Element)
                templateBuilderHelper.getAttribute(
                patient.getRootElement(), 
                "patient(Patient).patientName(PatientName)." +
                "suffix", "PlainText", false, true);
            templateBuilderHelper.setFieldText(attribute, "value", 
                suffix, false, (char)0);  
        } catch (TemplateBuildingException e)
        {
            IMSException imsException = IMSException.getIMSException(e,
                e.getMessage(), "XmlPatient.setSuffix", 
                ErrorCode.ADT_011, null);              
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    /**
     * Returns the live document itself, so edits made to it show up in every later getter call.
     */
    public Document getXmlDocument()
    {
        return patient;
    }
    /**
     * Turns a TYPEID constant into the type code stored in identifierTypeCode; the XPath templates
     * and addIdentifier both rely on this one mapping.
     */
    private String getIdentifierTypeCode(int idType)
    {
        switch (idType)
        {
           case TYPEID_CORRELATED:
               return "IMS";
           case TYPEID_NATIONAL:
               return "NI";
           case TYPEID_LOCAL:
               return "PI";
           case TYPEID_SSN:
               return "SS";
            // Unmapped types, TYPEID_ANY among them, give "", which getIdentifiers avoids by
            // checking TYPEID_ANY first.
            default:
                return "";     
        }
    }

   /**
    * Returns the first correlated identifier whose domain equals dataDomain exactly, or null when
    * none does.
    */
   public PatientIdentifier getCorrelatedIdForDomain(String dataDomain) {
      // get the correlated ids
      PatientIdentifier cid = null;
      PatientIdentifier[] cids = getIdentifiers(TYPEID_CORRELATED);
      for (int i = 0; i < cids.length; i++) {
         // equals is case-sensitive, and a null dataDomain matches nothing, so null is returned.
         if (cids[i].getDomain().equals(dataDomain)) {
            cid = cids[i];
            break;
         }
      }
      return cid;
   }

    /**
     * Serialises the whole document with asXML.
     */
    public String toString()
    {
        return patient.asXML();
    }
}
