package com.ixdario.philipstvapp.epg;

/**
 * Utility class to hold EPG package level TAGS
 */
public class EpgTags
{
	 /**
	  * Holds the simple class name, "EpgTags", shared across this package.
	  */
	 static final String tag = EpgTags.class.getSimpleName();
}
