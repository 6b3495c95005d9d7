/*
 * Parses a text advance setting string of four '|'-separated groups, each a comma list whose first
 * entry "1" turns that group on: background image, custom coordinates, speaker index and type, and
 * message window position and type. Values of a disabled group are stored as -999.
 */
package game.data;

import game.canvas.CMessage;

public class DTextAdvance {

	public boolean coordinateCust;
	public int x,y,talkingType,position;
	public boolean bGShow;
	public String bGPath;
	public boolean talkingMan;
	public int talkIndex,talkType;
	public boolean douTalkingWin;
	public DTextAdvance(String data) {
		// 四组以“|”分隔，组内以“,”分隔
		String[] strs = data.split("\\|");
		try{
		bGShow = false;
		coordinateCust = false;
		talkingMan = false;
		douTalkingWin = false;
		position = 0;
		// With fewer than four groups nothing below runs, so the flags stay false and position
		// stays 0.
		if (strs.length >= 4) {
			String[] bgGroup = strs[0].split(",");
			String[] posGroup = strs[1].split(",");
			String[] talkGroup = strs[2].split(",");
			String[] winGroup = strs[3].split(",");
			if (bgGroup.length >= 2) {
				bGShow = bgGroup[0].equals("1");
				if (bGShow) {
					bGPath = bgGroup[1];
				} else {
					bGPath = "";
				}
			}
			if (posGroup.length >= 3) {
				coordinateCust = posGroup[0].equals("1");
				if (coordinateCust) {
					x = CMessage.getNum( posGroup[1]);
					y = CMessage.getNum( posGroup[2]);
				} else {
					x = -999;
					y = -999;
				}
			}
			if (talkGroup.length >= 2) {
				talkingMan = talkGroup[0].equals("1");
				if (talkingMan) {
					talkIndex = CMessage.getNum( talkGroup[1]);
					// 说话类型
					
					try{
						// A two-entry speaker group passes the length check but has no index 2;
						// the inner catch then leaves talkType at its previous value while
						// talkIndex is kept.
						talkType = CMessage.getNum( talkGroup[2]);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				} else {
					talkIndex = -999;
					talkType = -999;
				}
			} else {
				talkingMan = false;
				talkIndex = -999;
				talkType = -999;
			}
			if (winGroup.length >= 3) {
				douTalkingWin = winGroup[0].equals("1");
				if (douTalkingWin) {
					// 对话框位置
					position = CMessage.getNum( winGroup[1]) + 1;
					talkingType = CMessage.getNum( winGroup[2]);// 对话框类型
				} else {
					position = -999;
					talkingType = -999;
				}
			}
		}}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
