/*
 * Drives an on-screen dialogue box. Talk takes a field array (name, name colour, text, face image,
 * face side, position, window flag, and optional advanced and subtitle fields), lays out and draws
 * the window, name and face sprites, and stores the text in MessageText. UpdateMessage, called
 * every frame through update, moves pending MessageText into ShowingText through Refresh. It then
 * consumes ShowingText one character at a time, drawing into TalkMsg inside MsgViewport and acting
 * on control characters 200–212 made by TextAnalysis: waits, colour, pauses, inserted variables,
 * line breaks and scrolling. The cursor (DrawX/DrawY), the DrawWait frame countdown and the
 * WaitPress and pause flags carry this progress between calls. MsgboxFadeOut and MsgboxFadeIn save
 * and restore the visibility of every sprite.
 */
package game.canvas;

import android.text.TextUtils;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XColor;
import es7xa.rt.XFont;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import game.data.DMessageBox;
import game.data.DTextAdvance;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import main.rbrs.OBitmap;
import main.rbrs.OColor;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

public class CMessage {
    /**
     * Copy of the array from the last Talk call; index 16, when present, holds the advanced
     * settings and index 17 the subtitle spec.
     */
    public String[] Args;
    /**
     * Frames left before autorun may close a fully drawn message; set to 60 when drawing finishes
     * under autorun and counted down while WaitPress holds.
     */
    private int AutoWaitCount;
    private int DrawHeight;
    /**
     * Frame countdown before the next batch of characters is drawn; control characters add to it
     * and UpdateMessage decrements it on idle calls.
     */
    private int DrawWait;
    /**
     * Text cursor inside the TalkMsg bitmap; the x value is relative to FaceOfsX, which is added
     * at draw time.
     */
    private int DrawX;
    private int DrawY;
    /**
     * Horizontal shift applied to text so it clears a face drawn inside the window's left edge
     * (face style 0); zero otherwise.
     */
    private int FaceOfsX;
    /**
     * Skip flag from the last Talk call, passed on as notDelay so a pending pause marker does not
     * block.
     */
    private boolean FastShowText;
    /**
     * Line limit from ReMakerNn; when the count of newlines reaches it with auto wrapping on, a
     * scroll marker is queued.
     */
    private int MaxLine;
    private boolean MessageShowing;
    private int TDrawY;
    /**
     * Row used to sample the hot-path mask when deciding auto wraps; follows DrawY on wraps and
     * resets to 0 when the box fills.
     */
    private boolean TempBackV;
    /**
     * Visibility flags saved by MsgboxFadeOut and restored by MsgboxFadeIn; before any fade-out
     * they are all false.
     */
    private boolean TempDrawV;
    private boolean TempFaceV;
    private boolean TempFacebV;
    private boolean TempNamedV;
    private boolean TempNamewV;
    /**
     * Per-batch delay base; LoadFontReadSpeedSetting sets it to 0 in every branch, and it is
     * copied into DrawSpeed on taps and speed-read.
     */
    private int TempSpeed;
    /**
     * Set once ShowingText runs out; the next tap, speed-read or autorun countdown then ends the
     * message.
     */
    private boolean WaitPress;
    /**
     * Set by a scroll marker; drawing halts until a tap or autorun scrolls the viewport up one
     * step.
     */
    private boolean autoLinepause;
    public DTextAdvance dTextAdvance;
    /**
     * Set by the pause marker (207); UpdateMessage then only waits for a tap unless skipping or
     * speed-reading.
     */
    private boolean pause;
    /**
     * Width and text of a character whose drawing was deferred to the next batch after an auto
     * wrap in mode 101.
     */
    private int perWidth;
    private String preFont;
    /**
     * Number of scroll steps taken; MsgCanvasUp scrolls the viewport to minus this count times
     * LineSpace.
     */
    private int updateLine;
    /**
     * Drawing mode taken from the read-speed setting. Values 1–10 draw that many characters per
     * batch, values above 100 draw until a stopping character, and 0 draws one character per
     * batch.
     */
    public int SHOWTEXTTYPE = 0;
    private int LoopTime = 0;
    private int upLines = 0;
    private int nowUpLines = 0;
    private boolean upStart = false;
    public String talkingName = "";
    /**
     * 2 sends text to the life-line canvas, 1 marks a subtitle, and 0 is the normal box.
     */
    public int MessageType = 0;
    /**
     * Window number, compared with the advanced settings' position and used to mirror the window
     * placement in double-window mode.
     */
    public int index;
    public int textType;
    public XColor teShadowColor;
    private int DrawSpeed;
    /**
     * True while a character deferred by an auto wrap in mode 101 still has to be drawn.
     */
    private boolean FirstFont;
    /**
     * Set when speed-read reaches the last line; the next auto wrap is then treated as fitting
     * instead of filling the box.
     */
    private boolean JustSpeedRead;
    /**
     * Auto wrapping and scroll markers apply only with the system (non-bitmap) font.
     */
    private boolean AutoNewLine;
    private float FontZoom;
    private DMessageBox data;
    public XSprite TalkWin;
    public XViewport MsgViewport;
    public XSprite TalkMsg;
    private int LineHeight;
    /**
     * Vertical step between lines, 1.5 times LineHeight truncated; a LineHeight of 25 gives 37.
     */
    private int LineSpace;
    public XSprite NameWin;
    public XSprite NameMsg;
    public XSprite FaceBorder;
    public XSprite Face;
    private String ShowingText;
    public String MessageText;
    private int NowLine;
    private XColor color;
    /**
     * Sprite at the cursor that holds a faded preview of the next character; it shares MsgViewport
     * with TalkMsg so it scrolls with the text.
     */
    XSprite arrow_text;

    public CMessage(int index) {
        this.index = index;
        this.textType = XGameValue.data.System.textType;
        this.teShadowColor = XGameValue.data.System.teShadowColor;
        // Must run before DrawSpeed is copied, since it sets TempSpeed.
        LoadFontReadSpeedSetting();
        this.DrawSpeed = this.TempSpeed;
        this.FirstFont = false;
        this.JustSpeedRead = false;
        this.AutoNewLine = !XGameValue.IsUserBitmapFont;
        this.FontZoom = XGameValue.FontZoom;
        this.data = XGameValue.data.System.MessageBox;
        this.TalkWin = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + this.data.Talk.backImage));
        this.TalkWin.x = this.data.Talk.backX;
        // Anchors the window to the bottom edge: a screen height of 720, backY 10 and a window
        // height of 200 give y 510.
        this.TalkWin.y = XVal.GHeight - (this.data.Talk.backY + this.TalkWin.height);
        this.TalkWin.visible = false;
        // A window taller than the screen minus 150 gets a text bitmap 1.5 screens high, so
        // scrolled text still has room; Talk recreates the bitmap with the same rule.
        boolean isLarge = this.AutoNewLine && this.TalkWin.height > XVal.GHeight - 150;
        this.MsgViewport = new XViewport(2, 2, XVal.GWidth, isLarge ? (int) (XVal.GHeight * 1.5) : XVal.GHeight);
        this.MsgViewport.setZ(2000);
        this.TalkMsg = new XSprite(XBitmap.CBitmap(XVal.GWidth, isLarge ? (int) (XVal.GHeight * 1.5) : XVal.GHeight), this.MsgViewport);
        this.MsgViewport.x = this.TalkWin.x + this.data.Talk.textX;
        this.MsgViewport.y = this.TalkWin.y + this.data.Talk.textY;
        this.TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize);
        this.TalkMsg.visible = false;
        // The system font uses the current font size as its line height; a bitmap font measures
        // the height of one glyph.
        this.LineHeight = this.AutoNewLine ? XGameValue.CurFontSize : XGameValue.font.GetHeight("|");
        this.LineSpace = (int) (this.LineHeight * 1.5);
        this.NameWin = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + this.data.Name.backImage));
        this.NameWin.x = this.TalkWin.x + this.data.Name.backX;
        this.NameWin.y = this.TalkWin.y + this.data.Name.backY;
        this.NameWin.visible = false;
        // The name text bitmap is sized from this window, so a missing image is clamped to 1×1 to
        // keep CBitmap from getting a zero size.
        if (this.NameWin.width <= 0) {
            this.NameWin.width = 1;
        }
        if (this.NameWin.height <= 0) {
            this.NameWin.height = 1;
        }
        this.NameMsg = new XSprite(XBitmap.CBitmap(this.NameWin.width, this.NameWin.height));
        this.NameMsg.x = this.NameWin.x + this.data.Name.textX;
        this.NameMsg.y = this.NameWin.y + this.data.Name.textY;
        this.NameMsg.visible = false;
        // The face border sprite exists only in this layout, so every later use checks it for
        // null.
        if (this.data.FaceInMessageBox()) {
            this.FaceBorder = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + this.data.Talk.FaceBorderImage));
            this.FaceBorder.visible = false;
        }
        this.Face = new XSprite(XBitmap.CBitmap(32, 32));
        this.Face.visible = false;
        this.ShowingText = "";
        this.MessageText = "";
        this.NowLine = 0;
        this.color = XGameValue.data.System.FontTalkColor;
        // With the system font, the hot-path mask is rescaled to the name window's size and to the
        // zoomed line height.
        if (!XVal.IsUserBitmapFont) {
            int nameWidth = this.NameWin.width;
            int nameHeight = this.NameWin.height;
            XGameValue.hotPath.ScaleHotPath(XGameValue.hotPath.OneWidth,
                    XGameValue.hotPath.OneHeight * XGameValue.FontZoom, nameWidth, nameHeight);
        }
        this.arrow_text = new XSprite(XBitmap.CBitmap(32, 32), this.MsgViewport);
        // Starts fully transparent; UpdateMessage moves it and draws previews into it.
        this.arrow_text.opacity = 0.0f;
    }

    /**
     * Builds the one-character strings used as control codes by TextAnalysis and by the scroll
     * markers pushed into ShowingText.
     */
    private static String CharToAScII(int charCode) {
        return String.valueOf((char) charCode);
    }

    // True when drawX is past the usable width, or when the hot-path mask is white there and ch is not punctuation
    private boolean IsNewLineAuto(String ch, int drawX) {
        boolean result = true;
        // Positions past the screen width minus the window x minus 100 always wrap; with a width
        // of 1280 and a window x of 40 the cut-off is 1140.
        if (drawX <= (XVal.GWidth - this.TalkWin.x) - 100) {
            try {
                // A position outside the mask bitmap throws, which is caught below and reported as
                // no wrap.
                int nowcolor = XGameValue.hotPath.ofontBitmap.getPixel(drawX, this.TDrawY);
                // A white mask pixel asks for a wrap, but the listed punctuation may stay on the
                // line so it never starts a new one.
                if (nowcolor == new OColor(255, 255, 255, 255).GetColor()
                        && !Pattern.matches("，|。|！|、|…|（|）|《|》|？|“|”|\"|", ch)) {
                    return result;
                }
            } catch (Exception e) {
                return false;
            }
            result = false;
        }
        return result;
    }

    /**
     * Maps ReadSpeed 0, 1 and 2 to modes 102, 101 and 2, and any other value to 0. UpdateMessage
     * calls it for each character outside speed-read, subtitles and life-line, so a changed
     * setting applies mid-message.
     */
    private void LoadFontReadSpeedSetting() {
        if (XGameValue.ReadSpeed == 0) {
            this.SHOWTEXTTYPE = 102;
            this.TempSpeed = 0;
        } else if (XGameValue.ReadSpeed == 1) {
            this.SHOWTEXTTYPE = 101;
            this.TempSpeed = 0;
        } else if (XGameValue.ReadSpeed == 2) {
            this.SHOWTEXTTYPE = 2;
            this.TempSpeed = 0;
        } else {
            this.SHOWTEXTTYPE = 0;
            this.TempSpeed = 0;
        }
    }

    // Expands variable and string references in text; nesting is limited to 20 levels
    public static String MadeString(String text, int level, int BaseEscape) {
        // Depth is counted from the caller's level, so 0 allows up to 19 nested string expansions;
        // deeper references come back empty.
        int level2 = level + 1;
        if (level2 < 20) {
            // Escapes are turned into control characters first, so the loop only has to test
            // single characters.
            String BeChanged = TextAnalysis(text);
            String result = "";
            while (BeChanged.length() > 0) {
                String ch = BeChanged.substring(0, 1);
                BeChanged = BeChanged.substring(1, BeChanged.length());
                char ch2 = ch.toCharArray()[0];
                // Newline markers are turned back into the "|n" form, which a later TextAnalysis
                // maps to 200 again.
                if (ch2 == 200) {
                    result += "|n";
                } else if (ch2 == 202) {
                    // The colour arguments are consumed here; their bracket contents are kept only
                    // when BaseEscape is non-zero.
                    String[] temp = TextToTemp(BeChanged, "[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]");
                    BeChanged = temp[1];
                    if (BaseEscape != 0) {
                        result += temp[0];
                    }
                } else if (ch2 == 208) {
                    String[] temp2 = TextToTemp(BeChanged, "[", "]", "\\[([0-9| ]+)]");
                    BeChanged = temp2[1];
                    // Indices in text are 1-based, so \v[3] reads variable slot 2.
                    result += XGameValue.system.vars.GetVar(Integer.valueOf(temp2[0]) - 1);
                } else if (ch2 == 209) {
                    String[] temp3 = TextToTemp(BeChanged, "[", "]", "\\[([0-9| ]+)]");
                    BeChanged = temp3[1];
                    result += XGameValue.system.varsEx.GetVar(Integer.valueOf(temp3[0]) - 1);
                } else if (ch2 == 210) {
                    String[] temp4 = TextToTemp(BeChanged, "[", "]", "\\[([0-9| ]+)]");
                    BeChanged = temp4[1];
                    // Stored strings may themselves contain escapes, so they are expanded
                    // recursively one level deeper.
                    result += MadeString(XGameValue.system.string.GetString(Integer.valueOf(temp4[0]) - 1), level2, BaseEscape);
                } else {
                    result += ch;
                }
            }
            // Talk passes 215 so backslash references in a name survive for its own lookup; any
            // other value turns backslashes into slashes.
            if (BaseEscape != 215) {
                return result.replace('\\', '/');
            }
            return result;
        }
        return "";
    }

    /**
     * Targets a viewport offset of minus LineSpace times updateLine, with step argument 5; with
     * LineSpace 37 and two scrolls the target is -74.
     */
    private void MsgCanvasUp() {
        this.MsgViewport.ShiftingTo(this.TalkMsg.x, -(this.LineSpace * this.updateLine), 5);
    }

    /**
     * With the window shown, collapses the message so auto wrapping decides the breaks. A doubled
     * \n becomes \m (a hard break, 212) and single \n are removed. "a\nb\n\nc" becomes "ab\mc"
     * with MaxLine 2. A hidden window keeps the text and the unzoomed font size.
     */
    private String ReMakerNn(String tempStr) {
        if (!this.TalkWin.visible) {
            this.TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize);
            return tempStr;
        }
        this.TalkMsg.paint.setTextSize(XGameValue.data.System.FontSize * this.FontZoom);
        String tempStr2 = tempStr.replaceAll("\\\\[Nn]\\\\[Nn]", "\\\\m");
        String[] lines = tempStr2.split("\\\\[Nn]");
        // Text made only of \n separators splits into an empty array and is returned after the \m
        // rewrite.
        if (lines.length <= 0) {
            return tempStr2;
        }
        // MaxLine is the piece count minus one, but never below 2.
        this.MaxLine = lines.length > 2 ? lines.length - 1 : 2;
        String joined = "";
        for (int i = 0; i < lines.length - 1; i++) {
            joined += lines[i];
        }
        return joined + lines[lines.length - 1];
    }

    /**
     * Resets all cursor, wait and scroll state for a new message, clears the bitmap and restores
     * the default colour. It logs the text to the replay list, then moves MessageText into
     * ShowingText.
     */
    private void Refresh() {
        this.MsgViewport.oy = 0;
        this.DrawX = 0;
        this.DrawY = 0;
        this.TDrawY = 0;
        this.DrawWait = 0;
        this.NowLine = 0;
        this.TalkMsg.y = 0;
        this.WaitPress = false;
        this.ShowingText = "";
        this.updateLine = 0;
        this.nowUpLines = 0;
        this.upLines = 0;
        this.upStart = false;
        this.TalkMsg.clearBitmap();
        this.color = XGameValue.data.System.FontTalkColor;
        XGameValue.system.replay.Add(this.MessageText);
        XGameValue.system.replay.Add(" ");
        this.ShowingText = new String(this.MessageText);
        // ReMakerNn must run before TextAnalysis because it matches the backslash escapes that
        // TextAnalysis replaces.
        if (this.AutoNewLine) {
            this.ShowingText = ReMakerNn(this.ShowingText);
        }
        this.ShowingText = TextAnalysis(this.ShowingText);
        // Emptying MessageText stops UpdateMessage from calling Refresh again on the next frame.
        this.MessageText = "";
    }

    /**
     * b is the "|"-split subtitle spec: b[1] is the slide duration, b[2] and b[3] are the start
     * and end anchors as "horizontal,vertical", and b[4] and b[5] are the coordinates used when an
     * anchor is 3.
     */
    private void ShowSubtitle(String[] b, String MStr) {
        this.MessageText = MStr;
        this.TalkMsg.visible = true;
        // getNum returns 0 for unparsable text, so a bad field falls back to anchor 0.
        int wait = getNum(b[1]);
        int w = getSubTitleWidth(MStr);
        int ox = 0;
        int oy = 0;
        int dx = 0;
        int dy = 0;
        String[] po = b[2].split(",");
        String[] opo = b[4].split(",");
        String[] pd = b[3].split(",");
        String[] pod = b[5].split(",");
        // Horizontal anchor: 0 is the left edge, 1 centres by the text width (width 1280 and text
        // width 400 give 440), 2 aligns right and 3 takes the custom x.
        switch (getNum(po[0])) {
            case 0:
                ox = 0;
                break;
            case 1:
                ox = (XVal.GWidth - w) / 2;
                break;
            case 2:
                ox = XVal.GWidth - w;
                break;
            case 3:
                ox = getNum(opo[0]);
                break;
        }
        // Vertical anchor: 0 is the top, 1 is half the screen height, 2 is the full screen height
        // and 3 takes the custom y.
        switch (getNum(po[1])) {
            case 0:
                oy = 0;
                break;
            case 1:
                oy = XVal.GHeight / 2;
                break;
            case 2:
                oy = XVal.GHeight;
                break;
            case 3:
                oy = getNum(opo[1]);
                break;
        }
        switch (getNum(pd[0])) {
            case 0:
                dx = 0;
                break;
            case 1:
                dx = (XVal.GWidth - w) / 2;
                break;
            case 2:
                dx = XVal.GWidth - w;
                break;
            case 3:
                dx = getNum(pod[0]);
                break;
        }
        switch (getNum(pd[1])) {
            case 0:
                dy = 0;
                break;
            case 1:
                dy = XVal.GHeight / 2;
                break;
            case 2:
                dy = XVal.GHeight;
                break;
            case 3:
                dy = getNum(pod[1]);
                break;
        }
        this.MessageText = MStr;
        this.MessageShowing = true;
        this.MsgViewport.x = ox;
        this.MsgViewport.y = oy;
        // Text starts at the start anchor and is drawn through the normal path; the viewport then
        // slides to the end anchor over the given duration.
        UpdateMessage(this.FastShowText, false);
        this.MsgViewport.slideTo(dx, dy, wait);
    }

    // Replaces escape sequences with single control characters (200-212)
    public static String TextAnalysis(String str) {
        // Mapping: \n and |n become 200, \m 212, \w[n] 201, \c[r,g,b] 202, \s[n] 203, \| 204, \.
        // 205, \> 206, \= 207, \v[n] 208, \x[n] 209, \t[n] 210 and \l 211. Bracketed arguments
        // stay after their marker for TextToTemp to consume. Letters may be either case, and
        // numbers may contain spaces or "|".
        return str.replaceAll("\\\\[Nn]", CharToAScII(200)).replaceAll("\\|[Nn]", CharToAScII(200)).replaceAll("\\\\[Mm]", CharToAScII(212)).replaceAll("\\\\[Ww]\\[([0-9| ]+)]", CharToAScII(201) + "[$1]").replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", CharToAScII(202) + "[$1]").replaceAll("\\\\[Ss]\\[([0-9| ]+)]", CharToAScII(203) + "[$1]").replaceAll("\\\\\\|", CharToAScII(204)).replaceAll("\\\\\\.", CharToAScII(205)).replaceAll("\\\\\\>", CharToAScII(206)).replaceAll("\\\\\\=", CharToAScII(207)).replaceAll("\\\\[Vv]\\[([0-9| ]+)]", CharToAScII(208) + "[$1]").replaceAll("\\\\[Xx]\\[([0-9| ]+)]", CharToAScII(209) + "[$1]").replaceAll("\\\\[Tt]\\[([0-9| ]+)]", CharToAScII(210) + "[$1]").replaceAll("\\\\[Ll]", CharToAScII(211));
    }

    /**
     * Removes the same escapes instead of marking them, leaving only visible characters for width
     * estimates; |n, \m and \l are not removed.
     */
    public static String TextAnalysisNull(String str) {
        return str.replaceAll("\\\\[Nn]", "").replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "").replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "").replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "").replaceAll("\\\\\\|", "").replaceAll("\\\\\\.", "").replaceAll("\\\\\\>", "").replaceAll("\\\\\\=", "").replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "").replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "").replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");
    }

    /**
     * Recursively cuts a leading bracketed segment while name1 or name2 still occurs, and returns
     * the remainder once neither does. The cut uses the same length rule as TextToTemp, so it
     * relies on str1 being the first character.
     */
    public static String TextToName(String str1, String str2, String str3, String StrToChanged, String name1, String name2) {
        if (StrToChanged.contains(name1)) {
            String id = StrToChanged.substring(StrToChanged.indexOf(str1) + 1, StrToChanged.indexOf(str2));
            String rest = StrToChanged.substring(id.length() + str1.length() + str2.length(), StrToChanged.length());
            id.replaceAll(str3, "$1").replaceAll(" ", "").replaceAll("，", ",");
            return TextToName(str1, str2, str3, rest, name1, name2);
        }
        if (!StrToChanged.contains(name2)) {
            return StrToChanged;
        }
        String id2 = StrToChanged.substring(StrToChanged.indexOf(str1) + 1, StrToChanged.indexOf(str2));
        String rest2 = StrToChanged.substring(id2.length() + str1.length() + str2.length(), StrToChanged.length());
        id2.replaceAll(str3, "$1").replaceAll(" ", "").replaceAll("，", ",");
        return TextToName(str1, str2, str3, rest2, name1, name2);
    }

    /**
     * Returns the text between the first str1 and str2 (unchanged unless it matches str3) and the
     * remainder after the closing str2. "[12]abc" gives "12" and "abc"; this relies on str1 being
     * the first character, which holds right after a marker character was removed.
     */
    public static String[] TextToTemp(String StrToChanged, String str1, String str2, String str3) {
        String Name2 = StrToChanged.substring(StrToChanged.indexOf(str1) + 1, StrToChanged.indexOf(str2));
        return new String[]{Name2.replaceAll(str3, "$1"), StrToChanged.substring(Name2.length() + str1.length() + str2.length(), StrToChanged.length())};
    }

    /**
     * Marks the previous life-line entry as saved before appending this one; with index 0 there is
     * no previous entry and only the append runs.
     */
    private void addLifeLineItem(String str, DTextAdvance m) {
        if (XGameValue.canvas.cLifeLine != null) {
            int i = XGameValue.canvas.cLifeLine.index - 1;
            if (i >= 0) {
                XGameValue.canvas.cLifeLine.talkItems.get(i).sevaItem();
            }
            XGameValue.canvas.cLifeLine.addItem(this.TalkMsg, str, m);
        }
    }

    /**
     * Called after the default placement. It swaps the window background, and in double-window
     * mode gives window 1 and window 2 opposite edges for positions 0 and 2 (position 1 is left
     * alone). Custom coordinates, when set, override everything.
     */
    private void advanceCust(int dx) {
        if (this.dTextAdvance != null) {
            if (this.dTextAdvance.bGShow) {
                this.TalkWin.setBitmap(OBitmap.LoadBitamp("Graphics/UI/" + this.dTextAdvance.bGPath));
            } else {
                this.TalkWin.setBitmap(OBitmap.LoadBitamp("Graphics/UI/" + this.data.Talk.backImage));
            }
            if (this.dTextAdvance.douTalkingWin) {
                switch (dx) {
                    case 0:
                        if (this.index == 1) {
                            this.TalkWin.y = XVal.GHeight - (this.data.Talk.backY + this.TalkWin.height);
                            break;
                        } else if (this.index == 2) {
                            this.TalkWin.y = this.data.Talk.backY;
                            break;
                        }
                        break;
                    case 2:
                        if (this.index == 1) {
                            this.TalkWin.y = this.data.Talk.backY;
                            break;
                        } else if (this.index == 2) {
                            this.TalkWin.y = XVal.GHeight - (this.data.Talk.backY + this.TalkWin.height);
                            break;
                        }
                        break;
                }
            }
            if (this.dTextAdvance.coordinateCust) {
                this.TalkWin.x = this.dTextAdvance.x;
                this.TalkWin.y = this.dTextAdvance.y;
            }
        }
    }

    /**
     * Returns the prefix up to the bracket that closes the first one. "\t[\v[3]]xyz" gives
     * "\t[\v[3]]". When the brackets never balance, index stays 0 and only the first character is
     * returned; an exception gives "".
     */
    private String getAnalysis(String str) {
        String result;
        try {
            int start = 0;
            int end = 0;
            int index = 0;
            for (int i = 0; i < str.length(); i++) {
                String ch = str.substring(i, i + 1);
                if (ch.equals("[")) {
                    start++;
                } else if (ch.equals("]")) {
                    end++;
                    if (start == end) {
                        index = i;
                        break;
                    }
                }
            }
            int index2 = index + 1;
            if (index2 > str.length()) {
                index2 = str.length();
            }
            return str.substring(0, index2);
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses an integer, printing the stack trace and returning 0 for null or non-numeric text.
     */
    public static int getNum(String id) {
        int result = 0;
        try {
            result = Integer.valueOf(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Estimates subtitle width as the visible character count of the longest \n-separated line
     * times the width of one fixed full-width glyph; 10 characters at 24 pixels give 240.
     */
    private int getSubTitleWidth(String str) {
        int w = 0;
        int px = XGameValue.font.GetWidth("尚");
        for (String split : str.split("\\\\[Nn]")) {
            int w2 = TextAnalysisNull(split).length() * px;
            if (w2 > w) {
                w = w2;
            }
        }
        return w;
    }

    /**
     * Passes the advanced settings to the picture control only when the speaking-character option
     * is on.
     */
    private void stressTalking() {
        if (this.dTextAdvance != null && this.dTextAdvance.talkingMan) {
            XGameValue.canvas.picControl.stressTalking(this.dTextAdvance);
        }
    }

    /**
     * FaceBorder exists only when the face sits in the message box, hence the null check.
     */
    public void Dispose() {
        this.Face.dispose();
        if (this.FaceBorder != null) {
            this.FaceBorder.dispose();
        }
        this.MsgViewport.dispose();
        this.TalkWin.dispose();
        this.TalkMsg.dispose();
        this.NameMsg.dispose();
        this.NameWin.dispose();
    }

    public int GetHeight() {
        return this.TalkWin.height;
    }

    /**
     * Autorun is a global system flag, so every box advances together.
     */
    public boolean IsAutoNext() {
        return XGameValue.system.autoRun;
    }

    public boolean IsNextMessage() {
        return XInput.OnTouchClick();
    }

    /**
     * Counts pending MessageText as shown, so a box is reported shown between Talk and the Refresh
     * that loads the text.
     */
    public boolean IsShow() {
        return this.TalkWin.visible || this.MessageText.length() > 0;
    }

    public boolean IsShowing() {
        return this.MessageShowing || this.ShowingText.length() > 0;
    }

    public boolean IsSpeedread() {
        return XInput.OnTouchLong || XGameValue.system.quickRun;
    }

    public boolean IsTalking() {
        return this.ShowingText.length() > 0;
    }

    public void MegboxClear() {
        this.NameMsg.clearBitmap();
        this.TalkMsg.clearBitmap();
    }

    public boolean MessageTextIsNull() {
        return !this.TalkMsg.visible && !this.NameMsg.visible;
    }

    /**
     * Restores what the last MsgboxFadeOut saved; called before any fade-out, it hides every
     * sprite because the saved flags start false.
     */
    public void MsgboxFadeIn() {
        this.TalkWin.visible = this.TempBackV;
        this.TalkMsg.visible = this.TempDrawV;
        this.NameWin.visible = this.TempNamewV;
        this.NameMsg.visible = this.TempNamedV;
        this.Face.visible = this.TempFaceV;
        if (this.FaceBorder != null) {
            this.FaceBorder.visible = this.TempFacebV;
        }
    }

    /**
     * States must be saved before hiding, or the following MsgboxFadeIn would restore all-hidden.
     */
    public void MsgboxFadeOut() {
        if (this.dTextAdvance != null && this.dTextAdvance.talkingMan) {
            XGameValue.canvas.picControl.regainOrginPos();
        }
        this.TempBackV = this.TalkWin.visible;
        this.TempDrawV = this.TalkMsg.visible;
        this.TempNamewV = this.NameWin.visible;
        this.TempNamedV = this.NameMsg.visible;
        this.TempFaceV = this.Face.visible;
        if (this.FaceBorder != null) {
            this.TempFacebV = this.FaceBorder.visible;
        }
        this.TalkWin.visible = false;
        this.TalkMsg.visible = false;
        this.NameWin.visible = false;
        this.NameMsg.visible = false;
        this.Face.visible = false;
        if (this.FaceBorder != null) {
            this.FaceBorder.visible = false;
        }
    }

    /**
     * Stacks the parts above base: window, then text viewport (+1), face and arrow (+10), face
     * border (+11), name window (+20) and name text (+21), so the name always covers the face.
     */
    public void SetLevel(int base) {
        this.TalkWin.setZ(base);
        this.MsgViewport.setZ(base + 1);
        this.arrow_text.setZ(base + 10);
        this.NameWin.setZ(base + 20);
        this.NameMsg.setZ(base + 21);
        this.Face.setZ(base + 10);
        if (this.FaceBorder != null) {
            this.FaceBorder.setZ(base + 11);
        }
    }

    public void SetMessagePosition(int Position) {
        // Any running viewport slide is stopped so it cannot move the text away from the new
        // window.
        this.MsgViewport.stopTrans();
        this.TalkWin.x = this.data.Talk.backX;
        // 0 puts the window backY from the top, 1 centres it and 2 puts it backY above the bottom.
        // With a screen height of 720 and a window of 200, these give backY, 260 and 510-backY...
        // more exactly 510 when backY is 10. Other values keep the previous y.
        switch (Position) {
            case 0:
                this.TalkWin.y = this.data.Talk.backY;
                break;
            case 1:
                if (XGameValue.IsUserBitmapFont) {
                    this.TalkWin.y = (int) ((XVal.GHeight - this.TalkWin.height) * 0.5);
                    break;
                } else {
                    this.TalkWin.y = (int) ((XVal.GHeight - this.TalkWin.height) * 0.5);
                    break;
                }
            case 2:
                this.TalkWin.y = XVal.GHeight - (this.data.Talk.backY + this.TalkWin.height);
                break;
        }
        // Must come before the dependent positions below, because advanceCust can move the window.
        advanceCust(Position);
        this.MsgViewport.x = this.TalkWin.x + this.data.Talk.textX;
        this.MsgViewport.y = this.TalkWin.y + this.data.Talk.textY;
        this.NameWin.x = this.TalkWin.x + this.data.Name.backX;
        this.NameWin.y = this.TalkWin.y + this.data.Name.backY;
        if (this.data.Name.isCenter) {
            if (XGameValue.IsUserBitmapFont) {
                this.NameMsg.x = this.NameWin.x;
                this.NameMsg.y = this.NameWin.y;
            } else {
                this.NameMsg.x = this.NameWin.x;
                // Centres the system-font name vertically: a window 48 high and a font size of 24
                // give an offset of 12.
                this.NameMsg.y = this.NameWin.y + ((this.NameWin.height - XGameValue.data.System.FontSize) / 2);
            }
        } else {
            this.NameMsg.x = this.NameWin.x + this.data.Name.textX;
            this.NameMsg.y = this.NameWin.y + this.data.Name.textY;
        }
        if (this.FaceBorder != null) {
            this.FaceBorder.y = this.TalkWin.y + this.data.Talk.FaceBorderY;
        }
    }

    public void Talk(String[] args, boolean skip, boolean autoOver) {
        // A call with autoOver set and no array only clears Args and hides the box.
        if (!autoOver || args != null) {
            this.Args = (String[]) args.clone();
            // Only arrays with 17 or more fields carry advanced settings; otherwise settings from
            // an earlier call are dropped.
            if (this.Args.length >= 17) {
                this.dTextAdvance = new DTextAdvance(this.Args[16]);
            } else {
                this.dTextAdvance = null;
            }
            // Life-line mode hides the regular box and draws the text into TalkMsg for the
            // life-line item; empty text stops after the fade-out.
            if (this.MessageType == 2) {
                MsgboxFadeOut();
                this.MessageText = args[2];
                if (TextUtils.isEmpty(this.MessageText)) {
                    return;
                }
                this.TalkMsg.visible = true;
                addLifeLineItem(this.MessageText, this.dTextAdvance);
                this.MessageShowing = true;
                UpdateMessage(this.FastShowText, autoOver);
            } else {
                // Any other mode first disposes an open life-line canvas.
                if (XGameValue.canvas.cLifeLine != null) {
                    XGameValue.canvas.cLifeLine.dispose();
                    XGameValue.canvas.cLifeLine = null;
                }
                // The text bitmap may have been recycled elsewhere, so it is recreated with the
                // constructor's size rule.
                if (this.TalkMsg.getBitmap() == null || this.TalkMsg.getBitmap().isRecycled()) {
                    boolean isLarge = this.AutoNewLine && this.TalkWin.height > XVal.GHeight - 150;
                    this.TalkMsg.setBitmap(XBitmap.CBitmap(XVal.GWidth, isLarge ? (int) (XVal.GHeight * 1.5) : XVal.GHeight));
                }
                this.TalkMsg.x = 0;
                this.TalkMsg.y = 0;
                stressTalking();
                // Field 17 is a "|"-separated subtitle spec; a first part of "1" sends the text
                // through ShowSubtitle instead of the box.
                if (this.Args.length >= 18) {
                    String[] subtitle = this.Args[17].split("\\|");
                    if (subtitle[0].equals("1")) {
                        MsgboxFadeOut();
                        this.MessageType = 1;
                        ShowSubtitle(subtitle, this.Args[2]);
                        return;
                    }
                }
                this.MessageType = 0;
                if (TextUtils.isEmpty(this.Args[0]) && this.NameMsg != null) {
                    this.NameMsg.visible = false;
                }
                // Empty text or a lone \> closes the message: the whole box fades if no name is
                // shown, otherwise only the text hides.
                if (this.Args[2].equals("") || this.Args[2].equals("\\>")) {
                    if (this.TalkMsg != null) {
                        if (!this.NameMsg.visible) {
                            MsgboxFadeOut();
                        } else {
                            this.TalkMsg.visible = false;
                        }
                    }
                    this.MessageShowing = false;
                    return;
                }
                this.FastShowText = skip;
                // args[5] must be numeric; Integer.valueOf throws otherwise.
                SetMessagePosition(Integer.valueOf(args[5]));
                this.DrawSpeed = this.TempSpeed;
                // args[7] equal to "1" shows the window frame; the name frame also needs a
                // non-empty name.
                this.TalkWin.visible = args[7].equals("1");
                this.NameWin.visible = args[7].equals("1") && args[0].length() > 0;
                this.TalkMsg.visible = args[2].length() > 0;
                if (this.DrawHeight > 0) {
                    this.DrawHeight = 0;
                }
                this.NameMsg.visible = args[0].length() > 0;
                if (this.NameMsg.visible) {
                    this.NameMsg.clearBitmap();
                    XGameValue.system.replay.Add(args[0]);
                    // BaseEscape 215 keeps backslashes, so the reference tokens below stay
                    // recognisable.
                    String name = MadeString(args[0], 0, 215);
                    // Repeatedly finds a \t[, \v[ or \x[ token, resolves it with TextToName,
                    // splices the value in and restarts from the beginning. The loop stops when
                    // the scanned tail is shorter than three characters or a token cannot be
                    // isolated.
                    if (name.contains("\\t[") || name.contains("\\v[")) {
                        int i = 0;
                        while (true) {
                            String name2 = name.substring(i, name.length());
                            if (name2.length() < 3) {
                                break;
                            }
                            if (name2.substring(0, 3).equals("\\t[") || name2.substring(0, 3).equals("\\v[") || name2.substring(0, 3).equals("\\x[")) {
                                String id = getAnalysis(name2);
                                if (TextUtils.isEmpty(id)) {
                                    break;
                                }
                                String str = TextToName(id, "\\t[", "\\v[", "\\x[");
                                String str2 = name.substring(0, name.indexOf(id));
                                name = str2 + str + name.substring(name.indexOf(id) + id.length(), name.length());
                                i = 0;
                            } else {
                                i++;
                            }
                        }
                    }
                    XColor nameColor = new XColor(0, 0, 0);
                    // An empty colour field uses the default talk colour; otherwise the field is
                    // parsed as a colour.
                    if (TextUtils.isEmpty(args[1])) {
                        nameColor = XGameValue.data.System.FontTalkColor;
                    } else {
                        nameColor = new XColor(args[1]);
                    }
                    // Centred names use (bitmap width - text width) / 2, so a 200-wide bitmap and
                    // an 80-wide name start at 60. The system font's y is FontZoom×6 - fontSize/3,
                    // which gives -2 at zoom 1 and size 24.
                    if (this.data.Name.isCenter) {
                        this.NameMsg.paint.setTextSize(XGameValue.data.System.FontSize);
                        int w = XFont.GetWidth(args[0], this.NameMsg.paint);
                        int h = XFont.GetHeight(args[0], this.NameMsg.paint);
                        if (XGameValue.IsUserBitmapFont) {
                            XGameValue.font.DrawBitmapFontS(this.NameMsg, name, (this.NameMsg.width - XGameValue.font.GetWidth(name)) / 2, ((this.NameMsg.height - h) / 2) - this.LineHeight, nameColor, this.textType, this.teShadowColor);
                        } else {
                            int fs = XGameValue.data.System.FontSize;
                            this.NameMsg.drawText(name, (this.NameMsg.width - w) / 2, ((int) (XGameValue.FontZoom * 6.0f)) + (-(fs / 3)), nameColor, fs, this.textType, this.teShadowColor);
                        }
                    } else {
                        this.NameMsg.paint.setTextSize(XGameValue.data.System.FontSize);
                        if (XGameValue.IsUserBitmapFont) {
                            XGameValue.font.DrawBitmapFontS(this.NameMsg, name, 0, 0 - this.LineHeight, nameColor, this.textType, this.teShadowColor);
                        } else {
                            int fs2 = XGameValue.data.System.FontSize;
                            this.NameMsg.drawText(name, 0, ((int) (XGameValue.FontZoom * 6.0f)) + (-(fs2 / 3)), nameColor, fs2, this.textType, this.teShadowColor);
                        }
                    }
                    // The speaking name is recorded only when the advanced settings name this
                    // window's index.
                    if (!(this.dTextAdvance == null || this.dTextAdvance.position != this.index)) {
                        this.talkingName = name;
                    }
                    this.NameMsg.updateBitmap();
                }
                // Reset before face layout, since only a left-side face in style 0 shifts the
                // text.
                this.FaceOfsX = 0;
                // A face is shown only with visible text and a non-empty face file name.
                this.Face.visible = this.TalkMsg.visible && args[3].length() > 0;
                if (this.FaceBorder != null) {
                    this.FaceBorder.visible = this.Face.visible;
                }
                if (this.Face.visible) {
                    this.Face.disposeBitmap();
                    this.Face.setBitmap(OBitmap.LoadBitamp("Graphics/Face/" + args[3]));
                    // args[4] "0" puts the face on the left. Style 0 sits inside the bottom-left
                    // and shifts the text by the face width, style 1 fits the border at
                    // FaceBorderX, and style 2 sits above the window. Other values mirror these on
                    // the right without a shift.
                    if (args[4].equals("0")) {
                        switch (this.data.FaceStyle) {
                            case 0:
                                this.FaceOfsX = this.Face.width;
                                this.Face.x = this.TalkWin.x;
                                this.Face.y = (this.TalkWin.y + this.TalkWin.height) - this.Face.height;
                                break;
                            case 1:
                                this.FaceBorder.x = this.TalkWin.x + this.data.Talk.FaceBorderX;
                                this.Face.x = this.FaceBorder.x;
                                this.Face.y = (this.FaceBorder.y + this.FaceBorder.height) - this.Face.height;
                                this.FaceOfsX = 0;
                                break;
                            case 2:
                                this.FaceOfsX = 0;
                                this.Face.x = this.TalkWin.x;
                                this.Face.y = this.TalkWin.y - this.Face.height;
                                break;
                        }
                    } else {
                        this.FaceOfsX = 0;
                        switch (this.data.FaceStyle) {
                            case 0:
                                this.Face.x = (this.TalkWin.x + this.TalkWin.width) - this.Face.width;
                                this.Face.y = (this.TalkWin.y + this.TalkWin.height) - this.Face.height;
                                break;
                            case 1:
                                this.FaceBorder.x = (this.TalkWin.x + this.TalkWin.width) - (this.FaceBorder.width + this.data.Talk.FaceBorderX);
                                this.Face.x = this.FaceBorder.x;
                                this.Face.y = (this.FaceBorder.y + this.FaceBorder.height) - this.Face.height;
                                break;
                            case 2:
                                this.Face.x = (this.TalkWin.x + this.TalkWin.width) - this.Face.width;
                                this.Face.y = this.TalkWin.y - this.Face.height;
                                break;
                        }
                    }
                }
                // The text is only queued here; UpdateMessage's Refresh loads it into ShowingText.
                this.MessageText = args[2];
                this.MessageShowing = true;
                UpdateMessage(this.FastShowText, autoOver);
            }
        } else {
            this.Args = null;
            MsgboxFadeOut();
        }
    }

    /**
     * Drops all queued and pending text and ends the wait. The cursor is left as is, so callers
     * that continue drawing reset DrawX and DrawY themselves.
     */
    public void TerminateMessage() {
        this.MessageText = "";
        this.MessageShowing = false;
        this.ShowingText = "";
        this.DrawWait = 0;
        this.WaitPress = false;
    }

    /**
     * Resolves a nested reference such as "\v[\x[5]]". Outer prefixes are peeled off one by one,
     * each also dropping the last character (its closing bracket), and their kinds are recorded:
     * name0 is a string, name1 a variable, name2 an extended variable. The innermost number is
     * then looked up from the inside out: \x[5] reads varsEx slot 4, and that value picks the vars
     * slot. Any failure logs and returns a fixed error string.
     */
    public String TextToName(String str, String name0, String name1, String name2) {
        List<Integer> th_type = new ArrayList<>();
        try {
            String str2 = str;
            while (true) {
                if (!str2.contains(name0)) {
                    if (!str2.contains(name1) && !str2.contains(name2)) {
                        break;
                    }
                }
                // Prefixes are compared on their first three characters, so all three names must
                // be three characters long.
                if (str2.substring(0, 3).equals(name0)) {
                    str2 = str2.substring(str2.indexOf(name0) + name0.length(), str2.length() - 1);
                    th_type.add(1);
                } else if (str2.substring(0, 3).equals(name1)) {
                    str2 = str2.substring(str2.indexOf(name1) + name1.length(), str2.length() - 1);
                    th_type.add(0);
                } else if (!str2.substring(0, 3).equals(name2)) {
                    break;
                } else {
                    str2 = str2.substring(str2.indexOf(name2) + name2.length(), str2.length() - 1);
                    th_type.add(2);
                }
            }
            int id = Integer.valueOf(str2);
            String result = "";
            while (th_type.size() > 0) {
                if (th_type.get(th_type.size() - 1) == 0) {
                    if (th_type.size() == 1) {
                        return String.valueOf(XGameValue.system.vars.GetVar(id - 1));
                    }
                    id = XGameValue.system.vars.GetVar(id - 1);
                } else if (th_type.get(th_type.size() - 1) == 1) {
                    if (th_type.size() == 1) {
                        return XGameValue.system.string.GetString(id - 1);
                    }
                    // An intermediate string lookup must itself be numeric to serve as the next
                    // index.
                    id = Integer.valueOf(XGameValue.system.string.GetString(id - 1));
                } else if (th_type.get(th_type.size() - 1) == 2) {
                    if (th_type.size() == 1) {
                        return String.valueOf(XGameValue.system.varsEx.GetVar(id - 1));
                    }
                    id = XGameValue.system.varsEx.GetVar(id - 1);
                }
                th_type.remove(th_type.size() - 1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WEB", e.toString());
            return "索引值错误";
        }
    }

    /**
     * Consumes the leading "[...]" of ShowingText and returns its contents with spaces removed and
     * full-width commas made ASCII: "[1，2, 3]abc" returns "1,2,3" and leaves "abc".
     */
    public String TextToTemp(String str1, String str2, String str3) {
        String Name2 = this.ShowingText.substring(this.ShowingText.indexOf(str1) + 1, this.ShowingText.indexOf(str2));
        this.ShowingText = this.ShowingText.substring(Name2.length() + str1.length() + str2.length(), this.ShowingText.length());
        return Name2.replaceAll(str3, "$1").replaceAll(" ", "").replaceAll("，", ",");
    }

    /**
     * Per-frame step. It waits on a pause, a slide, a scroll stop or a finished message; otherwise
     * it draws a batch of characters once DrawWait has run out. At the end it loads any pending
     * MessageText through Refresh, so a new message is usually drawn from the call after Talk.
     */
    public void UpdateMessage(boolean notDelay, boolean autoOver) {
        int textSize;
        if (this.pause && !notDelay && !IsSpeedread()) {
            if (IsNextMessage()) {
                this.pause = false;
            }
        } else if (!this.TalkMsg.isSliding()) {
            // After a scroll marker, a tap or autorun scrolls up one step and drawing resumes on a
            // later call.
            if (this.autoLinepause && !IsSpeedread()) {
                if (IsNextMessage() || IsAutoNext()) {
                    MsgCanvasUp();
                    this.nowUpLines++;
                    this.autoLinepause = false;
                }
            } else {
                // The message is fully drawn: autorun ends it once AutoWaitCount reaches 0, and a
                // tap or speed-read ends it when nothing is queued. A tap also resets the cursor
                // even if text remains.
                if (this.WaitPress && !autoOver) {
                    if (this.AutoWaitCount > 0) {
                        this.AutoWaitCount--;
                    }
                    if (IsAutoNext() && this.AutoWaitCount == 0 && this.ShowingText.length() <= 0) {
                        TerminateMessage();
                        this.DrawX = 0;
                        this.DrawY = 0;
                        this.WaitPress = false;
                    }
                    if (IsSpeedread() || IsNextMessage()) {
                        if (this.ShowingText.length() <= 0) {
                            TerminateMessage();
                        }
                        this.DrawX = 0;
                        this.DrawY = 0;
                        this.WaitPress = false;
                    }
                }
                boolean update_once = true;
                if (IsSpeedread()) {
                    update_once = false;
                    this.DrawSpeed = this.TempSpeed;
                    this.DrawWait = 0;
                }
                if (this.ShowingText.length() > 0) {
                    boolean update_screen = update_once || IsSpeedread();
                    boolean nextMessage = false;
                    // A tap during drawing clears update_screen, so the loop keeps drawing past
                    // the per-batch limit until a stopping character or a full box.
                    if (IsNextMessage()) {
                        update_screen = false;
                        this.DrawSpeed = this.TempSpeed;
                        this.DrawWait = 0;
                    }
                    // DrawWait gates each batch; speed-read ignores it. Otherwise one frame is
                    // subtracted and the call returns.
                    if (this.DrawWait <= 0 || IsSpeedread()) {
                        // Modes 1–10 load the characters-per-batch counter; mode 2 draws two
                        // characters per batch.
                        if (this.SHOWTEXTTYPE > 0 && this.SHOWTEXTTYPE <= 10) {
                            this.LoopTime = this.SHOWTEXTTYPE;
                        }
                        while (true) {
                            if (IsSpeedread() || this.MessageType == 1 || this.MessageType == 2) {
                                this.SHOWTEXTTYPE = 102;
                            } else {
                                LoadFontReadSpeedSetting();
                            }
                            if (this.ShowingText.length() <= 0) {
                                break;
                            }
                            // sm is the character consumed now and bei is a peek at the next one,
                            // used for wrap prediction and the preview.
                            String sm = this.ShowingText.substring(0, 1);
                            this.ShowingText = this.ShowingText.substring(1, this.ShowingText.length());
                            String bei = "";
                            if (this.ShowingText.length() > 0) {
                                bei = this.ShowingText.substring(0, 1);
                            }
                            char ch = sm.toCharArray()[0];
                            // In mode 101, the character held back by the last auto wrap is drawn
                            // first, followed by a four-frame wait.
                            if (this.SHOWTEXTTYPE == 101 && this.FirstFont) {
                                if (!XGameValue.IsUserBitmapFont) {
                                    this.TalkMsg.drawText(this.preFont, this.FaceOfsX + this.DrawX, this.DrawY, this.color, XGameValue.CurFontSize, this.textType, this.teShadowColor);
                                } else {
                                    this.TalkMsg.drawBitmapText(this.preFont, this.FaceOfsX + this.DrawX, this.DrawY, this.color, XGameValue.data.System.FontSize, XGameValue.font.GetFont(this.preFont), this.textType, this.teShadowColor);
                                }
                                this.TalkMsg.updateBitmap();
                                this.DrawX += this.perWidth;
                                this.DrawWait = 4;
                                this.FirstFont = false;
                            }
                            // A newline moves down by 1.5 font sizes without the window, or by
                            // LineSpace with it. With auto wrapping, reaching MaxLine queues a
                            // scroll marker. Only mode 101 ends the batch here.
                            if (ch == 200) {
                                this.DrawX = 0;
                                if (!this.TalkWin.visible) {
                                    this.DrawY = (int) (this.DrawY + XGameValue.data.System.FontSize * 1.5);
                                } else {
                                    this.DrawY += this.LineSpace;
                                }
                                this.NowLine++;
                                if (this.AutoNewLine && this.TalkWin.visible && this.NowLine >= this.MaxLine) {
                                    this.ShowingText = CharToAScII(211) + this.ShowingText;
                                }
                                if (this.SHOWTEXTTYPE != 101) {
                                    continue;
                                }
                                this.DrawWait = 4;
                                break;
                            } else if (ch == 201) {
                                // Each \w[n] adds n frames before the next batch.
                                this.DrawWait += Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
                            } else if (ch == 202) {
                                this.color = new XColor(TextToTemp("[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]"));
                            } else if (ch == 203) {
                                if (this.TempSpeed != 5) {
                                    // The new speed is added to DrawWait after every later batch.
                                    this.DrawSpeed = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
                                } else {
                                    this.DrawSpeed = this.TempSpeed;
                                }
                            } else if (ch == 204) {
                                this.DrawWait += 10;
                            } else if (ch == 205) {
                                this.TalkMsg.updateBitmap();
                                this.DrawWait += 5;
                            } else if (ch == 206) {
                                // \> ends the message at once and discards the rest of the queue.
                                TerminateMessage();
                                break;
                            } else if (ch == 207) {
                                // \= pauses only during ordinary drawing; a tap in progress or
                                // speed-read passes over it.
                                if (!update_screen || IsSpeedread()) {
                                    continue;
                                }
                                this.pause = true;
                                break;
                            } else if (ch == 208) {
                                // Inserted values go to the front of the queue, so they are drawn
                                // as ordinary characters on the next iterations.
                                int varIndex = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
                                this.ShowingText = XGameValue.system.vars.GetVar(varIndex - 1) + this.ShowingText;
                            } else if (ch == 209) {
                                int varExIndex = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
                                this.ShowingText = XGameValue.system.varsEx.GetVar(varExIndex - 1) + this.ShowingText;
                            } else if (ch == 210) {
                                int stringIndex = Integer.valueOf(TextToTemp("[", "]", "\\[([0-9| ]+)]"));
                                // Stored strings are expanded with BaseEscape 210, which keeps
                                // colour arguments and turns backslashes into slashes.
                                this.ShowingText = MadeString(XGameValue.system.string.GetString(stringIndex - 1), 0, 210) + this.ShowingText;
                            } else if (ch == 211) {
                                // A scroll marker does nothing without the window. Otherwise it
                                // counts a scroll step and stops drawing until a tap or autorun
                                // scrolls.
                                if (!this.TalkWin.visible) {
                                    continue;
                                }
                                this.updateLine++;
                                this.autoLinepause = true;
                                this.DrawWait = 1;
                                this.arrow_text.updateBitmap();
                                break;
                            } else if (ch == 212) {
                                // \m is a hard break; with auto wrapping, passing the window
                                // height queues a scroll marker.
                                this.DrawX = 0;
                                this.DrawY += this.LineSpace;
                                this.NowLine++;
                                if (this.AutoNewLine && this.TalkWin.visible && this.DrawY >= this.TalkWin.height) {
                                    this.ShowingText = CharToAScII(211) + this.ShowingText;
                                }
                            } else {
                                int stringWidth;
                                // A system-font space counts double, and four times when the
                                // window starts off the left edge, because both checks apply.
                                if (!XGameValue.IsUserBitmapFont) {
                                    stringWidth = XGameValue.font.GetWidth(sm);
                                    if (sm.equals(" ") && this.TalkWin.x < 0) {
                                        stringWidth *= 2;
                                    }
                                    if (sm.equals(" ")) {
                                        stringWidth *= 2;
                                    }
                                } else {
                                    stringWidth = XGameValue.font.GetWidth(sm);
                                }
                                // An auto wrap needs auto wrapping, a visible window, a cursor two
                                // character widths ahead still inside the hot-path width, a sample
                                // row within the hot-path height, and IsNewLineAuto at that
                                // position.
                                if (this.AutoNewLine && this.TalkWin.visible && ((this.FaceOfsX + this.DrawX) + (stringWidth * 2) <= XGameValue.hotPath.GetWidth(this.TalkWin.x + this.TalkWin.width)) && this.TDrawY <= XGameValue.hotPath.GetHeight(this.TalkWin.height - 12) && IsNewLineAuto(sm, (this.FaceOfsX + this.DrawX) + (stringWidth * 2))) {
                                    this.DrawX = 0;
                                    this.DrawY += this.LineSpace;
                                    this.NowLine++;
                                    this.TDrawY = this.DrawY;
                                    // The new line fits when DrawY+LineSpace ≤ window height -
                                    // textY - 10. A height of 200 with textY 20 allows DrawY up to
                                    // 135, so lines at 0, 37, 74 and 111 fit and 148 does not.
                                    if (this.DrawY + this.LineSpace <= (this.TalkWin.height - this.data.Talk.textY) - 10 || this.JustSpeedRead) {
                                        if (this.JustSpeedRead) {
                                            this.JustSpeedRead = false;
                                        } else if (this.SHOWTEXTTYPE == 101) {
                                            if (this.nowUpLines <= 0) {
                                                this.DrawWait = 4;
                                            }
                                            this.FirstFont = true;
                                            this.perWidth = stringWidth;
                                            this.preFont = sm;
                                            break;
                                        }
                                        nextMessage = true;
                                    } else {
                                        // Autorun waits 60 frames before the queued scroll marker
                                        // is reached.
                                        if (IsAutoNext()) {
                                            this.DrawWait = 60;
                                        }
                                        // Box is full: push the character back behind a scroll marker
                                        this.ShowingText = CharToAScII(211) + sm + this.ShowingText;
                                        // upLines records the line count at the first overflow of
                                        // the message only.
                                        if (!this.upStart) {
                                            this.upLines = this.NowLine;
                                            this.upStart = true;
                                        }
                                        this.TDrawY = 0;
                                        break;
                                    }
                                }
                                // Whole lines the window holds: (200 - 20 - 10) / 37 = 4. Once
                                // speed-read reaches this, characters are skipped but the cursor
                                // still advances.
                                int maxLines = ((this.TalkWin.height - this.data.Talk.textY) - 10) / this.LineSpace;
                                if (IsSpeedread() && this.NowLine >= maxLines) {
                                    this.JustSpeedRead = true;
                                } else {
                                    if (!XGameValue.IsUserBitmapFont) {
                                        // The visible window draws at the current size, offset by
                                        // the face. A hidden window, as for subtitles, draws at
                                        // the base size with no face offset. The drawn width then
                                        // replaces the estimate.
                                        if (this.TalkWin.visible) {
                                            textSize = XGameValue.CurFontSize;
                                            this.TalkMsg.drawText(sm, this.FaceOfsX + this.DrawX, this.DrawY, this.color, textSize, this.textType, this.teShadowColor);
                                            stringWidth = XTOFont.GetStringWidth(sm, textSize);
                                        } else {
                                            textSize = XGameValue.data.System.FontSize;
                                            this.TalkMsg.drawText(sm, this.DrawX, this.DrawY, this.color, textSize, this.textType, this.teShadowColor);
                                            stringWidth = XTOFont.GetStringWidth(sm, textSize);
                                        }
                                    } else {
                                        // Bitmap glyphs are placed one line height higher than
                                        // system text at the same cursor.
                                        this.TalkMsg.drawBitmapText(sm, this.FaceOfsX + this.DrawX, this.DrawY - this.LineHeight, this.color, XGameValue.data.System.FontSize, XGameValue.font.GetFont(sm), this.textType, this.teShadowColor);
                                    }
                                    this.TalkMsg.updateBitmap();
                                    this.DrawWait = 1;
                                }
                                // The arrow sprite follows the cursor so the next character's
                                // preview appears where it will be drawn.
                                this.DrawX += stringWidth;
                                this.DrawHeight = this.DrawY + this.LineHeight;
                                this.arrow_text.x = this.FaceOfsX + this.DrawX;
                                this.arrow_text.y = this.DrawY + this.TalkMsg.y;
                                // If the next character would wrap, the preview moves to the next
                                // line's start, and past the box bottom it is suppressed.
                                if (IsNewLineAuto(bei, (this.FaceOfsX + this.DrawX) + (stringWidth * 2))) {
                                    this.arrow_text.x = 0;
                                    this.arrow_text.y += this.LineSpace;
                                    if (this.arrow_text.y + this.LineSpace > (this.TalkWin.height - this.data.Talk.textY) - 10) {
                                        nextMessage = true;
                                    }
                                }
                                // Modes 0–9 show a preview of a following printable character at
                                // 175 alpha, size 18; the shared colour's alpha is then set back
                                // to 255.
                                if (bei.length() > 0 && this.SHOWTEXTTYPE >= 0 && this.SHOWTEXTTYPE < 10) {
                                    char ch2 = bei.toCharArray()[0];
                                    if (ch2 >= 200 && ch2 <= 212) {
                                        this.arrow_text.updateBitmap();
                                    } else {
                                        // Preview the next character faded
                                        this.arrow_text.updateBitmap();
                                        this.arrow_text.paint.setTextSize(this.TalkMsg.paint.getTextSize());
                                        this.arrow_text.opacity = 0.0f;
                                        XColor color = this.color;
                                        color.A = 175;
                                        if (!nextMessage) {
                                            this.arrow_text.drawText(bei, 0, 0, color, 18.0f, 0, null);
                                        }
                                        color.A = 255;
                                    }
                                } else if (bei.length() == 0) {
                                    this.arrow_text.clearBitmap();
                                }
                                // A tap keeps the loop going regardless of mode.
                                if (!update_screen) {
                                    continue;
                                }
                                // Modes 1–10 stop after LoopTime characters, modes above 100 stop
                                // only at a stopping character, and mode 0 stops after one.
                                if (this.SHOWTEXTTYPE > 0 && this.SHOWTEXTTYPE <= 10) {
                                    this.LoopTime--;
                                    if (this.LoopTime > 0) {
                                        continue;
                                    }
                                } else if (this.SHOWTEXTTYPE > 100) {
                                    continue;
                                }
                                break;
                            }
                        }
                        // The per-batch delay is added after every batch, including ones cut short
                        // by a control character.
                        this.DrawWait += this.DrawSpeed;
                        // An exhausted queue switches to waiting for input; autorun gets 60 frames
                        // before closing.
                        if (this.ShowingText.length() <= 0) {
                            this.ShowingText = "";
                            this.WaitPress = true;
                            if (IsAutoNext()) {
                                this.AutoWaitCount = 60;
                            }
                        }
                    } else {
                        this.DrawWait--;
                        return;
                    }
                }
                // Pending text is loaded only here, after the current queue has been processed.
                if (this.MessageText.length() > 0) {
                    this.MessageShowing = true;
                    Refresh();
                }
            }
        }
    }

    public boolean isClickFinish() {
        // True only for a numbered window whose advanced settings enable double-window mode with
        // talkingType 1.
        return this.index != 0 && this.dTextAdvance != null && this.dTextAdvance.douTalkingWin && this.dTextAdvance.talkingType == 1;
    }

    public void update() {
        // The regular per-frame entry; autoOver is false, so a finished message waits for input.
        UpdateMessage(this.FastShowText, false);
    }

    /**
     * Unlike the fade methods, this leaves the saved flags alone, so a later MsgboxFadeIn restores
     * the state saved before.
     */
    public void visible(boolean vis) {
        this.TalkWin.visible = vis;
        this.TalkMsg.visible = vis;
        this.NameWin.visible = vis;
        this.NameMsg.visible = vis;
        this.Face.visible = vis;
        if (this.FaceBorder != null) {
            this.FaceBorder.visible = vis;
        }
    }
}
