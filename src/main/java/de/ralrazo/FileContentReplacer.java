package de.ralrazo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileContentReplacer {
	/**
	 * Writes the target and returns true only when regEx matches somewhere in the source.
	 * Otherwise the target is left untouched. Source and target may be the same path.
	 */
	public static boolean replaceInFile(final String filePathSrc, final String filePathTar, final String regEx, final String replacement) throws IOException
	{
  	File textfile= new File(filePathSrc);
  	String s= FileUtils.readFileToString(textfile,"UTF-8");
    // [\S\s]* also spans line breaks, so matches() works as a "contains" test; the group keeps an
    // alternation in regEx inside it.
    boolean rv=  s.matches("[\\S\\s]*(?:"+regEx+")[\\S\\s]*");
    if (rv) {
    	s= s.replaceAll(regEx,replacement);
    	FileUtils.writeStringToFile(new File(filePathTar),s,"UTF-8");
    }
    return rv;
	}
}
