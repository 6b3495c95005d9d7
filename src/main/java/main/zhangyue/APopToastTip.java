/*
 * Shows short text toasts through one shared Toast: the first call creates it from the application
 * context, and later calls only replace its text before showing it again.
 */
package main.zhangyue;

import android.content.Context;
import android.widget.Toast;

/**
 * 一个Toast的工具类，使用Toast对象的内部方法进行弹出toast窗口，
 * 定义一个Toast对象，通过Toast类的makeText方法进行文字提示信息的设置，
 * 调用showTextToast方法进行文字提示信息的显示。
 */
public class APopToastTip {
	/**
	 * 复用的Toast对象，首次显示时创建。
	*/
	private static Toast toast = null; 
	/**
	* 
	* 自制一个文本弹出框方法，显示相应的文字信息
	* 
	*/
	public static void showTextToast(Context context, String msg) {	
		// Only the first call's context is used to build the Toast; later contexts are ignored.
		if(toast == null) {
		/**
		 * 通过Toast的方法进行文字消息的提示，获取到相应的上下文和显示的信息，显示一个短暂的时间，
		 * 用于进行内容的提示
		*/
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}
		
		else {
		/**
		 * 如果Toast已经创建，只通过setText进行相应的设置就OK了。不用再创建一次。
		*/
			toast.setText(msg); 
		}	
		//进行Toast的显示
		toast.show();
	}
}
