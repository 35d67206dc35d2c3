package gov.va.med.hds.hdr.transformer.template;

public class InstanceData 
{
	private String type 	= null;
	private String role 	= null;
	
	/**
	 * Only the first '(' and ')' matter: "subject(Person)" gives role "subject" and type "Person",
	 * "(Person)" gives an empty role, and text with no '(' is all role with an empty type.
	 */
	public InstanceData(String rawData) throws TemplateBuildingException
	{
		//
		// The raw data for an instance is of the following form
		//	instanceRole_or_attributeName(instanceType)
		//
		// The instanceRole_or_attributeName can be empty.  Everything before '(' is the role,
		// everything between '(' and ')' is the type.
		
		char[] buff = rawData.toCharArray();
		StringBuffer roleBuffer = new StringBuffer();
		StringBuffer typeBuffer = new StringBuffer();
		boolean isRoleData = true;
		for (int i = 0; i < buff.length; i++)
		{
			if (buff[i] == '(') 
			{
				isRoleData = false;
			}
			else if (buff[i] == ')')
			{
				// Anything after the first ')' is dropped.
				break;
			}
			else if (isRoleData)
			{
				roleBuffer.append(buff[i]);
			}
			else
			{
				typeBuffer.append(buff[i]);
			}
		}
		// Neither value is ever null, only possibly empty.
		setRole(roleBuffer.toString());
		setType(typeBuffer.toString());		
	}

	public String getRole() 
	{
		return role;
	}

	public void setRole(String role) 
	{
		this.role = role;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}
	

}
