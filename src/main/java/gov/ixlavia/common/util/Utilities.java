package gov.ixlavia.common.util;

public class Utilities
{
    private static final String DEFAULT_DELIMITER = ",";

    /**
     * StringArrayToDelimitedString
     *
     * This converts the parameter string array using the value of delimiter,
     * to it's corresponding string. Will return empty string on null or bogus
     * input.
     *
     * @param items - String array to parse
     * @param delimiter - delimiter to retrieve from the input array
     *
     * @return concatenation of given string Array with delimiters added
     */
    public static final String StringArrayToDelimitedString(String[] items,
                                                            String delimiter)
    {
        StringBuffer sb = new StringBuffer();
        // A null or empty array gives an empty string.
        if(null != items && 0 < items.length)
        {
            // A null delimiter falls back to a comma.
            if(null == delimiter) delimiter = DEFAULT_DELIMITER;

            for(int i = 0; i < items.length; i++)
            {
                if(null != items[i])
                {
                    // Null items are skipped and the delimiter goes only between appended items:
                    // {"a", null, "b"} gives "a,b". An empty first item adds no length, so {"",
                    // "b"} gives "b".
                    sb.append((0 < sb.length()) ? delimiter : "").append(items[i]);
                }
            }
        }

        return sb.toString();
    }
}
