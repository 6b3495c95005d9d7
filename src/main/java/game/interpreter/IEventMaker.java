/*
 * Turns script events into runnable steps for the story interpreter. Each inner class handles one
 * kind of event and reads its string arguments from the shared event field that SetEM sets, acting
 * on the shared main interpreter and on global state in XGameValue and XVal. Init runs the event's
 * immediate effect. Handlers that must wait, such as choices, text and waits, also use Update each
 * tick and Finish to report when they are done and where to jump next. Block events scan forward
 * through main.Story from main.Pos to find branch and end positions by event code and indent, then
 * push a BranchInfo, IFInfo or LoopInfo on main.IndentStack, which the matching choice, end and
 * loop events read or pop later. Variable events read and write the vars and varsEx stores.
 */
package game.interpreter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XMovePicSprite;
import es7xa.rt.XSprite;
import es7xa.rt.XTimer;
import es7xa.rt.XVal;

import ex7xa.game.data.DCell;
import ex7xa.game.data.Dparts;

import game.canvas.CLifeLine;
import game.canvas.CMessage;
import game.canvas.CTextChoice;
import game.data.DButtonIndex;
import game.data.DEvent;
import game.data.DMAction;
import game.data.DMovePic;
import game.data.DSaveFile;
import game.data.DTextAdvance;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSReplay;
import game.scene.XSSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.rbrs.XServerTime;
import main.test.opalyer.OrgPlayerActivity;

public class IEventMaker {
	/**
	 * The interpreter that every inner handler acts on; handlers read its Story, Pos and
	 * IndentStack and call its jump methods.
	 */
	IMain main;
	/**
	 * The event being handled. Every inner class reads Argv through this outer field rather than a
	 * copy, so SetEM must run before a handler's Init, and a later SetEM changes what an existing
	 * handler reads.
	 */
	DEvent event;
	
	/**
	 * Binds the event and interpreter used by all inner handlers of this instance.
	 */
	public void SetEM(DEvent e,IMain Main)
	{
		event=e;
		main=Main;
	}

	/**
	 * Plays background music from Audio/ plus the name in Argv[0], with Argv[1] parsed as an
	 * integer, and records the path in system.BgmP; IFadeBGM clears it again.
	 */
	public class IStartBGM extends IEventBase
	{
		public boolean Init()
		{
			OAudio.StartBGM("Audio/"+event.Argv[0],Integer.valueOf(event.Argv[1]));
			XGameValue.system.BgmP="Audio/"+event.Argv[0];
			return false;
		}
	}
	public class IFadeBGM extends IEventBase
	{
		public boolean Init()
		{
			int time =0 ;
			try
			{
				// The duration is Argv[0] divided by fpsZoom and truncated, so 60 with fpsZoom 2
				// gives 30. A result of 0, or an argument that fails to parse, becomes 1, so
				// BgmFade always gets at least 1.
				time = (int) (Integer.valueOf(event.Argv[0])/XGameValue.fpsZoom);
				if(time==0)
				{
					time=1;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				time=1;
			}
			OAudio.BgmFade(time);
			XGameValue.system.BgmP="";
			return false;
		}
	}
	

	/**
	 * Same as IStartBGM for the background-sound channel, and it also stores the parsed Argv[1] in
	 * BgsV next to the path.
	 */
	public class IStartBGS extends IEventBase
	{
		public boolean Init()
		{
			OAudio.StartBGS("Audio/"+event.Argv[0],Integer.valueOf(event.Argv[1]));
			XGameValue.system.BgsP="Audio/"+event.Argv[0];
			XGameValue.system.BgsV = Integer.valueOf(event.Argv[1]);
			return false;
		}
	}
	/**
	 * Uses the same duration rule as IFadeBGM; it clears BgsP but leaves BgsV as it was.
	 */
	public class IFadeBGS extends IEventBase
	{
		public boolean Init()
		{
			int time =0 ;
			try
			{
				time = (int) (Integer.valueOf(event.Argv[0])/XGameValue.fpsZoom);
				if(time==0)
				{
					time=1;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				time=1;
			}
			
			OAudio.BgsFade(time);
			XGameValue.system.BgsP="";	
			return false;
		}
	}
	public class ITextChoice extends IEventBase
	{
		public boolean Init()
		{
			try
			{
				// Pops the top BranchInfo from main.IndentStack and jumps to its FinishJumpIndex,
				// the position after the choice block's end event. Any exception here is only
				// logged, and execution then goes on from the current position.
				main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return false;
		}
	}
	/**
	 * Opens a text choice block. Init records where each option's body starts and where the block
	 * ends, then shows the options; Finish waits for the pick and jumps into that option's body.
	 */
	public class ITextDif extends IEventBase
	{
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			// Positions after each code-108 event one indent deeper become branch starts, and the
			// scan stops after the first code-102 event at the same indent. For example, Pos 10 at
			// indent 0, 108s at 11 and 14 at indent 1, and a 102 at 17 give Jump [12, 15] and
			// FinishIndex 18. If no end is found, FinishIndex stays 0.
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==108&&tempE.Indent==main.Story[main.Pos].Indent+1)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==102&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			int[] Jump=new int[JumpIndex.size()];
			for(int i=0;i<JumpIndex.size();i++)
			{
				Jump [i]=JumpIndex.get(i);
			}
			// Finish reads this BranchInfo back from the top of the stack, so nothing else may be
			// pushed before the choice is resolved.
			main.IndentStack.add(main.new BranchInfo(Jump,FinishIndex));
			
			
			// In life-line mode the options go to the life-line's own choice list; otherwise the
			// whole Argv is passed to the canvas TextChoice.
			if(XGameValue.canvas.cLifeLine!=null)
			{
				XGameValue.canvas.cLifeLine.addTextChoise(event.Argv);				
			}
			else
			{
				XGameValue.canvas.TextChoice.SetuptChoice(event.Argv,-1,-1,null);
			}		
			return false;
		}
		/**
		 * Returns false while the choice is still open. Once it is finished, it jumps to the
		 * branch start that GetJumpIndex returns for choiceIndex. In life-line mode with no
		 * CTextChoice there is nothing to wait for, so it returns true at once without jumping.
		 */
		public boolean Finish()
		{
			if(XGameValue.canvas.cLifeLine!=null)
			{
				CTextChoice ctc=XGameValue.canvas.cLifeLine.getCTextChoise();
				if(ctc!=null)
				{
					if(!ctc.IsFinish())return false;
					main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(ctc.choiceIndex));
				}
				else
				{
					return true;
				}
			}
			else
			{
				if(!XGameValue.canvas.TextChoice.IsFinish())return false;
				main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));	
			}		
			return true;
		}
	}
	
	/**
	 * An extended choice. When Argv[0] contains ORGTEXT|, it uses a layout with a condition per
	 * option, an optional countdown, and a timeout branch that is taken when the countdown ends.
	 * Otherwise it behaves like the plain form.
	 */
	public class ITextDifEX extends IEventBase
	{
		/**
		 * Ticks left in the countdown. Update lowers it by one only while it is positive; -200
		 * means there is no limit.
		 */
		private int choiceTime;
		/**
		 * The starting length of the countdown, passed with choiceTime to UpdateTimeBar and
		 * SetupTimeBar.
		 */
		private int choiceTimeMax;
		/**
		 * Index of the last branch. Finish jumps there when choiceTime reaches exactly 0.
		 */
		private int TimeIndex=-1;
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			boolean isOrgText=false;
			if(event.Argv[0].indexOf("ORGTEXT|")>-1)
			{
				isOrgText=true;
			}
			int lenght=0;
			// In ORGTEXT form the option count comes after the bar, so ORGTEXT|3 gives 3; in plain
			// form the count is the number of arguments.
			if(isOrgText)
			{
				lenght=Integer.valueOf(event.Argv[0].split("\\|")[1]);
			}
			else
			{
				lenght=event.Argv.length;
			}
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==108&&tempE.Indent==main.Story[main.Pos].Indent+1)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==102&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			int[] Jump=new int[JumpIndex.size()];
			for(int i=0;i<JumpIndex.size();i++)
			{
				Jump [i]=JumpIndex.get(i);
			}
			// The last branch found is also the timeout branch.
			TimeIndex=Jump.length-1;
			main.IndentStack.add(main.new BranchInfo(Jump,FinishIndex));
			
			if(isOrgText)
			{
				ArrayList<String> choise=new ArrayList<String>();
				ArrayList<Integer> ChoiceIndex=new ArrayList<Integer>();
				// Options sit in pairs starting at Argv[9]: the text is at 9+2i and the condition
				// at 10+2i, so option 2 uses Argv[13] and Argv[14]. Empty texts are skipped, a
				// text containing ORGTIMEOVER| ends the list, and options whose condition fails
				// are left out.
				for(int i=0;i<lenght;i++)
				{
					if(event.Argv[i*2+9].length()>0)
					{
						if(event.Argv[i*2+9].indexOf("ORGTIMEOVER|")>-1)
							break;
						
						if(ChoiceIf(event.Argv[i*2+10]))
						{
							choise.add(event.Argv[i*2+9]);
							// Each shown option keeps its original position i beside its text,
							// because skipped or hidden options leave gaps in the list.
							ChoiceIndex.add(i);
						}
					}	
				}
				
				// When Argv[1] is 1, both position arguments passed to the choice UI become -2001
				// instead of Argv[2] and Argv[3].
				boolean enableRet=event.Argv[1].equals("1");
				// The limit is Argv[4] multiplied by XVal.FPS. A value of 0 sets both fields to
				// -200. Update never lowers that value and it fails the choiceTimeMax>0 check, so
				// no time bar appears and the timeout branch cannot be taken.
				choiceTimeMax=choiceTime=Integer.valueOf(event.Argv[4])*XVal.FPS;
				if(choiceTimeMax==0)
				{
					choiceTime=choiceTimeMax=-200;
				}
				if(XGameValue.canvas.cLifeLine!=null)
				{
					XGameValue.canvas.cLifeLine.addTextChoiseEX(choise, ChoiceIndex, enableRet?-2001:Integer.valueOf(event.Argv[2]), enableRet?-2001:Integer.valueOf(event.Argv[3]));
					// A time bar needs a non-empty Argv[5] or Argv[6] and a positive limit.
					// Argv[7] and Argv[8] are its two remaining integer settings.
					if(event.Argv[5].length()>0||event.Argv[6].length()>0)
					{
						if(choiceTimeMax>0)
						{
							XGameValue.canvas.cLifeLine.getCTextChoise().SetupTimeBar(
									event.Argv[5],event.Argv[6],choiceTime,choiceTimeMax,
									Integer.valueOf(event.Argv[7]),Integer.valueOf(event.Argv[8]));
						}	
					}
				}
				else
				{
					XGameValue.canvas.TextChoice.SetuptChoiceEX(choise, ChoiceIndex, enableRet?-2001:Integer.valueOf(event.Argv[2]), enableRet?-2001:Integer.valueOf(event.Argv[3]), -1, -1, null);
					if(event.Argv[5].length()>0||event.Argv[6].length()>0)
					{
						if(choiceTimeMax>0)
						{
							XGameValue.canvas.TextChoice.SetupTimeBar(
									event.Argv[5],event.Argv[6],choiceTime,choiceTimeMax,
									Integer.valueOf(event.Argv[7]),Integer.valueOf(event.Argv[8]));
						}
					}
				}
			}
			else
			{
				// Plain form: there are no conditions and no countdown, and the whole Argv goes to
				// the choice UI as in ITextDif.
				if(XGameValue.canvas.cLifeLine!=null)
				{
					XGameValue.canvas.cLifeLine.addTextChoise(event.Argv);				
				}
				else
				{
					XGameValue.canvas.TextChoice.SetuptChoice(event.Argv,-1,-1,null);
				}
			}
			
			
			return false;
		}
		
		
		/**
		 * Touch area for an MO condition, in scaled screen units. It keeps the last rectangle that
		 * was parsed.
		 */
		Rect rect;
		/**
		 * Evaluates one option's condition string; null or empty means the option is always shown.
		 * DataToVar fills the fields below, and type then picks the test: 0 compares a vars entry,
		 * 1 a varsEx entry, 2 checks for a touch in a rectangle or picture, 3 compares
		 * DRemberValue.Folwers, and 4 is true only when the parsed value is 3. The right side is
		 * the literal when otherVar is 0, a vars entry when 1, and a varsEx entry when 2.
		 */
		public boolean ChoiceIf(String Data)
		{
			if(Data==null||Data.length()<=0)
				return true;
			DataToVar(Data);
			int v1;
			cmpRet=false;
			switch(type)
			{
			case 0:
				v1=XGameValue.system.vars.GetVar(id);
				int v2 = -1;
				if(otherVar==0)
				{
					v2=idOrValue;
				}
				else if(otherVar==1)
				{
					v2=XGameValue.system.vars.GetVar(idOrValue);
				}
				else if(otherVar==2)
				{
					v2=XGameValue.system.varsEx.GetVar(idOrValue);
				}
				// op 0 to 5 means ==, >=, <=, >, <, !=; any other op leaves cmpRet false. For
				// example, vars[id]=7 with op 1 and the literal 5 gives true. An unknown otherVar
				// leaves the right side at -1.
				switch(op)
				{
				case 0:
					cmpRet=(v1==v2);
					break;
				case 1:
					cmpRet=(v1>=v2);
					break;
				case 2:
					cmpRet=(v1<=v2);
					break;
				case 3:
					cmpRet=(v1>v2);
					break;
				case 4:
					cmpRet=(v1<v2);
					break;
				case 5:
					cmpRet=(v1!=v2);
					break;
				}
				break;
			case 1:
				v1=XGameValue.system.varsEx.GetVar(id);
				int v3 = -1;
				if(otherVar==0)
				{
					v3=idOrValue;
				}
				else if(otherVar==1)
				{
					v3=XGameValue.system.vars.GetVar(idOrValue);
				}
				else if(otherVar==2)
				{
					v3=XGameValue.system.varsEx.GetVar(idOrValue);
				}
				switch(op)
				{
				case 0:
					cmpRet=(v1==v3);
					break;
				case 1:
					cmpRet=(v1>=v3);
					break;
				case 2:
					cmpRet=(v1<=v3);
					break;
				case 3:
					cmpRet=(v1>v3);
					break;
				case 4:
					cmpRet=(v1<v3);
					break;
				case 5:
					cmpRet=(v1!=v3);
					break;
				}
				break;
			// endType 0 needs a touch move inside the area, and any other value needs
			// OnTouchClick. The edges are exclusive, and the rectangle is compared with the raw
			// touch coordinates.
			case 2:
				if(IsRect)
				{
					if(XInput.TouchX>rect.left&&XInput.TouchX<rect.right&&XInput.TouchY>rect.top&&XInput.TouchY<rect.bottom)
					{
						if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())						
							cmpRet=true;
					}
				}
				else
				{
					// Picture mode uses the current rect of GamePictrue[picId] and stays false
					// while that slot has no bitmap.
					if(XGameValue.canvas.GamePictrue[picId].getBitmap()!=null)
					{
						Rect re=XGameValue.canvas.GamePictrue[picId].GetRect();
						if(XInput.TouchX>re.left&&XInput.TouchX<re.right&&XInput.TouchY>re.top&&XInput.TouchY<re.bottom)
						{
							if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())
								cmpRet=true;
						}
					}				
				}
				break;
			case 3:
				// Both branches compare Folwers with the same right side. Any otherVar other than
				// 0, 1 or 2 falls back to the literal here, while types 0 and 1 leave -1 in that
				// case.
				if(!DRemberValue.isClear)
				{
					int m = DRemberValue.Folwers;
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(m==hm);
						break;
					case 1:
						cmpRet=(m>=hm);
						break;
					case 2:
						cmpRet=(m<=hm);
						break;
					case 3:
						cmpRet=(m>hm);
						break;
					case 4:
						cmpRet=(m<hm);
						break;
					case 5:
						cmpRet=(m!=hm);
						break;
					}
				}
				else
				{
					int remengerV=-1;
					try
					{
						remengerV=DRemberValue.Folwers;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(remengerV==hm);
						break;
					case 1:
						cmpRet=(remengerV>=hm);
						break;
					case 2:
						cmpRet=(remengerV<=hm);
						break;
					case 3:
						cmpRet=(remengerV>hm);
						break;
					case 4:
						cmpRet=(remengerV<hm);
						break;
					case 5:
						cmpRet=(remengerV!=hm);
						break;
					}
				}
				
				
				break;
			case 4:
				cmpRet=(idOrValue==3);
				break;
			}	
			return cmpRet;
		}
		
		boolean cmpRet=false;
		/**
		 * These parsed fields are shared by all options of the event. DataToVar resets only type,
		 * so a field that a later condition kind does not set keeps the value from an earlier
		 * option.
		 */
		boolean  IsRect=false;
		boolean haveElse=false;
		int id=-1,idOrValue=-1,otherVar=-1,op=-1,type=0;
		int picId=-1;
		int endType=-1;
		
		/**
		 * The condition is a comma-separated record. The first field's marker (EX, MO, FL, PT, or
		 * a plain variable id) selects the kind, and field 4 is the else flag (7 after a rectangle).
		 */
		private void DataToVar(String info)
		{
			String[] rawData=info.split(",");
			type=0;
			if(rawData[0].indexOf("EX")>-1)
			{
				type=1;
				// EX|n makes varsEx entry n the left side, so EX|4 reads varsEx[4].
				id=Integer.valueOf(rawData[0].split("\\|")[1]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else if(rawData[0].indexOf("MO")>-1)
			{
				type=2;
				// Field 1 equal to 0 selects a rectangle; any other value means field 2 is a
				// picture slot id.
				IsRect=rawData[1].equals("0");
				// A rectangle's four numbers take fields 2 to 5, so its end type and else flag
				// follow at 6 and 7.
				int at=IsRect?3:0;
				if(IsRect)
				{
					String[] rectInfo=Arrays.copyOfRange(rawData, 2, 6);
					int oX = (int) (Integer.valueOf(rectInfo[0])*XVal.SZoom);
					int oY = (int) (Integer.valueOf(rectInfo[1])*XVal.SZoom);
					int w = (int) (Integer.valueOf(rectInfo[2])*XVal.SZoom);
					int h = (int) (Integer.valueOf(rectInfo[3])*XVal.SZoom);
					// Each number is scaled by SZoom, so 10,20,30,40 with SZoom 2 gives
					// Rect(20,40,80,120).
					rect=new Rect(oX,oY,oX+w,oY+h);
				}
				else
				{
					picId=Integer.valueOf(rawData[2]);
				}
				endType=Integer.valueOf(rawData[3+at]);
				haveElse=Integer.valueOf(rawData[4+at]) != 0;
			}
			else if(rawData[0].indexOf("FL")>-1)
			{
				type=3;
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else if(rawData[0].indexOf("PT")>-1)
			{
				// PT reads only fields 3 and 4; fields 1 and 2 are not used.
				type=4;
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else
			{
				// A plain number in field 0 is the vars id of the left side.
				id=Integer.valueOf(rawData[0]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
		}
		
		
		/**
		 * The timeout is checked first: when the countdown is exactly 0, it closes the choice and
		 * the time bar and jumps to the last branch. Otherwise it waits for the choice to finish,
		 * closes the bar, and jumps to the picked branch. A negative choiceIndex ends the wait
		 * without any jump.
		 */
		public boolean Finish()
		{
			
			if(XGameValue.canvas.cLifeLine==null)
			{
				if(choiceTime==0)
				{
					XGameValue.canvas.TextChoice.CloseChoice();
					XGameValue.canvas.TextChoice.CloseTimeBar();
					main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if(!XGameValue.canvas.TextChoice.IsFinish()) 
				{
					return false;
				}
				else
				{
					XGameValue.canvas.TextChoice.CloseTimeBar();
				}
				if(XGameValue.canvas.TextChoice.choiceIndex<0)
				{
					return true;
				}
				main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
			}
			else
			{
				if(choiceTime==0)
				{
					XGameValue.canvas.cLifeLine.getCTextChoise().CloseChoice();
					XGameValue.canvas.cLifeLine.getCTextChoise().CloseTimeBar();
					main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if(!XGameValue.canvas.cLifeLine.getCTextChoise().IsFinish())
				{
					return false;
				}
				else
				{
					XGameValue.canvas.cLifeLine.getCTextChoise().CloseTimeBar();
				}
				if(XGameValue.canvas.cLifeLine.getCTextChoise().choiceIndex<0)
				{
					return true;
				}
				main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(XGameValue.canvas.cLifeLine.getCTextChoise().choiceIndex));
			}
			return true;
		}
		/**
		 * Runs each tick while the choice is open. It sleeps 0.65 of 1000/FPS milliseconds, lowers
		 * a positive countdown by one, and passes the new count to UpdateTimeBar of whichever
		 * choice UI is active.
		 */
		public void Update()
		{
			try 
			{
				Thread.sleep((int)(1000/XVal.FPS*0.65));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(choiceTime>0)choiceTime--;
			if(XGameValue.canvas.cLifeLine!=null)
			{
				XGameValue.canvas.cLifeLine.getCTextChoise().UpdateTimeBar(choiceTimeMax,choiceTime);
			}
			else
			{
				XGameValue.canvas.TextChoice.UpdateTimeBar(choiceTimeMax,choiceTime);
			}
		}
	}
	
	/**
	 * A choice with an extra path for each option and an optional bottom image; Argv[0] is the
	 * option count. It has the same timeout and branch handling as ITextDifEX but always uses the
	 * extended layout.
	 */
	public class ITextDifEX2 extends IEventBase
	{
		private int choiceTime;
		private int choiceTimeMax;
		private int TimeIndex=-1;
		private String bottomImgPath;
		private int bottomImgY;
		private int bottomImgX;
		private boolean isOpenBottomImg=false;
		private String bomImgTx;
		private boolean customPos;
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			
			// There is no ORGTEXT marker here; Argv[0] is the count itself.
			int lenght=Integer.valueOf(event.Argv[0]);
	
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==108&&tempE.Indent==main.Story[main.Pos].Indent+1)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==102&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			int[] Jump=new int[JumpIndex.size()];
			for(int i=0;i<JumpIndex.size();i++)
			{
				Jump [i]=JumpIndex.get(i);
			}
			TimeIndex=Jump.length-1;
			main.IndentStack.add(main.new BranchInfo(Jump,FinishIndex));
	
			ArrayList<String> choise=new ArrayList<String>();
			ArrayList<Integer> ChoiceIndex=new ArrayList<Integer>();
			ArrayList<String> picPathList=new ArrayList<String>();
			// Options come in triples starting at Argv[15]: text at 15+3i, condition at 16+3i and
			// a path at 17+3i, so option 1 uses Argv[18] to Argv[20]. The rules for skipping empty
			// texts and stopping at ORGTIMEOVER| are the same as in ITextDifEX.
			for(int i=0;i<lenght;i++)
			{
				if(event.Argv[i*3+15].length()>0)
				{
					if(event.Argv[i*3+15].indexOf("ORGTIMEOVER|")>-1)
					break;
					
					if(ChoiceIf(event.Argv[i*3+16]))
					{
						// Each forward slash in the text becomes one backslash, so a/b becomes
						// a\b.
						choise.add(event.Argv[i*3+15].replaceAll("/", "\\\\"));
						ChoiceIndex.add(i);
						picPathList.add(event.Argv[i*3+17]);
					}
				}	
			}
			
			boolean enableRet=event.Argv[1].equals("1");
			// Argv[9] to Argv[14] set up the bottom image: an on flag, a path, x, y, a text, and a
			// custom-position flag, all passed to the choice UI unchanged.
			isOpenBottomImg=event.Argv[9].equals("1");
			bottomImgPath=event.Argv[10];
			bottomImgX=Integer.valueOf(event.Argv[11]);
			bottomImgY=Integer.valueOf(event.Argv[12]);
			bomImgTx=event.Argv[13];
			customPos=event.Argv[14].equals("1");
			// Same countdown rule as ITextDifEX: Argv[4] multiplied by FPS, with 0 turned into
			// -200 so there is no time bar and no timeout.
			choiceTimeMax=choiceTime=Integer.valueOf(event.Argv[4])*XVal.FPS;
			if(choiceTimeMax==0)
			{
				choiceTime=choiceTimeMax=-200;
			}
			if(XGameValue.canvas.cLifeLine!=null)
			{
				XGameValue.canvas.cLifeLine.addTextChoiseEX2(choise, ChoiceIndex,picPathList, enableRet?-2001:Integer.valueOf(event.Argv[2]), enableRet?-2001:Integer.valueOf(event.Argv[3]),isOpenBottomImg,bottomImgPath,bottomImgX,bottomImgY,bomImgTx,customPos);
				if(event.Argv[5].length()>0||event.Argv[6].length()>0)
				{
					if(choiceTimeMax>0)
					{
						XGameValue.canvas.cLifeLine.getCTextChoise().SetupTimeBar(
								event.Argv[5],event.Argv[6],choiceTime,choiceTimeMax,
								Integer.valueOf(event.Argv[7]),Integer.valueOf(event.Argv[8]));
					}
				}
			}
			else
			{
				XGameValue.canvas.TextChoice.SetuptChoiceEX2(choise, ChoiceIndex,picPathList, enableRet?-2001:Integer.valueOf(event.Argv[2]), enableRet?-2001:Integer.valueOf(event.Argv[3]),isOpenBottomImg,bottomImgPath,bottomImgX,bottomImgY,bomImgTx, customPos,-1, -1, null);
				if(event.Argv[5].length()>0||event.Argv[6].length()>0)
				{
					if(choiceTimeMax>0)
					{
						XGameValue.canvas.TextChoice.SetupTimeBar(
								event.Argv[5],event.Argv[6],choiceTime,choiceTimeMax,
								Integer.valueOf(event.Argv[7]),Integer.valueOf(event.Argv[8]));
					}
				}
			}
			
			
			return false;
		}
		
		
		Rect rect;
		/**
		 * Applies the same condition rules as ITextDifEX.ChoiceIf to this class's own parsed
		 * fields.
		 */
		public boolean ChoiceIf(String Data)
		{
			if(Data==null||Data.length()<=0)
				return true;
			DataToVar(Data);
			int v1;
			cmpRet=false;
			switch(type)
			{
			case 0:
				v1=XGameValue.system.vars.GetVar(id);
				int v2 = -1;
				if(otherVar==0)
				{
					v2=idOrValue;
				}
				else if(otherVar==1)
				{
					v2=XGameValue.system.vars.GetVar(idOrValue);
				}
				else if(otherVar==2)
				{
					v2=XGameValue.system.varsEx.GetVar(idOrValue);
				}
				switch(op)
				{
				case 0:
					cmpRet=(v1==v2);
					break;
				case 1:
					cmpRet=(v1>=v2);
					break;
				case 2:
					cmpRet=(v1<=v2);
					break;
				case 3:
					cmpRet=(v1>v2);
					break;
				case 4:
					cmpRet=(v1<v2);
					break;
				case 5:
					cmpRet=(v1!=v2);
					break;
				}
				break;
			case 1:
				v1=XGameValue.system.varsEx.GetVar(id);
				int v3 = -1;
				if(otherVar==0)
				{
					v3=idOrValue;
				}
				else if(otherVar==1)
				{
					v3=XGameValue.system.vars.GetVar(idOrValue);
				}
				else if(otherVar==2)
				{
					v3=XGameValue.system.varsEx.GetVar(idOrValue);
				}
				switch(op)
				{
				case 0:
					cmpRet=(v1==v3);
					break;
				case 1:
					cmpRet=(v1>=v3);
					break;
				case 2:
					cmpRet=(v1<=v3);
					break;
				case 3:
					cmpRet=(v1>v3);
					break;
				case 4:
					cmpRet=(v1<v3);
					break;
				case 5:
					cmpRet=(v1!=v3);
					break;
				}
				break;
			case 2:
				if(IsRect)
				{
					if(XInput.TouchX>rect.left&&XInput.TouchX<rect.right&&XInput.TouchY>rect.top&&XInput.TouchY<rect.bottom)
					{
						if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())						
							cmpRet=true;
					}
				}
				else
				{
					if(XGameValue.canvas.GamePictrue[picId].getBitmap()!=null)
					{
						Rect re=XGameValue.canvas.GamePictrue[picId].GetRect();
						if(XInput.TouchX>re.left&&XInput.TouchX<re.right&&XInput.TouchY>re.top&&XInput.TouchY<re.bottom)
						{
							if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())
								cmpRet=true;
						}
					}				
				}
				break;
			case 3:
				if(!DRemberValue.isClear)
				{
					int m = DRemberValue.Folwers;
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(m==hm);
						break;
					case 1:
						cmpRet=(m>=hm);
						break;
					case 2:
						cmpRet=(m<=hm);
						break;
					case 3:
						cmpRet=(m>hm);
						break;
					case 4:
						cmpRet=(m<hm);
						break;
					case 5:
						cmpRet=(m!=hm);
						break;
					}
				}
				else
				{
					int remengerV=-1;
					try
					{
						remengerV=DRemberValue.Folwers;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(remengerV==hm);
						break;
					case 1:
						cmpRet=(remengerV>=hm);
						break;
					case 2:
						cmpRet=(remengerV<=hm);
						break;
					case 3:
						cmpRet=(remengerV>hm);
						break;
					case 4:
						cmpRet=(remengerV<hm);
						break;
					case 5:
						cmpRet=(remengerV!=hm);
						break;
					}
				}
				
				
				break;
			case 4:
				cmpRet=(idOrValue==3);
				break;
			}	
			return cmpRet;
		}
		
		boolean cmpRet=false;
		boolean  IsRect=false;
		boolean haveElse=false;
		int id=-1,idOrValue=-1,otherVar=-1,op=-1,type=0;
		int picId=-1;
		int endType=-1;
		
		/**
		 * Parses one condition with the same field layout as ITextDifEX's DataToVar, storing into
		 * this class's fields.
		 */
		private void DataToVar(String info)
		{
			String[] rawData=info.split(",");
			type=0;
			if(rawData[0].indexOf("EX")>-1)
			{
				type=1;
				id=Integer.valueOf(rawData[0].split("\\|")[1]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else if(rawData[0].indexOf("MO")>-1)
			{
				type=2;
				IsRect=rawData[1].equals("0");
				// A rectangle's four numbers take fields 2 to 5, so its end type and else flag
				// follow at 6 and 7.
				int at=IsRect?3:0;
				if(IsRect)
				{
					String[] rectInfo=Arrays.copyOfRange(rawData, 2, 6);
					int oX = (int) (Integer.valueOf(rectInfo[0])*XVal.SZoom);
					int oY = (int) (Integer.valueOf(rectInfo[1])*XVal.SZoom);
					int w = (int) (Integer.valueOf(rectInfo[2])*XVal.SZoom);
					int h = (int) (Integer.valueOf(rectInfo[3])*XVal.SZoom);
					rect=new Rect(oX,oY,oX+w,oY+h);
				}
				else
				{
					picId=Integer.valueOf(rawData[2]);
				}
				endType=Integer.valueOf(rawData[3+at]);
				haveElse=Integer.valueOf(rawData[4+at]) != 0;
			}
			else if(rawData[0].indexOf("FL")>-1)
			{
				type=3;
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else if(rawData[0].indexOf("PT")>-1)
			{
				type=4;
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
			else
			{
				id=Integer.valueOf(rawData[0]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=Integer.valueOf(rawData[3]);
				haveElse=Integer.valueOf(rawData[4]) != 0;
			}
		}
		
		
		/**
		 * Follows the same order as ITextDifEX.Finish: timeout first, then waiting for a pick,
		 * then the jump. The life-line CTextChoice is fetched once into ctc.
		 */
		public boolean Finish()
		{
			if(XGameValue.canvas.cLifeLine!=null)
			{
				CTextChoice ctc=XGameValue.canvas.cLifeLine.getCTextChoise();
				if(choiceTime==0)
				{
					ctc.CloseChoice();
					ctc.CloseTimeBar();
					main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if(!ctc.IsFinish())
				{
					return false;
				}
				else
				{
					ctc.CloseTimeBar();
				}
				if(ctc.choiceIndex<0)
				{
					return true;
				}
				main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(ctc.choiceIndex));				
			}
			else
			{
				if(choiceTime==0)
				{
					XGameValue.canvas.TextChoice.CloseChoice();
					XGameValue.canvas.TextChoice.CloseTimeBar();
					main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(TimeIndex));
					return true;
				}
				
				if(!XGameValue.canvas.TextChoice.IsFinish()) 
				{
					return false;
				}
				else
				{
					XGameValue.canvas.TextChoice.CloseTimeBar();
				}
				if(XGameValue.canvas.TextChoice.choiceIndex<0)
				{
					return true;
				}
				main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
			}
			
			
			
			return true;
		}
		/**
		 * The per-tick countdown, the same as ITextDifEX.Update.
		 */
		@Override
		public void Update() {
			try {
				Thread.sleep((int)(1000/XVal.FPS*0.65));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(choiceTime>0)choiceTime--;
			if(XGameValue.canvas.cLifeLine!=null)
			{
				XGameValue.canvas.cLifeLine.getCTextChoise().UpdateTimeBar(choiceTimeMax,choiceTime);
			}
			else
			{
				XGameValue.canvas.TextChoice.UpdateTimeBar(choiceTimeMax,choiceTime);
			}
		}
		
	}
	
	/**
	 * A button choice block. Branch starts follow code-212 events one indent deeper, and the block
	 * ends after the first code-205 event at the same indent.
	 */
	public class IButtonDif extends IEventBase
	{
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==212&&tempE.Indent==main.Story[main.Pos].Indent+1)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==205&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			int[] Jump=new int[JumpIndex.size()];
			for(int i=0;i<JumpIndex.size();i++)
			{
				Jump [i]=JumpIndex.get(i);
			}
			main.IndentStack.add(main.new BranchInfo(Jump,FinishIndex));
			DButtonIndex[] bis=new DButtonIndex[event.Argv.length];
			for(int i=0;i<bis.length;i++)
			{
				String[] parts = event.Argv[i].split(",");
				// Each Argv entry is three comma-separated integers, such as 1,2,3, which become
				// one DButtonIndex; there is one button per argument.
				bis[i]=new DButtonIndex(Integer.valueOf(parts[0]),Integer.valueOf(parts[1]),Integer.valueOf(parts[2]));
			}
			
			XGameValue.canvas.ButtonChoice.SetuptChoice(bis);
			
			return false;
		}
		/**
		 * Waits for ButtonChoice, then jumps to the branch GetJumpIndex returns for its
		 * choiceIndex. The BranchInfo stays on the stack for the block's later events to pop.
		 */
		public boolean Finish()
		{
			if(!XGameValue.canvas.ButtonChoice.IsFinish())
				return false;
			main.JumpToIndex(((IMain.BranchInfo)main.IndentStack.get(main.IndentStack.size()-1)).GetJumpIndex(XGameValue.canvas.ButtonChoice.choiceIndex));
			return true;
		}
	}
	/**
	 * Pops the top BranchInfo and goes on from the current position.
	 */
	public class IButtonDifEnd extends IEventBase
	{
		public boolean Init()
		{
			main.AuxFetchBranchinfo();
			return false;
		}
	}

	public class IButtonDifChoose extends IEventBase
	{
		public boolean Init()
		{
			// Pops the top BranchInfo and leaves the button block by jumping to its
			// FinishJumpIndex.
			main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex);
			return false;
		}
	}
	
	public class ICallMenu extends IEventBase
	{
		public boolean Init()
		{
			// Argv[0] picks the target. Codes 10001 to 10009 open a built-in scene (XSMenu,
			// XSReplay, XSCG, XSBGM, two XSFile modes, XSSystem), exit the game, or flip autoRun
			// and return to XSGame. A current XSCUI scene is disposed first; any other scene is
			// simply replaced.
			int MenuIndex=Integer.valueOf(event.Argv[0]);

			switch(MenuIndex)
			{
			case 10001:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSMenu();
				break;
			case 10002:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSReplay();
				break;
			case 10003:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSCG(false);
				break;
			case 10004:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSBGM(false);
				break;
			case 10005:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSFile(false,true);
				break;
			case 10006:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSFile(false,false);
				break;
			case 10007:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				XVal.scene=new XSSystem(false);
				break;	
			case 10008:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				OrgPlayerActivity.ExitGame();
				break;
			case 10009:
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
				}
				// Flips autoRun rather than setting it, so running this code twice restores the
				// earlier value.
				XGameValue.system.autoRun=!XGameValue.system.autoRun;
				XVal.scene=new XSGame();
				break;
			default:
				// Any other index is a custom UI in System.Cuis. An entry with no after-events, no
				// load-events and no controls, or an index whose lookup throws, leaves the scene
				// unchanged.
				try
				{
					if(XGameValue.data.System.Cuis[MenuIndex].afterEvent.length==0
							&&XGameValue.data.System.Cuis[MenuIndex].loadEvent.length==0
							&&XGameValue.data.System.Cuis[MenuIndex].controls.length==0)
					{
						break;
					}
				}
				catch(Throwable t)
				{
					break;
				}
				// An open XSCUI is rebuilt in place for the new index. Otherwise a new XSCUI is
				// created, unless inSCui is set; in that case the index is stored in CUIFromIndex
				// and inSCuiOpenScui is raised instead.
				if(XVal.scene instanceof XSCUI)
				{
					XVal.scene.dispose();
					XVal.scene.Bulid(MenuIndex);
					XVal.scene.Init();
				}
				else
				{
					if(!XGameValue.inSCui)
					{
						XVal.scene=new XSCUI(MenuIndex);
					}
					else
					{
						XGameValue.CUIFromIndex=MenuIndex;
						XGameValue.inSCuiOpenScui=true;
					}						
				}
				break;
			}
			return false;
		}
	}
	public class ICallSubStory extends IEventBase
	{
		public boolean Init()
		{
			// Starts a nested interpreter on story Argv[0] and keeps it in main.SubStory; Init
			// returns true here, unlike most handlers.
			main.SubStory=new IMain();
			main.SubStory.JumpStory(Integer.valueOf(event.Argv[0]));
			return true;
		}
	}
	public class IJumStory extends IEventBase
	{
		public boolean Init()
		{
			// Fades out every message box first, only logging any failure so the jump still
			// happens. It then switches main to story Argv[0], and Argv[1] equal to 1 also fades
			// out the canvas.
			try
			{
				for(CMessage c:XGameValue.canvas.message)
				{
					c.MsgboxFadeOut();
				}
			}
			catch(Exception ex)
			{
				System.out.println("跳转剧情时，消失对话框异常:"+ex.toString());
			}
			main.JumpStory(Integer.valueOf(event.Argv[0]));
			if(event.Argv[1].equals("1"))
				XGameValue.canvas.FadeOut();
			return true;
		}
	}
	public class IDieposeText extends IEventBase
	{
		public boolean Init()
		{
			// Fades out every message box and returns true.
			for(CMessage c:XGameValue.canvas.message)
			{
				c.MsgboxFadeOut();
			}
			return true;
		}
	}
	public class IBackGame extends IEventBase
	{
		public boolean Init()
		{
			// Disposes the current scene, fades the message boxes back in, and puts a fresh XSGame
			// in place.
			XVal.scene.dispose();
			for(CMessage c:XGameValue.canvas.message)
			{
				c.MsgboxFadeIn();
			}
			
			XVal.scene=new XSGame();
			return false;
		}
	}
	public class IBackTitle extends IEventBase
	{
		public boolean Init()
		{
			// Sends code 4003 through XSGame.PostURL, then disposes and clears the scene, where a
			// failure is only logged, and finally ends the interpreter.
			XSGame.PostURL(4003);
			try
			{
				XVal.scene.dispose();
				XVal.scene=null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			main.EndInterpreter();
			return true;
		}
	}
	public class ILoop extends IEventBase
	{
		public boolean Init()
		{
			// Finds the first code-203 event at the loop's own indent and pushes a LoopInfo. Its
			// restart index is the event after the loop head, and its break index is past the end
			// event. For example, a head at 5 and an end at 12 give LoopInfo(6, 13). If no end is
			// found, nothing is pushed.
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==203&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					main.IndentStack.add(main.new LoopInfo(main.Pos+1, i+1));
					break;
				}
			}
			return false;
		}
	}
	public class ILoopBreaK extends IEventBase
	{
		public boolean Init()
		{
			IMain.LoopInfo info=null;
			// Pops Argv[0] LoopInfo entries and jumps to the break index of the last one popped,
			// so 2 leaves the current loop and the loop around it. Argv[0] must be at least 1, or
			// info stays null.
			for(int i=0;i<Integer.valueOf(event.Argv[0]);i++)
			{
				info=main.AuxFetchLoopinfo();
			}
			main.JumpToIndex(info.BreakIndex);
			return false;
		}
	}
	public class ILoopAboveStart extends IEventBase
	{
		public boolean Init()
		{
			// Jumps back to the start of the innermost loop without popping it. The top of
			// IndentStack must be a LoopInfo for the cast to work, and an empty stack makes this a
			// no-op.
			if(main.IndentStack.size()!=0)
				main.JumpToIndex(((IMain.LoopInfo)main.IndentStack.get(main.IndentStack.size()-1)).LoopIndex);
			return false;
		}
	}
	public class IStartSE extends IEventBase
	{
		public boolean Init()
		{
			// Plays a sound effect from Audio/ plus Argv[0], with Argv[1] parsed as an integer;
			// IStopSE stops sound effects.
			OAudio.PalyerSE("Audio/"+event.Argv[0],Integer.valueOf(event.Argv[1]));
			return false;
		}
	}
	public class IStopSE extends IEventBase
	{
		public boolean Init()
		{
			OAudio.StopSE();
			return false;
		}
	}
	public class IStartVoice extends IEventBase
	{
		public boolean Init()
		{
			// Plays a voice file from Audio/ the same way; IStopVoice stops it.
			OAudio.PalyerVoice("Audio/"+event.Argv[0],Integer.valueOf(event.Argv[1]));
			return false;
		}
	}
	public class IStopVoice extends IEventBase
	{
		public boolean Init()
		{
			OAudio.StopVoice();
			return false;
		}
	}
	/**
	 * Shows one text event in a message window and waits until it has been read, keeping move-pic
	 * animations in step with who is talking.
	 */
	public class IText extends IEventBase
	{	
		/**
		 * Which canvas.message window this text uses: 0 unless the advanced data picks another.
		 */
		int messageIndex=0;
		public boolean Init()
		{
			messageIndex=0;
			// Argv[16] exists only when there are 17 or more arguments. When its DTextAdvance sets
			// douTalkingWin, its position selects the window.
			if(event.Argv.length>=17)
			{
				DTextAdvance adv=new DTextAdvance(event.Argv[16]);
				if(adv.douTalkingWin)
				{
					messageIndex=adv.position;
				}												
			}			
			
			// Every window's talkingName is cleared first. After Talk, only the speaking window
			// has a name to pass to openWithMoveText.
			for(CMessage c:XGameValue.canvas.message)
			{
				c.talkingName="";
			}
			XGameValue.canvas.message[messageIndex].Talk(event.Argv,false,false);
			
			for(CMessage c:XGameValue.canvas.message)
			{
				XGameValue.canvas.movePic.openWithMoveText(c.talkingName);
			}	
			
			return false;
		}
		/**
		 * Returns true once the window is no longer showing. If its click has also finished at
		 * that point, the box is faded out.
		 */
		public boolean Finish()
		{
			boolean r=false;
			CMessage c=XGameValue.canvas.message[messageIndex];
			if(c!=null)
			{
				if(c.MessageTextIsNull())
				{
					if(XInput.OnTouchDown)
					{
					}
				}
				if(c.IsShowing())
					r=false;
				else
					r=true;
				if(r)
				{
					if(c.isClickFinish()==true)
					{
						c.MsgboxFadeOut();
					}				
				}
			}

			return r;
		}
		
		/**
		 * Only for the active window, the speaker's animation is opened while it is talking. Once
		 * talking stops, it is closed with a delay based on the analysed text of Argv[2].
		 */
		public void Update()
		{
			for(int i=0;i<XGameValue.canvas.message.length;i++ )
			{
				CMessage tm=XGameValue.canvas.message[i];
				if(messageIndex==i)
				{
					if(!tm.IsTalking())
					{
						XGameValue.canvas.movePic.closeWithMoveText(tm.talkingName,getGifPlayDelay(CMessage.TextAnalysis(event.Argv[2])));
					}
					else
					{
						XGameValue.canvas.movePic.openWithMoveText(tm.talkingName);
					}	
				}
				
			}
		}
		
		
		/**
		 * 20 plus 3 per character, capped at 60. For example, 10 characters give 50, 15 characters
		 * give 65 which is cut to 60, and null gives 20.
		 */
		public int getGifPlayDelay(String data)
		{
			
			int ret=20;
			if(data!=null)
			{
				ret+=data.length()*3;
			}
			
			return ret>60?60:ret;
		}
		
	}
	public class ITextEnd extends IEventBase
	{
		public boolean Init()
		{
			main.AuxFetchBranchinfo();
			return false;
		}
	}
	
	public class IShowPic extends IEventBase
	{
		public boolean Init()
		{
			// Loads an image into picture slot Argv[0], after clearing any move-pic and bitmap
			// already in that slot, and then applies position, zoom, opacity and mirroring.
			XSprite sp=XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];
			
			try
			{
				XGameValue.canvas.movePic.disposeOne(Integer.valueOf(event.Argv[0]));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			//删除以前的图
			if(sp.getBitmap()!=null&&!sp.getBitmap().isRecycled())
			{
				sp.disposeBitmap();
			}
			//加载新图
			boolean f=event.Argv.length>12?event.Argv[11].equals("1"):false;
			// With more than 12 arguments and Argv[11] equal to 1, the file name comes from string
			// variable Argv[12] under Graphics/Other/; otherwise Argv[1] is a path under
			// Graphics/.
			if(f)
			{
				String path="Graphics/Other/"+CMessage.MadeString(XGameValue.system.string.GetString(Integer.valueOf(event.Argv[12])), 0, event.Code);
				sp.setBitmap(OBitmap.LoadBitamp(path));
				// The tag map keeps the loaded path; IDisposePic removes it again.
				sp.tag=new Hashtable<String,String>();
				((Hashtable<String,String>)sp.tag).put("path", path);
			}
			else
			{
				String path="Graphics/"+event.Argv[1];
				sp.setBitmap(OBitmap.LoadBitamp(path));
				sp.tag=new Hashtable<String,String>();
				((Hashtable<String,String>)sp.tag).put("path", path);
			}
			
			//座标
			if(event.Argv[2].equals("1"))
			{
				// When Argv[2] is 1, Argv[3] and Argv[4] are vars ids that hold x and y; otherwise
				// they are the coordinates themselves.
				sp.x=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
				sp.y=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
			}
			else
			{
				sp.x=Integer.valueOf(event.Argv[3]);
				sp.y=Integer.valueOf(event.Argv[4]);
			}
			
			sp.stopTrans();
			sp.isReZoom=true;
			// Zoom arguments are percentages, so 150 gives 1.5.
			sp.zoomX =Float.valueOf(event.Argv[5])/100;
			sp.zoomY =Float.valueOf(event.Argv[6])/100;
			// Opacity is given on a 0 to 255 scale, mapped to 0 to 1 and capped at 1, so 128 gives
			// about 0.5 and 300 gives 1.
			float q=Float.valueOf(event.Argv[7])/255;
			sp.opacity=q>1?1:q;
			
			sp.mirror=event.Argv[8].equals("1");
			sp.visible=true;
			
			//记录这个图片
			XGameValue.canvas.picControl.seveOnePos(Integer.valueOf(event.Argv[0]), sp.x, sp.y, sp.opacity, sp.zoomX, sp.zoomY, sp.visible,sp.mirror);
			return false;
		}
	}
	
	
	/**
	 * Shows an animated picture in slot Argv[0]. It reads the animation data for the path, draws
	 * its background into the slot's move-pic sprite, and fills that sprite's movePicData with one
	 * part for each action listed in Argv[14].
	 */
	public class IShowMovePic extends IEventBase
	{
		private XSprite sp;
		private DMovePic movePic;
		private XMovePicSprite moveSp;
		private List<DMAction> actionList;
		private String path;
		/**
		 * True when the raw data is 3 MB or larger; frames are then recorded as byte ranges
		 * instead of decoded bitmaps.
		 */
		private boolean saveCM;
		private String name="";//动画播放名
		public boolean Init()
		{
			
			saveCM=false;
			sp=XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];
			
			
			// The slot sprite's old bitmap and tag are dropped. Its position and display settings
			// are still set below and copied to the move-pic sprite.
			if(sp.getBitmap()!=null&&!sp.getBitmap().isRecycled())
			{
				sp.disposeBitmap();
				sp.tag=null;
			}
			
			int picId=Integer.valueOf(event.Argv[0]);
			XGameValue.canvas.movePic.disposeOne(picId);
			
			moveSp=XGameValue.canvas.movePic.getMovePicSprite(picId);			
			//加载新图
			boolean f=event.Argv.length>12?event.Argv[11].equals("1"):false;
			// Same path choice as IShowPic, except that the string-variable form also stays under
			// Graphics/.
			if(f)
			{
				path="Graphics/"+CMessage.MadeString(XGameValue.system.string.GetString(Integer.valueOf(event.Argv[12])), 0, event.Code);
			}
			else
			{
				path="Graphics/"+event.Argv[1];	
			}
			
			// readOafs is given the arguments before the parsed DMovePic is looked up by path in
			// oafs. The background is decoded from bytes bgStartPos up to bgEndPos of the raw data
			// that getOaf returns.
			XGameValue.stos.readOafs(event.Argv);
			movePic=XGameValue.oafs.get(path);
			
			Bitmap bc=XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(path), movePic.bgStartPos, movePic.bgEndPos-movePic.bgStartPos));
			
			moveSp.setBitmap(bc);
			
			// The threshold 3*1024*1024 is 3,145,728 bytes.
			if(XGameValue.stos.getOaf(path).length>=1024*1024*3)//3M
			{
				saveCM=true;
			}
			
			moveSp.SaveMemoryMode=saveCM;
			
			//座标
			if(event.Argv[2].equals("1"))
			{
				sp.x=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
				sp.y=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
			}
			else
			{
				sp.x=Integer.valueOf(event.Argv[3]);
				sp.y=Integer.valueOf(event.Argv[4]);
			}
			// The move-pic sprite copies every display setting of the slot sprite, including z, so
			// the two match.
			moveSp.x=sp.x;
			moveSp.y=sp.y;
			sp.stopTrans();
			moveSp.stopTrans();
			sp.isReZoom=true;
			moveSp.isReZoom=true;
			sp.zoomX =Float.valueOf(event.Argv[5])/100;
			moveSp.zoomX=sp.zoomX;
			sp.zoomY =Float.valueOf(event.Argv[6])/100;
			moveSp.zoomY=sp.zoomY;	
			float q=Float.valueOf(event.Argv[7])/255;
			sp.opacity=q>1?1:q;
			moveSp.opacity=sp.opacity;
			sp.mirror=event.Argv[8].equals("1");
			moveSp.mirror=sp.mirror;
			sp.visible=true;
			moveSp.visible=true;
			
			moveSp.z=sp.z;
			
			actionList=new ArrayList<DMAction>();
			// Argv[14] lists actions separated by bars, and each action is two comma-separated
			// integers passed to DMAction; for example, 0,1|2,0 makes two actions.
			String[] MP=event.Argv[14].split("\\|");//动作
			
			// Argv[15], when present, names the animation and ends up in moveName.
			if(event.Argv.length>=16)
			{
				name=event.Argv[15];
			}
			
			for(int i=0;i<MP.length;i++)
			{
				String[] MPData=MP[i].split(",");
				DMAction act=new DMAction(Integer.valueOf(MPData[0]),Integer.valueOf(MPData[1]));
				actionList.add(act);
			}
			
			startPlayMovePic();
			return false;
		}
		
		
		/**
		 * Builds one Dparts for each action, in action order, and adds one DCell per frame of that
		 * action's part with the frame's timing. Normal mode decodes every frame now and grows the
		 * sprite canvas to fit. Save-memory mode stores only each frame's start and end byte
		 * offsets.
		 */
		private void startPlayMovePic()
		{
			int actionSize=actionList.size();
			
			
			// A null path is stored as an empty string, so movePicData.path is not null.
			if(path==null)
			{
				moveSp.movePicData.path="";
			}
			else
				moveSp.movePicData.path=path;

			moveSp.movePicData.bitmapSrc=XGameValue.stos.getOaf(path);
			moveSp.movePicData.startPos=movePic.bgStartPos;
			moveSp.movePicData.endPos=movePic.bgEndPos;

			moveSp.movePicData.tagData=actionList;
			
			for(int i=0;i<actionSize;i++)
			{
				if(saveCM==false)
				{
					moveSp.movePicData.parts.add(new Dparts(0, actionList.get(i).type,10));
					//获得部件图片
					int index=actionList.get(i).index;
					int gifIndexSize=movePic.parts.get(index).gif.size();
					
					//计算最大的图片尺寸
					int[] tempWidth=new int[gifIndexSize];
					int[] tempHeight=new int[gifIndexSize];
					
					for(int k=0;k<gifIndexSize;k++)
					{
						int PicIndex=movePic.parts.get(index).gif.get(k).index;
						int frameCount=movePic.parts.get(index).gif.get(k).frameTimes;
						Bitmap bt=XBitmap.BBitmap(OWRFile.ReadRes2(XGameValue.stos.getOaf(path),movePic.partPos.get(PicIndex).start,movePic.partPos.get(PicIndex).end-movePic.partPos.get(PicIndex).start));
						moveSp.movePicData.parts.get(i).actions.add(new DCell(k,bt,frameCount));
						if(moveSp.movePicData.parts.get(i).type==2)//如果是待播放模式，则停止动画
						{
							 moveSp.movePicData.parts.get(i).gifPlay=false;
						}
						
						tempWidth[k]=bt.getWidth();
						tempHeight[k]=bt.getHeight();
					}
					//图片变大时扩大画布
					bitmapAdd(tempWidth,tempHeight);
				}
				else
				{
					moveSp.movePicData.parts.add(new Dparts(0, actionList.get(i).type,10));
					
					
					//省内存模式只记录每帧的位置
					int index=actionList.get(i).index;
					int gifIndexSize=movePic.parts.get(index).gif.size();
					for(int k=0;k<gifIndexSize;k++)
					{
						int PicIndex=movePic.parts.get(index).gif.get(k).index;
						int frameCount=movePic.parts.get(index).gif.get(k).frameTimes;
						
						DCell action = new DCell(k,null,frameCount);
						action.startPos=movePic.partPos.get(PicIndex).start;
						action.endPos=movePic.partPos.get(PicIndex).end;
						moveSp.movePicData.parts.get(i).actions.add(action);
						if(moveSp.movePicData.parts.get(i).type==2)//如果是待播放模式，则停止动画
						{
							 moveSp.movePicData.parts.get(i).gifPlay=false;
						}
					}
				}
			}
			
			moveSp.movePicData.moveName=name;
		}
		
	    /**
	     * Grows the sprite bitmap to the largest frame width and height and never shrinks it. For
	     * example, a 100x80 canvas with frames of 120x60 and 90x90 becomes 120x90; if no frame is
	     * larger, nothing is replaced.
	     */
	    private void bitmapAdd(int[] tempWidth,int[] tempHeight)
	    {
	        int w=moveSp.getBitmap().getWidth();
	        int h=moveSp.getBitmap().getHeight();
	        for(int i=0;i<tempWidth.length;i++)
	        {
	            if(tempWidth[i]>w)w=tempWidth[i];
	            if(tempHeight[i]>h)h=tempHeight[i];
	        }
	        if(w>moveSp.getBitmap().getWidth()||h>moveSp.getBitmap().getHeight())
	        {
	            moveSp.setBitMapOnly(XBitmap.CBitmap(w, h));
	        }
	    }
	}
	
	public class IMovePic extends IEventBase
	{
		public boolean Init()
		{
			// Moves picture Argv[0] and its move-pic layer together to a new position, zoom,
			// opacity and mirroring, and records the target in picControl.
			XSprite sp=XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];
			
			int pictureID=Integer.valueOf(event.Argv[0]);
			//座标
			int x=0,y=0;
			float zoomX=0,zoomY=0;
			float a=0f;
			int time = 0;
			try
			{
				// The duration is Argv[9] divided by fpsZoom, with a minimum of 1, as in IFadeBGM.
				time = (int) (Integer.valueOf(event.Argv[9])/XGameValue.fpsZoom);
				if(time==0)
				{
					time=1;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				time=1;
				
			}
			
			
			//X
			if(event.Argv[2].equals("1"))
			{
				x=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
			}
			else
			{
				x=Integer.valueOf(event.Argv[3]);
			}
			//Y
			if(event.Argv[2].equals("1"))
			{
				y=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
			}
			else
			{
				y=Integer.valueOf(event.Argv[4]);
			}
			sp.stopTrans();
			sp.mirror=event.Argv[8].equals("1");
			// With a positive duration, each property is tweened on both the sprite and the
			// move-pic layer. picControl stores the end values, not the values at this moment.
			if(time>0)
			{
				a=Float.valueOf(event.Argv[7])/255;
				if(a>=1)a=1;
				sp.fadeTo(a, time );
				sp.slideTo(x, y, time );
				zoomX =Float.valueOf(event.Argv[5])/100;
				zoomY =Float.valueOf(event.Argv[6])/100;
				sp.scaleTo(zoomX, zoomY, time);
				XGameValue.canvas.movePic.setMirror(sp.mirror, pictureID);
				XGameValue.canvas.movePic.fadeTo(a, time, pictureID);
				XGameValue.canvas.movePic.slideTo(x, y, time, pictureID);
				XGameValue.canvas.movePic.scaleTo(zoomX, zoomY, time, pictureID);
				XGameValue.canvas.picControl.seveOnePos(Integer.valueOf(event.Argv[0]), x, y, a, zoomX, zoomY, sp.visible,sp.mirror);
			}
			else
			{
				// Otherwise every value is set at once on both layers.
				a=Float.valueOf(event.Argv[7])/255;
				if(a>1)a=1;
				sp.opacity=a;
				sp.x=x;
				sp.y=y;
				sp.zoomX =Float.valueOf(event.Argv[5])/100;
				sp.zoomY =Float.valueOf(event.Argv[6])/100;
				XGameValue.canvas.movePic.setMirror(sp.mirror, pictureID);
				XGameValue.canvas.movePic.setOpacity(a, pictureID);
				XGameValue.canvas.movePic.setPos(x, y, pictureID);
				XGameValue.canvas.movePic.setZoom(sp.zoomX, sp.zoomY, pictureID);
				XGameValue.canvas.picControl.seveOnePos(Integer.valueOf(event.Argv[0]), x, y, a, sp.zoomX, sp.zoomY, sp.visible,sp.mirror);
			}
			return false;
		}
	}
	public class IDisposePic extends IEventBase
	{
		public boolean Init()
		{
			// Frees the slot's bitmap and move-pic, hides the slot, and removes the stored path.
			// It then records the slot in picControl at -999,-999, invisible, with opacity and
			// zoom 1.
			XSprite sp=XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];
			//删除以前的图

			if(sp.getBitmap()!=null&&!sp.getBitmap().isRecycled())
			{
				sp.disposeBitmap();
			}
				
			try
			{
				XGameValue.canvas.movePic.disposeOne(Integer.valueOf(event.Argv[0]));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			sp.visible=false;
			if(sp.tag!=null)
			{
				if(((Hashtable<String,String>)sp.tag).get("path")!=null)
				{
					((Hashtable<String,String>)sp.tag).remove("path");
				}
			}
			XGameValue.canvas.picControl.seveOnePos(Integer.valueOf(event.Argv[0]), -999,-999, 1, 1, 1, false,false);
	
			return false;
		}
	}
	public class IShake extends IEventBase
	{
		public boolean Init()
		{		
			// Shakes the canvas by Argv[0] and Argv[1]. The duration is Argv[3] over fpsZoom, at
			// least 1, and it is replaced by -1 when Argv[2] is 1. ShakeInit runs before each
			// start.
			int xS=Integer.valueOf(event.Argv[0]);
			int yS=Integer.valueOf(event.Argv[1]);
			int Time=0;
			try
			{
				Time=(int) (Integer.valueOf(event.Argv[3])/XGameValue.fpsZoom);
				if(Time==0)
				{
					Time=1;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Time=1;
			}
			XGameValue.canvas.ShakeInit();
			XGameValue.canvas.StartShack(xS,yS, event.Argv[2].equals("1")?-1:Time);
			return false;
		}
	}
	public class IString extends IEventBase
	{
		public boolean Init()
		{	
			// Stores Argv[1], passed through CMessage.MadeString with this event's code, in string
			// slot Argv[0].
			int index=Integer.valueOf(event.Argv[0]);
			String stringValue=CMessage.MadeString(event.Argv[1],0,event.Code);
			XGameValue.system.string.SetString(index, stringValue);
			return false;
		}
	}
	public class IStringEX extends IEventBase
	{
		public boolean Init()
		{	
			// Picks the slot through a variable: it reads vars entry Argv[0]-1 and subtracts 1.
			// For example, Argv[0] of 5 reads vars[4], and if that holds 3, string slot 2 is
			// written.
			int tIndex=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[0])-1);
			int index=tIndex-1;
			
			
			String stringValue=CMessage.MadeString(event.Argv[1],0,event.Code);
			
			Log.d("字符串索引",String.valueOf(index));
			Log.d("字符串索引",stringValue);
			
			XGameValue.system.string.SetString(index, stringValue);
			return false;
		}
	}
	/**
	 * Updates one varsEx entry. It loads the store, computes an operand by type, combines it with
	 * the current value by op, writes the result back and saves. op 0 to 5 means set, add,
	 * subtract, multiply, divide and remainder.
	 */
	public class IVarsEx extends IEventBase
	{
		int id,op,type;
		int idOrValue;
		boolean UserIndex;
		int randA,randB;
		String taskInfo;
		/**
		 * Argv[0] is the target id, Argv[1] the op, Argv[2] the operand type and Argv[3] the
		 * operand. A random operand is low|high, falling back to 0 and 10 when a side fails to
		 * parse. Type 9 keeps the raw text, and a bad number for any other type becomes 0. Argv[5]
		 * equal to 1 makes the target indexed.
		 */
		private void DataToVar()
		{
			id=Integer.valueOf(event.Argv[0]);
			op=Integer.valueOf(event.Argv[1]);
			type=Integer.valueOf(event.Argv[2]);
			if(type==2)
			{
				try
				{
					randA=Integer.valueOf(event.Argv[3].split("\\|")[0]);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					randA=0;
				}
				try
				{
					randB=Integer.valueOf(event.Argv[3].split("\\|")[1]);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					randB=10;
				}
			}
			else
			{
				try
				{
					if(type==9)
					{
						taskInfo=event.Argv[3];
					}
					else
					{
						idOrValue=Integer.valueOf(event.Argv[3]);
					}					
				}
				catch(Exception xe)
				{
					xe.printStackTrace();
					idOrValue=0;
				}						
			}
			UserIndex=event.Argv.length>=6?(event.Argv[5].equals("1")):false;
		}
		public boolean Init()
		{
			DataToVar();
			int value,newValue;
			value=0;
			newValue=0;
			// LoadVarsEx runs before any read, and SaveIVarsEx after the write.
			DSaveFile.LoadVarsEx();
			if(UserIndex)//使用索引变量
			{
				// The indexed target is varsEx entry vars[id]-1, so vars[id]=4 addresses
				// varsEx[3].
				try
				{
					value=XGameValue.system.varsEx.GetVar(XGameValue.system.vars.GetVar(id)-1);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			else
			{
				try
				{
					value=XGameValue.system.varsEx.GetVar(id);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			// Operand types: 0 is the literal, 1 a vars entry, 3 a varsEx entry, 4 the vars entry
			// at vars[idOrValue]-1, 5 a server time field 0 to 7, and 10 a timer field 0 to 7. A
			// field outside 0 to 7 gives 1, as does a server time that is not positive or a timer
			// value of 0. Type 9 always yields 0.
			if(type==0)
			{
				newValue=idOrValue;
			}
			else if(type==1)
			{
				newValue=XGameValue.system.vars.GetVar(idOrValue);
			}
			else if(type==2)//随机
			{
				// The result runs from randA to randB-1; e.g. "3|6" gives 3, 4 or 5. A bound not
				// above randA leaves newValue at 0.
				try
				{
					int r=randB-randA;
					Random rand=new Random();
					newValue=randA+rand.nextInt(r);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if(type==3)//其他变量
			{
				newValue=XGameValue.system.varsEx.GetVar(idOrValue);			
			}
			else if(type==4)//索引变量
			{
				try
				{
					int tIndex = XGameValue.system.vars.GetVar(idOrValue);
					int index=tIndex-1;
					newValue=XGameValue.system.vars.GetVar(index);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
			else if(type==5)
			{
				//系统日期
				if(idOrValue>=0&&idOrValue<=7)
				{
					
					newValue=XServerTime.GetSystemTime(idOrValue);
					if(newValue<=0)
					{
						newValue=1;
					}
				}
				else
				{
					newValue=1;
				}
			}
			else if(type==9)
			{
				//任务
				if(!TextUtils.isEmpty(taskInfo)&&taskInfo.split("\\|").length>=2)
				{
					newValue=0;
				}			
			}
			else if(type==10)
			{
				//系统计时器
				if(idOrValue>=0&&idOrValue<=7)
				{
					
					newValue=XTimer.GetSystemTime(idOrValue);
					if(newValue==0)
					{
						newValue=1;
					}
				}
				else
				{
					newValue=1;
				}
			}
			switch(op)
			{
			case 0:
				value=newValue;
				break;
			case 1:
				value+=newValue;
				break;
			case 2:
				value-=newValue;
				break;
			case 3:
				value*=newValue;
				break;
			// Division or remainder by 0 does not throw; the target becomes the operand, which is
			// 0. For example, value 7 with op 5 and operand 3 gives 1.
			case 4:
				if(newValue!=0)
				{
					value/=newValue;
				}
				else
				{
					value=newValue;
				}
				break;
			case 5:
				if(newValue!=0)
				{
					value%=newValue;
				}
				else
				{
					value=newValue;
				}
				break;
			}
			if(UserIndex)
			{
				try
				{
					XGameValue.system.varsEx.SetVar(XGameValue.system.vars.GetVar(id)-1, value);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}				
			}
			else
			{
				XGameValue.system.varsEx.SetVar(id, value);
			}
			DSaveFile.SaveIVarsEx();
			return false;
		}
	}
	/**
	 * Performs the same operation as IVarsEx on the vars store, without loading or saving varsEx.
	 * Failures while reading or writing are logged and the rest continues.
	 */
	public class IVar extends IEventBase
	{
		int id,op,type;
		int idOrValue;
		boolean UserIndex;
		int randA,randB;
		String taskInfo;
		private void DataToVar()
		{
			id=Integer.valueOf(event.Argv[0]);
			op=Integer.valueOf(event.Argv[1]);
			type=Integer.valueOf(event.Argv[2]);
			if(type==2)
			{
				try
				{
					randA=Integer.valueOf(event.Argv[3].split("\\|")[0]);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					randA=0;
				}
				try
				{
					randB=Integer.valueOf(event.Argv[3].split("\\|")[1]);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					randB=10;
				}
			}
			else if(type==9)
			{
				taskInfo=event.Argv[3];
			}
			else
			{
				// Non-random operands are parsed as floats and truncated toward zero, so 2.9 gives
				// 2 and -2.9 gives -2.
				idOrValue=(int) Float.parseFloat(event.Argv[3]);
			}
			UserIndex=event.Argv.length>=6?(event.Argv[5].equals("1")):false;
		}
		public boolean Init()
		{
			DataToVar();
			int value,newValue;
			value=0;
			newValue=0;
			if(UserIndex)//使用索引变量
			{
				try
				{
					value=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(id)-1);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			else
			{
				try
				{
					value=XGameValue.system.vars.GetVar(id);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if(type==0)
			{
				newValue=idOrValue;
			}
			else if(type==1)
			{
				newValue=XGameValue.system.vars.GetVar(idOrValue);
			}
			else if(type==2)
			{
				try
				{
					// randA 1 and randB 4 give 1, 2 or 3. If randB is not above randA, nextInt
					// throws and the operand stays 0.
					int r=randB-randA;
					Random rand=new Random();
					newValue=randA+rand.nextInt(r);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
			else if(type==3)
			{
				newValue=XGameValue.system.varsEx.GetVar(idOrValue);
			}
			else if(type==4)
			{
				int tIndex = XGameValue.system.vars.GetVar(idOrValue);
				int index=tIndex-1;
				newValue=XGameValue.system.vars.GetVar(index);
			}
			else if(type==5)
			{
				//系统日期
				if(idOrValue>=0&&idOrValue<=7)
				{
					
					newValue=XServerTime.GetSystemTime(idOrValue);
					if(newValue<=0)
					{
						newValue=1;
					}
				}
				else
				{
					newValue=1;
				}
			}
			else if(type==9)
			{
				//任务
				if(!TextUtils.isEmpty(taskInfo)&&taskInfo.split("\\|").length>=2)
				{
					newValue=0;
				}			
			}
			else if(type==10)
			{
				//系统计时器
				if(idOrValue>=0&&idOrValue<=7)
				{
					
					newValue=XTimer.GetSystemTime(idOrValue);
					if(newValue==0)
					{
						newValue=1;
					}
				}
				else
				{
					newValue=1;
				}
			}
			switch(op)
			{
			case 0:
				value=newValue;
				break;
			case 1:
				value+=newValue;
				break;
			case 2:
				value-=newValue;
				break;
			case 3:
				value*=newValue;
				break;
			case 4:
				if(newValue!=0)
				{
					value/=newValue;
				}
				else
				{
					value=newValue;
				}
				break;
			case 5:
				if(newValue!=0)
				{
					value%=newValue;
				}
				else
				{
					value=newValue;
				}
				break;
			}
			if(UserIndex)
			{
				try
				{
					XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(id)-1, value);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}				
			}
			else
			{
				try
				{
					XGameValue.system.vars.SetVar(id, value);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			return false;
		}

	}
	
	public class IVarAdvancedControl extends IEventBase
	{
		/**
		 * An assignment to a vars or varsEx entry that can use two operands. Operand A comes from
		 * Argv[2] and Argv[3]. When Argv[6] is -1, A is applied to the target with OperatorA;
		 * otherwise A is first combined with operand B from Argv[7] and Argv[8] by OperatorB, and
		 * that result is applied with OperatorA.
		 */
		private int valueIndexA;
		private boolean isIndex=false;
		private int OperatorA=0,OperatorB=0;
		private int OperatorTypeA=0;
		private int valueA=0;
		private boolean isEx=false;
		private int valueResult;
		private int valueB=0;
		private int OperatorTypeB;
		/**
		 * Resets the operands and operators; DataToVer then does the parsing, the computing and
		 * the write.
		 */
		public boolean Init()
		{
			valueA=0;
			valueB=0;
			OperatorA=0;
			OperatorB=0;
			
			DataToVer();
			return false;
		}
		private void DataToVer()
		{
			// Argv[0] is a vars id, or EX|n for varsEx entry n.
			String temp=event.Argv[0];			
			
			if(temp.contains("EX|"))
			{
				isEx=true;
				valueIndexA=Integer.valueOf(temp.split("\\|")[1]);
			}
			else
			{
				valueIndexA=Integer.valueOf(temp);
			}
			
			OperatorA=Integer.valueOf(event.Argv[1]);
			OperatorTypeA=Integer.valueOf(event.Argv[2]);
			if(OperatorTypeA==0)
			{
				valueA=Integer.valueOf(event.Argv[3]);
			}
			else if(OperatorTypeA==1)
			{
				valueA=XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
			}
			else if(OperatorTypeA==2)
			{
				// The random range includes both ends: 3|6 gives nextInt(4)+3, which is one of 3
				// to 6.
				String[] ABRandom=event.Argv[3].split("\\|");
				int ABRandom0=Integer.valueOf(ABRandom[0]);
				int ABRandom1=Integer.valueOf(ABRandom[1])+1;
				
				valueA=new Random().nextInt(ABRandom1-ABRandom0)+ABRandom0;
			}
			else if(OperatorTypeA==3)
			{
				valueA=XGameValue.system.varsEx.GetVar(Integer.valueOf(event.Argv[3]));
			}
			else if(OperatorTypeA==4)
			{
				valueA=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]))-1);
			}
			else if(OperatorTypeA==5)
			{
				int valueA2=Integer.valueOf(event.Argv[3]);
				if(valueA2>=0&&valueA2<=7)
				{					
					valueA=XServerTime.GetSystemTime(valueA2);
					if(valueA<=0)
					{
						valueA=1;
					}
				}
				else
				{
					valueA=1;
				}
			}
			else if(OperatorTypeA==6)
			{
				// Type 6 reads DRemberValue.Folwers; types 7 and 8 take the largest and the
				// smallest of a comma list of VarData items.
				valueA=DRemberValue.Folwers;
			}
			else if(OperatorTypeA==7)
			{
				String[] vars=event.Argv[3].split(",");
				List<VarData> varsData=new ArrayList<>();
				for(String varDataString:vars)
				{
					varsData.add(new VarData(varDataString));
				}
				valueA=GetValue(0,varsData);
			}
			else if(OperatorTypeA==8)
			{
				String[] vars=event.Argv[3].split(",");
				List<VarData> varsData=new ArrayList<>();
				for(String varDataString:vars)
				{
					varsData.add(new VarData(varDataString));
				}
				valueA=GetValue(1,varsData);
			}
			else if(OperatorTypeA==9)
			{
				String taskInfo=event.Argv[3];
				if(!TextUtils.isEmpty(taskInfo)&&taskInfo.split("\\|").length>=2)
				{
					valueB=0;
				}	
			}
			else if(OperatorTypeA==10)
			{
				//系统计时器
				int valueA2=Integer.valueOf(event.Argv[3]);
				if(valueA2>=0&&valueA2<=7)
				{					
					valueA=XTimer.GetSystemTime(valueA2);
					if(valueA==0)
					{
						valueA=1;
					}
				}
				else
				{
					valueA=1;
				}
			}
			else
			{
				// An unknown operand type turns OperatorA into plain assignment with valueA 0.
				OperatorA=0;
				valueA=0;
			}
			
			// Argv[5] equal to 1 makes the target indexed: the entry at (value of valueIndexA)
			// minus 1, in the same store. valueResult starts as that entry's current value.
			isIndex=event.Argv[5].equals("1");
			OperatorB=Integer.valueOf(event.Argv[6]);
			 
			if(isIndex)
			{
				if(isEx)valueResult=XGameValue.system.varsEx.GetVar(XGameValue.system.varsEx.GetVar(valueIndexA)-1);
				else valueResult=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndexA)-1);
			}
			else
			{
				if(isEx)
				valueResult=XGameValue.system.varsEx.GetVar(valueIndexA);
				else valueResult=XGameValue.system.vars.GetVar(valueIndexA);
			}//原值
			
				
			// -1 in Argv[6] means there is no operand B.
			if(OperatorB==-1)
			{
				switch(OperatorA)
				{
				case 0:
					valueResult=valueA;
					break;
				case 1:
					valueResult+=valueA;
					break;
				case 2:
					valueResult-=valueA;
					break;
				case 3:
					valueResult*=valueA;
					break;
				case 4:
					// Division or modulo by zero stores Integer.MAX_VALUE instead of throwing.
					if(valueA==0)
					{
						valueResult=Integer.MAX_VALUE;
					}
					else
					{
						valueResult/=valueA;
					}				
					break;
				case 5:
					if(valueA==0)
					{
						valueResult=Integer.MAX_VALUE;
					}
					else
					{
						valueResult%=valueA;
					}
					break;
				}
				if(isIndex)
				{
					if(isEx)
					{
						XGameValue.system.varsEx.SetVar(XGameValue.system.varsEx.GetVar(valueIndexA)-1, valueResult);	
						
						// Only varsEx writes call SaveIVarsEx.
						DSaveFile.SaveIVarsEx();
					}
					else
					{
						XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(valueIndexA)-1, valueResult);
					}
				}
				else
				{
					if(isEx)
					{
						XGameValue.system.varsEx.SetVar(valueIndexA, valueResult);
						
						DSaveFile.SaveIVarsEx();
					}
					else
					{
						XGameValue.system.vars.SetVar(valueIndexA, valueResult);
					}
						
				}
			}
			else
			{
				// Operand B uses the same type codes as A, with its raw value in Argv[8]; an
				// unknown type makes B 0 and sets OperatorB to addition.
				OperatorTypeB=Integer.valueOf(event.Argv[7]);
				String b=event.Argv[8];
				if(OperatorTypeB==0)
				{
					valueB=Integer.valueOf(b);
				}
				else if(OperatorTypeB==1)
				{
					valueB=XGameValue.system.vars.GetVar(Integer.valueOf(b));
				}
				else if(OperatorTypeB==2)
				{
					String[] ABRandom=b.split("\\|");
					int ABRandom0=Integer.valueOf(ABRandom[0]);
					int ABRandom1=Integer.valueOf(ABRandom[1])+1;
					
					valueB=new Random().nextInt(ABRandom1-ABRandom0)+ABRandom0;
				}
				else if(OperatorTypeB==3)
				{
					valueB=XGameValue.system.varsEx.GetVar(Integer.valueOf(b));
				}
				else if(OperatorTypeB==4)
				{
					valueB=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(Integer.valueOf(b))-1);
				}
				else if(OperatorTypeB==5)
				{
					int valueA2=Integer.valueOf(b);
					if(valueA2>=0&&valueA2<=7)
					{					
						valueB=XServerTime.GetSystemTime(valueA2);
						if(valueB<=0)
						{
							valueB=1;
						}
					}
					else
					{
						valueB=1;
					}
				}
				else if(OperatorTypeB==6)
				{
					valueB=DRemberValue.Folwers;
				}
				else if(OperatorTypeB==7)
				{
					String[] vars=b.split(",");
					List<VarData> varsData=new ArrayList<>();
					for(String varDataString:vars)
					{
						varsData.add(new VarData(varDataString));
					}
					valueB=GetValue(0,varsData);
				}
				else if(OperatorTypeB==8)
				{
					String[] vars=b.split(",");
					List<VarData> varsData=new ArrayList<>();
					for(String varDataString:vars)
					{
						varsData.add(new VarData(varDataString));
					}
					valueB=GetValue(1,varsData);
				}
				else if(OperatorTypeB==9)
				{
					String taskInfo=b;
					if(!TextUtils.isEmpty(taskInfo)&&taskInfo.split("\\|").length>=2)
					{
						valueB=0;
					}
				}
				else if(OperatorTypeB==10)
				{
					//系统计时器
					int valueA2=Integer.valueOf(b);
					if(valueA2>=0&&valueA2<=7)
					{					
						valueB=XTimer.GetSystemTime(valueA2);
						if(valueB==0)
						{
							valueB=1;
						}
					}
					else
					{
						valueB=1;
					}
				}
				else
				{
					OperatorB=0;
					valueB=0;
				}
				int tempA=0;
				// OperatorB is numbered differently from OperatorA: 0 add, 1 subtract, 2 multiply,
				// 3 divide, 4 remainder, and a zero divisor gives Integer.MAX_VALUE. For example,
				// a target of 10 with OperatorA 1, A 6, OperatorB 3 and B 4 gives tempA 1, so the
				// target becomes 11.
				switch(OperatorB)
				{
				case 0:
					tempA=valueA+valueB;
					break;
				case 1:
					tempA=valueA-valueB;
					break;
				case 2:
					tempA=valueA*valueB;
					break;
				case 3:
					if(valueB==0)
					{
						tempA=Integer.MAX_VALUE;
					}
					else
					{
						tempA=valueA/valueB;
					}
					break;
				case 4:
					if(valueB==0)
					{
						tempA=Integer.MAX_VALUE;
					}
					else
					{
						tempA=valueA%valueB;
					}
					break;
				}
				switch(OperatorA)
				{
				case 0:
					valueResult=tempA;
					break;
				case 1:
					valueResult+=tempA;
					break;
				case 2:
					valueResult-=tempA;
					break;
				case 3:
					valueResult*=tempA;
					break;
				case 4:
					if(tempA==0)
					{
						valueResult=Integer.MAX_VALUE;
					}
					else
					{
						valueResult/=tempA;
					}
					break;
				case 5:
					if(tempA==0)
					{
						valueResult=Integer.MAX_VALUE;
					}
					else
					{
						valueResult%=tempA;
					}
					break;
				}
				
				if(isIndex)
				{
					if(isEx)
					{
						XGameValue.system.varsEx.SetVar(XGameValue.system.varsEx.GetVar(valueIndexA)-1, valueResult);	
						
						DSaveFile.SaveIVarsEx();
					}
					else
					{
						XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(valueIndexA)-1, valueResult);
					}
				}
				else
				{
					if(isEx)
					{
						XGameValue.system.varsEx.SetVar(valueIndexA, valueResult);
						
						DSaveFile.SaveIVarsEx();
					}
					else
					{
						XGameValue.system.vars.SetVar(valueIndexA, valueResult);
					}
				}				
			}	
		}
		
		
		/**
		 * One list item in the form kind|number. n uses the number itself, v reads vars[number], x
		 * reads varsEx[number], and s reads the vars entry at vars[number]-1; any other kind gives
		 * 0. For example, v|3 reads vars[3].
		 */
		public class VarData
		{
			public String type;
			public int valueIndex;
			public int value;
			public VarData(String data)
			{
				String[] rawData=data.split("\\|");
				type=rawData[0];
				valueIndex=Integer.valueOf(rawData[1]);
				if(type.equals("n"))
				{				
					value=valueIndex;
				}
				else if(type.equals("v"))
				{
					value=XGameValue.system.vars.GetVar(valueIndex);
				}
				else if(type.equals("x"))
				{
					value=XGameValue.system.varsEx.GetVar(valueIndex);
				}
				else if(type.equals("s"))
				{
					
					value=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndex)-1);
				}
				else value=0;
			}
		}
		/**
		 * type 0 returns the largest value and any other type the smallest; an empty list gives 0.
		 * For example, values 4, 9 and 2 give 9 or 2.
		 */
		private int GetValue(int type,List<VarData> s)
		{
			int value=0;
			if(s.size()==0)
				return 0;
			value=s.get(0).value;
			for(VarData va:s)
			{
				if(type==0)
				{
					if(va.value>value)value=va.value;
				}
				else
				{
					if(va.value<value)value=va.value;
				}
			}
			return value;
		}
		
	}
	
	public class IWait extends IEventBase
	{
		int time=0;
		/**
		 * Sets the wait length: Argv[0] over fpsZoom, 2 if it fails to parse, and at least 1. For
		 * example, 30 with fpsZoom 1.5 waits 20 ticks.
		 */
		public boolean Init()
		{
			int Time=2;
			try
			{
				Time=(int) (Integer.valueOf(event.Argv[0])/XGameValue.fpsZoom);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}	
			
			if(Time==1)
				time=1;
			else
				time=Time;
			
			if(time==0)
			{
				time=1;
			}
			return false;
		}
		/**
		 * A long touch cuts any remaining wait to one tick; the wait is done once the count
		 * reaches 0.
		 */
		public boolean Finish()
		{
			if(XInput.OnTouchLong&&time>1)
				time=1;
			return time<=0;
		}
		/**
		 * Counts down once per tick.
		 */
		public void Update()
		{
			time--;
		}
	}
	public class IWeather extends IEventBase
	{
		public boolean Init()
		{
			// Starts weather effect Argv[0] on the canvas.
			int index=Integer.valueOf(event.Argv[0]);
			XGameValue.canvas.StartWeather(index);
			return false;
		}
	}
	/**
	 * A conditional block. It tests one condition and then enters the then-part, jumps to the
	 * first else marker, or skips past the block. Else markers are code-211 events at the same
	 * indent, and the block ends after the first code-201 event at that indent.
	 */
	public class IIF extends IEventBase
	{
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==211&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==201&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			DataToVar();
			int ValueA=0;
			int ValueB=-1;
			// Types 0 and 1 compare vars or varsEx entry id with a right side picked by otherVar:
			// 0 literal, 1 vars, 2 varsEx. An unknown otherVar leaves the right side at -1, and an
			// unknown op gives false.
			if(type<=1)
			{
				if(type==0)
				{
					ValueA=XGameValue.system.vars.GetVar(id);		
				}
				else
				{
					ValueA=XGameValue.system.varsEx.GetVar(id);
				}			
				if(otherVar==0)//常数
				{
					ValueB=idOrValue;
				}
				else if(otherVar==1)//普通
				{
					ValueB=XGameValue.system.vars.GetVar(idOrValue);
					
				}
				else if(otherVar==2)//其他变量
				{
					ValueB=XGameValue.system.varsEx.GetVar(idOrValue);
					
				}
				switch(op)
				{
				case 0:
					cmpRet=(ValueA==ValueB);
					if(ValueB==13)
					{
						Log.d("WEB", "第13回合");
					}
					break;
				case 1:
					cmpRet=(ValueA>=ValueB);
					break;
				case 2:
					cmpRet=(ValueA<=ValueB);
					break;
				case 3:
					cmpRet=(ValueA>ValueB);
					break;
				case 4:
					cmpRet=(ValueA<ValueB);
					break;
				case 5:
					
					cmpRet=(ValueA!=ValueB);					
					break;
				default:
					cmpRet=false;
					break;
				}
			}
			else if(type==2)//触摸消息
			{
				// These touch rules differ from ChoiceIf: they use OnTouchDown instead of
				// OnTouchClick, and picture bounds are scaled by SZoom and compared with the touch
				// point minus SceneDX and SceneDY.
				if(IsRect)
				{
					cmpRet=XInput.TouchX>rect.left&&XInput.TouchX<rect.right&&XInput.TouchY>rect.top&&XInput.TouchY<rect.bottom
							&&(endType==0?XInput.OnTouchMove:XInput.OnTouchDown);
				}
				else
				{
					if(XGameValue.canvas.GamePictrue[picId].getBitmap()!=null)
					{
						Rect re=XGameValue.canvas.GamePictrue[picId].GetRect();
						cmpRet=XInput.TouchX-XVal.SceneDX>re.left*XVal.SZoom&&XInput.TouchX-XVal.SceneDX<re.right*XVal.SZoom&&XInput.TouchY-XVal.SceneDY>re.top*XVal.SZoom&&XInput.TouchY-XVal.SceneDY<re.bottom*XVal.SZoom
								&&(endType==0?XInput.OnTouchMove:XInput.OnTouchDown);
					}				
				}
				try
				{
					// A matching touch also sets isTouchLongComein on ButtonChoice when it exists.
					if(cmpRet)
					{
						if(XGameValue.canvas.ButtonChoice!=null)
						{
							XGameValue.canvas.ButtonChoice.isTouchLongComein=true;
						}
					}						
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			else if(type==3)
			{
				if(!DRemberValue.isClear)
				{
					int m = DRemberValue.Folwers;
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(m==hm);
						break;
					case 1:
						cmpRet=(m>=hm);
						break;
					case 2:
						cmpRet=(m<=hm);
						break;
					case 3:
						cmpRet=(m>hm);
						break;
					case 4:
						cmpRet=(m<hm);
						break;
					case 5:
						cmpRet=(m!=hm);
						break;
					default:
						cmpRet=false;
						break;
					}
				}
				else
				{
					int remengerV=-1;
					try
					{
						remengerV=DRemberValue.Folwers;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					int hm = 0;
					if(otherVar==0)
					{
						hm=idOrValue;
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(idOrValue);
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(idOrValue);
					}
					else hm=idOrValue;
					switch(op)
					{
					case 0:
						cmpRet=(remengerV==hm);
						break;
					case 1:
						cmpRet=(remengerV>=hm);
						break;
					case 2:
						cmpRet=(remengerV<=hm);
						break;
					case 3:
						cmpRet=(remengerV>hm);
						break;
					case 4:
						cmpRet=(remengerV<hm);
						break;
					case 5:
						cmpRet=(remengerV!=hm);
						break;
					default:
						cmpRet=false;
						break;
					}
				}				
			}
			else if(type==4)
			{
				// PT is true only when its value is 3; types 5 and 6 are always false.
				cmpRet=idOrValue==3;
			}
			else if(type==5)
			{
				cmpRet=false;
			}
			else if(type==6)
			{
				cmpRet=false;
			}
			// If true, an IFInfo is pushed and the then-part runs. If false with an else, the
			// IFInfo is pushed and execution jumps to the first else marker. If false without an
			// else, nothing is pushed and execution goes straight to FinishIndex, past the end
			// event.
			if(cmpRet)
			{
				main.IndentStack.add(main.new IFInfo(FinishIndex));
			}
			else if(haveElse)//跳转到否则
			{
				main.IndentStack.add(main.new IFInfo(FinishIndex));
				main.JumpToIndex(JumpIndex.get(0));
			}
			else
			{
				main.JumpToIndex(FinishIndex);
			}
			return false;
		}
		
		Rect rect;
		public boolean cmpRet=false;
		public boolean  IsRect=false;
		public boolean haveElse=false;
		int id=-1,op=-1,otherVar=-1,type=0,idOrValue=-1;
		int picId=-1;
		int endType=-1;
		/**
		 * Reads the condition directly from Argv: Argv[0] holds the kind marker or the vars id,
		 * Argv[1] to Argv[3] the op, right-side kind and value, and Argv[4] the else flag. For MO,
		 * the rectangle is a single comma field in Argv[2], so 10,20,30,40 with SZoom 2 gives
		 * Rect(20,40,80,120).
		 */
		private void DataToVar()
		{
			if(event.Argv[0].indexOf("EX")>-1)//变量X
			{
				type=1;
				id=Integer.valueOf(event.Argv[0].split("\\|")[1]);
				op=Integer.valueOf(event.Argv[1]);
				otherVar=Integer.valueOf(event.Argv[2]);
				idOrValue=Integer.valueOf(event.Argv[3]);
				haveElse=Integer.valueOf(event.Argv[4]) != 0;		
				
			}
			else if(event.Argv[0].indexOf("MO")>-1)//触摸判断
			{
				type=2;
				IsRect=event.Argv[1].equals("0");
				if(IsRect)
				{
					String[] rectInfo=event.Argv[2].split(",");
					int oX = (int) (Integer.valueOf(rectInfo[0])*XVal.SZoom);
					int oY = (int) (Integer.valueOf(rectInfo[1])*XVal.SZoom);
					int w = (int) (Integer.valueOf(rectInfo[2])*XVal.SZoom);
					int h = (int) (Integer.valueOf(rectInfo[3])*XVal.SZoom);
					rect=new Rect(oX,oY,oX+w,oY+h);
				}
				else
				{
					picId=Integer.valueOf(event.Argv[2]);
				}
				endType=Integer.valueOf(event.Argv[3]);
				haveElse=Integer.valueOf(event.Argv[4]) != 0;
			}
			else if(event.Argv[0].indexOf("FL")>-1)
			{
				type=3;
				op=Integer.valueOf(event.Argv[1]);
				otherVar=Integer.valueOf(event.Argv[2]);
				idOrValue=Integer.valueOf(event.Argv[3]);
				haveElse=Integer.valueOf(event.Argv[4]) != 0;
				for(int i=0;i<event.Argv.length;i++)
				{
					Log.d(event.Argv[i], String.valueOf(i));
				}
			}
			else if(event.Argv[0].indexOf("PT")>-1)
			{
				type=4;
				idOrValue=Integer.valueOf(event.Argv[3]);
				haveElse=Integer.valueOf(event.Argv[4]) != 0;
			}
			else //变量
			{
				
				id=Integer.valueOf(event.Argv[0]);
				op=Integer.valueOf(event.Argv[1]);
				otherVar=Integer.valueOf(event.Argv[2]);
				idOrValue=Integer.valueOf(event.Argv[3]);
				haveElse=Integer.valueOf(event.Argv[4]) != 0;
				
				try
				{
					// A plain variable test becomes type 6 when Argv[6] contains TA, and a number
					// after its bar replaces op. Parse errors are logged and the variable test is
					// kept.
					if(event.Argc>=7)
					{
						if(event.Argv[6].indexOf("TA")>-1)
						{
							type=6;
							String[] variableData=event.Argv[6].split("\\|");
							if(variableData.length>=2)
							{
								op=Integer.valueOf(variableData[1]);
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * A compound conditional. It evaluates several condition items, combines them with OR when
	 * Argv[0] is 0 or AND when it is 1, and then branches like IIF using the else flag in Argv[1].
	 * Any other Argv[0] keeps the earlier value of cmpRetO.
	 */
	public class IIFAdvanced extends IEventBase
	{
		public boolean Init()
		{
			List<Integer> JumpIndex=new ArrayList<Integer>();
			int FinishIndex = 0;
			for(int i=main.Pos;i<main.Story.length;i++)
			{
				DEvent tempE=main.Story[i];
				if(tempE.Code==211&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					JumpIndex.add(i + 1);
				}
				else if(tempE.Code==201&&tempE.Indent==main.Story[main.Pos].Indent)
				{
					FinishIndex=i+1;
					break;
				}
			}
			DataToVar();

			if(items.length>=0)
			{
				results=new boolean[items.length];
				for(int i=0;i<items.length;i++)
				{
					results[i]=ChoiceIf(items[i]);
				}
				
				// For example, results true and false give true under OR and false under AND.
				if(iType==0)//OR 或逻辑 要求满足一件事(OR逻辑)
				{
					cmpRetO=false;
					for(boolean b:results)
					{
						if(b==true)
						{
							cmpRetO=true;
						}
					}
				}
				else if(iType==1)//AND 和逻辑 要求满足所有事 (AND逻辑)
				{
					cmpRetO=true;
					for(boolean bt:results)
					{
						if(bt==false)
						{
							cmpRetO=false;
						}
					}
				}
				
				if(cmpRetO)
				{
					main.IndentStack.add(main.new IFInfo(FinishIndex));
				}
				else if(haveElseO)//跳转到否则
				{
					main.IndentStack.add(main.new IFInfo(FinishIndex));
					main.JumpToIndex(JumpIndex.get(0));
				}
				else
				{
					main.JumpToIndex(FinishIndex);
				}
			}
			
			
			return false;
		}
		
		public boolean cmpRetO=false;
		
		Rect rect;
		
		boolean cmpRet=false;
		boolean  IsRect=false;
		boolean haveElse=false;
		int id=-1;
		int op=-1,otherVar=-1,type=0;
		String idOrValue="";
		int picId=-1;
		int endType=-1;
		public String msg;
		public int iType;
		public int iffLen=0;
		public boolean[] results;
		public String[] items;
		public boolean haveElseO=false;
		
		private void DataToVar()
		{
			iType=Integer.valueOf(event.Argv[0]);//条件类型，0:OR、1:AND
			
			if(event.Argv[1].equals("1"))
			{
				haveElseO=true;
			}
			else
			{
				haveElseO=false;
			}
			
			// Argv[3] is the item count and the items start at Argv[4], so three items are Argv[4]
			// to Argv[6].
			iffLen=Integer.valueOf(event.Argv[3]);
			
			items=new String[iffLen];
			
			for(int i=0;i<iffLen;i++)
			{
				items[i]=event.Argv[i+4];
			}
			
		}
		
		/**
		 * Item fields are separated by & rather than commas. This lets a rectangle's numbers stay
		 * comma-separated in field 2, and the right-side value in field 3 is kept as text so it
		 * can hold a VarData list.
		 */
		private void DataToVarI(String Data)
		{
			String[] rawData=Data.split("\\&");
			type=0;
			String elseInfo=rawData[4];
			
			if(rawData[0].indexOf("EX")>-1)//变量X
			{
				type=1;
				id=Integer.valueOf(rawData[0].split("\\|")[1]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=rawData[3];
				haveElse=elseInfo.equals("0");		
				
			}
			else if(rawData[0].indexOf("MO")>-1)//触摸判断
			{
				type=2;
				IsRect=rawData[1].equals("0");
				if(IsRect)
				{
					String[] rectInfo=rawData[2].split(",");
					int oX = (int) (Integer.valueOf(rectInfo[0])*XVal.SZoom);
					int oY = (int) (Integer.valueOf(rectInfo[1])*XVal.SZoom);
					int w = (int) (Integer.valueOf(rectInfo[2])*XVal.SZoom);
					int h = (int) (Integer.valueOf(rectInfo[3])*XVal.SZoom);
					rect=new Rect(oX,oY,oX+w,oY+h);
				}
				else
				{
					picId=Integer.valueOf(rawData[2]);
				}
				endType=Integer.valueOf(rawData[3]);
				haveElse=elseInfo.equals("0");
			}
			else if(rawData[0].indexOf("FL")>-1)
			{
				type=3;
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=rawData[3];
				haveElse=elseInfo.equals("0");
			}
			else if(rawData[0].indexOf("PT")>-1)
			{
				type=4;
				idOrValue=rawData[3];
				haveElse=elseInfo.equals("0");
			}
			else //变量
			{
				
				id=Integer.valueOf(rawData[0]);
				op=Integer.valueOf(rawData[1]);
				otherVar=Integer.valueOf(rawData[2]);
				idOrValue=rawData[3];
				haveElse=elseInfo.equals("0");
				
				try
				{
					if(rawData.length>=7)
					{
						if(rawData[6].indexOf("TA")>-1)
						{
							type=6;
							String[] variableData=rawData[6].split("\\|");
							if(variableData.length>=2)
							{
								op=Integer.valueOf(variableData[1]);
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		/**
		 * Works like ITextDifEX.ChoiceIf, but otherVar 3 and 4 compare against the largest or
		 * smallest of a VarData list, so v|1,n|10 as a maximum gives the larger of vars[1] and 10.
		 * Type 4 compares the text with 3, and types 5 and 6 are false.
		 */
		public boolean ChoiceIf(String Data)
		{
			if(Data==null||Data.length()<=0)
				return true;
			DataToVarI(Data);
			int v1;
			cmpRet=false;
			switch(type)
			{
			case 0:
			case 1:
				if(type==0)
				{
					v1=XGameValue.system.vars.GetVar(id);
				}
				else
				{
					v1=XGameValue.system.varsEx.GetVar(id);
				}
				int v2 = -1;
				if(otherVar==0)
				{
					v2=Integer.valueOf(idOrValue);
				}
				else if(otherVar==1)
				{
					v2=XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
				}
				else if(otherVar==2)
				{
					v2=XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
				}
				else if(otherVar==3)//最大值
				{
					String[] vars=idOrValue.split(",");
					List<VarData> varsData=new ArrayList<>();
					for(String varDataString:vars)
					{
						varsData.add(new VarData(varDataString));
					}
					v2=GetValue(0,varsData);
				}
				else if(otherVar==4)//最小值
				{
					String[] vars=idOrValue.split(",");
					List<VarData> varsData=new ArrayList<>();
					for(String varDataString:vars)
					{
						varsData.add(new VarData(varDataString));
					}
					v2=GetValue(1,varsData);
				}
				switch(op)
				{
				case 0:
					cmpRet=(v1==v2);
					break;
				case 1:
					cmpRet=(v1>=v2);
					break;
				case 2:
					cmpRet=(v1<=v2);
					break;
				case 3:
					cmpRet=(v1>v2);
					break;
				case 4:
					cmpRet=(v1<v2);
					break;
				case 5:
					cmpRet=(v1!=v2);
					break;
				}
				break;
			case 2:
				if(IsRect)
				{
					if(XInput.TouchX>rect.left&&XInput.TouchX<rect.right&&XInput.TouchY>rect.top&&XInput.TouchY<rect.bottom)
					{
						if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())						
							cmpRet=true;
					}
				}
				else
				{
					if(XGameValue.canvas.GamePictrue[picId].getBitmap()!=null)
					{
						Rect re=XGameValue.canvas.GamePictrue[picId].GetRect();
						if(XInput.TouchX>re.left&&XInput.TouchX<re.right&&XInput.TouchY>re.top&&XInput.TouchY<re.bottom)
						{
							if(endType==0?XInput.OnTouchMove:XInput.OnTouchClick())
								cmpRet=true;
						}
					}				
				}	
				break;
			case 3:
				if(!DRemberValue.isClear)
				{
					int m = DRemberValue.Folwers;
					int hm = 0;
					if(otherVar==0)
					{
						hm=Integer.valueOf(idOrValue);
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
					}
					else hm=Integer.valueOf(idOrValue);
					switch(op)
					{
					case 0:
						cmpRet=(m==hm);
						break;
					case 1:
						cmpRet=(m>=hm);
						break;
					case 2:
						cmpRet=(m<=hm);
						break;
					case 3:
						cmpRet=(m>hm);
						break;
					case 4:
						cmpRet=(m<hm);
						break;
					case 5:
						cmpRet=(m!=hm);
						break;
					}
				}
				else
				{
					int remengerV=-1;
					try
					{
						remengerV=DRemberValue.Folwers;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					int hm = 0;
					if(otherVar==0)
					{
						hm=Integer.valueOf(idOrValue);
					}
					else if(otherVar==1)
					{
						hm=XGameValue.system.vars.GetVar(Integer.valueOf(idOrValue));
					}
					else if(otherVar==2)
					{
						hm=XGameValue.system.varsEx.GetVar(Integer.valueOf(idOrValue));
					}
					else hm=Integer.valueOf(idOrValue);
					switch(op)
					{
					case 0:
						cmpRet=(remengerV==hm);
						break;
					case 1:
						cmpRet=(remengerV>=hm);
						break;
					case 2:
						cmpRet=(remengerV<=hm);
						break;
					case 3:
						cmpRet=(remengerV>hm);
						break;
					case 4:
						cmpRet=(remengerV<hm);
						break;
					case 5:
						cmpRet=(remengerV!=hm);
						break;
					}
				}
				
				
				break;
			case 4://PT
				cmpRet=idOrValue.equals("3");
				break;
			case 5:
				
				cmpRet=false;
				break;
			case 6://TA
				cmpRet=false;
				break;
			}	
			return cmpRet;
		}
		
		
		
		/**
		 * Uses the same kind|number format as IVarAdvancedControl.VarData: n literal, v vars, x
		 * varsEx, s indexed vars, and anything else 0.
		 */
		public class VarData
		{
			public String type;
			public int valueIndex;
			public int value;
			public VarData(String data)
			{
				String[] rawData=data.split("\\|");
				type=rawData[0];
				valueIndex=Integer.valueOf(rawData[1]);
				if(type.equals("n"))
				{				
					value=valueIndex;
				}
				else if(type.equals("v"))
				{
					value=XGameValue.system.vars.GetVar(valueIndex);
				}
				else if(type.equals("x"))
				{
					value=XGameValue.system.varsEx.GetVar(valueIndex);
				}
				else if(type.equals("s"))
				{
					value=XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(valueIndex)-1);
				}
				else value=0;
			}
		}
		/**
		 * Returns the largest value for type 0, the smallest otherwise, and 0 for an empty list.
		 */
		private int GetValue(int type,List<VarData> s)
		{
			int value=0;
			if(s.size()==0)
				return 0;
			value=s.get(0).value;
			for(VarData va:s)
			{
				if(type==0)
				{
					if(va.value>value)value=va.value;
				}
				else
				{
					if(va.value<value)value=va.value;
				}
			}
			return value;
		}
	}

	public class IIfChoice extends IEventBase
	{
		public boolean Init()
		{
			// Pops the top IFInfo and jumps to its FinishJumpIndex, past the block's end.
			main.JumpToIndex(main.AuxFetchIfinfo().FinishJumpIndex);
			return false;
		}
	}
	public class IIfEnd extends IEventBase
	{
		public boolean Init()
		{
			// Pops the top IFInfo and goes on from the current position.
			main.AuxFetchIfinfo();
			return false;
		}
	}
	
	public class IOpenWeb extends IEventBase
	{
		public boolean Init()
		{
			// Does nothing and returns false.
			return false;
		}
	}
	
	public class IQuickPlay extends IEventBase
	{
		public boolean Init()
		{
			// Sets quickRun to whether Argv[0] is 1 and logs the new state.
			XGameValue.system.quickRun=event.Argv[0].equals("1");
			Log.d("文本快进", String.valueOf(event.Argv[0].equals("1")));
			return false;
		}
	}
	
	public class IAutoPlay extends IEventBase
	{
		public boolean Init()
		{
			// Sets autoRun to whether Argv[0] is 1; unlike menu code 10009, this sets the value
			// rather than flipping it.
			XGameValue.system.autoRun=event.Argv[0].equals("1");
			Log.d("文本自动播放", String.valueOf(event.Argv[0].equals("1")));
			return false;
		}
	}
	
	public class IAutoSaveLoad extends IEventBase
	{
		public boolean deleteS;
		public int saveNum;
		public int type;
		public boolean Init()
		{
			// Argv[0] equal to 0 saves and any other value loads. Argv[1] is a 1-based slot turned
			// into a 0-based one, so 1 means slot 0. Argv[2], when present, sets deleteS for the
			// load; otherwise deleteS keeps its earlier value.
			dataToVer();
			if(type==0)
			{
				XSFile.Save(saveNum);
			}
			else
			{
				XSFile.Load(saveNum, deleteS);
			}
			return false;
		}
		public void dataToVer()
		{
			type=Integer.valueOf(event.Argv[0]);
			saveNum=Integer.valueOf(event.Argv[1])-1;
			if(event.Argv.length>=3)
			{
				deleteS=event.Argv[2].equals("1");
			}
		}
	}
	
	public class IUpdateUI extends IEventBase
	{
		public boolean Init()
		{
			// Refreshes the controls of the current XSCUI scene. It returns true when the scene is
			// not an XSCUI or the update throws.
			boolean error=false;
			try
			{
				((XSCUI) XVal.scene).updateControl();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				error=true;
			}			
			return error;
		}
	}
	
	public class IBGMAdd extends IEventBase
	{

		@Override
		public boolean Init() {
			// Adds entry Argv[0] to the BGM list in system.other and saves that data at once;
			// ICGAdd does the same for CG.
			XGameValue.system.other.AddBGM(Integer.valueOf(event.Argv[0]));
			XGameValue.system.other.SaveData();
			return false;
		}
		
	}
	
	public class ICGAdd extends IEventBase
	{
		@Override
		public boolean Init() {
			XGameValue.system.other.AddCG(Integer.valueOf(event.Argv[0]));
			XGameValue.system.other.SaveData();
			return false;
		}
		
	}
	
	public class IFlash extends IEventBase
	{
		public boolean Init()
		{	
			// Flashes the canvas with the XColor parsed from Argv[0] for Argv[1] over fpsZoom, at
			// least 1. If parsing fails, the time silently stays 1.
			int time=1;
			try
			{
				time = (int) (Integer.valueOf(event.Argv[1])/XGameValue.fpsZoom);
				if(time==0)
				{
					time=1;
				}
			}
			catch(Exception ex)
			{
			}
			
			XGameValue.canvas.StatFlash(new XColor(event.Argv[0]), time);
			return false;
		}
	}

	public class IFloatControl extends IEventBase
	{
		public boolean Init()
		{	
			try
			{				
				// Argv[0] equal to 0 hides the floating button and 1 shows it, when the button
				// exists; other values and parse errors change nothing.
				int isVisModel=Integer.valueOf(event.Argv[0]);
				if(isVisModel==0)
				{
					if(XGameValue.canvas.xFloatButton!=null)
					XGameValue.canvas.xFloatButton.isvisible=false;
				}
				else if(isVisModel==1)
				{
					if(XGameValue.canvas.xFloatButton!=null)
					XGameValue.canvas.xFloatButton.isvisible=true;
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}			
			return false;
		}
	}
	
	public class LifeLineMode  extends IEventBase
	{
		//event.Argv[0]，模式
		//event.Argv[2]，帧数
		//event.Argv[3]，显示范围
		//event.Argv[4]，对话框图片路径
		//event.Argv[5]，内边距
		public void dataToVer()
		{
			// Argv[0] equal to 0 leaves life-line mode and 1 enters it with a fresh CLifeLine. The
			// later arguments configure whichever CLifeLine then exists and are skipped when there
			// is none.
			if(event.Argv.length>=1)
			{
				if(event.Argv[0].equals("0"))
				{
					// Every message window goes back to MessageType 0.
					for(CMessage m:XGameValue.canvas.message)
					{
						m.MessageType=0;
					}
					if(XGameValue.canvas.cLifeLine!=null)
					{
						XGameValue.canvas.cLifeLine.dispose();
						XGameValue.canvas.cLifeLine=null;
					}
				}
				else if(event.Argv[0].equals("1"))
				{
					// Any existing life-line is disposed before the new one is created, so only
					// one is kept in canvas.cLifeLine.
					if(XGameValue.canvas.cLifeLine!=null)
					{
						XGameValue.canvas.cLifeLine.dispose();
						XGameValue.canvas.cLifeLine=null;
					}					
					XGameValue.canvas.cLifeLine=new CLifeLine();
					for(CMessage m:XGameValue.canvas.message)
					{
						m.MessageType=2;
					}
				}
			}
			
			// Frames come from Argv[2] only when it is all digits; with fewer than three
			// arguments, frames are reset to 10.
			if(event.Argv.length>=3)
			{
				if(TextUtils.isDigitsOnly(event.Argv[2]))
				{
					if(XGameValue.canvas.cLifeLine!=null)
					{
						int fs=Integer.valueOf(event.Argv[2]);
						XGameValue.canvas.cLifeLine.frames=fs;
					}
				}
			}
			else
			{
				if(XGameValue.canvas.cLifeLine!=null)
				{
					XGameValue.canvas.cLifeLine.frames=10;
				}
			}
		
			if(event.Argv.length>=4)
			{
				// Argv[3] is x,y or x,y,w,h. Two values also reset the size to GWidth by GHeight,
				// and four values override it. setViewportPos runs even when fewer than two values
				// were given.
				String[] va=event.Argv[3].split(",");
				
				if(XGameValue.canvas.cLifeLine!=null)
				{
					if(va.length>=2)
					{
						XGameValue.canvas.cLifeLine.x=getStringToI(va[0]);
						XGameValue.canvas.cLifeLine.y=getStringToI(va[1]);
						
						XGameValue.canvas.cLifeLine.width=XVal.GWidth;
						XGameValue.canvas.cLifeLine.height=XVal.GHeight;
					}
					if(va.length>=4)
					{
						XGameValue.canvas.cLifeLine.width=getStringToI(va[2]);
						XGameValue.canvas.cLifeLine.height=getStringToI(va[3]);	
					}
						
						
					XGameValue.canvas.cLifeLine.setViewportPos();
				}
				
			}
			
			if(event.Argv.length>=5)
			{
				if(XGameValue.canvas.cLifeLine!=null)
				{	
					XGameValue.canvas.cLifeLine.talkWinPath=event.Argv[4];
				}					
			}
			
			// Padding is given as top,bottom,left,right; fewer than four values set all four sides
			// to 10.
			if(event.Argv.length>=6)
			{
				String[] va=event.Argv[5].split(",");
				
				if(va.length>=4)
				{
					if(XGameValue.canvas.cLifeLine!=null)
					{
						XGameValue.canvas.cLifeLine.paddingTop=getStringToI(va[0]);
						XGameValue.canvas.cLifeLine.paddingBottom=getStringToI(va[1]);
						XGameValue.canvas.cLifeLine.paddingLeft=getStringToI(va[2]);
						XGameValue.canvas.cLifeLine.paddingRight=getStringToI(va[3]);	
					}
				}
				else
				{
					if(XGameValue.canvas.cLifeLine!=null)
					{
						XGameValue.canvas.cLifeLine.paddingTop=10;
						XGameValue.canvas.cLifeLine.paddingBottom=10;
						XGameValue.canvas.cLifeLine.paddingLeft=10;
						XGameValue.canvas.cLifeLine.paddingRight=10;
					}
				}
			}
		}
		
		/**
		 * Returns the number for an all-digit string and 10 otherwise, so -5 or 12px both give 10.
		 */
		private int getStringToI(String data)
		{
			if(data!=null)
			{
				if(TextUtils.isDigitsOnly(data))
				{
					return Integer.valueOf(data);
				}
				else
				{
					return 10;
				}
			}
			else
			{
				return 10;
			}
			
			
		}
		@Override
		public boolean Init() {
			dataToVer();
			return false;
		}
		
	}
}
