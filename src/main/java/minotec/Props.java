/*
 * Holds the application's settings as static fields with built-in defaults, loads them from a
 * properties file through getProperties, and writes all eight back through setProperties. Other
 * code reads and changes settings through the static getters and setters, which only touch memory,
 * so a change outlasts the run only once setProperties succeeds. Booleans are stored as
 * "true"/"false" text, and the two mode settings are stored as decimal integers.
 */
package minotec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Props
{
	/**
	 * A relative name, so FileInputStream and FileOutputStream resolve it against the process's
	 * current working directory.
	 */
	public static final String	PROPERTIES_FILENAME	= "config.properties";
	public static final String ROOT_FOLDER_KEY		= "rootfolder";
	public static final String EXPAND_BOOKS_KEY		= "expandBooks";
	public static final String SHOW_BOOKS_NO_TAGS_KEY = "showBooksNoTags";
	public static final String REQUIRE_CONFIRMATION_KEY = "requireConfirmation";
	public static final String AUTO_REFRESH_KEY 	= "autoRefresh";
	public static final String BACKUP_KEY	 		= "backupOriginal";
	public static final String AND_OR_KEY			= "andOrTags";
	public static final String SHOW_TOOLTIPS_KEY	= "showTooltips";
	
	/**
	 * Allowed values of showBooksNoTags; neither the loader nor setShowBooksNoTags checks that a
	 * stored number is one of them.
	 */
	public static final int SHOW_ALWAYS				= 0;
	public static final int SHOW_NEVER				= 1;
	public static final int SHOW_NONE_SELECTED		= 2;
	
	/**
	 * Allowed values of andOrTags, which are likewise written and read as plain integers with no
	 * range check.
	 */
	public static final int OR_TAGS					= 0;
	public static final int AND_BOOK_TAGS			= 1;
	public static final int AND_SELECTED_TAGS		= 2;
	
	
	

	/**
	 * Defaults in effect until getProperties runs; rootFolderValue stays null until the file
	 * supplies it or it is set.
	 */
	private static String rootFolderValue			= null;
	private static boolean expandBooks				= true;
	private static int showBooksNoTags				= SHOW_ALWAYS;
	private static boolean requireConfirmation		= true;
	private static boolean autoRefresh 				= true;
	private static boolean backupOriginal			= true;
	private static int andOrTags					= OR_TAGS;
	private static boolean showTooltips				= true;
	
	
	

    /**
     * Fields are assigned in a fixed order, so a parse failure part way leaves the earlier fields
     * with file values and the later ones unchanged. Example: showBooksNoTags=abc makes
     * Integer.valueOf throw after rootFolderValue, expandBooks and requireConfirmation were set,
     * so autoRefresh, backupOriginal, andOrTags and showTooltips keep their current values. A
     * missing file throws FileNotFoundException, an IOException, which is swallowed and leaves
     * every field as it was.
     */
    public static void getProperties()
	{
		Properties prop = new Properties();
		InputStream input = null;

		try
		{
			input = new FileInputStream(PROPERTIES_FILENAME);

			// load a properties file
			prop.load(input);

			String expandBooksString = null;
			String showBooksNoTagsString = null;
			String requireConfirmationString = null;
			String autoRefreshString 	= null;
			String backupOriginalString = null;
			String andOrTagsString		= null;
			String showTooltipsString	= null;

			// get the values of properties
			rootFolderValue = prop.getProperty(ROOT_FOLDER_KEY);
			expandBooksString = prop.getProperty(EXPAND_BOOKS_KEY);
			showBooksNoTagsString = prop.getProperty(Props.SHOW_BOOKS_NO_TAGS_KEY);
			requireConfirmationString = prop.getProperty(Props.REQUIRE_CONFIRMATION_KEY);
			autoRefreshString = prop.getProperty(AUTO_REFRESH_KEY);
			backupOriginalString = prop.getProperty(BACKUP_KEY);
			andOrTagsString		= prop.getProperty(AND_OR_KEY);
			showTooltipsString 	= prop.getProperty(Props.SHOW_TOOLTIPS_KEY);

			// A null or empty value yields the default; any other text is true only if it equals
			// "true" ignoring case, so "yes" or "1" become false.
			expandBooks = null == expandBooksString || 0 >= expandBooksString.length() ? true
			: Boolean.valueOf(expandBooksString);
			
			requireConfirmation = null == requireConfirmationString || 0 >= requireConfirmationString.length() ? true
			: Boolean.valueOf(requireConfirmationString);
			
			// Any non-numeric text throws NumberFormatException, which ends loading early as
			// described above.
			showBooksNoTags = null == showBooksNoTagsString || 0 >= showBooksNoTagsString.length() ? SHOW_ALWAYS
			: Integer.valueOf(showBooksNoTagsString);
			
			autoRefresh = null == autoRefreshString || 0 >= autoRefreshString.length() ? true
			: Boolean.valueOf(autoRefreshString);
			
			backupOriginal = null == backupOriginalString || 0 >= backupOriginalString.length() ? true
			: Boolean.valueOf(backupOriginalString);
			
			andOrTags = null == andOrTagsString || 0 >= andOrTagsString.length() ? OR_TAGS
			: Integer.valueOf(andOrTagsString);
			
			showTooltips = null == showTooltipsString || 0 >= showTooltipsString.length() ? true
			: Boolean.valueOf(showTooltipsString);
		}
		catch (IOException | NumberFormatException e)
		{
		}
		finally
		{
			// input is null when the file could not be opened, so there is nothing to close.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public static boolean getShowTooltips()
	{
		return showTooltips;
	}
	

	/**
	 * Setters change only the in-memory value; call setProperties to write it to the file.
	 */
	public static void setShowTooltips(boolean showTooltips)
	{
		Props.showTooltips = showTooltips;
	}

	
	public static boolean getBackupOriginal()
	{
		return backupOriginal;
	}
	

	public static void setBackupOriginal(boolean backupOriginal)
	{
		Props.backupOriginal = backupOriginal;
	}

	
	public static int getAndOrTags()
	{
		return andOrTags;
	}
	

	public static void setAndOrTags(int andOrTags)
	{
		Props.andOrTags = andOrTags;
	}
	

	public static boolean getAutoRefresh()
	{
		return autoRefresh;
	}
	

	public static void setAutoRefresh(boolean autoRefresh)
	{
		Props.autoRefresh = autoRefresh;
	}
	

	public static boolean getRequireConfirmation()
	{
		return requireConfirmation;
	}
	

	public static void setRequireConfirmation(boolean requireConfirmation)
	{
		Props.requireConfirmation = requireConfirmation;
	}
	

	public static boolean getExpandBooks()
	{
		return expandBooks;
	}
	

	public static void setExpandBooks(boolean expandBooks)
	{
		Props.expandBooks = expandBooks;
	}
	

	public static int getShowBooksNoTags()
	{
		return showBooksNoTags;
	}
	

	public static void setShowBooksNoTags(int showBooksNoTags)
	{
		Props.showBooksNoTags = showBooksNoTags;
	}
	

	public static String getRootFolderValue()
	{
		return rootFolderValue;
	}
	

	public static void setRootFolderValue(String rootFolderValue)
	{
		Props.rootFolderValue = rootFolderValue;
	}
	

	/**
	 * Returns false when the file cannot be opened, written or closed. rootFolderValue must be
	 * non-null first: Properties, being a Hashtable, throws NullPointerException for a null value,
	 * and that exception is not caught here.
	 */
	public static boolean setProperties()
	{
		Properties prop = new Properties();
		OutputStream output = null;
		boolean okay = true;

		try
		{
			// FileOutputStream creates the file or truncates an existing one, so every key is
			// rewritten from the current fields.
			output = new FileOutputStream(PROPERTIES_FILENAME);

			// set the properties value
			prop.setProperty(ROOT_FOLDER_KEY, rootFolderValue);
			prop.setProperty(EXPAND_BOOKS_KEY, String.valueOf(expandBooks));
			prop.setProperty(SHOW_BOOKS_NO_TAGS_KEY, String.valueOf(showBooksNoTags));
			prop.setProperty(REQUIRE_CONFIRMATION_KEY, String.valueOf(requireConfirmation));
			prop.setProperty(AUTO_REFRESH_KEY, String.valueOf(autoRefresh));
			prop.setProperty(BACKUP_KEY, String.valueOf(backupOriginal));
			prop.setProperty(AND_OR_KEY, String.valueOf(andOrTags));
			prop.setProperty(SHOW_TOOLTIPS_KEY, String.valueOf(showTooltips));

			// save properties to the properties file
			prop.store(output, null);
		}
		catch (IOException e)
		{
			okay = false;
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch ( IOException e )
				{
					// A failed close also reports failure, even if store already succeeded.
					okay = false;
				}
			}
		}
		
		return okay;
	}
}
