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
	/**
	 * Parses four "|"-separated groups, each holding comma-separated fields with "1" as the on
	 * flag in the first field. With fewer than four groups every flag stays false and the numeric
	 * fields keep 0.
	 */
	public DTextAdvance(String data) {
		boolean xt = true;
		// 四组以“|”分隔，组内以“,”分隔
		String[] strs = data.split("\\|");
		try{
		bGShow = false;
		coordinateCust = false;
		talkingMan = false;
		douTalkingWin = false;
		position = 0;
		if (strs.length >= 4) {
			String[] sa1 = strs[0].split(",");
			String[] sa2 = strs[1].split(",");
			String[] sa3 = strs[2].split(",");
			String[] sa4 = strs[3].split(",");
			if (sa1.length >= 2) {
				bGShow = sa1[0].equals("1") ? xt : false;
				if (bGShow) {
					bGPath = sa1[1];
				} else {
					bGPath = "";
				}
			}
			if (sa2.length >= 3) {
				coordinateCust = sa2[0].equals("1") ? xt : false;
				if (coordinateCust) {
					x = CMessage.getNum( sa2[1]);
					y = CMessage.getNum( sa2[2]);
				} else {
					// -999 marks an unset value when the group's flag is off.
					x = -999;
					y = -999;
				}
			}
			if (sa3.length >= 2) {
				talkingMan = sa3[0].equals("1") ? xt : false;
				if (talkingMan) {
					talkIndex = CMessage.getNum( sa3[1]);
					// 说话类型
					
					try{
						talkType = CMessage.getNum( sa3[2]);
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
			if (sa4.length >= 3) {
				douTalkingWin = sa4[0].equals("1") ? xt : false;
				if (douTalkingWin) {
					// 对话框位置
					position = CMessage.getNum( sa4[1]) + 1;
					talkingType = CMessage.getNum( sa4[2]);// 对话框类型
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
