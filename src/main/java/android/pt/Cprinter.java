package android.pt;

/**
 * Raw bindings into printer7003. Nothing in this class tracks open state or checks arguments.
 * Every value goes straight to the native side, and each call returns its native int status.
 */
public class Cprinter
{
	public native int open();
	public native int close();

	public native int init();
	public native int setChinSpace(int left , int right);
	public native int setCharSpace(int words);
	public native int setLineSpace(int linesp);
	public native int setWordWide(int sizemod);
	public native int setWordHigh(int sizemod);
	public native int setFontStyle(int fontstyle);
	public native int setFontSize(int fontsize);
	public native int setAlignType(int aligntype);
	public native int setInverse(int invmod);
	public native int setLeftMargin(int leftset);
	public native int setRightMargin(int rightset);

	public native int setBold(int boldvalue);
	public native int setLangage( int Language );

	public native int setPrintOrientation(int printorient); //set print Direction
	public native int setWordLine(int lineinit); 
	
	public native int sentWord(byte[] str,int length);
	public native int queState(byte[] state);

	public native int print();
	public native int setQRCenter();

	/***************code128/39*******************/
	//mode     0:code128  1:code39  lenth:*data*mode=99
	public native int printOnebar(int mode ,byte [] data ,int lenth); //print one bar

	public native int setOnebarLeftSp(int leftsp); //default 0
	public native int setOnebarWide(int slimwide); //unit 0.25mm
	public native int setOnebarHigh(int onbarhigh); //unit mm
	
	public native int printBlankSpOrLine(int mode ,int valu);    //print 'mode' line , or print 'mode' block space
	/*lable print 0:bar, 1:matrix,2:QRcode,3:PDF417*/
	//lenth= channal*mode 
	//channel 1:1 channel 2:2 channel 3:3 channel
	//mode 1:mode1 24*24  2: mode2 24*24  3:mode3 16*16
	public native int printQR(int channel ,byte [] data ,int lenth); //print QRcode

	//printDataMatrix() follow the letf margin, and print with center modle
	//lenth= width*high OR lenth= matrixlen*sqrt(matrixlen)
	//data len<lenth
	public native int printDataMatrix(int mode ,byte [] data ,int lenth);  /*mode define the width of returned dat matrix*/
	
	public native int printPic(int mode ,byte [] data ,int lenth);//print bit map image data
	public native int setPicLeftSpace(int picspace); //picspace<255
	//*************************example   3x26   ecl range 0-8  rows= <90
	//picture width is ((columns*7+1)+columns*17+1)   follow the letfsp
	public native int printPDF417(int ecl ,int rows ,int columns  ,byte [] data ,int lenth);   /*pdf417 lenth<1108*/

	/**
	 * Runs once when the class is initialized, so the library is loaded before any native method
	 * here can be called.
	 */
	static
    {
   	try
   	{
			System.loadLibrary("printer7003");
 		}	
		catch (Exception e) 
		{				
			e.printStackTrace();
		}   
    }
}
