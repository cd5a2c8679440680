package android.pt.iccard;

import android.pt.Ciccard;

/**
 * Guards Ciccard. Every card call returns -1 until open succeeds, and after close it refuses
 * again.
 */
public class IcCard
{
	Ciccard cicCard = null;
	/**
	 * True only between a successful open and close. This keeps cicCard non-null whenever it is
	 * used.
	 */
	boolean use = false;
	
	/**********************************************************************
	 * Description:	open the iccard,must be called before use
	 * @param none
	 * @return if success return 0,else return <0
	*********************************************************************/
	public int open()
	{
		// A fresh Ciccard on each open. If the native open fails, use stays false.
		cicCard = new Ciccard();
		
		int iRet = cicCard.open();
		if (iRet < 0)
		{
			// Any negative native result becomes -1. Non-negative results pass through unchanged.
			return -1;
		}
		
		use = true;
		return iRet;
	}
	
	/**********************************************************************
	 * Description:	close the iccard, must be called after use
	 * @param none
	 * @return if success return 0,else return <0
	*********************************************************************/
	public int close()
	{
		if (!use)
		{
			return 0;
		}
		// Closing when nothing is open reports 0; otherwise the native close result is returned.
		int iRet = cicCard.close();
		use = false;
		cicCard = null;
		return iRet;
	}
	
	/**********************************************************************
	 * Description:	check if card in reader base
	 * @param none
	 * @return if there is a card , return 1 , else return 0; -1 if not opened
	*********************************************************************/
	public int seek()
	{
		if (!use)
		{
			return -1;
		}
		return cicCard.seek();
	}
	
	/**********************************************************************
	 * Description:	init the card
	 * @param none
	 * @return if success return size of ATR ,else return 0; -1 if not opened
	*********************************************************************/
	public int activate()
	{
		if (!use)
		{
			return -1;
		}
		return cicCard.activate();
	}
	
	/**********************************************************************
	 * Description:	send & receive APDU
	 * @param cmd		apdu command
	 * @param len		apdu command length
	 * @param ret		apdu response
	 * @return		 if success return >=0 , else return <0
	*********************************************************************/
	public int exeAPDU(byte[] cmd, int len, byte[] ret)
	{
		if (!use)
		{
			return -1;
		}
		return cicCard.exeAPDU(cmd, len, ret);
	}
	
	/**********************************************************************
	 * Description:	remove the card from the reader
	 * @param none
	 * @return if success return 0,else return <0
	*********************************************************************/
	public int move()
	{
		if (!use)
		{
			return -1;
		}
		
		return cicCard.move();
	}
	
	/**********************************************************************
	 * Description:	Get the version of this lib
	 * @param none
	 * @return 		The version info
	*********************************************************************/
	public static String getVersion()
	{
		// Fixed string. No device call is made.
		return "V1.0";
	}
}
