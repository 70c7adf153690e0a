/*
 * Keeps one shared, sorted, duplicate-free set of trimmed tags, created on the first add; before
 * that, or after emptying, getTagList returns null.
 */
package minotec;

import java.util.TreeSet;

public class TagList
{
	private static TreeSet<String> tagList = null;
	
	
	
	public static void addTag(String tag) 
	{
		if (null == tagList)
		{
			tagList = new TreeSet<String>();
		}
		tagList.add(tag.trim());
	}
	
	
	
	public static TreeSet<String> getTagList()
	{
		return tagList;
	}
	
	
	
	public static void emptyTagList()
	{
		tagList = null;
	}
}
