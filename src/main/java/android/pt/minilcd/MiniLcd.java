package android.pt.minilcd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.pt.Cminilcd;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Wraps Cminilcd for a 480x320 screen. Calls return -1 until open succeeds and -3 for out-of-range
 * arguments; other negatives come from the native side. ARGB ints are packed to RGB565 with alpha
 * dropped. Flash slots run 1 to 48: boot pictures 1 to 10 map one to one, user pictures 1 to 38
 * are stored at 11 to 48.
 */
public class MiniLcd
{
	Cminilcd cminilcd = null;
	/**
	 * True only between a successful open and close. Every native call checks it, so cminilcd is
	 * non-null when used.
	 */
	boolean use = false;
	
	/**********************************************************************
	 * Description:	open the minilcd,must be called before use
	 * @param none
	 * @return success return >=0  ,else return < 0
	*********************************************************************/
	public int open()
	{
		int iRet;
		
		// A new native wrapper on each open. On failure use stays false.
		cminilcd = new Cminilcd();
		
		iRet = cminilcd.open();
		if(iRet < 0)
		{
			// Any negative native result becomes -1. A non-negative result is returned as is.
			return -1;
		}
		
		use = true;
		
		return iRet;
	}
	
	/**********************************************************************
	 * Description:	close the minilcd, must be called after use
	 * @param none
	 * @return if success return 0,else return <0
	*********************************************************************/
	public int close()
	{
		if (!use)
		{
			return 0;
		}
		
		int iRet = cminilcd.close();
		use = false;
		cminilcd = null;

		return iRet;
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash
	 * @param bitmap       Bitmap Objec, size{480 * 320, Max}
	 * @param packIndex    min 1 ,max 48
	 * @return if success return 0,else return < 0
	*********************************************************************/
	private int downloadPicture(Bitmap bitmap, int packIndex)
	{
		// The whole image is converted first, so the byte count and checksum are known before the
		// header goes out. The order is header, then bodies, then the tail with the checksum. A
		// failed step returns at once, and later steps, including the tail, are not sent.
		int iRet;
		
		if (!use)
		{
			return -1;
		}
		
		if (bitmap == null)
		{
			return -3;
		}
		
		if (packIndex < 1 || packIndex > 48)
		{
			return -3;
		}
		
		int width = bitmap.getWidth();
		int high  = bitmap.getHeight();
		// At most 480*320 = 153600 pixels, which is 307200 bytes at two bytes per pixel.
		int size = width * high;
		
		// Checked before the arrays are allocated, so oversized bitmaps cost no buffers.
		if((width > 480) || (high > 320))
		{
			return -3;
		}
		
		int[] pixels = new int[size];
		byte[] data = new byte[size * 2];
		// Row-major with stride width, so pixel (row i, column j) sits at i*width+j.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, high);
		
		int r,g,b;
		byte check_Sum = 0;
		int idx = 0;
		
		for( int i = 0; i < high; i++ )
		{
			for( int j = 0; j < width; j++ )
			{
				int tmpData = pixels[i * width + j];
				
				// RGB565 keeps the top 5/6/5 bits. For example 0xFF8040 gives r=31, g=32, b=8,
				// which packs to 0xFC08.
				r = ((tmpData & 0x00ff0000) >> 16) / 8;
				g = ((tmpData & 0x0000ff00) >> 8)  / 4;
				b = ((tmpData & 0x000000ff) >> 0)  / 8;
				
				tmpData = (r<<11 | g<<5 | b <<0);
				
				// Eight-bit wrapping sum of every byte sent. For 0xFC08, 0xFC+0x08 = 0x104 adds
				// 0x04.
				check_Sum = (byte) (check_Sum + (byte) ((tmpData >> 8) & 0xFF));
				// High byte first, then low byte.
				data[idx++] = (byte) ((tmpData >> 8) & 0xFF);
				
				check_Sum = (byte) (check_Sum + (byte) ((tmpData >> 0) & 0xFF));
				data[idx++] = (byte) ((tmpData >> 0) & 0xFF);
			}
		}

		// Download each picture head
		int pack_Sum = (idx + 255) / 256;
		int pack_Size = idx;
		int pic_Width = width;
		int pic_High  = high;
		
		// pack_Sum rounds bytes/256 up. A full 480x320 image is 307200 bytes, which is 1200
		// packets. A 10x10 image is 200 bytes, which is one packet. The size sent is the byte
		// count, not the pixel count.
		iRet = cminilcd.downloadPictureHeader(packIndex, pack_Sum, pack_Size, pic_Width, pic_High);
		if (iRet < 0)
		{
			return iRet;
		}	
		
		// Download each picture data
		byte [] sub_Data = new byte[256];
		int sub_Offset  = 0;
		int sub_Size    = 0;
		
		// idx is reused as the packet counter, and packets are numbered from 1.
		idx = 0;
		while( pack_Size > 0)
		{
			// Every packet is 256 bytes except the last, which carries the remainder. Bytes in
			// sub_Data past sub_Size are left over from the previous packet, but only sub_Size is
			// passed.
			if (pack_Size > 256)
			{
				sub_Size = 256;
				pack_Size -= 256;
			}
			else
			{
				sub_Size = pack_Size;
				pack_Size = 0;
			}

			System.arraycopy(data, sub_Offset, sub_Data, 0, sub_Size);
	
			iRet = cminilcd.downloadPictureBody(idx+1, sub_Data, sub_Size);
			if (iRet < 0)
			{
				return iRet;
			}

			idx++;
			sub_Offset += sub_Size;	
		}
		
		// Download each picture and end.
		iRet = cminilcd.downloadPictureTail(check_Sum);
		return iRet;
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash , as bootup picture list
	 * @param bitmap       Bitmap Objec, size{480 * 320, Max}
	 * @param index        min 1 ,max 10
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int downloadBootPicture(Bitmap bitmap, int index)
	{
		// Boot slots map one to one onto flash slots 1 to 10.
		if (index < 1 || index > 10)
		{
			return -3;
		}
		return downloadPicture(bitmap, index);
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash , as user picture list
	 * @param bitmap       Bitmap Objec, size{480 * 320, Max}
	 * @param index        min 1 ,max 38
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int downloadUserPicture(Bitmap bitmap, int index)
	{
		if (index < 1 || index > 38)
		{
			return -3;
		}
		// The +10 shift puts user 1 at flash slot 11 and user 38 at 48, so boot and user slots
		// never overlap.
		return downloadPicture(bitmap, index + 10);
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash, as bootup picture list
	 * @param packUrl      relative path of a picture, size{480 * 320, Max}
	 * @param index        min 1 ,max 10
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int downloadBootPictureByRelativePath(String packUrl, int index)
	{
		// Decoded before the index check. A bitmap that fails to decode arrives as null, and
		// downloadPicture rejects it with -3.
		Bitmap bitmap = decodeResource(packUrl);
		
		if (index < 1 || index > 10)
		{
			return -3;
		}
		
		return downloadPicture(bitmap, index);
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash ,as bootup picture list
	 * @param packUrl      aboslute path of picture file, size{480 * 320, Max}
	 * @param index        min 1 ,max 10
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int downloadBootPictureByAbsolutePath(String packUrl, int index)
	{
		// A file that fails to decode gives null, which downloadPicture rejects with -3.
		Bitmap bitmap = BitmapFactory.decodeFile(packUrl);
		if (index < 1 || index > 10)
		{
			return -3;
		}
		
		return downloadPicture(bitmap, index);
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash , as user picture list
	 * @param packUrl      relative path of picture file, size{480 * 320, Max}
	 * @param index        min 1 ,max 38
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int downloadUserPictureByRelativePath(String packUrl, int index)
	{
		// A stream that fails to decode gives null, which downloadPicture rejects with -3.
		Bitmap bitmap = decodeResource(packUrl);
		
		if (index < 1 || index > 38)
		{
			return -3;
		}
		
		return downloadPicture(bitmap, index + 10);
	}
	
	/**********************************************************************
	 * Description:	download a picture to minilcd flash,as user picture list
	 * @param packUrl      aboslute path of picture file, size{480 * 320, Max}
	 * @param index        min 1 ,max 38
	 * @return if success return 0,else return < 0
	*********************************************************************/	
	public int downloadUserPictureByAbsolutePath(String packUrl, int index)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(packUrl);
		if (index < 1 || index > 38)
		{
			return -3;
		}
		
		return downloadPicture(bitmap, index + 10);
	}	
	
	/**********************************************************************
	 * Description:	show a bootup picture from minilcd flash to minilcd
	 * @param packIndex    min 1 ,max 10
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int displayBootPictureFromFlash(int packIndex, int x, int y)
	{
		if (!use)
		{
			return -1;
		}
		
		// Packet Index min 1 ,max 10 
		if (packIndex < 1 || packIndex > 10)
		{
			return -3;
		}
		// Boot pictures are addressed unshifted, matching downloadBootPicture.
		return cminilcd.displayPictureFromFlash(packIndex, x, y);
	}
	
	/**********************************************************************
	 * Description:	show a user picture from minilcd flash to minilcd
	 * @param packIndex    min 1 ,max 38
	 * @return if success return 0,else return < 0
	*********************************************************************/	
	public int displayUserPictureFromFlash(int packIndex, int x, int y)
	{
		if (!use)
		{
			return -1;
		}
		
		// Packet Index min 1 ,max 38 
		if (packIndex < 1 || packIndex > 38)
		{
			return -3;
		}
		// The +10 shift must match downloadUserPicture, or the wrong slot is shown.
		return cminilcd.displayPictureFromFlash(packIndex + 10, x, y);
	}
	
	/**********************************************************************
	 * Description:	fill the screen with an colour
	 * @param color	action colour
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int fullScreen(int color)
	{
		// Only these nine Color constants are accepted, by exact ARGB equality, so alpha must be
		// 0xFF. Each maps to a device colour index, and any other value gives -3.
		int whichColor = 0;
		if (!use)
		{
			return -1;
		}
		
		if (color == Color.RED)
		{
			whichColor = 1;
		}
		else if (color == Color.GREEN)
		{
			whichColor = 2;
		}
		else if (color == Color.BLUE)
		{
			whichColor = 3;
		}
		else if (color == Color.WHITE)
		{
			whichColor = 4;
		}
		else if (color == Color.BLACK)
		{
			whichColor = 5;
		}
		else if (color == Color.YELLOW)
		{
			whichColor = 10;
		}
		else if (color == Color.GRAY)
		{
			whichColor = 8;
		}
		else if (color == Color.LTGRAY)
		{
			whichColor = 9;
		}
		else if (color == Color.DKGRAY)
		{
			whichColor = 6;
		}
		else
		{
			return -3;
		}
		
		return cminilcd.fullScreen(whichColor);
	}
	
	/**********************************************************************
	 * Description:	fill the screen with an colour
	 * @param r	action colour R value
	 * @param g	action colour G value
	 * @param b	action colour B value
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int fullScreen(int r,int g,int b)
	{
		if (!use)
		{
			return -1;
		}
		
		// Only the upper bound is checked here. Each component is then reduced to 5/6/5 bits.
		// Since / binds tighter than << and << tighter than |, r/8<<11 means (r/8)<<11. For
		// example (255,128,64) gives 0xFC08.
		if (r > 255 || g > 255 || b> 255) 
		{
			return -3;
		}	
		
		int colour = r/8<<11 | g/4<<5 | b/8<<0;
		return cminilcd.fullScreenByRGB(colour);
	}
	
	/**
	 * Coordinates up to 480 and 320 inclusive pass. The colour is ARGB, and alpha is dropped in
	 * the RGB565 packing.
	 */
	private int drawRectangle(int startX,int startY, int endX, int endY, int colour)
	{
		int r,g,b;
		if (!use)
		{
			return -1;
		}
		
		if (startX > 480 || startY > 320 || 
			  endX > 480 || endY > 320)
		{
			return -3;
		}
		
		r = (colour&0x00ff0000)>>16;
		g = (colour&0x0000ff00)>>8;
		b = (colour&0x000000ff)>>0;	
		
		r = r / 8;
		g = g / 4;
		b = b / 8;
		
		colour = (r << 11) | (g<<5) | (b<<0);
		return cminilcd.fillRectangle(startX, startY, endX, endY, colour);
	}
	
	/**
	 * Same checks and packing as the int form, reading both corners from Points.
	 */
	private int drawRectangle(Point p1,Point p2, int colour)
	{
		int r,g,b;
		if (!use)
		{
			return -1;
		}
		
		int startX = p1.x;
		int startY = p1.y;		
		int endX = p2.x;
		int endY = p2.y;

		if (startX > 480 || startY > 320 || 
			  endX > 480 || endY > 320)
		{
			return -3;
		}
		
		r = (colour&0x00ff0000)>>16;
		g = (colour&0x0000ff00)>>8;
		b = (colour&0x000000ff)>>0;	
		
		r = r / 8;
		g = g / 4;
		b = b / 8;
		
		colour = (r << 11) | (g<<5) | (b<<0);
		return cminilcd.fillRectangle(startX, startY, endX, endY, colour);
	}
	
	/**
	 * Coordinates up to 480 and 320 inclusive pass. The colour is ARGB, packed to RGB565 as in
	 * drawRectangle.
	 */
	private int drawLine(int startX, int startY, int endX, int endY, int colour)
	{
		int r,g,b;
		if (!use)
		{
			return -1;
		}
		
		if (startX > 480 || startY > 320 || 
			  endX > 480 || endY > 320)
		{
			return -3;
		}
		
		r = (colour&0x00ff0000)>>16;
		g = (colour&0x0000ff00)>>8;
		b = (colour&0x000000ff)>>0;	
		
		r = r / 8;
		g = g / 4;
		b = b / 8;
		
		colour = (r << 11) | (g<<5) | (b<<0);
		return cminilcd.drawLine(startX, startY, endX, endY, colour);
	}
	
	/**
	 * Same checks and packing as the int form, reading both ends from Points.
	 */
	private int drawLine(Point p1,Point p2, int colour)
	{
		int r,g,b;
		if (!use)
		{
			return -1;
		}
		
		int startX = p1.x;
		int startY = p1.y;		
		int endX = p2.x;
		int endY = p2.y;
		
		if (startX > 480 || startY > 320 || 
			  endX > 480 || endY > 320)
		{
			return -3;
		}
		
		r = (colour&0x00ff0000)>>16;
		g = (colour&0x0000ff00)>>8;
		b = (colour&0x000000ff)>>0;	
		
		r = r / 8;
		g = g / 4;
		b = b / 8;
		
		colour = (r << 11) | (g<<5) | (b<<0);
		return cminilcd.drawLine(startX, startY, endX, endY, colour);
	}
	
	
	/**********************************************************************
	 * Description:	show a picture to minilcd
	 * @param x        A start pixel x-coord {0 ~ 479}
	 * @param y        A start pixel y-coord {0 ~ 319}
	 * @param bitmap   Bitmap Objec, size{480 * 320, Max}
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int displayPicture(int x, int y, Bitmap bitmap)
	{	
		// Sends the image one row per native call, with height 1 at y+i. Only a width*2 byte
		// buffer is needed, not the whole image. The pixel format matches the flash download, with
		// no checksum. A failing row returns at once, and rows already drawn stay on screen.
		int iRet;
		if (!use)
		{
			return -1;
		}
		
		if (bitmap == null)
		{
			return -3;
		}
		
		int width = bitmap.getWidth();
		int high  = bitmap.getHeight();
		int size = width * high;
		
		if((width > 480) || (high > 320))
		{
			return -3;
		}
		
		// Only the start point is checked, and it may be at most 480,320.
		if((x > 480) || (y> 320))
		{
			return -3;
		}
		
		int[] pixels = new int[size];
		byte[] data = new byte[width*2];
		int	pack_Size = (width * 2);
		bitmap.getPixels(pixels, 0, width, 0, 0, width, high);
		
		int r,g,b;
		int idx;
		
		// send the picture one line at a time
		for( int i = 0; i < high; i++ )
		{
			// Every row holds exactly width pixels, so resetting idx means each row fully
			// overwrites the reused buffer.
			idx = 0;
			for( int j = 0; j < width; j++ )
			{
				int tmpData = pixels[i*width+j];
				
				r = ((tmpData & 0x00ff0000) >> 16) / 8;
				g = ((tmpData & 0x0000ff00) >> 8)  / 4;
				b = ((tmpData & 0x000000ff) >> 0)  / 8;
				
				tmpData = (r<<11 | g<<5 | b <<0);
				
				data[idx++] = (byte) ((tmpData >> 8) & 0xFF);
				data[idx++] = (byte) ((tmpData >> 0) & 0xFF);
			}
			
			iRet = cminilcd.displayPicture(x, y + i, width, 1, data, pack_Size);
			if (iRet < 0)
			{
				return iRet;
			}
		}
		
		return 0;
	}
	
	/**********************************************************************
	 * Description:	show a picture to minilcd
	 * @param x            A start pixel x-coord {0 ~ 479}
	 * @param y            A start pixel y-coord {0 ~ 319}
	 * @param picturePath  relative path of picture file
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int displayPictureByRelativePath(int x, int y, String picturePath)
	{	
		// A resource that fails to decode gives null, which displayPicture rejects with -3.
		return this.displayPicture(x, y, decodeResource(picturePath));
	}

	/** Decodes a picture from a class-path resource and closes its stream; null if it cannot be read. */
	private Bitmap decodeResource(String path)
	{
		try (InputStream in = getClass().getResourceAsStream(path))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**********************************************************************
	 * Description:	show a picture to minilcd
	 * @param x            A start pixel x-coord {0 ~ 479}
	 * @param y            A start pixel y-coord {0 ~ 319}
	 * @param picturePath  absolute path of picture file
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int displayPictureByAbsolutePath(int x, int y, String picturePath)
	{	
		return this.displayPicture(x, y, BitmapFactory.decodeFile(picturePath));
	}
	
	private int displayPicture(Point startPoint, Bitmap bitmap)
	{
		int x = startPoint.x;
		int y = startPoint.y;
		return this.displayPicture(x, y, bitmap);
	}
	
	private int displayPictureByRelativePath(Point startPoint, String picturePath)
	{	
		int x = startPoint.x;
		int y = startPoint.y;
		return this.displayPicture(x, y, decodeResource(picturePath));
	}
	
	private int displayPictureByAbsolutePath(Point startPoint, String picturePath)
	{	
		int x = startPoint.x;
		int y = startPoint.y;
		return this.displayPicture(x, y, BitmapFactory.decodeFile(picturePath));
	}
	
	/**********************************************************************
	 * Description: erase a picture data from minilcd flash , bootup picture list
	 * @param index    min 1 ,max 10
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int eraseBootPicture(int index)
	{	
		if (!use)
		{
			return -1;
		}
		
		if (index < 1 || index > 10)
		{
			return -3;
		}
		// Boot pictures are erased unshifted.
		return cminilcd.wipePictureFromFlash(index);
	}
	
	/**********************************************************************
	 * Description: erase a picture data from minilcd flash , User picture list
	 * @param index    min 1 ,max 38
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int eraseUserPicture(int index)
	{
		if (!use)
		{
			return -1;
		}
		
		if (index < 1 || index > 38)
		{
			return -3;
		}
		// The +10 shift must match the user download mapping.
		return cminilcd.wipePictureFromFlash(index + 10);
	}
	
	/**********************************************************************
	 * Description: erase all picture data from minilcd flash
	 * @param none
	 * @return if success return 0,else return < 0
	*********************************************************************/	
	private int wipeAllPicture()
	{
		if (!use)
		{
			return -1;
		}
		return cminilcd.wipeAllPictureFromFlash();
	}
	
	/**********************************************************************
	 * Description: Set the picture play delay time
	 * @param second - delay time, 4 - 254
	 * @return if success return 0,else return < 0
	*********************************************************************/
	private int setTime(int second)
	{
		if (!use)
		{
			return -1;
		}
		
		// Values outside 4 to 254 give -3 without a device call.
		if(second < 4 || second > 254)
				return -3;
		return cminilcd.setTime(second);
	}

	/**********************************************************************
	 * Description: Set the font size ASCII only 1-8 can use
	 * @param size	1 - 8
	 * @return if success return 0,else return < 0
	*********************************************************************/
	public int setFontSize(int size)
	{
		if (!use)
		{
			return -1;
		}
		
		if(size < 1  || size > 8)
			return -3;
		
		return cminilcd.setFontSize(size);
	}
	
	/**********************************************************************
	 * Description: display a string in the screen
	 * @param startX          - start pixel x-coord {0 ~ 479}
	 * @param startY          - start pixel y-coord {0 ~ 319}
	 * @param paramFrontColor - Font Colour
	 * @param paramBackColor  - Back Colour
	 * @param str             - the string to show
	 * @return if success return 0,else return < 0
	*********************************************************************/
	
	public int displayString(int startX, int startY,
	            	int paramFrontColor, int paramBackColor, String str)
	{
		int iRet;
		int langage = 0;
		
		if (!use)
		{
			return -1;
		}
		
		if((startX > 480)||(startY > 320))
		{
			return -3;
		}
		
		// The device language comes from the default locale, not from a parameter. Both country
		// and language must match a pair below. Anything unmatched, including other regions of a
		// listed language, falls back to 13, the same code as en-US.
		Locale currentLocale = Locale.getDefault();
		String language = currentLocale.getLanguage();
		String country  = currentLocale.getCountry();

		if( country.equals("PK") && language.equals("ur") )

			langage= 1;
		else if( country.equals("EG") && language.equals("ar") )

			langage= 2;
		else if( country.equals("IR") && language.equals("fa") )

			langage= 3;
		else if( country.equals("ID") && language.equals("in") )

			langage= 4;
		else if( country.equals("MY") && language.equals("ms") )

			langage= 5;
		else if( country.equals("ES") && language.equals("ca") )  

			langage= 6;
		else if( country.equals("CZ") && language.equals("cs") )

			langage= 7;
		else if( country.equals("DK") && language.equals("da") )

			langage= 8;
		else if( country.equals("DE") && language.equals("de") )

			langage= 9;
		else if( country.equals("AT") && language.equals("de") )

			langage= 10;
		else if( country.equals("EE") && language.equals("et") )

			langage= 11;
		else if( country.equals("GB") && language.equals("en") )
			langage= 12;
		else if( country.equals("US") && language.equals("en") )

			langage= 13;
		else if( country.equals("ES") && language.equals("es") )

			langage= 14;
		else if( country.equals("US") && language.equals("es") )

			langage= 15;
		else if( country.equals("PH") && language.equals("fil") )

			langage= 16;
		else if( country.equals("FR") && language.equals("fr") )

			langage= 17;
		else if( country.equals("HR") && language.equals("hr") )

			langage= 18;
		else if( country.equals("IT") && language.equals("it") )

			langage= 19;
		else if( country.equals("LV") && language.equals("lv") )

			langage= 20;
		else if( country.equals("LT") && language.equals("lt") )

			langage= 21;
		else if( country.equals("HU") && language.equals("hu") )

			langage= 22;
		else if( country.equals("NL") && language.equals("nl") )

			langage= 23;
		else if( country.equals("NO") && language.equals("nb") )

			langage= 24;
		else if( country.equals("PL") && language.equals("pl") )

			langage= 25;
		else if( country.equals("BR") && language.equals("pt") )

			langage= 26;
		else if( country.equals("PT") && language.equals("pt") )

			langage= 27;
		else if( country.equals("RO") && language.equals("ro") )

			langage= 28;
		else if( country.equals("SK") && language.equals("sk") )

			langage= 29;
		else if( country.equals("SI") && language.equals("sl") )
			langage= 30;
		else if( country.equals("FI") && language.equals("fi") )
			langage= 31;
		else if( country.equals("SE") && language.equals("sv") )
			langage= 32;
		else if( country.equals("VN") && language.equals("vi") )
			langage= 33;
		else if( country.equals("TR") && language.equals("tr") )
			langage= 34;
		else if( country.equals("GR") && language.equals("el") )
			langage= 35;
		else if( country.equals("BG") && language.equals("bg") )
			langage= 36;
		else if( country.equals("KZ") && language.equals("kk") )
			langage= 37;
		else if( country.equals("RU") && language.equals("ru") )
			langage= 38;
		else if( country.equals("RS") && language.equals("sr") )
			langage= 39;
		else if( country.equals("UA") && language.equals("uk") )
			langage= 40;
		else if( country.equals("AM") && language.equals("hy") )
			langage= 41;
		else if( country.equals("IL") && language.equals("iw") )
			langage= 42;
		else if( country.equals("IN") && language.equals("hi") )
			langage= 43;
		else if( country.equals("IN") && language.equals("bn") )
			langage= 44;
		else if( country.equals("TH") && language.equals("th") )
			langage= 45;
		else if( country.equals("MM") && language.equals("my") )
			langage= 46;
		else if( country.equals("KH") && language.equals("km") )
			langage= 47;
		else if( country.equals("KR") && language.equals("ko") )
			langage= 48;
		else if( country.equals("CN") && language.equals("zh") )
			langage= 49;
		else if( country.equals("TW") && language.equals("zh") )
			langage= 50;
		else if( country.equals("HK") && language.equals("zh") )
			langage= 51;
		else if( country.equals("JP") && language.equals("ja") )
			langage= 52;
		else
			langage= 13;	
		
		// The language is set on the device before any text is sent. If this fails, nothing is
		// displayed.
		iRet = cminilcd.setLangage(langage);
		if(iRet < 0)
			return iRet;
		
		byte[] strBytes;
		
		try 
		{
			// The encoding follows the chosen code: 48 uses KSC5601, 49 to 51 use GBK, and
			// everything else uses UTF-16 big-endian without a byte order mark. This must stay in
			// step with the locale list above.
			if (langage == 48)
			{
				strBytes = str.getBytes("KSC5601");
			}
			else if(langage == 49|| langage == 50 || langage == 51)
			{
				strBytes = str.getBytes("GBK");
			}
			else
			{
				strBytes = str.getBytes("UnicodeBigUnmarked");
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			
			// The same -1 as when the device is not opened.
			return -1;
		}
		
		int r,g,b;
		int frontcolour;
		int backcolour;
		
		// Front and back colours are packed to RGB565 the same way as elsewhere, with alpha
		// dropped.
		r = (paramFrontColor & 0x00ff0000)        >>16;
		g = (paramFrontColor & 0x0000ff00)        >>8;
		b =  paramFrontColor & 0x000000ff;
		
		r = r / 8;
		g = g / 4;
		b = b / 8;
		
		frontcolour =(r<<11) | (g<<5) | (b<<0);
		
	//Back
		
		r = (paramBackColor & 0x00ff0000)        >>16;
	  g = (paramBackColor & 0x0000ff00)        >>8;
	  b =  paramBackColor & 0x000000ff;
		
	  r = r / 8;
	  g = g / 4;
	  b = b / 8;
		
	  backcolour =(r<<11) | (g<<5) | (b<<0);

	  // The length is a byte count, not a character count. For example "AB" in UTF-16 is 4 bytes.
	  return cminilcd.displayString(startX, startY, frontcolour, backcolour, strBytes, strBytes.length);	
	}
	
	private int displayString(Point startPoint, int paramFrontColor, int paramBackColor, String str)
	{
		int startX = startPoint.x;
		int startY = startPoint.y;
		return displayString(startX,startY,paramFrontColor,paramBackColor,str);
	}
	
	/**********************************************************************
	 * Description:	Get the version of this lib
	 * @param none
	 * @return 		The version info
	*********************************************************************/
	public static String getVersion()
	{
		// Fixed string. No device call is made.
		return "V1.2";
	}
}
