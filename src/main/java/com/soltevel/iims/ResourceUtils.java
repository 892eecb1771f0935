/*
 * Helpers for reading a text resource from res/raw by its name, and for comparing two strings
 * character by character.
 */
package com.soltevel.iims;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**

	ResourceUtils : Contains common routines to read text file from res/raw

*/

@SuppressLint("NewApi")
public class ResourceUtils {


	/**
	 * Resolves the name to an id with getIdentifier. An unknown name gives id 0, so
	 * openRawResource throws NotFoundException and the method returns null instead of text.
	 */
	public static String readRawText(Context context, String rawResourceName) {

	    String contents = "";
	    InputStream inputStream;

	    int rawResourceNo = context.getResources().getIdentifier(rawResourceName, "raw", context.getPackageName());
	    try {
	        inputStream = context.getResources().openRawResource( rawResourceNo );
	    }
	    catch ( Resources.NotFoundException ex ) {
	        Log.e("Utils", "readRawText : File not found" + rawResourceName);
	        return null;
	    }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	    int i;

        // Copies one byte at a time. A read error ends the copy but keeps the bytes read so far,
        // so a partial text can be returned.
        try {

	        i = inputStream.read();
	        while ( i != -1 ) {
	            outputStream.write( i );
	            i = inputStream.read();
	        }
	    }
	    catch (IOException e) {

	        e.printStackTrace();
	    }

        try {

	    	inputStream.close();
	    }
	    catch (IOException e) {

	        e.printStackTrace();
	    }

	    // Decodes the collected bytes with the platform default charset.
	    contents = outputStream.toString();
	    return contents;
	}

	   /**
	    * Returns true only when both strings are non-null, have equal length and hold the same
	    * char at every index. A null on either side gives false.
	    */
	   public static boolean sameChars(String str1, String str2) {
		   
		   boolean result = false;
		   
		   if (str1 != null && str2 != null) {
			   
		    char[] str1Arr = str1.toCharArray();
		    char[] str2Arr = str2.toCharArray();
		    
		    if (str1Arr.length == str2Arr.length) {
		    	
		    	result = true;
		    	
		    	for (int i = 0; i < str1Arr.length; i++) {
		    		
		    		if (str1Arr[i] != str2Arr[i]) {
		    			result = false;
		    			break;
		    		}
		    	}
		    }	
		   }
		    return result;
		   }


}
