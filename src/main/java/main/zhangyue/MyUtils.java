/*
 * Keeps a signed local list of flower records and derives the flower total from it, plus device
 * and payment helpers. Each record is a JSON array of signature, IMEI, type and count.
 * writeFlowers and readFlowers both call ChkeckFlowers first, which checks only the first record
 * against the current IMEI and a recomputed LSign signature, and empties the file when that check
 * fails. getOutTradeNo and getURlByServer fill XGameValue fields used for payment and login.
 */
package main.zhangyue;

import android.content.Context;
import android.telephony.TelephonyManager;

import es7xa.rt.XVal;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import main.box.data.DRemberValue;
import main.box.logical.LSign;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花朵数据、设备信息与服务端地址的工具方法
 *
 */
public class MyUtils {

	/**读取花朵文件并汇总花朵数量*/
	public static void readFlowers() {
		// ChkeckFlowers may already have emptied the file; -2 means no data and -1 means it was
		// wiped, and in both cases the stored total is left as it was.
		int ret = ChkeckFlowers();
		//花朵文件为空或校验失败时直接返回
		if (ret == -1 || ret == -2)return;
		try {
			/**
			 *  读取整个花朵文件，每条记录为一个JSONArray
			 */
			JSONArray jsonarr = new JSONArray(ReadFile(XGameValue.fileurl));
			/**
			 * 累加每条记录中的花朵数量（下标3）
			*/
			int sum = 0;
			// Every record is summed, not only the first one that ChkeckFlowers validated; for
			// example, records with counts 5 and -2 give 3.
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONArray arr = jsonarr.getJSONArray(i);
				sum += arr.getInt(3);
			}
			// A negative total leaves DRemberValue.Folwers at its previous value.
			if (sum >= 0) {
				// 保存总花朵数量
				DRemberValue.Folwers = sum;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			return;
		} catch (OutOfMemoryError e) {
			return;
		}
	}

	/**
	 * 描述： 追加一条带签名的花朵记录
	 * @param flowers 花朵数量
	 * @param type 记录类型
	 */
	public static void writeFlowers(int flowers, String type) {
		int ret = 0;
		//检查花朵文件，为空或校验失败时从空数组开始
		ret = ChkeckFlowers();
		JSONArray jsonarr = null;
		// Starting from an empty array after a failed check makes the new record the first one, so
		// it becomes the record later checks validate.
		if (ret == -1 || ret == -2) {
			jsonarr = new JSONArray();
		} else {
			try {
				jsonarr = new JSONArray(ReadFile(XGameValue.fileurl));
			} catch (JSONException e) {
				//解析失败时使用空数组
				jsonarr = new JSONArray();
			}
		}
		//参与签名的字段：imei、类型、数量
		List<String> milist = new ArrayList<String>();
		// The IMEI, type and count string must be added in the same order as in ChkeckFlowers, or
		// the recomputed signature will not match and the next check will empty the file.
		String imei = getIMIE(XVal.context);
		milist.add(imei);
		milist.add(type);
		milist.add(flowers + "");
		String arb = LSign.GetSign(milist, "FlowersKey",
				DRemberValue.key);
		//记录格式：[签名, imei, 类型, 数量]
		JSONArray nrr = new JSONArray();
		nrr.put(arb);
		nrr.put(imei);
		nrr.put(type);
		nrr.put(flowers);
		jsonarr.put(nrr);
		//将整个数组写回文件
		ArrayList<Byte> buffer = new ArrayList<Byte>();
		// The whole array, old records plus the new one, is rewritten on every call, so the file
		// grows by one record per call.
		OWRFile.writeString(jsonarr.toString(), buffer);
		OWRFile.writeFile(XGameValue.fileurl, buffer);
	}

	/**
	 * 描述：读取文件内容，文件不存在时返回空字符串
	 *
	 */
	public static String ReadFile(String fileurl) {
		String jsonstring = "";
		File file = new File(fileurl);
		//文件不存在直接返回
		if (!file.exists()) { 
			// Returning an empty string makes ChkeckFlowers report -2 for a missing file as well
			// as an empty one.
			return jsonstring;
		}
		OWRFile open = new OWRFile(fileurl, false);
		jsonstring = open.read_string();
		return jsonstring;
	}

	/**
	 * 描述：校验花朵文件第一条记录的imei与签名。
	 * return 0正常，-2文件为空，-1校验失败（文件已被清空）
	 */
	public static int ChkeckFlowers() {
		int ret = 0;

		String jsonstring = ReadFile(XGameValue.fileurl);
		if ("".equals(jsonstring)) {
			ret = -2;//空数据的情况
		} else {
				try {
					// Only the first record is checked; an empty array such as [] throws on index
					// 0 and is handled as a failed check.
					JSONArray jsonarr = new JSONArray(jsonstring);
					/**
					 * 第一条记录：[签名, imei, 类型, 数量]
					*/
					JSONArray arr = jsonarr.getJSONArray(0);
					String sign = arr.getString(0);
					String imie = arr.getString(1);
					String type = arr.getString(2);
					int num = arr.getInt(3);
					//进行imie的验证
					if (!imie.equals(getIMIE(XVal.context))) {
						throw new JSONException("imei no");
					}
					//重新计算签名并比对
					List<String> milist = new ArrayList<String>();
					milist.add(imie);
					milist.add(type);
					milist.add(num + "");
					if (!LSign.GetSign(milist, "FlowersKey",
							DRemberValue.key).equals(sign)) {
						throw new JSONException("imei no");
					}

				} catch (JSONException e) {
					// 校验失败，将文件内容清空
					ArrayList<Byte> list = new ArrayList<Byte>();
					// Writing an empty byte list clears the file, so later checks return -2
					// instead of -1.
					OWRFile.writeFile(XGameValue.fileurl, list);
					ret = -1;
				} catch (NullPointerException e) {
					// 校验失败，将文件内容清空
					ArrayList<Byte> list = new ArrayList<Byte>();
					OWRFile.writeFile(XGameValue.fileurl, list);
					ret = -1;
				} catch (OutOfMemoryError e) {
					// 校验失败，将文件内容清空
					ArrayList<Byte> list = new ArrayList<Byte>();
					OWRFile.writeFile(XGameValue.fileurl, list);
					ret = -1;
				}
		}
		return ret;
	}

	/**
	 * 获取当前手机的IMEI。
	 * @param mContext
	 * @return IMEI号，无效时为空字符串
	 */
	public static String getIMIE(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imie = telephonyManager.getDeviceId();
		//为空或长度不足15位时视为无效
		if (imie == null || "".equals(imie) || imie.length() <= 14) {
			return "";
		}
		return imie;
	}
    
    /**
     * 由当前时间和三段随机数生成商户单号，保存到XGameValue.mer_order_id
     * 
     */
    public static void
    			getOutTradeNo() {
    	// The 14-character timestamp is followed by random parts in 10001..99989, 1001..9989 and
    	// 101..989, so the ID is always 14 + 5 + 4 + 3 = 26 characters.
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
    			Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        String key = format.format(date);
        		//使用Random方法生成随机的内容。
        Random random = new Random();
        //追加五位随机数
        int five = random.nextInt(89989) + 10001;
        key = key + five;
        //追加四位随机数
        int one = random.nextInt(8989) + 1001;
        key = key + one;
        //继续添加三位随机数
        int three = random.nextInt(889) + 101;
        key = key + three;
        System.out.println(key+"orderId");
        XGameValue.mer_order_id = key;
    }

	/**
     * 从服务端获取支付与登录相关地址
     * return int 1解析错误 2网络问题 0成功
     */
    public static int
    	getURlByServer() {
    	// 2 stays the result when the response is null or empty, because that case throws
    	// NullPointerException, which is caught without changing any URL.
    	int ret = 2;
        try {
            String new_msg = OWeb
            		.GetUrl("https://api.cfg-service.example/m/cfg.php?device=android");
            //返回内容为空时视为网络问题
            if (new_msg == null || "".equals(new_msg)) {
                throw new NullPointerException("网络问题");
            }

            JSONObject JSCALL = new JSONObject(new_msg);
            // Fields are set one by one, so a missing later key gives 1 while earlier fields
            // already hold new values; 0 means all three were set.
            XGameValue.urlForGenerate =
            		JSCALL.getString("android_nowpay_single_trade");
            XGameValue.urlForNotify =
            		JSCALL.getString("android_nowpay_single_notify");
            XGameValue.urlForLogin =JSCALL.getString("android_sdk_alipay");
            ret = 0;
        } catch (JSONException e) {
        	System.out.println(e.toString()+":geturl");
            ret = 1;
           
        } catch (NullPointerException e) {
            //不进行服务器地址的更新
        }  
        return ret;
    }
    
    
	/**
	 * 返回第一个非回环的IPv4地址，没有时返回空字符串
	 */
	public static String getdeviceId(){

		try
		{
			// Interfaces and their addresses are scanned in enumeration order and the first
			// non-loopback IPv4 address is returned; any exception ends the scan and yields an
			// empty string.
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while(enumeration.hasMoreElements())
			{
				NetworkInterface nif = enumeration.nextElement();
				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
				while(inetAddresses.hasMoreElements())
				{
					InetAddress ip1 = inetAddresses.nextElement();
					if(!ip1.isLoopbackAddress() && ip1 instanceof Inet4Address)
					{
						return ip1.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex)
		{}
		return "";
	}
}
