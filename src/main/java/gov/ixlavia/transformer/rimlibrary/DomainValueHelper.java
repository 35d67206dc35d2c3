/*
 * Reflection helpers that build rim library values from a simple class name and write string
 * values into named public fields. setFieldValue finds the field on the object itself first, and
 * otherwise searches down through its object-typed fields, creating missing ones only when the
 * search succeeds there. setField turns the string into the field's type.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.lang.reflect.Field;

public class DomainValueHelper
{
    //  Create a domain value given the class name
    public static DomainValue buildDomainValue(String    classname)
                                                throws Exception
    {
        Object                  m_object    = null;
        Class                   m_class     = null;

        // The name is prefixed with this package, so "DateTime" loads that class here; it needs a
        // no-arg constructor, and a class that is not a DomainValue fails the cast.
        m_class = Class.forName("gov.ixlavia.transformer.rimlibrary." + classname);
        m_object = m_class.newInstance();

        return (DomainValue)m_object;
    }

    //  Set field value
    public static boolean setFieldValue(Object  dv, String name, String value)
                                        throws Exception
    {
        Class               m_class     = dv.getClass();
        Field               field       = null;

        try
        {
            // getField also finds inherited public fields; a miss is not an error here, so the
            // search below runs.
            field = m_class.getField(name);
        }
        catch (NoSuchFieldException ex)
        {
        }

        if (field != null)
        {
            setField(dv, field, value);
            return true;
        }

        // See if sub fields has this field
        Field fields[] = m_class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Class   field_class = fields[i].getType();
            if (!field_class.isPrimitive() &&
                field_class != String.class)
            {
                Object field_object = fields[i].get(dv);
                boolean create_object = false;

                if (field_object == null)
                {
                    create_object = true;
                    field_object = field_class.newInstance();
                }
                if (DomainValueHelper.setFieldValue(field_object, name, value))
                {
                    // A newly made object is attached only on success, so a failed search leaves
                    // the parent's field null.
                    if (create_object)  fields[i].set(dv, field_object);
                    return true;
                }
                else if (create_object) field_object = null; //  For gc
            }
        }
        return false;
    }


    public static Object getFieldValue(Object     value, String   name)
                                        throws Exception
    {
        // Only public fields are found; otherwise NoSuchFieldException reaches the caller.
        Field       field = value.getClass().getField(name);
        return field.get(value);
    }

    public static void setField(Object     target, Field   field, String     value)
                                 throws Exception
    {
        Class       field_type = field.getType();
        // Malformed numbers throw NumberFormatException, and a field type not listed here is left
        // unchanged without any error.
        if (field_type == int.class)
            field.setInt(target, Integer.parseInt(value));
        else if (field_type == short.class)
            field.setShort(target, Short.parseShort(value));
        else if (field_type == long.class)
            field.setLong(target, Long.parseLong(value));
        else if (field_type == boolean.class)
            field.setBoolean(target, java.lang.Boolean.valueOf(value).booleanValue());
        else if (field_type == double.class)
            field.setDouble(target, new Double(value).doubleValue());
        else if (field_type == float.class)
            field.setFloat(target, new Float(value).floatValue());
        else if (field_type == String.class)
        {
            // A null string is stored as "" rather than null.
            if (value == null)  field.set(target, "");
            else                field.set(target, value);
        }
        else if (field_type == Float.class)
            field.set(target, new Float(Float.parseFloat(value)));        
    }
}
