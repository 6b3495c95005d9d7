/*
 * Builds and tears down the on-screen choice buttons for a text choice command, plus an optional
 * countdown bar and background image. The constructor loads the normal and pressed button images
 * once; the Setupt methods then reuse them to lay out one XButton per option in usedLits, stacked
 * vertically and faded in. Each button's index carries the value reported for that option, either
 * its position or a caller-supplied id. isLifeLine, set during layout from the y argument, decides
 * whether CloseChoice and Dispose release the buttons, bitmaps and background. Option text goes
 * through textChange, which expands control codes into variable and string values.
 */
package game.canvas;

import android.graphics.Bitmap;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XScrollbar;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import game.data.DButton;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class CTextChoice extends CChoiceBase {
    public XButton		s;						// 选项
    public XButton		sEx;					// 选项_EX
    public XScrollbar	timeBar;				// 进度条
    /**
     * Total height of the button stack: button height times count plus one choiceSpace per gap.
     */
    public int			tHeight;				// 选项控件高度
    /**
     * Top of the vertically centred stack from the last centred layout; setCustomButton leaves it
     * unchanged.
     */
    public int			offsetY;                // 选项纵向偏移
    private int			backG_x;				// 背景选项X
    private int			backG_y;				// 背景选项Y
    private int         textType;               // 选项文字样式
    private String      backGIn;
    private Bitmap      normalBitmap, pressedBitmap;
    /**
     * Gap between stacked buttons, a quarter of the normal button image height; it stays 0 when
     * that image is missing.
     */
    private int			choiceSpace;	    // 选项间距
    private XSprite     backGSprite;
    /**
     * isBottomImg and customPos keep the flags from the last SetuptChoiceEX2 call.
     */
    private boolean     isBottomImg,customPos;
    private XColor      teShadowColor;          // ex：命令窗口文字阴影色

    public CTextChoice() {
        textType = XGameValue.data.System.textType;
        teShadowColor = XGameValue.data.System.teShadowColor;

        // The button definition is picked by the message box's ChoiceButtonIndex, so every layout
        // method shares these two images unless setCustomButton loads its own.
        DButton bt=XGameValue.data.System.Buttons[XGameValue.data.System.MessageBox.ChoiceButtonIndex];
        // A missing or empty image name falls back to a blank 200 by 100 bitmap instead of a load.
        if(bt.image01.name!=null&&bt.image01.name.length()>0){
            normalBitmap = OBitmap.LoadBitamp("Graphics/Button/"+bt.image01.name);
        }else{
            normalBitmap = XBitmap.CBitmap(200, 100);
        }
        if(bt.image02.name!=null&&bt.image02.name.length()>0){
            pressedBitmap = OBitmap.LoadBitamp("Graphics/Button/"+bt.image02.name);
        }else{
            pressedBitmap = XBitmap.CBitmap(200, 100);
        }

        // A null image leaves choiceSpace at 0 and flags game data as lacking; the layout methods
        // still read normalBitmap's height.
        if(normalBitmap!=null){
            choiceSpace = (normalBitmap.getHeight()/4);
        }else{
            DRemberValue.gameDataLack=true;
        }
        timeBar = null;
    }

    /** 关闭命令 */
    @Override
    public void CloseChoice() {
        // Buttons are hidden and released only when the last layout placed them at a fixed y
        // (isLifeLine false); otherwise they stay in usedLits and on screen.
        try {
            waiting = false;
            if (!isLifeLine) {
                for (XButton lit : usedLits) {
                    lit.setVisible(false);
                    lit.disposeMin();
                }
                if (timeBar != null) timeBar.dispose();
                try {
                    if (backGSprite != null) {
                        backGSprite.dispose();
                        backGSprite = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the list after disposal keeps the next layout from re-adding or
                // re-disposing old buttons.
                usedLits.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 关闭进度条 */
    public void CloseTimeBar() {
        // Release the bar's resources, then hide it; the field keeps its reference, so
        // UpdateTimeBar still calls into it afterwards.
        try {
            if(timeBar!=null) {
                timeBar.dispose();
                timeBar.SetVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Dispose() {
        super.Dispose();
        // With a caller-supplied y the shared button bitmaps and the background are kept;
        // otherwise both images are recycled and nulled, so a later layout on this instance cannot
        // reuse them.
        if(!isLifeLine) {
            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                normalBitmap.recycle();
                normalBitmap = null;
            }
            if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
                pressedBitmap.recycle();
                pressedBitmap = null;
            }
            if (timeBar != null) timeBar.dispose();
            try {
                if (backGSprite != null) {
                    backGSprite.dispose();
                    backGSprite = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 建立进度条 */
    public void SetupTimeBar(String name01,String name02,int w,int h,int x,int y) {
        // Slashes are stripped so the names stay inside Graphics/Other.
        name01 = name01.replaceAll("/", "");
        name02 = name02.replaceAll("/", "");
        timeBar = new XScrollbar(
                OBitmap.LoadBitamp("Graphics/Other/"+name01),
                OBitmap.LoadBitamp("Graphics/Other/"+name02),
                w,h
        );
        timeBar.setX(x);
        timeBar.setY(y);
        // Z 5500 equals the first choice button's z.
        timeBar.setZ(5500);
    }

    /** 建立命令 */
    @Override
    public void SetuptChoice(String[] texts, int x, int y, XViewport v) {
        if(texts!=null&&texts.length>0) {
            // Example: a 100px button, choiceSpace 25 and three texts give 3*100 + 2*25 = 350.
            tHeight = normalBitmap.getHeight()*texts.length+(choiceSpace*(texts.length-1));
            // Centre the stack in the screen area above the first message box when it is shown.
            // With GHeight 720, a 200px box and tHeight 350, lineY = (520 - 350) / 2 = 85.
            int lineY = ((XGameValue.canvas.message[0].IsShow()?(XVal.GHeight-XGameValue.canvas.message[0].GetHeight()):XVal.GHeight)-tHeight)/2;
            offsetY = lineY;
            int cMsg = 0;
            for (int i=0;i<texts.length;i++) {
                List list = new ArrayList<>();
                String text = textChange(texts[i]);
                // With a bitmap font each character is looked up separately and handed to the
                // button as a glyph list.
                if (XGameValue.IsUserBitmapFont) {
                    for (int ii=0;ii<text.length();ii++) {
                        String ch = text.substring(ii, ii+1);
                        list.add(XGameValue.font.GetFont(ch));
                    }
                    this.s = new XButton(normalBitmap, pressedBitmap, text, v, false, list, false, textType, teShadowColor);
                } else {
                    this.s = new XButton(normalBitmap, pressedBitmap, text, v, false, false, textType, teShadowColor);
                }
                this.s.index = cMsg;
                // A negative x centres the button, shifted 20px left.
                if (x >= 0) {
                    this.s.setX(x);
                } else {
                    this.s.setX((XVal.GWidth-normalBitmap.getWidth())/2-20);
                }
                // A non-negative y stacks buttons from it and marks the choice as isLifeLine; a
                // negative y stacks from lineY. With the numbers above, button 2 lands at 85 + 2 *
                // 125 = 335.
                if (y >= 0) {
                    isLifeLine = true;
                    this.s.setY(y+((normalBitmap.getHeight()+choiceSpace)*cMsg));
                } else {
                    isLifeLine = false;
                    this.s.setY((normalBitmap.getHeight()+choiceSpace)*cMsg+lineY);
                }
                // Each later button sits 10 z units above the previous one, starting at 5500.
                this.s.setZ(cMsg*10+5500);
                this.s.setVisible(true);
                // 命令开始弹跳效果
                if(y<0) {
                    this.s.setSlide((XVal.GWidth-normalBitmap.getWidth())/2,(normalBitmap.getHeight()+choiceSpace)*cMsg+lineY,i+10);
                }
                // Buttons start fully transparent and fade to opaque, each later one taking one
                // step more.
                this.s.setOpactiy(0f);
                this.s.setFade(1f, i+10);
                usedLits.add(this.s);
                cMsg++;
            }
            waiting = true;
        }
    }

    /** 建立命令_EX */
    public void SetuptChoiceEX(List<String> c,List<Integer> e,int j,int k,int x,int y,XViewport v) {
        // j and k are the fallback x and y when x or y is negative; the value -2001 in either
        // means centre on that axis.
        int cY = k;
        if (c!=null&&c.size()>0) {
            tHeight = normalBitmap.getHeight()*c.size()+(choiceSpace*(c.size()-1));
            int lineY = ((XGameValue.canvas.message[0].IsShow()?(XVal.GHeight-XGameValue.canvas.message[0].GetHeight()):XVal.GHeight)-tHeight)/2;
            offsetY = lineY;
            int cMsg = 0;
            for (int i=0,a=c.size();i<a;i++) {
                String msg = textChange(c.get(i));
                List list = new ArrayList<>();
                if (XGameValue.IsUserBitmapFont) {
                    for (int ii=0;ii<msg.length();ii++) {
                        String s = msg.substring(ii, ii+1);
                        list.add(XGameValue.font.GetFont(s));
                    }
                    sEx = new XButton(normalBitmap, pressedBitmap, msg, v, false, list, false, textType, teShadowColor);
                } else {
                    sEx = new XButton(normalBitmap, pressedBitmap, msg, v, false, false, textType, teShadowColor);
                }
                // The button reports the caller's id from e rather than its position, so e needs
                // at least as many entries as c.
                sEx.index = e.get(i);
                if (x >= 0){
                    sEx.setX(x);
                }else{
                    int cj = j;
                    // Example: GWidth 960 and a 200px button give cj = 380; here there is no 20px
                    // shift.
                    if (j == -2001) {
                        cj = (XVal.GWidth-normalBitmap.getWidth())/2;
                    }
                    sEx.setX(cj);
                }
                if (y >= 0){
                    isLifeLine = true;
                    sEx.setY(y+((normalBitmap.getHeight()+choiceSpace)*cMsg));
                }else {
                    isLifeLine = false;
                    int t = cY;
                    if (k == -2001) {t = lineY;}
                    sEx.setY(t+((normalBitmap.getHeight()+choiceSpace)*cMsg));
                }
                sEx.setZ(i*10+5500);
                sEx.setVisible(true);
                sEx.setOpactiy(0f);
                // Every button fades in over the same 10 steps, unlike SetuptChoice.
                sEx.setFade(1f, 10);
                usedLits.add(sEx);
                cMsg++;
            }
            waiting = true;
        }
    }

    /** 建立命令_EX2 */
    public void SetuptChoiceEX2(List<String> c, List<Integer> e, List<String> clist, int j, int k,
                                boolean isbottomImg, String img, int bgX, int bgY, String interpreterName,
                                boolean range, int x, int y, XViewport v) {
        // The background image is replaced on each call, and it sits at z 5000 beneath the
        // buttons.
        isBottomImg=isbottomImg;
        if(isBottomImg){
            if(backGSprite!=null) {
                backGSprite.dispose();
                backGSprite=null;
            }
            backGSprite=new XSprite(OBitmap.LoadBitamp("Graphics/UI/"+img),v);
            backG_x=bgX;
            backG_y=bgY;
            backGIn=interpreterName;
            backGSprite.x = backG_x;
            backGSprite.y = backG_y;
            backGSprite.z = 5000;
            backGSprite.visible = true;
            backGSprite.opacity = 1.0f;
        }

        customPos=range;
        // With range set, each option's placement and button style come from the matching entry in
        // clist; otherwise layout follows SetuptChoiceEX, except for the z step.
        if(customPos){
            if (c!=null&&c.size()>0){
                tHeight = normalBitmap.getHeight()*c.size()+(choiceSpace*(c.size()-1));
                for (int i=0,a=c.size();i<a;i++) {
                    String msg = c.get(i);
                    String key = clist.get(i);
                    setCustomButton(key, i, msg, e, y, v);
                }
                waiting = true;
            }
        }else {
            int cY = k;
            if (c != null && c.size() > 0) {
                tHeight = normalBitmap.getHeight() * c.size() + (choiceSpace * (c.size() - 1));
                int lineY = ((XGameValue.canvas.message[0].IsShow() ? (XVal.GHeight - XGameValue.canvas.message[0].GetHeight()) : XVal.GHeight) - tHeight) / 2;
                offsetY = lineY;
                int cMsg = 0;
                for (int i = 0, a = c.size(); i < a; i++) {
                    String msg = textChange(c.get(i));
                    List list = new ArrayList<>();
                    if (XGameValue.IsUserBitmapFont) {
                        for (int ii = 0; ii < msg.length(); ii++) {
                            String s = msg.substring(ii, ii + 1);
                            list.add(XGameValue.font.GetFont(s));
                        }
                        sEx = new XButton(normalBitmap, pressedBitmap, msg, v, false, list, false, textType, teShadowColor);
                    } else {
                        sEx = new XButton(normalBitmap, pressedBitmap, msg, v, false, false, textType, teShadowColor);
                    }
                    sEx.index = e.get(i);
                    if (x >= 0) {
                        sEx.setX(x);
                    } else {
                        int cj = j;
                        if (j == -2001) {
                            cj = (XVal.GWidth - normalBitmap.getWidth()) / 2;
                        }
                        sEx.setX(cj);
                    }
                    if (y >= 0) {
                        isLifeLine = true;
                        sEx.setY(y + ((normalBitmap.getHeight() + choiceSpace) * cMsg));
                    } else {
                        isLifeLine = false;
                        int t = cY;
                        if (k == -2001) {
                            t = lineY;
                        }
                        sEx.setY(t + ((normalBitmap.getHeight() + choiceSpace) * cMsg));
                    }
                    // Z rises 20 per button here, not 10.
                    sEx.setZ(i * 20 + 5500);
                    sEx.setVisible(true);
                    sEx.setOpactiy(0f);
                    sEx.setFade(1f, 10);
                    usedLits.add(sEx);
                    cMsg++;
                }
                waiting = true;
            }
        }
    }

    /**
     * Builds one button from a comma-separated spec: button definition index, x, y, a flag where
     * "1" uses the default constructor, and, when the flag is not "1", two more integers passed to
     * the XButton constructor.
     */
    private void setCustomButton(String data,int ec,String msg,List<Integer> e,int y,XViewport v){
        msg = textChange(msg);

        // Example spec "2,100,300,0,5,6": definition 2, x 100, y 300, not "1", with extras 5 and
        // 6. Fewer fields, or non-numeric ones, throw while parsing.
        String[] tar = data.split(",");
        int bt = Integer.valueOf(tar[0]);
        // These images are loaded per button from the chosen definition, separately from the
        // shared normalBitmap and pressedBitmap.
        Bitmap normal = OBitmap.LoadBitamp("Graphics/Button/"+XGameValue.data.System.Buttons[bt].image01.name);
        Bitmap pressed = OBitmap.LoadBitamp("Graphics/Button/"+XGameValue.data.System.Buttons[bt].image02.name);
        int x = Integer.valueOf(tar[1]);
        int _y = Integer.valueOf(tar[2]);
        boolean custom = tar[3].equals("1");

        List list = new ArrayList<>();
        if (XGameValue.IsUserBitmapFont) {
            for (int ii=0;ii<msg.length();ii++) {
                String s = msg.substring(ii, ii+1);
                list.add(XGameValue.font.GetFont(s));
            }
            if(custom) {
                sEx = new XButton(normal, pressed, msg, v, false,
                        list, false, textType, teShadowColor);
            }else{
                sEx = new XButton(normal, pressed, msg, v, false,
                        list, false, textType, teShadowColor,Integer.valueOf(tar[4]),Integer.valueOf(tar[5]),false);
            }
        } else {
            if(custom) {
                sEx = new XButton(normal, pressed, msg, v, false, false, textType, teShadowColor);
            }else{
                sEx = new XButton(normal, pressed, msg, v, false, false,
                        textType, teShadowColor,Integer.valueOf(tar[4]),Integer.valueOf(tar[5]),false);
            }
        }
        sEx.index = e.get(ec);
        sEx.setX(x);
        // A non-negative y stacks by normalBitmap's height plus a single choiceSpace: height 100,
        // ec 2, y 50 and space 25 give 275. Otherwise the spec's own y is used.
        if (y >= 0) {
            isLifeLine = true;
            sEx.setY(normalBitmap.getHeight()*ec+y+choiceSpace);
        }else{
            isLifeLine = false;
            sEx.setY(_y);
        }
        sEx.setZ(ec*10+5500);
        sEx.setVisible(true);
        sEx.setOpactiy(0f);
        sEx.setFade(1f, 10);
        usedLits.add(sEx);
    }

    /** 更新进度条 */
    public void UpdateTimeBar(int max,int bar) {
        // bar and max go to setValue as the current and maximum values, then the bar is redrawn;
        // failures are only printed.
        if (timeBar!=null) {
            try {
                timeBar.setValue(bar, max);
                timeBar.reDrawBar();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns option text into display text, expanding the control characters that
     * CMessage.TextAnalysis produces and copying the rest one character at a time.
     */
    private String textChange(String text){
        String tar = "";
        // Slashes in option text are turned into backslashes before TextAnalysis runs.
        text = text.replaceAll("/", "\\\\");
        text = CMessage.TextAnalysis(text);
        while (text.length() > 0) {
            String code = text.substring(0, 1);
            text = text.substring(1, text.length());
            // TextAnalysis marks control codes with special characters
            switch(code.toCharArray()[0]) {
                // Code 200 becomes the literal two-character marker "|n".
                case 200:
                    tar += "|n";
                    continue;
                case 208:
                    // The bracketed number is 1-based; "[3]" reads variable slot 2. The rest of
                    // the text after the bracket continues the loop.
                    String[] v = CMessage.TextToTemp(text,"[","]","\\[([0-9| ]+)]");
                    text = v[1];
                    tar += XGameValue.system.vars.GetVar(Integer.valueOf(v[0])-1);
                    continue;
                case 209:
                    v = CMessage.TextToTemp(text,"[","]","\\[([0-9| ]+)]");
                    text = v[1];
                    // Same as 208 but reads from varsEx.
                    tar += XGameValue.system.varsEx.GetVar(Integer.valueOf(v[0])-1);
                    continue;
                case 210:
                    v = CMessage.TextToTemp(text,"[","]","\\[([0-9| ]+)]");
                    text = v[1];
                    // The looked-up string goes through MadeString with 0 and 210 before being
                    // appended.
                    tar += CMessage.MadeString(
                            XGameValue.system.string.GetString(Integer.valueOf(v[0])-1),0,210);
                    continue;
                case 202:
                    // The bracket must hold three numbers separated by ASCII or full-width commas;
                    // the matched content is appended as is.
                    v = CMessage.TextToTemp(text,"[","]","\\[([0-9| ]+[\uff0c,][0-9| ]+[\uff0c,][0-9| ]+)]");
                    text = v[1];
                    tar += v[0];
                    continue;
            }
            // Any other character, including the unmatched control codes, is copied unchanged.
            tar += code;
        }
        return tar;
    }
}
