/*
 * Loads the game-wide system settings from an OWRFile in one fixed sequential read: font settings,
 * start options, the four shared sound effects, the per-screen settings objects, the button list
 * and, depending on XGameValue.DataVersion, the custom UI list. Each nested object's constructor
 * consumes its own part of the same file, so the order of reads here must match the file layout
 * exactly. After reading, GetShadowColor derives teShadowColor and textType from FontStyle.
 */
package game.data;

import es7xa.rt.XColor;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DSystem {
	/** 文本阴影颜色 */
	public XColor teShadowColor;
	public int textType;
	/** 設定上の項目 **/
	/** ゲーム内フォント名 **/
	public String FontName;
	/** フォントサイズ **/
	public int FontSize;
	/** 会話文の色 **/
	public XColor FontTalkColor;
	/** システムフォントの色 **/
	public XColor FontUiColor;
	
	public int FontStyle;
	/** 最初からの時にタイトルのオープニングを飛ばす **/
	public boolean SkipTitle;
	/** 最初からの時にジャンプするストリーID **/
	public int StartStoryId;
	/** 設定上のアイコン（ファイル名） **/
	public DFileName IconName;
	public boolean ShowAD;
	/** システム上の項目 **/
	/** 作者のテキスト **/
	public String AuthorWords;
	/** テキストを表示するタイミング **/
	public int AuthorWordsTiming;
	/** オートスキップ **/
	public boolean AutoRun;
	/** システムメニューを表示する **/
	public boolean ShowSystemMenu;
	/** システム共通の音  **/
	public DMusicItem SEClick;
	/** システム共通の音  **/
	public DMusicItem SEMove;
	/** システム共通の音  **/
	public DMusicItem SECancel;
	/** システム共通の音  **/
	public DMusicItem SEEror;
	/** タイトル **/
	public DTitle Title;
	/** メニュー **/
	public DGameMenu GameMenu;
	/** メニュー **/
	public DCG CG;
	/** メニュー **/
	public DBGM BGM;
	/** セーブデータ **/
	public DSaveData SaveData;
	/** メッセージ・メッセージボックス **/
	public DMessageBox MessageBox;
	/** リプレイ **/
	public DReplay Replay;
	/** 設定 **/
	public DSetting Setting;
	/**表示するボタン*/
	public DButton[] Buttons;
	/**序章是否初始化存档*/
	public boolean UIInitSave;
	
	public DCustomUIData[] Cuis;
	public int MenuIndex;
	
	
	public DSystem(OWRFile file) {
		// Read and dropped only to move past this value; removing the read would shift every later
		// field.
		int ss =file.read_int32();// 未使用
		FontName = file.read_string(); // 字体
		FontSize = file.read_int32(); // 字号
		FontTalkColor = new XColor(file.read_string()); // 对话框字体颜色
		FontUiColor = new XColor(file.read_string()); // UI字体颜色
		// FontStyle exists only from data version 101; older files leave it 0, which gives no
		// shadow.
		if(XGameValue.DataVersion >=101)
			FontStyle = file.read_int32();// 文本阴影类型
		
		SkipTitle = file.read_bool(); // 是否跳过标题界面
		StartStoryId = file.read_int32(); // 开始时的StoryId
		boolean b = file.read_bool(); // 未使用
		IconName = new DFileName(file); // 程序的图标
		ShowAD = file.read_bool(); // 是否显示AD
		AuthorWords = file.read_string(); // 显示的字
		AuthorWordsTiming = file.read_int32();
		AutoRun = file.read_bool(); // BOOL 默认是否自动播放
		ShowSystemMenu = file.read_bool(); // 是否显示系统按钮
		
		SEClick = new DMusicItem(file);
		SEMove = new DMusicItem(file);
		SECancel = new DMusicItem(file);
		SEEror = new DMusicItem(file);
		
		Title = new DTitle(file);		
		GameMenu = new DGameMenu(file);		
		CG = new DCG(file);		
		BGM = new DBGM(file);		
		SaveData = new DSaveData(file);		
		MessageBox = new DMessageBox(file);		
		Replay = new DReplay(file);		
		Setting = new DSetting(file);
		
		// The button count comes first, then that many button records; a count of 0 gives an empty
		// array.
		int bsCount = file.read_int32();
		Buttons = new DButton[bsCount];
		for(int i = 0 ;i<bsCount;i++)
		{
			Buttons[i] = new DButton(file);
		}
		UIInitSave = file.read_bool();
		// From version 103 a custom UI count, its records and MenuIndex follow; with older data
		// Cuis stays null and MenuIndex 0.
		if(XGameValue.DataVersion >=103)
		{
			int XJCount = file.read_int32();
			Cuis = new DCustomUIData[XJCount];
			for(int i = 0;i<Cuis.length ;i++)
			{
				Cuis[i] = new DCustomUIData(file); 
			}
			MenuIndex = file.read_int32(); 
		}
		GetShadowColor();
	}
	/**
	 * Maps FontStyle to a text effect type and a color: 1 to 3 give textType 1 and 4 to 6 give
	 * textType 2, each trio in the order black, gray (125,125,125), white. For example FontStyle 5
	 * gives textType 2 with gray; any other value leaves textType 0 and the color null.
	 */
	private void GetShadowColor() {
		teShadowColor = null;
		textType = 0;
		if (FontStyle == 1) {
			teShadowColor = new XColor(0, 0, 0);// 黑色
			textType = 1;
		} else if (FontStyle == 2) {
			textType = 1;
			teShadowColor = new XColor(125, 125, 125);// 灰色
		} else if (FontStyle == 3) {
			textType = 1;
			teShadowColor = new XColor(255, 255, 255);// 白色
		} else if (FontStyle == 4) {
			textType = 2;
			teShadowColor = new XColor(0, 0, 0);// 黑色
		} else if (FontStyle == 5) {
			textType = 2;
			teShadowColor = new XColor(125, 125, 125);// 灰色
		} else if (FontStyle == 6) {
			textType = 2;
			teShadowColor = new XColor(255, 255, 255);// 白色
		}
		
	}
}
