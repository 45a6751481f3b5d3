package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

/**
 * Stand-in for the host server's API: reads the texts of a string resource bundle from the
 * classpath.
 */
public class EnoviaResourceBundle
{
	/**
	 * Reads one text.
	 * @param context - the eMatrix <code>Context</code> veriable.
	 * @param sBundle - the bundle's name, such as emxFrameworkStringResource.
	 * @param locale - the locale to read it in.
	 * @param sKey - the text's key.
	 * @return the text; a missing bundle or key throws MissingResourceException.
	 */
	public static String getProperty(Context context, String sBundle, Locale locale, String sKey)
	{
		return (ResourceBundle.getBundle(sBundle, locale).getString(sKey));
	}
}
