package com.ralnoro.themecontent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.commons.lang3.StringUtils;

public class Util {

	/**
	 * A null entry counts as valid; otherwise only the entry name is checked.
	 */
	public static boolean validatePathTraversal(ZipEntry entry) {
		if (entry != null) {
			return validatePathTraversal(entry.getName());
		}
		return true;
	}
	
	/**
	 * Returns false only for "../" anywhere in the name or a trailing "/.."; a null name passes.
	 */
	public static boolean validatePathTraversal(String name) {
		if(name != null) {
			if(name.contains("../") || name.endsWith("/..")) {
				return false;
			}
		}
		return true;
	}
	
    // contains none of the invalid chars ' < > ? % ! or white space
    // and is 1 to 256 characters long
    public static boolean validateThemeId(String themeId)
    {       
        // The pattern is anchored, so "abc" passes while "a b" or an empty id fails. A null
        // themeId makes matcher throw.
        String regex = "^[^'<>?%!\\s]{1,256}$"; 
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(themeId);
        return matcher.matches();
    }

	/**
	 * This method will clean up anything between <script></script> or <.. on like "<a onclick="alert(" ,etc in the path passed in.
	 * @param s the path to clean up
	 * @return String
	 */
	public static String sanitizeXSSExploits(final String s)
	{
		if(s==null) return null;
		// Three passes in this order. Each removes an opening tag through the next closing tag,
		// text between included. Without DOTALL a match cannot span a line break.
		return s.replaceAll( "(?i)<script.*?>.*?</script.*?>", "" )   // case 1 -> <script>alert("hello")</script>
				.replaceAll( "(?i)<.*?javascript:.*?>.*?</.*?>", "" ) // case 2 -> <a href="javascript:alert('hello')">link</a>
				.replaceAll( "(?i)<.*?\\s+on.*?>.*?</.*?>", "" );     // case 3 -> <a onclick="alert('hello')">link</a>, <body onload='onLLoad(screen.height, screen.width)'>
	}
	
	/**
	 * This method will clean up any CRLF encodings and escapes
	 * @param path
	 * @return the path without CR/LF characters or their encodings
	 */
	public static String sanitizeForCRLF(String path) {
		if(path!=null) {
			String[] crlfChars = {"\n","\r","%0A","%0D"};
			// Replacement is case-sensitive, so only the listed upper-case encodings are removed.
			path = StringUtils.replaceEach(path, crlfChars, new String[] {"","","",""});
		}
		return path;
	}
}
