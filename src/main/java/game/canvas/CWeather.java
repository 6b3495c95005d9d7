/*
 * Animates a weather layer of falling sprites for storm, rain or snow. Init must run first: it
 * creates the max sprites, builds the colours and draws one small bitmap per weather type.
 * SetWeatherType picks the matching bitmap and shows all sprites with it. update is called each
 * frame: it moves and fades every sprite and moves any faded or off-screen sprite to a random spot
 * at full opacity. ox and oy shift both the visible bounds and the respawn area.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import es7xa.rt.XBitmap;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import ex7xa.game.scene.SBase;

import main.rbrs.OColor;

public class CWeather extends SBase {
    private Bitmap bitmap = null;
    private Bitmap storm_bitmap, rain_bitmap, snow_bitmap;
    /**
     * max is the sprite count and the array size; type 0 stops update from moving anything.
     */
    private int type, max;
    private int ox, oy;
    private int color1, color2 ,color3;
    private XSprite sprites[];

    public CWeather(int type, int max, int ox, int oy, XViewport v) {
        this.type = type;
        this.max = max;
        this.ox = ox;
        this.oy = oy;
        // Only the array is allocated here; the sprites stay null until Init.
        sprites = new XSprite[max];
    }

    /** 建立雨 */
    private void rain_init() {
        rain_bitmap = XBitmap.CBitmap(3, 30);
        Canvas c = new Canvas(rain_bitmap);
        Paint paint = new Paint();
        paint.setColor(color3);
        // A 1px-wide, 27px-tall streak inside a 3 by 30 bitmap.
        c.drawRect(new Rect(1, 1, 2, 28), paint);
    }

    /** 建立雪 */
    private void snow_init() {
        snow_bitmap = XBitmap.CBitmap(6, 6);
        Canvas c = new Canvas(snow_bitmap);
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        paint.setColor(color1);
        paint2.setColor(color2);
        c.drawRect(new Rect(0, 1, 6, 4), paint2);
        c.drawRect(new Rect(1, 0, 4, 6), paint2);
        c.drawRect(new Rect(1, 2, 4, 2), paint);
        c.drawRect(new Rect(2, 1, 2, 4), paint);
    }

    /** 建立风暴 */
    private void storm_init(){
        storm_bitmap = XBitmap.CBitmap(34, 64);
        Canvas c = new Canvas(storm_bitmap);
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        paint.setColor(color1);
        paint2.setColor(color2);
        // Rows are 2px tall and shift 1px left per row, so 32 rows give a diagonal streak running
        // from the top right down to the bottom left.
        for (int i = 0; i < 32; i++) {
            c.drawRect(new Rect(33-i,i*2,33-i+1,i*2+2), paint2);
            c.drawRect(new Rect(33-i-1,i*2,33-i+1,i*2+2), paint);
            c.drawRect(new Rect(33-i-2,i*2,33-i+1,i*2+2), paint2);
        }
    }

    @Override
    public void Init() {
        // Sprites start hidden with a blank 30 by 30 bitmap at z 4999, so nothing shows until
        // SetWeatherType assigns a weather bitmap.
        for (int i = 0; i < max; i++) {
            sprites[i] = new XSprite(XBitmap.CBitmap(30, 30));
            sprites[i].setZ(4999);
            sprites[i].visible = false;
            sprites[i].opacity = 1;
        }
        color1 = new OColor(255,255,255,255).GetColor();
        color2 = new OColor(255,255,255,128).GetColor();
        color3 = new OColor(150,180,220,255).GetColor();
        // Colours are set before these draw calls, which paint with them.
        storm_init();
        snow_init();
        rain_init();
    }

    /** 设定天气类型 0默认 1风暴 2雨 3雪 */
    public void SetWeatherType(int t) {
        int minT = 0;
        int maxT = 4;
        // Values outside 0 to 4 fall back to 0; any type other than 1 to 3 selects no bitmap,
        // leaving the sprites as they were.
        if (t>=minT&&t<=maxT) {
            type = t;
        }else{
            type = 0;
            bitmap = null;
        }
        if (type == 1) {
            bitmap = storm_bitmap;
        }else if (type == 2) {
            bitmap = rain_bitmap;
        }else if (type == 3) {
            bitmap = snow_bitmap;
        }else{ bitmap = null; }
        for (int i = 0; i < max ; i++) {
            if(bitmap!=null) {
                sprites[i].visible = true;
                sprites[i].setBitmap(bitmap);
            }
        }
    }

    @Override public void dispose() {
        Bitmap b = null;
        // Only sprites that hold a bitmap are disposed; Init must have run, since a null slot here
        // throws.
        for (int i = 0;i<max;i++) {
            b = sprites[i].getBitmap();
            if (b!=null) {
                sprites[i].dispose();
            }
        }
    }

    @Override public void update() {
        if (type!=0) {
            // The loop stops at the first null slot, so before Init nothing moves.
            for (int i = 0; i < max && sprites[i] != null; i++) {
                switch(type) {
                    case 1://风暴
                        sprites[i].x -= 8;
                        sprites[i].y += 16;
                        // From full opacity a storm sprite drops below 0.25 after 16 frames (1 -
                        // 16 * 0.047 = 0.248); rain needs 25 and snow 69.
                        sprites[i].opacity -= 0.047;
                        if (sprites[i].opacity<=0) {sprites[i].opacity=0;}
                        break;
                    case 2://雨
                        sprites[i].y += 16;
                        sprites[i].opacity -= 0.031;
                        if (sprites[i].opacity<=0) {sprites[i].opacity=0;}
                        break;
                    case 3://雪
                        sprites[i].x -= 2;
                        sprites[i].y += 8;
                        sprites[i].opacity -= 0.011;
                        if (sprites[i].opacity<=0) {sprites[i].opacity=0;}
                        break;
                }

                // Bounds are checked relative to the origin: up to 50px left, 150px past the right
                // edge and 300px above the top, but not below the bottom.
                int sx = sprites[i].x - ox;
                int sy = sprites[i].y - oy;
                // Respawn spreads x across
                // twice the screen width starting 50px left of the origin.
                if (sprites[i].opacity < 0.25 || sx < -50 || sx > XVal.GWidth + 150 || sy < -300 || sy > XVal.GHeight) {
                    sprites[i].x = (int) (Math.random() * XVal.GWidth * 2 - 50) + ox;
                    sprites[i].y = (int) (Math.random() * XVal.GHeight) + oy;
                    sprites[i].opacity = 1;
                }
            }
        }
    }
}
