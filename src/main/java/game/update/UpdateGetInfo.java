/*
 * Fetches package information for one game index and turns each JSON reply into an Upinfo. getInfo
 * requests the big package (pack_type 1), the middle package (pack_type 3) and the preview info,
 * and returns them in the order middle, big, preview, leaving out any request that returned null.
 * The two parseUpinfo overloads read the serial_info or herald_info object and also download the
 * advert bytes named in it.
 */
package game.update;

import android.text.format.Formatter;

import es7xa.rt.XVal;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWeb;

import org.json.JSONObject;

//对包的信息进行解析
public class UpdateGetInfo {
    /**
     * Returns null for a null or empty reply, and getInfo still adds that null for an empty one. A
     * status other than 1, or any exception such as a missing object, a short add_date or a
     * non-numeric field, yields an Upinfo with null texts, type 0 and size -1.
     */
    private Upinfo parseUpinfo(String sou, String jsonstr) {
        Upinfo info = null;
        if (jsonstr != null && !"".equals(jsonstr)) {
            try {
                JSONObject infoJson = new JSONObject(jsonstr);
                int jsonStatus = infoJson.optInt("status");
                if (jsonStatus == 1) {
                    JSONObject sJsonObjec = infoJson.optJSONObject("data");
                    JSONObject serialInfo = sJsonObjec.optJSONObject("serial_info");
                    int packType = Integer.valueOf(serialInfo.optString("pack_type"));
                    String addDate = serialInfo.optString("add_date");
                    // add_date is read as yyyyMMdd: characters 0-3, 4-5 and the rest become year,
                    // month and day, joined with the Chinese date markers.
                    String y = addDate.substring(0, 4);
                    String m = addDate.substring(4, 6);
                    String d = addDate.substring(6);
                    String g = y + "年" + m + "月" + d + "日";
                    Integer wsum = Integer.valueOf(serialInfo.optString("word_sum"));
                    String wordSum = null;
                    // Integer division with a strict bound: 25000 gives "2W+字", while 10000 stays
                    // "10000字".
                    if (wsum > 10000)
                        wordSum = wsum / 10000 + "W+字";
                    else
                        wordSum = wsum + "字";
                    String sFileMD5 = serialInfo.optString("serial_name");
                    Integer sizeInteger = Integer.valueOf(serialInfo.optString("size"));
                    System.out.println(sizeInteger + ":" + Formatter.formatFileSize(XVal.context, sizeInteger));
                    // An empty or missing advert download is replaced by 10 zero bytes, so this
                    // branch never stores null advert data.
                    byte[] srInfo = OWeb.DownFile(serialInfo.optString("advert"));
                    if (srInfo == null || srInfo.length == 0) {
                        byte[] adverts = new byte[10];
                        info = new Upinfo(sou, g, wordSum, sFileMD5, packType, sizeInteger, adverts);
                    } else
                        info = new Upinfo(sou, g, wordSum, sFileMD5, packType, sizeInteger, srInfo);
                } else {
                    info = new Upinfo(sou, null, null, null, 0, -1, null);
                    return info;
                }
            } catch (Exception u) {
                System.out.println("kjosn" + u.toString());
                info = new Upinfo(sou, null, null, null, 0, -1, null);
            }
        }
        return info;
    }

    /**
     * Preview variant: reads herald_info, keeps word_sum unscaled, passes introduce where the
     * package parser passes serial_name, and fixes the type at 4 and the size at 0.
     */
    private Upinfo parseUpinfo(String sou, String jsonstr, int displayType) {
        Upinfo info = null;
        if (jsonstr != null && !"".equals(jsonstr)) {
            try {
                JSONObject infoJson = new JSONObject(jsonstr);
                int jsonStatus = infoJson.optInt("status");
                if (jsonStatus == 1) {
                    JSONObject sJsonObjec = infoJson.optJSONObject("data");
                    JSONObject serialInfo = sJsonObjec.optJSONObject("herald_info");

                    String addDate = serialInfo.optString("add_date");
                    String y = addDate.substring(0, 4);
                    String m = addDate.substring(4, 6);
                    String d = addDate.substring(6);
                    String g = y + "年" + m + "月" + d + "日";
                    String wordSum = serialInfo.optString("word_sum") + "字";

                    String sFileMD5 = serialInfo.optString("introduce");
                    byte[] srInfo = OWeb.DownFile(serialInfo.optString("advert"));
                    if (srInfo == null || srInfo.length == 0) {
                        byte[] adverts = new byte[10];
                        info = new Upinfo(sou, g, wordSum, sFileMD5, 4, 0, adverts);
                    } else
                        info = new Upinfo(sou, g, wordSum, sFileMD5, 4, 0, srInfo);
                } else {
                    info = new Upinfo(sou, null, null, null, 0, -1, null);
                    return info;
                }
            } catch (Exception u) {
                System.out.println("kjosn" + u.toString());
                info = new Upinfo(sou, null, null, null, 0, -1, null);
            }
        }
        return info;
    }

    public List<Upinfo> getInfo(int gindex) {
        // pack_type is appended by each call, so httpUrl + 1 ends in pack_type=1.
        String httpUrl = "http://www.gameportal.example/interapi/indiePack/v1/serial/get_serial_info?gindex=" + gindex
                + "&client_type=2&pack_type=";
        // 大包
        String bigStr = OWeb.GetUrl(httpUrl + 1);
        // 中包
        String midStr = OWeb.GetUrl(httpUrl + 3);
        String warning = "http://www.gameportal.example/interapi/indiePack/v1/serial/get_herald_info?"
                + "gindex=" + gindex + "&client_type=2";
        String wstr = OWeb.GetUrl(warning);
        List<Upinfo> list = new ArrayList<Upinfo>();
        // Requests go big first, but the list puts the middle package first.
        if (midStr != null)
            list.add(parseUpinfo("中包", midStr));
        if (bigStr != null)
            list.add(parseUpinfo("大包", bigStr));
        if (wstr != null)
            list.add(parseUpinfo("预告", wstr, 0));
        return list;
    }

}
