/*
 * Sets an integer field in a line-based config file in place by rewriting its "name=value" line
 * through FileContentReplacer, and returns whether a matching line was found.
 */
package de.ralrazo;

import java.io.IOException;

public class OpenNI2ConfigFileEditor {

    public static boolean modifyIntegerField(final String filePath, final String fieldName, int intValue) throws IOException
    {
        // replace the field's line, first with CRLF line endings, then with LF
        String oldAttr = "\r\n\\s*"+fieldName+"\\s*=.*\r\n";
        String newAttr = "\r\n"+fieldName+"="+intValue +"\r\n";
        String oldAttr2 = "\n\\s*"+fieldName+"\\s*=.*\n";
        String newAttr2 = "\n"+fieldName+"="+intValue +"\n";

        // With fieldName Mode and intValue 2, "\r\n  Mode = 0\r\n" becomes "\r\nMode=2\r\n". A
        // field that does not have a line break both before and after it is not matched.
        boolean bFound = FileContentReplacer.replaceInFile(filePath, filePath, oldAttr, newAttr);
        if (!bFound)
            bFound = FileContentReplacer.replaceInFile(filePath, filePath, oldAttr2, newAttr2);

        return bFound;
    }

}
