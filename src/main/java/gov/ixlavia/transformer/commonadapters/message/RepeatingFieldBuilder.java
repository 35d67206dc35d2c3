/*
 * Splits a repeated field's text on the message's repetition separator and parses each piece as
 * the element type with FieldParser. It then wraps the results in a RepeatingField that carries
 * that separator.
 */
package gov.ixlavia.transformer.commonadapters.message;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds a RepeatingField
 */
public class RepeatingFieldBuilder extends FieldBuilder{

    public Field createField(String type, String fieldStr, HL7MessageInfo messageInfo) {
        RepeatingField retField = new RepeatingField();
        // The first two characters of type are dropped; the rest names the type of each repetition
        // and also becomes the result's type.
        String fieldType = type.substring(2);

        // parse each repetition into its own Field
        StringTokenizer strTok = new StringTokenizer(fieldStr, messageInfo.getRepetitionSeparator());
        FieldParser parser = new FieldParser();
        Field field = null;
        Vector fields = new Vector();

        while (strTok.hasMoreTokens()) {
            field = parser.getField(fieldType, strTok.nextToken(), messageInfo);
            fields.add(field);         
        }

        retField.setType(fieldType);
        // StringTokenizer skips empty pieces, so empty input yields no repetitions and no
        // description; otherwise the description comes from the last repetition parsed.
        if (field != null) {
            retField.setDesc(field.getDesc());
        }
        retField.setDelimeter(messageInfo.getRepetitionSeparator());
        retField.setFields((Field[])(fields.toArray(new Field[0])));

        return retField;
    }
}
