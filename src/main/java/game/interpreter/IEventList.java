/*
 * Turns each story DEvent into the IEventBase that runs it, choosing an IEventMaker inner class by
 * event code. Comment events (107) are first rewritten into another event by GenerateCommentArgs
 * and then made again. MakeEvent also applies skipping through the shared XGameValue.iJump and
 * XGameValue.intent: an unknown code starts a skip, and later events deeper than its indent yield
 * null, which IMain treats as nothing to run.
 */
package game.interpreter;

import android.util.Log;

import es7xa.rt.XVal;

import game.data.DEvent;
import game.scene.XSCUI;
import game.scene.newAlone.ChongZhi;

import main.rbrs.XGameValue;

public class IEventList {

	private IEventMaker eventMaker;
	public IEventList() {
		eventMaker = new IEventMaker();
	}
	public DEvent GenerateCommentArgs(DEvent event,IMain main) {
		int i;
		DEvent result = null;
		String script = event.Argv[0];
		// The call_pay comment, only while an XSCUI scene is shown, disposes that scene, switches
		// to the ChongZhi scene and marks this story ended.
		if (script.equals("call_pay") && XVal.scene instanceof XSCUI) {
			XVal.scene.dispose();
			XVal.scene =   new ChongZhi();
			main.IsEnd = true;
			return null;
		}else {
			if (script.equals("call_award") ) {
				 				

			}

		}
		if (script.indexOf("计算购买信息") >= 0) {
			i = 1;
			i++;
		}
		if (script.indexOf("@i~") != 0)
			return null;
		try {
			//@i~将首个包含的内容转为对应事件存入 格式 事件编号|参数个数|参数 ..如 205|1|1
			String tempStr = script.substring("@i~".length());
			Log.d("注释转译-详细内容", tempStr);
			String[] eventArgs = tempStr.split("\\|");
			Log.d("注释转译-详细内容", eventArgs.length + "");
			if (eventArgs.length < 2) {
				return null;
			} else if (Integer.valueOf(eventArgs[1]) != eventArgs.length - 2) {
				// 参数个数不一致
				return null;
			}
			int code = Integer.valueOf(eventArgs[0]);
			Log.d("注释转译-事件编号", code + "");
			// A nested comment code is refused, since MakeEvent would pass it straight back here.
			if (code == 107) {
				return null; // 避免异常循环
			}
			String[] rEtC = new String[eventArgs.length - 2];
			Log.d("注释转译-时间内容", rEtC + "");
			System.arraycopy(eventArgs, 2, rEtC, 0, rEtC.length);
			// The indent comes from the comment, so the new event sits at the comment's nesting
			// level.
			return new DEvent(code, event.Indent,
					Integer.valueOf(eventArgs[1]), rEtC);
		} catch (Exception ex) {

		} 
		return result;

	}

	/**
	 * @param e
	 *            イベント
	 * @return
	 *         事件：100～300：文件制御系／状態制御系／条件制御系・301～400：画面演出系・401～500：画面表示系・501～600：音声制御系
	 *         ・3001～3100：拡張
	 */
	public IEventBase MakeEvent(DEvent e,IMain main) {
		IEventBase result = null;
		if (e != null) {
			// SetEM runs before the skip check, so the maker is set up even for events that end up
			// skipped.
			eventMaker.SetEM(e,main);
			// ジャンプ制御
			if (XGameValue.iJump) {
				if (XGameValue.intent < e.Indent
						|| XGameValue.intent == e.Indent && e.Code == 211) {// 飛ばす
					return result;
				}
				if (XGameValue.intent == e.Indent) {
					XGameValue.intent = 999;
					XGameValue.iJump = false;
				}
			}
			switch (e.Code) {
			// 100～300：文件制御系／状態制御系／条件制御系
			case 100: // テキストがで始まります
				result = eventMaker.new IText();
				break;
			case 101: // テキストを継続
				result = eventMaker.new ITextDif();
				break;
			case 1010: // テキストを継続
				result = eventMaker.new ITextDifEX();
				break;
			case 1011: // テキストを継続
				result = eventMaker.new ITextDifEX2();
				break;
			case 102: // テキストが終わり
				result = eventMaker.new ITextEnd();
				break;
			case 103: // 自動
				result = eventMaker.new IAutoPlay();
				break;
			case 104: // 既読スキップ
				result = eventMaker.new IQuickPlay();
				break;
			case 107: // 注釈
				// A comment becomes the event it encodes; when it encodes nothing the result is
				// null.
				result = MakeEvent(GenerateCommentArgs(e,main),main);
				break;
			case 108: // 選択記号
				result = eventMaker.new ITextChoice();
				break;
			case 109: // テキスト非表示
				result = eventMaker.new IDieposeText();
				break;
			case 112: // フロートコントロール
				result = eventMaker.new IFloatControl();
				break;
			case 150: // UI更新
				result = eventMaker.new IUpdateUI();
				break;
			case 210: // ウェイト
				result = eventMaker.new IWait();
				break;
			case 151:
				result = eventMaker.new IBackGame();
				break;
			case 200: // ifジャンプ
				result = eventMaker.new IIF();
				break;
			case 217: // ifジャンプ
				result = eventMaker.new IIFAdvanced();
				break;
			case 201: // ifジャンプ終わり
				result = eventMaker.new IIfEnd();
				break;
			case 202: // ループ
				result = eventMaker.new ILoop();
				break;
			case 203: // ループ上開始
				result = eventMaker.new ILoopAboveStart();
				break;
			case 204:
				result = eventMaker.new IButtonDif();
				break;
			case 205:
				result = eventMaker.new IButtonDifEnd();
				break;
			case 206:
				result = eventMaker.new IJumStory();
				break;
			case 214:
				result = eventMaker.new ICallMenu();
				break;
			case 208: // タイトルに戻る
				result = eventMaker.new IBackTitle();
				break;
			case 209: // ループブレーク
				result = eventMaker.new ILoopBreaK();
				break;
			case 211: // 選択ジャンプ
				result = eventMaker.new IIfChoice();
				break;

			case 207: // 変数
				result = eventMaker.new IVar();
				break;
			case 215:// 文字列演算
				result =eventMaker.new IString();
				break;
			case 3001:
				result = eventMaker.new IStringEX(); // 文字進行系変数
				break;
			case 212:// 範囲選択ジャンプ
				result = eventMaker.new IButtonDifChoose();
				break;
			case 213:// 変数高级
				result = eventMaker.new IVarsEx();
				break;
			case 216:// 高级变量控制
				result = eventMaker.new IVarAdvancedControl();
				break;
			case 218:// 指定时间存档读档
				result = eventMaker.new IAutoSaveLoad();
				break;
			case 219:// 生命线模式
				result = eventMaker.new LifeLineMode();
				break;
				
			case 251:// storyEx処理
				result = eventMaker.new ICallSubStory();
				break;
				// 301～400：画面演出系
			case 301: // 天気
				result = eventMaker.new IWeather();
				break;
			case 302: // シェイク
				result = eventMaker.new IShake();
				break;
			case 303: // フラッシュ
				result =eventMaker. new IFlash();
				break;
			case 307: // ＢＧＭ（複合）
				result =  eventMaker.new IBGMAdd();
				break;
			case 308: // ＣＧ
				result = eventMaker.new ICGAdd();
				break;
				// 401～500：画面表示系
			case 400: // 絵を表示
				result = eventMaker.new IShowPic();
				break;
			case 401: // 絵消す
				result = eventMaker.new IDisposePic();
				break;
			case 402: // 絵移動
				result = eventMaker.new IMovePic();
				break;
			case 406: // 絵表示（マクロ）
				result = eventMaker.new IShowMovePic();
				break;
				// 501～600：音声制御系
			case 501: // BGM始める
				result = eventMaker.new IStartBGM();
				break;
			case 505:
				result = eventMaker.new IFadeBGM();
				break;
			case 502: // SE始める
				result = eventMaker.new IStartSE();
				break;
			case 506: // SE止め
				result =  eventMaker.new IStopSE();
				break;
			case 503: // ボイス始める
				result = eventMaker.new IStartVoice();
				break;
			case 507: // ボイス止め
				result = eventMaker.new IStopVoice();
				break;
			case 504: // BGS始める
				result = eventMaker.new IStartBGS();
				break;
			case 508: // BGS静かにする
				result = eventMaker.new IFadeBGS();
				break;
			// An unrecognized code returns null and starts a skip at its indent, so the block
			// nested under it is passed over.
			default:

				// ジャンプ制御
				XGameValue.iJump = true;
				XGameValue.intent = e.Indent;
				break;
			}
		}
		return result;
	}

}
