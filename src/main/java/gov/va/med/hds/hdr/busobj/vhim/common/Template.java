package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for templates holding message meta data and a list of observations.
 *
 *
 */
public abstract class Template<T> implements MessageMetaData, Serializable
{

    protected String templateName;

    protected String facilityId;

    protected String messageControlId;

    protected String messageType;

    protected String sendingApplication;

    protected String version;

    protected String errorSection;

    // datetime type
    protected String clinicallyRelevantDate;


    /**
     * Kept in insertion order. add prevents equal observations from appearing twice.
     */
    protected List<T> observations = new ArrayList<T>();



    protected Date lastUpdateDate;

    public Template(String templateName)
    {
        setTemplateName(templateName);
    }

    /**
     * Every template has an identifier defined by its subclass.
     *
     * @return Template identifier.
     */
    public abstract String getClinicalId();

    /**
     * Store this template.
     *
     * @throws Exception When storing fails.
     */
    public abstract void store() throws Exception;

    /**
     * @return The collection of observations.
     */
    public List<T> getObservations()
    {
        return observations;
    }

    /**
     * Append the given data to the observations.
     */
    public void setObservations(List<T> data)
    {


        // Appends rather than replaces, and bypasses the merge in add, so duplicates can enter
        // this way. A null list throws NullPointerException.
        for (T t : data) {
            observations.add(t);
        }

    }

    /**
     * Add the given data tree, merging it into an equal observation if one exists.
     *
     */
    public void add(T data)
    {

        // indexOf relies on the element type's equals, so the merge target is the first equal
        // observation.
        int idx = observations.indexOf(data);

        if (idx != -1)
        {
            // attempt a merge.
            T t = observations.get(idx);

            // When the equal observation is not Mergeable, the new data is dropped.
            if (t instanceof Mergeable)
            {

                Mergeable m = (Mergeable) t;

                m.merge(data);
            }
        }
        else
        {
            observations.add(data);
        }

    }

    /**
     * Add the given data tree.
     *
     */
    public void addObservation(T data)
    {
        add(data);
    }

    /**
     * @return Error section.
     */
    public String getErrorSection()
    {
        return this.errorSection;
    }

    /**
     * Set the error section.
     */
    public void setErrorSection(String errorSection)
    {
        this.errorSection = errorSection;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String s)
    {
        this.templateName = (null == s || 0 == s.length()) ? null : s;
    }

    /**
     * Return a simple bean string.
     */
    public String toString()
    {
        return BeanHelper.objectToString(this);
    }

    /**
     * Equal when the template name and the clinical ID match.
     */
    public boolean equals(Object obj)
    {
        boolean equals = (this == obj);
        // The assignment sets equals to the instanceof result, so an object that is not a Template
        // is never equal.
        if (!equals && (equals = (obj instanceof Template)))
        {

            // Both sides call getClinicalId, so equality and hashing depend on subclasses
            // returning a stable value.
            String thisClinicalId = this.getClinicalId();
            Template that = (Template) obj;

            String templateName = that.getTemplateName();
            String clinicalId = that.getClinicalId();

            equals = ((templateName == this.templateName || (BeanHelper.isNull(templateName) && BeanHelper.isNull(this.templateName)) || (null != templateName && templateName
                    .equals(this.templateName))));
            if (equals)
            {
                equals = ((clinicalId == thisClinicalId
                        || (BeanHelper.isNull(clinicalId) && BeanHelper.isNull(thisClinicalId)) || (null != clinicalId && clinicalId
                        .equals(thisClinicalId))));
            }
        }
        return equals;
    }

    /**
     * Hash code from the class, the template name and the clinical ID.
     *
     */
    public int hashCode()
    {
        return (BeanHelper.objectHashCode(getClass(), new Object[]{templateName, getClinicalId()}));
    }

    public Date getLastUpdateDate()
    {
        return this.lastUpdateDate;
    }

    public void setLastUpdateDate(final Date lastUpdateDate)
    {
        this.lastUpdateDate = lastUpdateDate;
    }

    protected String messageDateTime;


    public void setLastUpdateDate(String lastUpdateDate) {

        // Null leaves both dates unchanged. The facility id must be set first because it feeds the
        // normalization. This also fills messageDateTime, so getMessageDateTime returns the
        // normalized string.
        if (lastUpdateDate != null) {
            // convert to ISO

            messageDateTime = DateTimeUtility.normalizeDateString(lastUpdateDate, this.getFacilityId());

            // and then to a milliseconds.

            this.setLastUpdateDate(new Date(DateTimeUtility.getMilliSecond(messageDateTime)));

        }


    }



    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityId() {
        return facilityId;
    }


    public void setMessageControlId(String messageControlId) {
        this.messageControlId = messageControlId;
    }

    public String getMessageControlId() {
        return messageControlId;
    }

    public String getMessageDateTime() {
        // derive from the last update date in the facility's time zone
        if (null == messageDateTime)
        {
            // Computed once and cached. lastUpdateDate must be set when no date string was given
            // earlier, or getTime throws NullPointerException. Later changes made through the Date
            // setter do not refresh the cached value.
            messageDateTime = DateTimeUtility.getISOTime(lastUpdateDate.getTime(), DateTimeUtility.getTimezoneFor(
                    this.getFacilityId(), null));
        }
        return messageDateTime;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setSendingApplication(String sendingApplication) {
        this.sendingApplication = sendingApplication;
    }

    public String getSendingApplication() {
        return sendingApplication;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }


    public void setClinicallyRelevantDate(String clinicallyRelevantDate) {
        this.clinicallyRelevantDate = clinicallyRelevantDate;
    }

    public String getClinicallyRelevantDate() {
        return clinicallyRelevantDate;
    }


}
