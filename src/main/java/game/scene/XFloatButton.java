/*
 * Builds and runs the on-screen floating buttons defined in game data. Init turns each button
 * entry into a ControlFather that holds one sprite per element: an image, formatted text or a
 * variable's value. Each sprite sits at the element offset plus the button origin. Each sprite's
 * tag map keeps the element data under "tag" and the last drawn source under "text". Every frame,
 * updateControl compares that cache to redraw only changed elements, repositions the sprites and
 * applies isvisible. Touching an element starts the button's event list in its own IMain, which
 * update steps while the buttons are visible. Init must run before update or dispose, since both
 * walk controlFathers.
 */
package game.scene;

import android.graphics.Bitmap;

import es7xa.rt.XBitmap;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DFloatButtonData;
import game.data.DFloatButtonElementData;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

/**
 * 浮动按钮初始化和更新
 */
public class XFloatButton extends SBase {
    /**
     * Text style and shadow colour are copied from system data in Init and passed to every text
     * draw, both at load and on redraw.
     */
    private int textType;
    private XColor teShadowColor;
    /**
     * Shows or hides every sprite on the next updateControl pass, and gates whether update steps
     * button event interpreters; Init resets it to false.
     */
    public boolean isvisible = false;
    /**
     * Running z counter that starts at 5500 in Init and grows by 3 after each element, across all
     * buttons, so each element gets its own z. Two buttons with two elements each get z 5500,
     * 5503, 5506 and 5509.
     */
    private int zBase;
    /**
     * Holds one entry per flaotButtonData entry at the same index, so cmdButton(i) and the index
     * ii in updateControl map straight back to the button data.
     */
    public ControlFather[] controlFathers;

    /**
     * Runtime state of one floating button: its screen origin, its element sprites in element-list
     * order, and the interpreter running its events, or null when none is running.
     */
    public class ControlFather {
        public int x;
        public int y;
        public List<XSprite> sprites = new ArrayList<XSprite>();
        public IMain buttonInter;
    }

    /**
     * Creates one sprite for an element and appends it to father.sprites; x and y are the button
     * origin, which is added to the element offset. Types other than 0, 1 and 2 add nothing.
     * Because updateControl reads every sprite's tag, each sprite added here must carry the tag
     * map.
     */
    private void loadControls(ControlFather father, DFloatButtonElementData data, int x, int y) {
        switch (data.type) {
            case 0: {
                // Image element: the file name under Graphics/Other/ comes either from a user
                // string or from the element's own image name.
                String path = "Graphics/Other/"
                        + (data.isUserString ? XGameValue.system.string
                        .GetString(data.indexOfStr)
                        : data.image);
                // Doubled separators are collapsed so the stored path matches the one
                // updateControl rebuilds and compares. For example, a name starting with a slash
                // gives "Graphics/Other//a.png", which is stored as "Graphics/Other/a.png".
                path = path.replace("//", "/").replace("\\\\", "/");
                Bitmap v = OBitmap.LoadBitamp(path);
                // A missing image falls back to a 1x1 bitmap, so the sprite still exists and keeps
                // its place in the list.
                if (v == null)
                    v = XBitmap.CBitmap(1, 1);
                XSprite b = new XSprite(v);
                b.visible = true;
                int[] p = GetContrlPoint(data);
                b.x = p[0] + x;
                b.y = p[1] + y;
                // The "text" entry caches the path this sprite was loaded from; updateControl
                // reloads the bitmap only when the rebuilt path differs.
                b.tag = new Hashtable<String, Object>();
                ((Hashtable<String, Object>) b.tag).put("tag", data);
                ((Hashtable<String, Object>) b.tag).put("text", path);
                b.setZ(zBase);
                father.sprites.add(b);
            }
            break;
            // Text element: the string is drawn one character at a time onto a bitmap sized from
            // the line count and the font size.
            case 1: {
                int bw = 0;
                int bh = 0;
                // lineCount is the number of pieces split("|n") yields, and the bitmap is square,
                // lineCount * FontSize + 5 on each side. With FontSize 20 and three pieces, it is
                // 65 x 65.
                int lineCount = XGameValue.system.string.GetString(
                        data.stringIndex).split("|n").length;
                int fonHeight = XGameValue.data.System.FontSize;
                Bitmap v = XBitmap.CBitmap(lineCount * fonHeight + 5,
                        fonHeight * lineCount + 5);
                XSprite b = new XSprite(v);
                XColor textColor = data.fontColor;
                String t = XGameValue.system.string.GetString(data.stringIndex);
                t = CMessage.TextAnalysis(t);
                // The pen position bw, bh starts at the top left. Character 200 moves it to the
                // start of the next line, one FontSize lower, and character 202 switches the
                // colour for all following characters.
                w:
                while (t.length() > 0) {
                    String m = t.substring(0, 1);
                    t = t.substring(1, t.length());
                    char m2 = m.toCharArray()[0];
                    if (((char) m2) == (char) 200)/* 换行。 */
                    {
                        bw = 0;
                        bh += fonHeight;
                        continue w;
                    }
                    if (((char) m2) == (char) 202)/* 颜色。 */
                    {
                        // TextToTemp splits off the leading bracketed r,g,b group: rc[0] is the
                        // colour text used for the new XColor, and rc[1] is the rest of the
                        // string, which the loop continues with.
                        String color = t;
                        String[] rc = CMessage.TextToTemp(color, "[", "]",
                                "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                        t = rc[1];
                        color = rc[0];
                        textColor = new XColor(color);
                        continue w;
                    }
                    b.paint.setTextSize(XGameValue.data.System.FontSize);
                    int fh = XGameValue.data.System.FontSize;
                    // The advance width comes from the bitmap font when one is in use, otherwise
                    // from XTOFont.GetHeight measured with the sprite's paint; bw grows by it
                    // after the character is drawn.
                    int fw = XGameValue.IsUserBitmapFont ? XGameValue.font
                            .GetWidth(m) : XTOFont.GetHeight(m,
                            b.paint);
                    if (!XGameValue.IsUserBitmapFont) {
                        // Vector text is drawn with its y raised by a third of the font size minus
                        // 3, while bitmap-font glyphs below are drawn one full font height up; the
                        // redraw in updateControl uses the same offsets.
                        b.drawText(m, bw, bh - fonHeight / 3 + 3,
                                textColor, fonHeight, textType,
                                teShadowColor);
                        b.updateBitmap();
                    } else {
                        b.drawBitmapText(m, bw, bh - fonHeight,
                                textColor,
                                XGameValue.data.System.FontSize,
                                XGameValue.font.GetFont(m), textType,
                                teShadowColor);
                        b.updateBitmap();
                    }
                    bw += fw;
                }
                b.visible = true;
                int[] p = GetContrlPoint(data);
                b.x = p[0] + x;
                b.y = p[1] + y;
                // The cached "text" is the raw string from the string table, taken before
                // TextAnalysis, because updateControl compares it with GetString using equals.
                b.tag = new Hashtable<String, Object>();
                ((Hashtable<String, Object>) b.tag).put("tag", data);
                ((Hashtable<String, Object>) b.tag).put("text",
                        new String(XGameValue.system.string.GetString(
                                data.stringIndex)));
                b.setZ(zBase);
                father.sprites.add(b);
            }
            break;
            // Variable element: the value is drawn on a bitmap FontSize high, with each character
            // allowed FontSize pixels and the total doubled. For example, value 123 with FontSize
            // 20 gives tw 60 and a 120 x 20 bitmap.
            case 2: {
                int vw = 0;
                // This 100x100 bitmap is replaced through setBitmap below once the width is known.
                XSprite b = new XSprite(XBitmap.CBitmap(100, 100));
                String t = XGameValue.system.vars.GetVar(data.varIndex)
                        + "";
                int tw = 0;
                for (int ii = 0; ii < t.length(); ii++) {
                    tw += XGameValue.data.System.FontSize;
                }
                vw = XGameValue.data.System.FontSize;
                b.setBitmap(XBitmap.CBitmap(tw * 2, vw));
                b.paint.setTextSize(XGameValue.data.System.FontSize);
                if (XGameValue.IsUserBitmapFont) {
                    XGameValue.font.DrawBitmapFontS(b,
                            XGameValue.system.vars
                                    .GetVar(data.varIndex)
                                    + "", 0, -vw,
                            data.fontColor, textType, teShadowColor);

                } else {
                    b.drawText(XGameValue.system.vars
                                    .GetVar(data.varIndex)
                                    + "", 0,
                            -vw / 3 + 3,
                            data.fontColor, vw,
                            textType,
                            teShadowColor);
                }
                b.visible = true;
                int[] p = GetContrlPoint(data);
                b.x = p[0] + x;
                b.y = p[1] + y;
                // The cached value is read back and cast to Integer in updateControl, which
                // redraws only when the variable changes.
                if (b.tag == null)
                    b.tag = new Hashtable<String, Object>();
                ((Hashtable<String, Object>) b.tag).put("tag", data);
                ((Hashtable<String, Object>) b.tag).put("text",
                        XGameValue.system.vars
                                .GetVar(data.varIndex));
                b.setZ(zBase);
                father.sprites.add(b);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Creates the ControlFather for buttonIndex and loads every element of the button in list
     * order. zBase rises by 3 after each element, so the counter carries on into the next button.
     */
    private void loadControlsFather(DFloatButtonData data, int x, int y,
                                    int buttonIndex) {
        controlFathers[buttonIndex] = new ControlFather();
        controlFathers[buttonIndex].x = x;
        controlFathers[buttonIndex].y = y;
        for (int i = 0; i < data.elementList.size(); i++) {
            loadControls(controlFathers[buttonIndex],
                    data.elementList.get(i), x, y);
            zBase += 3;
        }
    }

    /**
     * The updateFrom argument is ignored; the base scene is always built with 0.
     */
    public void Bulid(Object updateFrom) {
        super.Bulid(0);
    }

    /**
     * Returns the element's offset as a new {x, y} array; callers add the button origin to it.
     */
    public int[] GetContrlPoint(DFloatButtonElementData data) {
        int[] re = new int[2];
        re[0] = data.x;
        re[1] = data.y;
        return re;
    }

    /**
     * Resets zBase and visibility, caches the text style, then allocates and fills controlFathers
     * in data order.
     */
    public void Init() {
        zBase = 5500;
        isvisible = false;
        textType = XGameValue.data.System.textType;
        teShadowColor = XGameValue.data.System.teShadowColor;
        controlFathers = new ControlFather[XGameValue.data.flaotButtonData.length];
        for (int i = 0; i < XGameValue.data.flaotButtonData.length; i++) {
            loadControlsFather(XGameValue.data.flaotButtonData[i],
                    XGameValue.data.flaotButtonData[i].x,
                    XGameValue.data.flaotButtonData[i].y, i);
        }
    }

    /**
     * Starts button i's event list in a new IMain with isCui set, replacing any interpreter
     * already stored for that button. The click sound plays only when the list is non-empty, but
     * the interpreter is created either way.
     */
    public void cmdButton(int i) {
        if (XGameValue.data.flaotButtonData[i].eventList.length != 0)
            XGameValue.data.System.SEClick.Play();
        controlFathers[i].buttonInter = new IMain();
        controlFathers[i].buttonInter.isCui = true;
        controlFathers[i].buttonInter
                .JumpStory(XGameValue.data.flaotButtonData[i].eventList);
    }

    /**
     * Disposes every non-null sprite and empties each list, leaving controlFathers and their
     * origins in place, so a later updateControl finds no sprites to walk.
     */
    public void dispose() {
        for (int i = 0; i < controlFathers.length; i++) {
            for (XSprite b : controlFathers[i].sprites) {
                if (b != null) {
                    b.dispose();
                }
            }
            controlFathers[i].sprites.clear();
        }
    }

    /**
     * updateControl runs first on every frame, even while hidden, so cached content stays current
     * and hidden sprites stay hidden. When visible, only the first button whose interpreter is
     * still running is stepped this frame; any interpreters found finished before it are set to
     * null.
     */
    public void update() {
        updateControl();
        if (!isvisible) {
            return;
        }
        for (int i = 0; i < controlFathers.length; i++) {
            if (controlFathers[i].buttonInter != null) {
                if (!controlFathers[i].buttonInter.IsFinish()) {
                    controlFathers[i].buttonInter.UpdateSCUI(true);
                    return;
                } else {
                    controlFathers[i].buttonInter = null;
                }
            }
        }

    }

    /**
     * For each sprite, each frame: redraw it if its source string, variable value or image path no
     * longer matches the cached "text"; call cmdButton on a touch; then reposition it from the
     * button origin and set its visibility from isvisible.
     */
    public void updateControl() {
        for (int ii = 0; ii < controlFathers.length; ii++) {
            for (XSprite b : controlFathers[ii].sprites) {
                DFloatButtonElementData data = (DFloatButtonElementData) (((Hashtable<String, Object>) b.tag)
                        .get("tag"));
                if (data.type == 1) {// 文本。
                    // Redraws only when the current string differs from the cached one; the steps
                    // below repeat the text drawing of loadControls on a fresh bitmap.
                    if (!XGameValue.system.string.GetString(
                            data.stringIndex).equals(
                            ((Hashtable<String, Object>) b.tag)
                                    .get("text"))) {

                        int bw = 0;
                        int bh = 0;
                        int lineCount = XGameValue.system.string.GetString(
                                data.stringIndex).split("|n").length;
                        int fonHeight = XGameValue.data.System.FontSize;
                        b
                                .setBitmap(XBitmap
                                        .CBitmap(
                                                lineCount * fonHeight + 5,
                                                fonHeight * lineCount + 5));
                        XColor textColor = data.fontColor;
                        String t = XGameValue.system.string.GetString(data.stringIndex);
                        t = CMessage.TextAnalysis(t);
                        w:
                        while (t.length() > 0) {
                            String m = t.substring(0, 1);
                            t = t.substring(1, t.length());
                            char m2 = m.toCharArray()[0];
                            if (((char) m2) == (char) 200)/* 换行。 */
                            {
                                bw = 0;
                                bh += fonHeight;
                                continue w;
                            }
                            if (((char) m2) == (char) 202)/* 颜色。 */
                            {
                                String color = t;
                                String[] rc = CMessage.TextToTemp(color,
                                        "[", "]",
                                        "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                                t = rc[1];
                                color = rc[0];
                                textColor = new XColor(color);
                                continue w;
                            }
                            b.paint
                                    .setTextSize(XGameValue.data.System.FontSize);
                            int fh = (int) b.paint
                                    .measureText(m);
                            int fw = XGameValue.IsUserBitmapFont ? XGameValue.font
                                    .GetWidth(m)
                                    : XTOFont.GetHeight(m,
                                    b.paint);
                            if (!XGameValue.IsUserBitmapFont) {
                                b.drawText(m, bw, bh - fonHeight
                                                / 3 + 3,
                                        textColor,
                                        fonHeight,
                                        textType,
                                        teShadowColor);
                                b.updateBitmap();
                            } else {
                                b
                                        .drawBitmapText(
                                                m,
                                                bw,
                                                bh
                                                        - fonHeight,
                                                textColor,
                                                XGameValue.data.System.FontSize,
                                                XGameValue.font
                                                        .GetFont(m),
                                                textType,
                                                teShadowColor);
                                b.updateBitmap();
                            }
                            bw += fw;
                        }
                        ((Hashtable<String, Object>) b.tag)
                                .put(
                                        "text",
                                        XGameValue.system.string
                                                .GetString(data.stringIndex));
                    }

                    // The touch is consumed by clearing OnTouchDown, so within this frame no later
                    // sprite, of this button or another, fires for the same touch.
                    if (b.isSelected()
                            && XInput.OnTouchDown) {
                        XInput.OnTouchDown = false;
                        cmdButton(ii);
                    }
                } else if (data.type == 2) {

                    // The variable bitmap is rebuilt only when the value changes; here its width
                    // is the summed character width tw, not twice that as at load.
                    if (XGameValue.system.vars
                            .GetVar(data.varIndex) != (Integer) ((Hashtable<String, Object>) b.tag)
                            .get("text")) {

                        int vw = 0;

                        String t = XGameValue.system.vars
                                .GetVar(data.varIndex)
                                + "";
                        int tw = 0;
                        for (int c = 0; c < t.length(); c++) {
                            tw += XGameValue.data.System.FontSize;
                        }
                        vw = XGameValue.data.System.FontSize;
                        b.setBitmap(XBitmap.CBitmap(tw, vw));
                        b.paint.setTextSize(XGameValue.data.System.FontSize);
                        if (!XGameValue.IsUserBitmapFont) {
                            b.drawText(XGameValue.system.vars
                                            .GetVar(data.varIndex)
                                            + "", 0,
                                    -vw / 3 + 3,
                                    data.fontColor, XGameValue.data.System.FontSize,
                                    textType,
                                    teShadowColor);
                        } else {
                            XGameValue.font.DrawBitmapFontS(
                                    b,
                                    XGameValue.system.vars
                                            .GetVar(data.varIndex)
                                            + "",
                                    0,
                                    0 - vw, data.fontColor,
                                    textType,
                                    teShadowColor);
                        }
                        b.updateBitmap();
                        ((Hashtable<String, Object>) b.tag)
                                .put(
                                        "text",
                                        XGameValue.system.vars
                                                .GetVar(data.varIndex));
                    }
                    if (b.isSelected()
                            && XInput.OnTouchDown) {
                        XInput.OnTouchDown = false;
                        cmdButton(ii);
                    }
                } else if (data.type == 0) {

                    // The path is rebuilt the same way as in loadControls, so a change in the user
                    // string swaps the image.
                    String path = "Graphics/Other/"
                            + (data.isUserString ? XGameValue.system.string
                            .GetString(data.indexOfStr)
                            : data.image);
                    path = path.replace("//", "/").replace("\\\\", "/");
                    if (!path.equals(((Hashtable<String, Object>) b.tag).get("text"))) {
                        b.setBitmap(OBitmap.LoadBitamp(path));
                        ((Hashtable<String, Object>) b.tag).put("text", path);
                    }
                    // Image elements use IsSelectWithOpactiy for the hit test instead of
                    // isSelected; consuming the touch works as in the other cases.
                    if (b
                            .IsSelectWithOpactiy()
                            && XInput.OnTouchDown) {
                        XInput.OnTouchDown = false;
                        cmdButton(ii);
                    }
                }
                // Position is reapplied every frame from the element offset and the button origin,
                // so changing controlFathers[ii].x or y moves the whole button on the next update.
                int[] p = GetContrlPoint(data);
                b.x = p[0] + controlFathers[ii].x;
                b.y = p[1] + controlFathers[ii].y;
                if (!isvisible) {
                    b.visible = false;
                } else {
                    b.visible = true;
                }
            }

        }
    }
}
