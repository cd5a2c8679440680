package android.pt.nfc;

import android.pt.Cnfc;

public class Nfc {
	Cnfc cnfc = null;
	boolean use = false;

	/**
	 * 功能: 打开nfc设备 </br>
	 * 返回: 正确返回[int]
	 * 错误返回-1
	 */
	public int open(){
		cnfc = new Cnfc();
		int ver = cnfc.open();
		if (ver < 0) return -1;
		use = true;
		return ver;
	}
	
	/**
	 * 功能: 关闭nfc设备 </br>
	 * 返回: 0
	 */
	public int close(){
		// Closing twice, or before a successful open, does nothing and still returns 0.
		if (!use) return 0;
		cnfc.close();
		use = false;
		cnfc = null;
		return 0;
	}
	
	/**
	 * 功能: 判断有无卡片存在 </br>
	 * 返回: 正确返回0
	 * 错误返回-1 
	 */
	public int seek(byte[] type){
		if (!use) return -1;
		int ret = cnfc.seek(type);
		// Only device results 1 and 2 count as a card being present; every other value, including
		// 0, is reported as -1.
		if (ret == 1 || ret == 2) return 0;
		return -1;
	}
	
	/**
	 * 功能: 激活检测到的卡片 </br>
	 * 返回: 正确返回[int]
	 * 设备未打开返回-1 
	 */
	public int activate(){
		if (!use) return -1;
		return cnfc.activate();
	}
	
	/**
	 * 功能: 执行APDU指令 </br>
	 */
	public int exeAPDU(byte[] snd, int snd_len, byte[] rcv){
		if (!use) return -1;
		return cnfc.exeAPDU(snd, snd_len, rcv);
	}
	
	/**
	 * 功能: 对卡片执行move操作</br>
	 * 设备未打开返回-1
	 */
	public int move(){
		if (!use) return -1;
		return cnfc.move();
	}
	
	/**
	 * @return SDK版本号
	 */
	public static String getVersion() {
		return "V1.0";
	}
}
