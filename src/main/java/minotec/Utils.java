/*
 * Keeps application-wide state in static fields (the root BookFolder, the current tag list, a list
 * model and an icon) behind plain getters and setters, so every caller sees the same values. It
 * also provides helpers: a recursive count of .mobi files under a directory, a level-filtered
 * logger that appends timestamped lines to a log file and echoes them to standard output, and a
 * lookup from numeric record type codes to readable names.
 */
package minotec;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

public class Utils
{
	private static BookFolder rootFolder = null;
	private static ArrayList<String> currentTags = null;
	private static DefaultListModel defaultListModel = null;
	private static MinoTec.MobiSwingWorker w = null;
	private static ImageIcon img = null;

	/**
	 * Severity levels, where a higher number means more severe; log compares them numerically
	 * against LOG_LEVEL.
	 */
	public static final int LOG_TRACE = 0;
	public static final int LOG_DEBUG = 1;
	public static final int LOG_WARNING = 2;
	public static final int LOG_ERROR = 3;
	public static final int LOG_NONE = 4;

	/**
	 * A relative name, so the log is appended in the current working directory.
	 */
	private static final String LOG_FILE = "MinoTec.log";
	/**
	 * With LOG_WARNING (2), log writes LOG_WARNING and higher levels and drops LOG_TRACE and
	 * LOG_DEBUG calls.
	 */
	private static final int LOG_LEVEL = LOG_WARNING;

	public static final String LARGE_BOOK_ICON_FILE = "images/booklarge.png";
	public static final String SMALL_BOOK_ICON_FILE = "images/book.png";

	public static final String THREAD_URL = "http://www.mobileread.com/forums/showthread.php?p=1927698";
	public static final String APP_NAME = "MinoTec";


	
	public static BookFolder getRootFolder()
	{
		return rootFolder;
	}

	
	
	public static void setRootFolderFile(File file)
	{
		// Delegates with no worker, building a new root folder that replaces any previous one.
		setRootFolderFile(file, null);
	}

	

	public static void setRootFolderFile(File file, MinoTec.MobiSwingWorker mySwingWorker)
	{
		rootFolder = new BookFolder(file, mySwingWorker);
	}

	

	public static void setRootFolder(BookFolder rootFolder)
	{
		Utils.rootFolder = rootFolder;
	}

	

	public static File getRootFolderFile()
	{
		// Returns null until a root folder has been set.
		return null == rootFolder ? null : rootFolder.getBookFolderFile();
	}

	

	public static ArrayList<String> getCurrentTags()
	{
		return currentTags;
	}

	

	public static void setCurrentTags(ArrayList<String> currentTags)
	{
		Utils.currentTags = currentTags;
	}

	

	public static DefaultListModel getDefaultListModel()
	{
		return defaultListModel;
	}

	

	public static void setDefaultListModel(DefaultListModel defaultListModel)
	{
		Utils.defaultListModel = defaultListModel;
	}

	

	public static ImageIcon getImg()
	{
		return img;
	}

	

	public static void setImg(ImageIcon img)
	{
		Utils.img = img;
	}

	

	/**
	 * Counts the .mobi files in the given directory and its subdirectories.
	 * 
	 * @param srcDir
	 * @return
	 */
	public static int getNumberOfFiles(File srcDir)
	{
		int count = 0;
		File[] listFiles = srcDir.listFiles();

		// unreadable directories give no listing
		if (null == listFiles)
		{
			return count;
		}

		for (int i = 0; i < listFiles.length; i++)
		{
			// Directories are recursed into. Only regular files whose name ends with exactly
			// ".mobi" count, so the match is case-sensitive and "book.MOBI" is skipped. Example: a
			// folder holding a.mobi, b.txt and sub/c.mobi gives 2.
			if (listFiles[i].isDirectory())
			{
				count += getNumberOfFiles(listFiles[i]);
			}
			else if (listFiles[i].isFile() && listFiles[i].getName().endsWith(".mobi"))
			{
				count++;
			}
		}

		return count;
	}
	

	/**
	 * Appends a timestamped message to the log file and the console when level is at least LOG_LEVEL.
	 * 
	 * @param message
	 * @param level
	 */
	public static void log(String message, int level)
	{
		// Example: log(msg, LOG_DEBUG) compares 1 >= 2 and does nothing, while log(msg, LOG_ERROR)
		// compares 3 >= 2 and writes.
		if( level >= LOG_LEVEL )
		{
			FileWriter fw = null;
			String s = null;
			
			try
			{
				// The true flag appends instead of overwriting, and the file is reopened on every
				// call, so no handle stays open between messages.
				fw = new FileWriter(new File(LOG_FILE), true);
				// The pattern gives year.month.day.hour.minute.second in 24-hour time, with each
				// field zero-padded.
				DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				Calendar cal = Calendar.getInstance();
				s = dateFormat.format(cal.getTime()) + ": " + message + "\n";
				fw.write(s);
				System.out.print(s);
				fw.flush();
				// Closing here and again in finally is harmless, because closing an already closed
				// FileWriter has no effect.
				fw.close();
			}
			catch (Exception e)
			{
				// Failures are only printed to standard output and never rethrown, so logging
				// cannot interrupt the caller.
				System.out.print("Exception '"+e.getMessage()+"' generated trying to write message '"+message+"' to log file '"+LOG_FILE+"'.");
			}
			finally
			{
				// Releases the file handle when the write or flush failed.
				if (fw != null)
				{
					try
					{
						fw.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}
	
	

	public static String getRecordTypeString( String recordType )
	{
		// parseInt throws NumberFormatException for null or non-numeric text; for example, "105"
		// becomes 105 and yields "tags".
		return getRecordTypeString( Integer.parseInt(recordType) );
	}
	
	

	public static String getRecordTypeString( int recordType )
	{
		String result = null;
		
		// Codes with no case, and several listed codes such as 131 and 403, give "Unknown", so the
		// result is never null. Some names repeat (113 and 504 both give "asin"; 207 and 535 both
		// give "Creator Build Number"), so a name does not identify a single code.
		switch( recordType )
		{
			case 1:
				result = "drm_server_id";
				break;

			case 2:
				result = "drm_commerce_id";
				break;

			case 3:
				result = "drm_ebookbase_book_id";
				break;

			case 100:
				result = "author";
				break;

			case 101:
				result = "publisher";
				break;

			case 102:
				result = "imprint";
				break;

			case 103:
				result = "description";
				break;

			case 104:
				result = "isbn";
				break;

			case 105:
				result = "tags";
				break;

			case 106:
				result = "publishingdate";
				break;

			case 107:
				result = "review";
				break;

			case 108:
				result = "contributor";
				break;

			case 109:
				result = "rights";
				break;

			case 110:
				result = "subjectcode";
				break;

			case 111:
				result = "type";
				break;

			case 112:
				result = "source";
				break;

			case 113:
				result = "asin";
				break;

			case 114:
				result = "versionnumber";
				break;

			case 115:
				result = "sample";
				break;

			case 116:
				result = "startreading";
				break;

			case 117:
				result = "adult";
				break;

			case 118:
				result = "retail price";
				break;

			case 119:
				result = "retail price currency";
				break;

			case 121:
				result = "KF8 BOUNDARY Offset";
				break;

			case 125:
				result = "count of resources";
				break;

			case 129:
				result = "KF8 cover URI";
				break;

			case 131:
				result = "Unknown";
				break;

			case 200:
				result = "Dictionary short name";
				break;

			case 201:
				result = "coveroffset";
				break;

			case 202:
				result = "thumboffset";
				break;

			case 203:
				result = "hasfakecover";
				break;

			case 204:
				result = "Creator Software";
				break;

			case 205:
				result = "Creator Major Version";
				break;

			case 206:
				result = "Creator Minor Version";
				break;

			case 207:
				result = "Creator Build Number";
				break;

			case 208:
				result = "watermark";
				break;

			case 209:
				result = "tamper proof keys";
				break;

			case 300:
				result = "fontsignature";
				break;

			case 401:
				result = "clippinglimit";
				break;

			case 402:
				result = "publisherlimit";
				break;

			case 403:
				result = "Unknown";
				break;

			case 404:
				result = "ttsflag";
				break;

			case 405:
				result = "Unknown";
				break;

			case 406:
				result = "Rent/Borrow Expiration Date";
				break;

			case 407:
				result = "Unknown";
				break;

			case 450:
				result = "Unknown";
				break;

			case 451:
				result = "Unknown";
				break;

			case 452:
				result = "Unknown";
				break;

			case 453:
				result = "Unknown";
				break;

				
			case 501:
				result = "cdetype";
				break;

			case 502:
				result = "lastupdatetime";
				break;

			case 503:
				result = "updatedtitle";
				break;

			case 504:
				result = "asin";
				break;

			case 524:
				result = "language";
				break;

			case 525:
				result = "alignment";
				break;

			case 535:
				result = "Creator Build Number";
				break;

			case 547:
				result = "InMemory";
				break;

			default:
				result = "Unknown";
				break;
		}
		
		return result;
	}
	
	
}
