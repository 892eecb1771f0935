package com.soltevel.iims;

/**
	
	ContentConstants: IIMs App parameters,
	Fixed parameters about indexes/catalogs, and content references 

 */

public class ContentConstants {

	/**
	 * Number of entries in sectionNames that are used; the names are raw resource names.
	 */
	public static int sectionCount = 7;     // No.of static indexes
    public static String sectionTitles[] = {"","","","","","","","","",""};
	public static String sectionNames[] = {"iim_overview","ebook_iim_list","iim_abc",  // Raw resource names

			"ebook_iims_details",
			"x",
			"x",
			"x"
	};

}
