/*
 * Checks whether a path exists by running ls on it through Shell.SH.
 */
package com.ixvevex.screenrecorder.helper;

import com.ixvevex.screenrecorder.AppHelper;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

public class RootHelpers {
	
	private static final String tag = "RootHelpers";
	
	public static boolean isFileExists(String fullFilePath){
		
		AppHelper.Log(tag, "Checking existence of "+fullFilePath);
		// quote the path so the shell treats it as a single literal argument
		List<String> result = Shell.SH.run("ls '"+fullFilePath.replace("'", "'\\''")+"'");
		AppHelper.Log(tag, "Result size "+result.size());
		
		if(result.size()==0)
		{
			return false;
		}else if (result.get(0).trim().equals(fullFilePath)){
			return true;
		}else{
		return false;
		}
		
	}
	

}
