/*
 * Holds version helpers used during push registration. higherVersion3dot1 reports whether the
 * Android release string parses to 3.1 or higher.
 */
package com.tencent.game.devilmaker;

import android.content.Intent;
import android.os.Build;

public class CommonUtilities {
	public static void SetFlag(){
		Intent notification = new Intent(NcrewPushActivity.class.getPackage().getName());
		if(higherVersion3dot1()){ 
			notification.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
	}
	public static boolean higherVersion3dot1(){
		boolean isHigher = false;
		String version = Build.VERSION.RELEASE;
		float fversion = 0;
		
		// A release of 5 or more characters uses its first three, so "4.0.4" gives 4.0 and returns
		// true. Three or four characters parse whole, so "4.4" gives true. A null release or one
		// shorter than 3 characters returns false.
		if(version ==null || version.length() < 5){
			if(version ==null || version.length() < 3){
			}else{
				fversion = Float.parseFloat(version); 
				if (fversion >= 3.1f){//returns true, if android version is higher or equal than 3.1.
					isHigher = true;
				}
			}
		}else{
			fversion = Float.parseFloat(version.substring(0,3));
			if (fversion >= 3.1f){
				isHigher = true;
			}
		}
		return isHigher;
	}

}
