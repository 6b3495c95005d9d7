/*
 * Runs one story as an array of DEvent records, moving Pos forward and keeping the current
 * IEventBase in Event, with an optional nested SubStory that takes each frame until it ends.
 * IndentStack holds the pending if, loop and branch records that events push and pop through the
 * AuxFetch methods. Update or UpdateSCUI runs once per frame; SaveLogic and LoadLogic write and
 * read position, substory chain and stack in one matching order.
 */
package game.interpreter;

import android.util.Log;

import es7xa.rt.XVal;

import game.data.DEvent;
import game.data.DStory;
import game.scene.XOStart;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSReplay;
import game.scene.XSSystem;
import game.scene.newAlone.ChongZhi;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class IMain {

	/**
	 * スタックのインデント
	 */
	public List<LogicInfo> IndentStack = new ArrayList<LogicInfo>();

	/**
	 * ストーリー名
	 */
	public String StoryName = "";

	/**
	 * 繋がっていたストーリー
	 */
	public IMain SubStory = null;

	/**
	 * 今実行中のイベント
	 */
	private IEventBase Event = null;

	/**
	 * 今実行中のストーリーイベント
	 */
	public DEvent[] Story = null;

	/**
	 * ストーリが終わるか
	 */
	public boolean IsEnd = true;
	
	/**
	 * When true, reaching the end does not call EndInterpreter, so the current scene is not
	 * replaced.
	 */
	public boolean isCui = false;

	/**
	 * どのIndex文かさす
	 */
	public int Pos = -1;
	
	/**
	 * コンストラクタ
	 */
	public IMain() {
		Log.d("初始化逻辑处理器", "缩进堆栈初始化");
	}

	/**
	 * Pops entries from the top of IndentStack until one is a BranchInfo, dropping any other
	 * entries above it; an empty stack gives null. The result is also kept in endLogic. The two
	 * methods below do the same for IFInfo and LoopInfo.
	 */
	public BranchInfo AuxFetchBranchinfo() {
		LogicInfo logicInfo = null;
		do {
			if (IndentStack.size() > 0) {
				logicInfo = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			} else {
				logicInfo = null;
				break;
			}
		} while (logicInfo != null && !(logicInfo instanceof BranchInfo));
		endLogic = (BranchInfo) logicInfo;
		return (BranchInfo) logicInfo;
	}

	public IFInfo AuxFetchIfinfo() {
		LogicInfo logicInfo = null;
		do {
			if (IndentStack.size() > 0) {
				logicInfo = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			} else {
				logicInfo = null;
				break;
			}
		} while (logicInfo != null && !(logicInfo instanceof IFInfo));
		endLogic = (IFInfo) logicInfo;
		return (IFInfo) logicInfo;
	}

	public LoopInfo AuxFetchLoopinfo() {
		LogicInfo logicInfo = null;
		do {
			if (IndentStack.size() > 0) {
				logicInfo = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			} else {
				logicInfo = null;
				break;
			}
		} while (logicInfo != null && !(logicInfo instanceof LoopInfo));
		endLogic = (LoopInfo) logicInfo;
		return (LoopInfo) logicInfo;
	}
	public void Dispose() {
		try{
		if(Story != null){
			for(int k = 0 ;k<Story.length;k++)
			{
				for(int i = 0 ;i<Story[k].Argv.length;i++)
				{
					 Story[k].Argv[i] = null;
				}
				Story[k] = null;
			}
			Story = null;}
		if(SubStory != null)
		SubStory.Dispose();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	public LogicInfo endLogic ; 
	/**
	 * Clears the canvas, shows the XOStart scene and resets the story state so IsFinish returns
	 * true.
	 */
	public void EndInterpreter(){
		XGameValue.canvas.Clear();
		XVal.scene = new XOStart();
		SubStory = null;
		Event = null;
		Story = null;
		IsEnd = true;

		Pos = -1;

	}
	

	
	/**
	 * ストーリが終わるか
	 * 
	 * @return 終わったか
	 */
	public boolean IsFinish() {
		return IsEnd ;
	}

	/**
	 * @param id
	 *            ストーリーID
	 * @return 成功なら0、失敗なら-1
	 */
	public int JumpStory(int id) {
		// Pos starts at -1 so the first PosAdd runs event 0; on failure Story stays null and the
		// other fields are unchanged.
		int bRC = -1;
		Story = null;
		DStory nStory = XGameValue.data.GetStory(id);
		if (nStory != null) {
			SubStory = null;
			StoryName = nStory.Name;
			StoryId = nStory.Id;
			Story = nStory.Events;
			Pos = -1;
			IndentStack.clear();
			Event = null;

			IsEnd = false;
			bRC = 0;
		}
		return bRC;
	}

	/**
	 * 全部のイベントを入れる
	 * 
	 * @param nStory
	 *            入れたイベント
	 */
	public void JumpStory(DEvent[] nStory) {
		// Leaves StoryName and StoryId as they were, so SaveLogic writes the previous id for these
		// events.
		Pos = -1;
		IndentStack.clear();
		Event = null;
		IsEnd = false;
		Story = nStory;
	}

	/**
	 * 入れたIndex文へジャンプ
	 * 
	 * @param i
	 *            インデックス
	 */
	public void JumpToIndex(int i) {
		// Sets Pos one before i so the next PosAdd runs event i; an i past the end marks the story
		// ended.
		Event = null;
		Pos = i - 1;
		if (Pos >= Story.length) {
			IsEnd = true;
			Event = null;
		}
	}

	/**
	 * Reads what SaveLogic writes: story id, position, a substory flag followed by the substory's
	 * own record, then the stack count and tagged entries. If the story id is not found, nothing
	 * after it is read and -1 is returned.
	 */
	public int LoadLogic(OWRFile file) {
		int error = -1;
		error = JumpStory(file.read_int32());
		if (error != -1) {
			JumpToIndex(file.read_int32());
			if (file.read_int32() != 0) {
				SubStory = new IMain();
				SubStory.LoadLogic(file);
			}
			IndentStack.clear();
			// スタックIndentの中身読み込む。
			// スタックの数
			int Logicnum = file.read_int32();
			for (int j = 0; j < Logicnum; j++) {
				// 種類
				int Kind = file.read_int32();
				// Placeholder constructor values are replaced by LoadData; an unknown tag adds
				// nothing and reads no data.
				if (Kind == 0) {
					IFInfo i =new IFInfo( 0);
					i.LoadData(file);
					IndentStack.add(i);
				} else if (Kind == 1) {
					LoopInfo i = new LoopInfo( 0,0);
					i.LoadData(file);
					IndentStack.add(i);
				} else if (Kind == 2) {
					BranchInfo i = new BranchInfo(new int[] {}, 0);
					i.LoadData(file);
					IndentStack.add(i);
				 
				}
			}
			return 0;
		} else {
			return -1;
		}
	}
	/**
	 * イベント作る
	 * 
	 * @param i
	 *            イベント
	 */
	public boolean MakerEvent(DEvent i) {
		IEventList list = new IEventList();
		Event = list.MakeEvent(i,this);
		return Event == null ? false : Event.Init();
	}

	/**
	 * 次のIndex文へ
	 */
	public boolean PosAdd() {
		// Moves to the next event and creates it; true only when the new event's Init returns
		// true. Running past the end or having no story marks the story ended.
		boolean bRC = false;
		Pos++;
		if (Story == null) {
			IsEnd = true;
			Event = null;
		} else if (Pos >= Story.length) {
			IsEnd = true;
			Event = null;
		} else {
			try{
			if (MakerEvent(Story[Pos])) bRC = true;}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return bRC;
	}

	private int StoryId ;
	public void SaveLogic(List<Byte> buff) {
		OWRFile.writeInt(StoryId,buff);
		List<LogicInfo> list = new ArrayList<LogicInfo>();
		for (int i = 0; i < IndentStack.size(); i++) {
			list.add(IndentStack.get(i));
		}

		// 保存位置
		int Pos = this.Pos < 0 ? 0 : this.Pos;
		// Text events and 204 are saved one earlier, unless the previous event is a choice jump
		// (211). With Pos 5 and no 211 before it, 4 is written; on load JumpToIndex(4) sets Pos 3
		// and the next PosAdd runs event 4. After a 211, 5 is written and event 5 itself runs
		// again.
		if (Pos<Story.length && (Story[Pos].Code == 100 ||
				Story[Pos].Code == 101 ||Story[Pos].Code == 1010 ||
				Story[Pos].Code == 1011||
				Story[Pos].Code == 204)) {
			if (Pos - 1 >= 0) {
				if (Story[Pos-1].Code != 211) { 
					OWRFile.writeInt(Pos != 0? Pos - 1 : 0,buff); 
				} else {
					OWRFile.writeInt( Pos,buff); 
				}
			}else
				OWRFile.writeInt(Pos != 0? Pos - 1 : 0,buff);

		} else if (Pos + 1< Story.length &&  Story[Pos].Code == 218) {
			OWRFile.writeInt(Pos != 0? Pos + 1 : 0,buff);
		} else if(Pos + 1< Story.length &&  Story[Pos].Code == 251){
			OWRFile.writeInt(Pos != 0? Pos + 1 : 0,buff);
		}else
			OWRFile.writeInt(Pos,buff);

		
		if (SubStory != null) {
			OWRFile.writeInt(1,buff);
			SubStory.SaveLogic(buff);
			
		} else {
			OWRFile.writeInt(0,buff);
		}
		OWRFile.writeInt(list.size(),buff);
		for (int i = 0; i < list.size(); i++) {
			LogicInfo logic = list.get(i);
			logic.SaveData(buff);
		}
	}
	/**
	 * 走る
	 */
	public void Update() {
		if (IsEnd) {
			if(!isCui)
			EndInterpreter();
			return;
		}
		// A live substory takes the whole frame; this story only resumes after the substory
		// reports it has finished.
		if (SubStory != null) {
			if (SubStory.IsFinish())
				SubStory = null;
		}
		if (SubStory != null) {
			if (SubStory.IsFinish()) {
				SubStory = null;
			} else {
				SubStory.Update();
				return;
			}
		}
		// Steps the story until something must wait: the loop stops while a replay, file, system,
		// CG, BGM or XSCUI scene is shown, when the story has ended, when a newly made event's
		// Init returns true, or after one Update of an unfinished event. Events that come back
		// null, or whose Init returns false with IsFinish true, are stepped over in the same
		// frame.
		while (true) {
			if (XVal.scene instanceof XSReplay|| XVal.scene instanceof XSFile ||
					XVal.scene instanceof XSReplay||XVal.scene instanceof XSSystem||
					XVal.scene instanceof XSCG||
					XVal.scene instanceof XSBGM|| 
					XVal.scene instanceof XSCUI || 
					(Event == null && IsEnd)|| 
					( 
							(Event == null || Event.IsFinish())&&//
							PosAdd())){			
					break ;
			}else if (Event != null&&!Event.IsFinish()) {
				Event.Update();
					break ;
			}
		}
		
		
	}
	

	/**
	 * Like Update, but with type true it pauses for ChongZhi instead of XSCUI; with type false no
	 * scene pauses it.
	 */
	public void UpdateSCUI(boolean type) {
		if (IsEnd) {
			if(!isCui)
			EndInterpreter();
			return;
		}
		if (SubStory != null) {
			if (SubStory.IsFinish())
				SubStory = null;
		}
		if (SubStory != null) {
			if (SubStory.IsFinish()) {
				SubStory = null;
			} else {
				SubStory.UpdateSCUI(type);
				return;
			}
		}
		while (true) {
		if(type){
			if (XVal.scene instanceof XSReplay|| XVal.scene instanceof XSFile ||
					XVal.scene instanceof XSReplay||XVal.scene instanceof XSSystem||
					XVal.scene instanceof XSCG||
					XVal.scene instanceof XSBGM||
					XVal.scene instanceof ChongZhi  ||
					IsEnd ||
					(Event == null && IsEnd)|| 
					( 
							(Event == null || Event.IsFinish())&&//
							PosAdd())){			
					break ;
			}else if (Event != null&&!Event.IsFinish()) {
				Event.Update();
					break ;
			}
		}else
		{
			if ( 	
					(Event == null && IsEnd)|| 
					( 
							(Event == null || Event.IsFinish())&&//
							PosAdd())){			
					break ;
			}else if (Event != null&&!Event.IsFinish()) {
				Event.Update();
					break ;
			}
		}
		
		}
	}
	/**
	 * Each subclass writes its own tag before its data, and LoadData reads only the data because
	 * LoadLogic has already read the tag.
	 */
	public abstract class LogicInfo {
		public abstract void LoadData(OWRFile file);

		public abstract void SaveData(List<Byte> buff);
	}

	public class IFInfo extends LogicInfo {
		public int FinishJumpIndex;

		public IFInfo(int finishJumpIndex) {
			FinishJumpIndex = finishJumpIndex;
		}

		@Override
		public void LoadData(OWRFile file) {
			FinishJumpIndex = file.read_int32();
		}

		@Override
		public void SaveData(List<Byte> buff) {
			OWRFile.writeInt(0,buff);
			OWRFile.writeInt(FinishJumpIndex,buff);
		}

	}

	public class LoopInfo extends LogicInfo {
		public int LoopIndex ;
		 public int  BreakIndex;

		public LoopInfo(int loopIndex, int breakIndex) {
			LoopIndex = loopIndex;
			BreakIndex = breakIndex;
		}

		@Override
		public void LoadData(OWRFile file) {
			LoopIndex = file.read_int32();
			BreakIndex = file.read_int32();
		}

		@Override
		public void SaveData(List<Byte> buff) {
			OWRFile.writeInt(1,buff);
			OWRFile.writeInt(LoopIndex,buff);
			OWRFile.writeInt(BreakIndex,buff);
		}

	}

	public class BranchInfo extends LogicInfo {
		private int[] ChoiceJumpIndex; // const int型配列
		public int FinishJumpIndex ;

		@Override
		public void LoadData(OWRFile file) {
			ChoiceJumpIndex = new int[file.read_int32()];
			for (int i = 0; i < ChoiceJumpIndex.length; i++) {

				ChoiceJumpIndex[i] = file.read_int32();
			}
			FinishJumpIndex = file.read_int32();
		}

		public BranchInfo(int[] choiceJumpIndex  , int i) {
			ChoiceJumpIndex = choiceJumpIndex;
			FinishJumpIndex = i;
		}

		@Override
		public void SaveData(List<Byte> buff) {
			OWRFile.writeInt(2,buff);
			OWRFile.writeInt(ChoiceJumpIndex.length,buff);
			for(int i = 0 ;i<ChoiceJumpIndex.length;i++)
			{
				OWRFile.writeInt( ChoiceJumpIndex[i],buff);
			}
			OWRFile.writeInt(FinishJumpIndex,buff);
		}

		/**
		 * Returns the jump index for the chosen option; index must be from 0 to the array length
		 * minus 1.
		 */
		public int GetJumpIndex(int index) {
			return ChoiceJumpIndex[index];
		}
	}

}
