package android.pt;

/**
 * Raw bindings into minilcd7003. Colours below, except in fullScreen, are RGB565 values as MiniLcd
 * packs them.
 */
public class Cminilcd
{
	public native int open();

	/**
	 * Takes a small colour index rather than RGB. MiniLcd maps the Color constants to the values 1
	 * to 10.
	 */
	public native int fullScreen(int colour); // fill the screen with an colour
	
	public native int fullScreenByRGB(int RGB); // fill the screen with RGB colour

	public native int drawLine( int startX, int startY, int endX, int endY , int colour); // grap line

	public native int fillRectangle( int startX,int startY, int endX,int endY, int colour); // grap rect

	public native int setFontSize( int fontsize ); // font 1-8

	public native int setLangage( int Language ); // language code, as chosen from the locale in MiniLcd.displayString
	
	public native int displayString(int startX, int startY, int frontcolour, int backcolour, byte[] strings, int strLenth); // string ascii,gbk,unicode,display the font in the libary

	public native int displayPicture( int startX,int startY, int width,int height, byte[] Data, int datalen);

	public native int displayPictureFromFlash( int packIndex, int x,int y ); //show the picture in flash 

	/**
	 * A download is one header, then body packets numbered from 1, then one tail carrying an 8-bit
	 * byte sum. MiniLcd uses packIndex 1 to 48 and bodies of at most 256 bytes.
	 */
	public native int downloadPictureHeader( int packIndex, int packSum,int picsize, int width,int height ); //Download each picture head

	public native int downloadPictureBody( int pIndex, byte[] Data, int len ); //Download each picture data

	public native int downloadPictureTail( int Checksum); //Download each picture and end

	public native int wipePictureFromFlash(int packIndex); //Delete the picture in flash

	public native int wipeAllPictureFromFlash();//Delete all the picture in flash

	public native int setTime(int second); // Set the picture play delay time

	public native int close();


	 /**
	  * Loads the library once at class initialization, before any native call.
	  */
	 static
	   {
	   	try
	   	{
				System.loadLibrary("minilcd7003");
	 		}
			catch (Exception e) 
			{				
				e.printStackTrace();
			}   
	   }
}
