/*
 * Maps the authority names to the int codes 0 to 4, whose order matches the positions in the
 * values array.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

/**
 * Enum-style constants: OTHER, ISO, DNS, IDL, DCE.
 */
public class RegistrationAuthority implements Serializable
{
    public static int OTHER = 0;
    public static int ISO = 1;
    public static int DNS = 2;
    public static int IDL = 3;
    public static int DCE = 4;
    
    public static String[] values = 
      {"OTHER", "ISO", "DNS", "IDL", "DCE"};
      
    /**
     * Case-sensitive linear search: "DNS" returns 2, an unknown name returns -1, and null throws
     * NullPointerException.
     */
    public static int getEnumValue(String regAuth)
    {
        for (int i = 0; i<5; i++)
            if (regAuth.equals(values[i]))
                return i;
        
        return -1;
    } 
    
    /**
     * Codes outside 0 to 4, such as -1 or 5, yield null.
     */
    public static String getEnumString(int value)
    {
        return ((value >= 0) && (value <= 4)) ?
                values[value] : null;
    }   
}
