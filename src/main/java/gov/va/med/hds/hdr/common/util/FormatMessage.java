package gov.va.med.hds.hdr.common.util;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatMessage {

   /*
    * Looks for braces that are not MessageFormat placeholders: those holding a
    * non-digit character or a number of three or more digits.
    */
   private static final Pattern messageFormatPlaceholder = Pattern.compile("(\\{[^{}]*?[^\\d{}][^{}]*?\\}|\\{\\d{2}\\d+\\})", Pattern.DOTALL);

   /**
    * Formats a MessageFormat string while leaving intact any non-placeholder {}'s present.
    *
    * @param message The message to be formatted as a MessageFormat
    * @param replacements The values to be substituted into the format
    */
   public static final String escapedFormat(String message, Object... replacements) {

      StringBuffer sb = new StringBuffer();
      Matcher match = messageFormatPlaceholder.matcher(message);

      // Each match is wrapped in single quotes so MessageFormat copies it literally. With "x",
      // "{name} and {0}" becomes "{name} and x".
      while (match.find()) {
         String value = match.group();
         match.appendReplacement(sb, Matcher.quoteReplacement("'"+value+"'"));
      }

      match.appendTail(sb);

      // The remaining {n} placeholders are filled from replacements.
      return MessageFormat.format(sb.toString(), replacements);
   }

}
