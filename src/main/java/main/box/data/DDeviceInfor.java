/*
 * Collects device facts into public fields: model and device names, SDK and display build strings,
 * and RAM figures in megabytes. The constructor only keeps the Context; the fields stay at their
 * defaults until GetPhoneModel is called, and that method also calls getRam.
 */
package main.box.data;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DDeviceInfor {

	
	public int statusHeight=-1,rbuttonHeight=-1;
	private Context mContext;
	public int frontSize=15;
	public DDeviceInfor(Context context)
	{
		mContext = context;
	}
	public String sdkVer,SystemVersion,orgVersion ;
	public String model,aname;
	
	public int height,width,screenHeight;	
	public int virtualKeyboardHeight;
	
	
	public long  totalRam,availRam,lowLevelRam;
	public boolean isLowRam ;
	
	@SuppressLint("NewApi")
	private void getRam()
	{
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		try
		{
			// Dividing by 1048576 (2^20) turns byte counts into whole megabytes. If totalMem is
			// absent on an old platform, the NoSuchFieldError stops this block before any of the
			// four fields is assigned.
			totalRam = info.totalMem/1048576L;
			availRam = info.availMem/1048576L;
			lowLevelRam = info.threshold/1048576L;
			isLowRam = info.lowMemory;
		}
		catch (NoSuchFieldError e)
		{
			e.printStackTrace();
		}
		
	}
	public void GetPhoneModel()
	{
		model = Build.MODEL;		
		this.aname = Build.DEVICE;
		// VERSION.SDK is the API level as a string.
		this.sdkVer = Build.VERSION.SDK;
		this.SystemVersion = Build.DISPLAY;
		
		try 
		{
			getRam();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}				
		}
	public String BeString()
	{
		return sdkVer+"--"+SystemVersion+"--"+orgVersion;
	}
}
