package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;

/**
 * The RdvSprDateToken class defines the Stored Procedure Request RPC date 
 * filter.
 *
 */
public class RdvSprDateTokenFilter extends AbstractTokenFilter
{
	

	/**
	 * The constructor.
	 * 
	 * @param subcomponentIndex The subcomponent this filter applies to.
	 */
	public RdvSprDateTokenFilter(int subcomponentIndex)
	{
		super("Stored Procedure Request", 
			4, 
			2, subcomponentIndex);
	}

	
	/**
	 * @see AbstractTokenFilter#doFilter(HL7MessageParserEvent)
	 */
	protected void doFilter(HL7MessageParserEvent event)
	{
		String dateParameter = event.getText();
		// Text of 9 or more characters keeps everything after the first 8. Null or shorter text is
		// blanked.
		if(null!=dateParameter && dateParameter.length()>=9)
		{
			dateParameter = dateParameter.substring(8);
			// Only a 7-character remainder is converted: the first three digits plus 1700 give the
			// year, e.g. "3240115" becomes "20240115". Other lengths, or a parse failure, leave
			// the text as it was.
			if(dateParameter.length()==7)
			{
				try{
					int year = 1700+Integer.parseInt(dateParameter.substring(0,3));
					dateParameter = year+dateParameter.substring(3);
					
					event.setText(dateParameter);
				}catch (Exception e){
					IMSException.getIMSException("Error parsing RPC input date. Original date: "+dateParameter, e);
				}
			}
		}else{
			event.setText("");
		}
	}
	
}
