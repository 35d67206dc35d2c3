package gov.ixlavia.transformer.commonadapters.message;

/**
 * @todo Figure out proper values for components
 */
public class ADField extends FormattedField
{
	/**
	 * Constructor for default AD field, with empty value set.
	 */
	public ADField() {
		setType("AD");
		// Eight slots, in order: street, other designation, city, state, zip, country, address
		// type, other geographic info; each setter below writes one fixed index.
		values = new FieldComponent[8];
	}

	/**
	 * Constructor for AD field value and specified type and component count.
	 * @param values AD field components
	 */
	public ADField(FieldComponent[] values) {
		// setComponents swaps in a copy of values, whose length then wins; with fewer than eight
		// entries the setters for higher indexes throw ArrayIndexOutOfBoundsException.
		this();
		setComponents(values);
	}

	/**
	 * @not_implemented (Method not implemented)
	 * @return Not implemented (return null)
	 */
	public String toCOASFormat() { return null; }

    /**
     * Sets the street address.
     * @param street street address
     */
	public void setStreet(String street) {
		// A null street still stores a FieldComponent, so the slot is not left null.
		values[0] = new FieldComponent(street);
	}
    /**
     * Sets the other designation (apartment, suite, etc.).
     * @param other designation
     */
	public void setOther(String other) {
		values[1] = new FieldComponent(other);
	}
    /**
     * Sets the city.
     * @param city name
     */
	public void setCity(String city) {
		values[2] = new FieldComponent(city);
	}
    /**
     * Sets the state name.
     * @param state FIPS state designation
     */
	public void setState(String state) {
		values[3] = new FieldComponent(state);
	}
    /**
     * Sets the zip code.
     * @param zipcode FIPS ZIP code designation
     */
	public void setZip(String zipcode) {
		values[4] = new FieldComponent(zipcode);
	}

    /**
     * Sets the country code.
     * @param country ISO country code
     */
	public void setCountry(String country) {
		values[5] = new FieldComponent(country);
	}

    /**
     * Sets the address type.
     * @param type -- HL7 Table 0190
     */
	public void setADType(String type)
	{
		values[6] = new FieldComponent(type);
	}

	/** 
	 * Sets the other geographic information.
	 * @param other 
	 */
	public void setOtherGeoInfo(String other)
	{
		values[7] = new FieldComponent(other);
	}

	/**
	 * Sets the entire address at once.
	 * @param st street address
	 * @param other optional designator (Apt., Suite #, etc.)
	 * @param city city
	 * @param state FIPS state code
	 * @param zip FIPS zip code
	 * @param country ISO country designation
	 * @param type HL7 Table 0190 address code as a string
	 * @param otherGeo primarily for non-FIPS county/city entries
	 */
	public void setAddress(String st, String other, String city, String state, String zip, String country,
	String type, String otherGeo) {
		// Writes all eight slots, so nothing from an earlier address remains.
		setStreet(st);
		setOther(other);
		setCity(city);
		setState(state);
		setZip(zip);
		setCountry(country);
		setADType(type);
		setOtherGeoInfo(otherGeo);
	}
}
