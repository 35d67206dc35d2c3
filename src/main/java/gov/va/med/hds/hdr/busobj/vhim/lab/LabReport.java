/*
 * Holds a lab report's completion time, stored as a Double, and its coded status, linked to one
 * LabTest. It is a persistable bean whose id and last update date have only private setters.
 */
package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;

public class LabReport implements Serializable, Persistable
{

    private Long id;
    private LabTest labTest;
    private Double reportCompleted;
    private CodedValue status;
    private Date lastUpdateDate;

    public Long getId()
    {
        return this.id;
    }
    private void setId(Long id)
    {
        this.id = id;
    }

    public Double getReportCompleted()
    {
        return this.reportCompleted;
    }

    public void setReportCompleted(Double reportCompleted)
    {
        this.reportCompleted = reportCompleted;
    }
    /**
     * Null or empty becomes null; any other string is converted by DateTimeUtility.isoTime2Double,
     * so both overloads leave the field as a Double or null.
     */
    public void setReportCompleted(String time)
    {
        this.reportCompleted = (time == null || (time.length() == 0)) ? null : DateTimeUtility.isoTime2Double(time);
    }

    public CodedValue getStatus()
    {
        return this.status;
    }

    public void setStatus(CodedValue status)
    {
        this.status = status;
    }

    public LabTest getLabTest()
    {
        return this.labTest;
    }

    /**
     * Sets only this side of the link; the LabTest is not updated here.
     */
    public void setLabTest(LabTest labTest)
    {
        this.labTest = labTest;
    }

    @Override
	public String toString()
    {
        return BeanHelper.objectToString(this);
    }

    public Date getLastUpdateDate()
    {
        return this.lastUpdateDate;
    }
    @SuppressWarnings("unused")
	private void setLastUpdateDate(Date lastUpdateDate)
    {
        this.lastUpdateDate = lastUpdateDate;
    }

}
