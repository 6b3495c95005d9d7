/*
 * Runs the in-game scene. Each frame it reads input, advances the game logic and canvas, updates
 * audio and the floating button, and switches XVal.scene to a menu, a custom UI, the title or the
 * exit handler when the player asks. Init resets the shared return index so that scenes opened
 * from here come back to this one. PostURL reports an operation code both as an analytics event
 * and as a background web request.
 */
package game.scene;

import android.graphics.Bitmap;
import android.os.Build;

import com.tendcloud.tenddata.TCAgent;

import es7xa.rt.XInput;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.newAlone.MenuDS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

/**
 * 
 *<br><br>*<b>类型</b>：场景<br> 
 *<b>作用:</b>游戏界面管理<br>
 */
public class XSGame extends SBase{
	/**
	 * Runs only when DRemberValue.HaveWeb is set. The request goes out on a new thread so the
	 * caller is not blocked, and any exception is printed and otherwise ignored. The query carries
	 * op, the device build ID, the URL-encoded project name, and the project guid and version.
	 */
	public static void PostURL(final int op){
		try{
		if(DRemberValue.HaveWeb){
		TCAgent.onEvent(XVal.context, DRemberValue.gameName,"操作符:"+op);
			Thread t=new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						OWeb.GetUrl("http://cg.game-portal.example/api/oweb_log.php?token=&op="+op+"&mac="+Build.ID+"&name="+URLEncoder.encode(XGameValue.data.ProjectName,"UTF-8")+"&guid="+XGameValue.data.Headr.ProjectGuid+"&version="+XGameValue.data.Headr.ProjectVersion);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}});
			t.start();
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public void CmdTitle() {
		this.dispose();
		XGameValue.canvas.Clear();
		// 停止音乐
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		OAudio.StopSE();
		XVal.scene=XGameValue.data.System.SkipTitle?new XOStart():new XSTitle(true);
	}
	@Override
	public void Init() {
		// -1 means the game was not reached from a custom UI, so XSReplay and XSSystem return to
		// XSGame instead of an XSCUI when closed.
		XGameValue.CUIFromIndex=-1;
		XGameValue.canvas.menu.setVisible(XGameValue.data.System.ShowSystemMenu);
		if(XGameValue.canvas.xMenuOrg!=null){
			XGameValue.canvas.xMenuOrg.setVisible(XGameValue.data.System.ShowSystemMenu);
		}
		if(XGameValue.canvas.xFloatButton==null&&XGameValue.DataVersion>=104){
			XGameValue.canvas.xFloatButton=new XFloatButton();
		}
		XInput.OnTouchLong=false;
	}

	public Bitmap MakerScene(float bright) {
		
		return null;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void update() {
		// 更新输入
					updateKey();
		// 更新逻辑以及图形
		if(XGameValue.logic!=null)XGameValue.logic.Update();
		if(XGameValue.canvas!=null)XGameValue.canvas.Update();
		
		if (XInput.BackButton&&!XGameValue.inSCui) {
			OrgPlayerActivity.ExitGameHandel();
		}
		
		// 音频管理
		OAudio.Update();
		// 调试
		if (XVal.DEBUG) {
			OrgPlayerActivity.displayBriefMemory(XVal.context);
		}
		//悬浮按钮
		if(XGameValue.canvas.xFloatButton!=null&&XGameValue.DataVersion>=104){
			XGameValue.canvas.xFloatButton.update();
		}
	}
	public void updateKey() {
		if (DRemberValue.isWIFIAutoUp) {
			DRemberValue.isWIFIAutoUp = false;
			XVal.scene.dispose();
		} else {
			if (XGameValue.canvas.menu != null) {
				XGameValue.canvas.menu.update();
			}
			// The menu opens from the menu key, a click on the on-screen menu, or touch key 0, but
			// only while the system menu is enabled. Keys are cleared so the new scene does not
			// see the same press, and the cached save bitmap is freed.
			if ((XInput.MenuButton||XGameValue.canvas.menu.isClick()||XInput.OnTouchKey_0)&&XGameValue.data.System.ShowSystemMenu) {
				XInput.clearAllKey();
				XGameValue.data.System.SEClick.Play();
				if (XGameValue.saveBitmap != null) {
					XGameValue.saveBitmap.recycle();
					XGameValue.saveBitmap = null;
				}
				// Index 0 with no custom UIs defined, or index 10001, opens the built-in XSMenu.
				// Any other case opens that custom UI; for example, index 0 with one custom UI
				// defined opens XSCUI(0).
				if (XGameValue.data.System.MenuIndex == 0&&(XGameValue.data.System.Cuis==null||XGameValue.data.System.Cuis.length<=0)) {
					XVal.scene = new XSMenu();
				} else if(XGameValue.data.System.MenuIndex == 10001){
					XVal.scene = new XSMenu();
				} 
				else {
					XVal.scene = new XSCUI(XGameValue.data.System.MenuIndex);
				}
			}
			if(XGameValue.canvas.xMenuOrg!=null){
				XGameValue.canvas.xMenuOrg.update();
				if(XGameValue.canvas.xMenuOrg.isClick()){
					if(XGameValue.canvas.xMenuOrg.back.visible){
						XVal.scene=new MenuDS();
					}
				}
			}
			
			if (XInput.BackButton) {
				// Cleared before exiting so the press is handled once.
				XInput.BackButton = false;
				OrgPlayerActivity ap = (OrgPlayerActivity) XVal.context;
				OrgPlayerActivity.ExitGameHandel();
			}
		}
	}
}
