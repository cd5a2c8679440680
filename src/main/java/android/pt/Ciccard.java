package android.pt;

import android.util.Log;

/**
* IC card Api
*/
public class Ciccard
{
	/**
	 * Raw bindings into iccard7003. IcCard guards them so that none runs before open succeeds.
	 */
	public native int open();	// open the iccard,must be called before use
	public native int close();	// close the iccard, must be called after use
	public native int seek();	// check if card in reader base
	public native int activate();	// init the card
	public native int exeAPDU(byte[] cmd, int len, byte[] ret);	// send & receive APDU
	public native int move();	// remove the card from the reader

	/**
	 * Runs once when the class is initialized, so the library is loaded before any native method
	 * here can be called.
	 */
	static
    {
    	
    	try
    	{
    		Log.i("pt7003","load iccard7003 lib");
			System.loadLibrary("iccard7003");
 		}	
		catch (Exception e) 
		{	
			Log.e("pt7003","can not load iccard7003 lib");
			e.printStackTrace();
		}       
    }
}
