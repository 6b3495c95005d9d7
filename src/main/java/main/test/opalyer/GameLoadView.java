/*
 * A loading screen that draws an animated progress bar while game data loads on a background
 * thread. When the surface is created and XGameValue.data is null, surfaceCreated loads the
 * bitmaps and starts two threads. RefreshThread moves the shown percentage, value, toward the
 * static Loadproess and redraws after each step. The initR thread builds the game data and font,
 * sets Loadproess to 100, and then waits. It waits until value reaches 100 and isGaming is true,
 * then posts to upDateHandler, which calls the registered OnLoadFinish.
 */
package main.test.opalyer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.orange.org_player_new_alone123.MainActive;

import es7xa.rt.XVal;

import game.data.DGameSystem;
import game.data.DMain;
import game.data.DSaveFile;
import game.scene.XSGame;

import java.math.BigDecimal;
import java.util.Random;

import main.rbrs.OBitmap;
import main.rbrs.OColor;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

public class GameLoadView extends SurfaceView implements SurfaceHolder.Callback
  {
    /**
     * The percentage currently drawn, starting at 1. The refresh thread raises it one step at a
     * time while it is not above Loadproess, and the loader waits for it to reach 100.
     */
    private int value;
    private String tip;
    private String tips[];
    private int width;
    private int height;
    private int colorFount;
    private SurfaceHolder sfh;
    private int screenH;
    private int screenW;
    private Bitmap backLoadPro;  //进度条的背景
    private Bitmap frontLoadPro; //进度条
    /**
     * Written by the loader thread (0 at start, 100 once loading succeeds) and read by the refresh
     * thread. Being static, it is shared by every instance of this view.
     */
    public static float Loadproess=0.0f;
    private Bitmap loadingBackground;
    private Bitmap[] loadingBitmap;
	private float zoomX;
	private float zoomY;
	private int bitmapIndex;//表示图片序号
    /**
     * Nothing here sets this flag. The loader thread keeps waiting after loading until another
     * caller sets it to true.
     */
    public boolean isGaming;
	private class RefreshThread extends Thread {
		@Override
		@SuppressWarnings("deprecation")
		@SuppressLint("WrongCall")
		public void run() {
			while (true) {
				try {
                    // Polled every 10 ms. Loadproess stays at 0 until loading ends, so the bar
                    // stays still. Once Loadproess is 100, value climbs one step per pass, from 1
                    // to 100 in about 100 passes, or roughly one second.
                    if((int)Loadproess>=value)//如果该进度小于系统需要载入的进度 调用onDraw刷新界面
                    {
                    	value++;
                        if(value <=100){
						onDraw();
                        }
                        // The loop ends only when both the drawn value and the loaded progress
                        // have reached 100. Exceptions are printed and the loop goes on.
                        if(value>=100&&Loadproess>=100.0f)break;
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /*
     * 重写surfaceChanged方法
     */
    @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
      
      {  
      }

    /*
     * 重写surfaceDestroyed方法
     */
      @Override
       public void surfaceDestroyed(SurfaceHolder holder)

       {
       }

      @Override
       public void surfaceCreated(SurfaceHolder holder)
        {
    	  // Bitmaps load and threads start only when no game data exists yet. Otherwise the fields
    	  // stay null, and Dispose would fail on them.
    	  if(XGameValue.data==null){
        	backLoadPro=OBitmap.LoadBitmapAssets(getResources(),"system/3.png");
        	frontLoadPro=OBitmap.LoadBitmapAssets(getResources(),"system/2.png");
    		if(XVal.isTV){
    			loadingBackground=OBitmap.LoadBitmapAssets(getResources(),"system/loading_background.png");//tv
    		}else {
    			loadingBackground=OBitmap.LoadBitmapAssets(getResources(),"system/loading_background_1.png");//背景图
			}
    		loadingBitmap=new Bitmap[2];
    		loadingBitmap[0]=OBitmap.LoadBitmapAssets(getResources(),"system/qg_run_01.png");//跑人动画1
    		loadingBitmap[1]=OBitmap.LoadBitmapAssets(getResources(),"system/qg_run_02.png");//跑人动画2
            // Started after the bitmaps are loaded, because onDraw reads them. The loader thread
            // is a daemon, so it does not keep the process alive.
            new RefreshThread().start();//开启更新界面的线程
			Thread t=new Thread(initR);
			t.setDaemon(true);
			t.start();
    	      }
        }
      /**
       * 舍入float类位数（一般是小数点后位数）
       * 
       * @param f
       *            要舍入的float
       * @return 舍入完的float
       */
      public float RoundFloat(float f) {
          BigDecimal b = new BigDecimal(f);
          // Rounds half-up to three decimals through BigDecimal. For example, 2.71828f becomes
          // 2.718.
          return b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
      }
      public GameLoadView( Context context)
        {
              super(context);
              this.Init();
        }
      public GameLoadView( Context context, AttributeSet attrs)
        {
       		  super(context, attrs);
       		  this.Init();
        }
      public GameLoadView( Context context, AttributeSet attrs, int defStyle)
        {
              super(context, attrs, defStyle);
              this.Init();
        }
      /*
       * 初始化
       */
      public void  Init()
        {
    	  sfh = this.getHolder();
          sfh.addCallback(this);
          // screenW takes XVal.SHeight and screenH takes XVal.SWidth. The zoom factors scale a 540
          // by 960 layout, so an SHeight of 1080 gives zoomX = 2.0.
          screenW=XVal.SHeight;
          Log.d("WEB", "screenW"+screenW);
          screenH=XVal.SWidth;
          Log.d("WEB", "screenH:"+screenH);
          width=540;
          height=960;
          zoomX=screenW*1.0f/(width*1.0f);
          zoomY=screenH*1.0f/(height*1.0f);
          colorFount=new OColor(114,75,43).GetColor();
          value=1;
          bitmapIndex=0;
          tips = new String[]{
  				 "小提醒:确定键可以推进剧情哦",
  	             "小提醒：按down键可以呼叫操作说明哦",
  	             "小提醒:QAQ一定要记得多存盘啊" };
          Random rd=new Random();
          // One of the three tips is picked at random once, at construction, and stays for every
          // frame.
          tip=tips[rd.nextInt(3)];
        }
        /**
         * A no-argument overload called from RefreshThread, not the View's onDraw(Canvas). It is
         * synchronized so two frames never lock the surface at once.
         */
        public synchronized void onDraw()
         { 
        	
              Canvas canvas=sfh.lockCanvas();
              try{
                  Paint paint=new Paint();  
				  paint.setAntiAlias(true);  
				  
                Matrix loadingBackgroundMatrix=new Matrix();
                // Stretches the background so its width matches screenH and its height matches
                // screenW, whatever its aspect ratio.
                float loadingBackgroundScaleMutiX=screenH*1.0f/(loadingBackground.getWidth()*1.0f);
                float loadingBackgroundScaleMutiY=screenW*1.0f/(loadingBackground.getHeight()*1.0f);
                loadingBackgroundMatrix.postScale(loadingBackgroundScaleMutiX, loadingBackgroundScaleMutiY);
                canvas.drawBitmap(loadingBackground, loadingBackgroundMatrix, paint);
                // Uniform scale that makes the bar one third of screenH wide. A 640-pixel-wide
                // bitmap with screenH 960 gives 0.5, so the bar is drawn 320 pixels wide.
                float loadProBackScaleMuti=screenH*1.0f/(backLoadPro.getWidth()*1.0f)/3.0f;
                Matrix backMatrix = new Matrix();  
                backMatrix.postScale(loadProBackScaleMuti,loadProBackScaleMuti);  
                // Horizontal layout offsets are multiplied by zoomY and vertical ones by zoomX.
                // The bar, text and sprite all use this same pairing, so they stay aligned.
                backMatrix.postTranslate(320*zoomY, 430*zoomX);  
                canvas.drawBitmap(backLoadPro, backMatrix, paint);

				//绘制进度值条
				float drawValue = (float) value / 100.0f;
				Matrix frontMatrix = new Matrix();
				// Only the horizontal scale follows progress. At value 50, drawValue is 0.5 and
				// the front bar covers half the width of the back bar.
				frontMatrix.setScale(loadProBackScaleMuti * drawValue, loadProBackScaleMuti);
				frontMatrix.postTranslate(320 * zoomY, 430 * zoomX);
				canvas.drawBitmap(frontLoadPro, frontMatrix, paint);

				//绘制数字
				int textSize = MainActive.dipTopx(12);
				paint.setTextSize(textSize);
				paint.setColor(colorFount);
				float toZeroX = 650 * zoomY;
				// Places the text baseline so the text sits vertically centred inside the scaled
				// bar height, using 0.9 of the text size as an approximate ascent.
				float toZeroY = 430*zoomX+(frontLoadPro.getHeight()*loadProBackScaleMuti-textSize)/2+textSize*0.9f;//数值的纵坐标
				canvas.drawText(value + "%", toZeroX , toZeroY , paint);//数值。
                //绘制tips
                paint.setTextSize(textSize);
                paint.setColor(colorFount);
                // Roughly centres the tip by treating each character as textSize wide. The "Tips:"
                // prefix is left out of that estimate.
                toZeroX=(screenH-(tip.length()*textSize))/2f;
                toZeroY=500*zoomX;
                canvas.drawText("Tips:"+tip, toZeroX, toZeroY, paint);
                //绘制动画

				Bitmap b1 = loadingBitmap[bitmapIndex];
                Matrix bit1Matrix = new Matrix();
                float bit1ScaleMuti=screenH*1.0f/(b1.getWidth()*1.0f)/10.0f;
                bit1Matrix.postScale(bit1ScaleMuti,bit1ScaleMuti);
                // Centres the sprite on (490*zoomY, 290*zoomX), shifting left by half its scaled
                // height and up by half its scaled width.
                bit1Matrix.postTranslate(490*zoomY-(b1.getHeight()/2)*bit1ScaleMuti, 290*zoomX-(b1.getWidth()/2)*bit1ScaleMuti);
                canvas.drawBitmap(b1, bit1Matrix, paint);
                // Switches between the two running frames on each draw, so the figure changes once
                // per percentage step.
                if(bitmapIndex==0) {
					bitmapIndex=1;
				} else{
					bitmapIndex=0;
				}
                    
                
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                   // Runs even when drawing throws, so the locked canvas is always released.
                   sfh.unlockCanvasAndPost(canvas);
             }
                  
       }
        //检查运行数据是否被清除，被清除时重新载入数据
   	Runnable initR = new Runnable(){
        public void run() {
            //首先判断是否需要重载数据
            if (XGameValue.data == null) {
                // Runs only when no data is present. Progress is reset so the refresh thread holds
                // the bar until loading ends.
                Loadproess = 0;
                XGameValue.data = new DMain();
                XGameValue.isHD = false;
                try
                   {
                     // A failure here is printed and loading continues.
                     XSGame.PostURL(4001);
                   }
                   catch (Exception e)
                   {
                       e.printStackTrace();
                   }
                  XGameValue.system = new DGameSystem();
                  //载入数据文件
                  DSaveFile.LoadVarsEx();
                  try
                  {
                       	//设置字体
                         XGameValue.font=new XTOFont(XGameValue.data.System.FontName,
     							XGameValue.data.System.FontSize);
                  }
                  catch (Exception e){
                       // If font creation fails, the game exits and returns before the handler
                       // message, so OnFinish is never called.
                       e.printStackTrace();
                       OrgPlayerActivity.ExitGame();
                       return;
                  }
                  if (XGameValue.font.DataIs == false){
                        OrgPlayerActivity.ExitGame();
                        return;
                  }else{
                        //字体判定
                        XGameValue.hotPath.GetMaxWidth(); 
                        XGameValue.font.Dispose();
                        XGameValue.font=null;
                        if(XGameValue.IsUserBitmapFont){
     				    XGameValue.font = new XTOFont(XGameValue.data.System.FontName,XGameValue.data.System.FontSize);
     			     }else{
     				    XGameValue.font = new XTOFont(XGameValue.data.System.FontName);
     			    }
                        XVal.IsUserBitmapFont = XGameValue.IsUserBitmapFont;
  					// Truncated to int. A font size of 24 with a FontZoom of 1.5 gives 36.
  					XGameValue.CurFontSize = (int) (XGameValue.data.System.FontSize*XGameValue.FontZoom);
  					XVal.FONT_COLOR = XGameValue.data.System.FontUiColor;
  					XVal.FONT_SIZE = XGameValue.data.System.FontSize;

	                  Loadproess=100.0f;
					//这里给100   等待绘制线程把剩下的几个百分比绘制完成
					while(true){
	                      try {
	                           Thread.sleep(300);
	                       } catch (InterruptedException e) {
	                             e.printStackTrace();
	                       }
	                  	// Checked every 300 ms. It needs the refresh thread to have drawn 100% and
	                  	// an outside caller to have set isGaming.
	                  	if(Loadproess>=100.0f&&value>=100&&isGaming) {
						      break;
	                       }
	                }
                }
	        
                // Sent only from the reload branch. When data already existed, no finish event is
                // posted.
                upDateHandler.sendMessage(upDateHandler.obtainMessage());
            }
        }
    };
    	/**
    	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so
    	 * OnFinish runs there rather than on the loader thread.
    	 */
    	Handler upDateHandler = new Handler() {  
            public void handleMessage(Message msg) {
            	if(finishLoad!=null)
            	{
            		finishLoad.OnFinish();
            	}
            }
    	};
    	/**
    	 * While this is null, the finish message is dropped without effect.
    	 */
    	public OnLoadFinish finishLoad;
    	public void SetFinishEvent(OnLoadFinish event)
    	{
    		this.finishLoad=event;
    	}
		@SuppressLint("NewApi")
		public void Dispose(){
			// Assumes surfaceCreated loaded every bitmap. It should run after the refresh thread
			// has stopped, since onDraw reads these bitmaps.
			backLoadPro.recycle();
			backLoadPro=null;
			frontLoadPro.recycle();
			frontLoadPro=null;
			loadingBackground.recycle();;
			loadingBackground=null;
			loadingBitmap[0].recycle();
			loadingBitmap[0]=null;
			loadingBitmap[1].recycle();
			loadingBitmap[1]=null;
			loadingBitmap=null;
			setEnabled(false);
			setFocusable(false);
			 // 隐藏当前视图
	        setAlpha(0.0f);
			
		}
    	/**
    	 * Callback fired once through upDateHandler after loading and the waiting conditions
    	 * complete.
    	 */
    	public interface OnLoadFinish
    	{
    		public void OnFinish();
    	}
}
