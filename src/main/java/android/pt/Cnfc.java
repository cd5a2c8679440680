/*
 * Exposes NFC reader operations as native methods backed by the nfc7003 library, which the static
 * block loads when the class is first initialized.
 */
package android.pt;

import android.util.Log;

public class Cnfc
{
	public native int open();
	public native int close();

	public native int seek(byte [] arySPC);
	public native int activate();
	public native int exeAPDU(byte [] sApdu , int wSApdu , byte [] tApdu);		//sApdu:send wSApdu:send length tApdu:back with status
	public native int move();

	static
    {
    	// Exceptions caught here are logged and printed but not rethrown, so class initialization
    	// still completes.
    	try
    	{
    		Log.i("pt7003","load nfc7003 lib");
			System.loadLibrary("nfc7003");
 		}	
		catch (Exception e) 
		{	
			Log.e("pt7003","can not load nfc7003 lib");
			e.printStackTrace();
		}       
    }
}
