/*
 * Loads images as Android Bitmaps from game files, full paths, byte arrays, app resources and
 * assets, and mostly turns failures into null or a fallback bitmap instead of throwing. Game-file
 * loads follow the same isNew split as the audio code. They read either a path under
 * XGameValue.GamePath with endIndex appended, or a bitmap from XGameValue.stos.getBitmap. The
 * other helpers scale by XVal.SZoom or to a set size, compute decode sample sizes, lay masks and
 * layers over a base, crop to a circle, cut a nine-part grid and write compressed images to disk.
 * Zoom(Bitmap) and createScaleBitmap recycle their input, so callers must not reuse the bitmap
 * they passed in.
 */
package main.rbrs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XVal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

public class OBitmap {//图片转换类
	/**
	 * Suffix appended to file names in LoadBitamp and in the two-argument LoadBitampAllPath, but
	 * not in the one-argument LoadBitampAllPath.
	 */
	static String endIndex="0";

	public static InputStream Byte2InputStream(byte[] bytes){//byte数组转input数组
		return new ByteArrayInputStream(bytes);

	}
	public static byte[] BitmapToBytes(Bitmap bmp){//bitmap转byte数组
		try{
			ByteArrayOutputStream out=new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value 100 has no effect; the method returns null for
		    // a null bitmap or when memory runs out while encoding.
		    bmp.compress(Bitmap.CompressFormat.PNG, 100,out);
		    return out.toByteArray();
		}catch(Exception ex){
			ex.printStackTrace();
		    return null;
		}catch(OutOfMemoryError err){
			err.printStackTrace();
		    return null;
		}
	}
	public static Bitmap InputStream2Bitmap(InputStream is){//input数组转bitmap
		// BitmapFactory returns null when the stream holds no image it can decode.
		return BitmapFactory.decodeStream(is);
	}
	
	
	public static Bitmap LoadBitamp(String filename) {
        Bitmap Screen;
        BitmapFactory.Options option;
        try {
            Log.d("WEB", "fileName:" + filename);
            // "hotPath.png" is always read from the game path, even when isNew sends other names
            // to stos.
            if (!XGameValue.isNew || filename.equals("hotPath.png")) {
                File file = new File(XGameValue.GamePath + filename + endIndex);
                if (file.exists()) {
                    // Decode options come from autoOptions applied to what OWRFile.GetFileEnd
                    // returns for the name, so the color format depends on the extension text.
                    option = autoOptions(OWRFile.GetFileEnd(filename));
                    Screen = BitmapFactory.decodeFile(XGameValue.GamePath + filename + endIndex, option);
                } else {
                    Screen = null;
                }
            } else {
                // Backslashes are turned into forward slashes before the name is looked up in
                // stos.
                filename = filename.replace('\\', '/');
                Screen = XGameValue.stos.getBitmap(filename);
            }
            return Screen;
        } catch (Exception ex) {
            // Only an Exception lands here, and it returns XBitmap.CBitmap(1, 1) as a placeholder.
            // An OutOfMemoryError is not caught, and a missing file returns null rather than the
            // placeholder.
            Log.e("WEB", "fileName:" + filename);
            return XBitmap.CBitmap(1, 1);
        }
		
	}
	public static Bitmap LoadBitampAllPath(String FileName){//读完整路径图片文件
		try{
           // This overload uses the path as given, without endIndex, and falls back to
           // DRemberValue.LoadBitmap instead of returning null.
           if(new File(FileName).exists()){
             return BitmapFactory.decodeFile(FileName);
           }else{
        	   return DRemberValue.LoadBitmap;
           }
		}catch(Exception ex){
			return DRemberValue.LoadBitmap;
		}catch(java.lang.OutOfMemoryError err){
			return DRemberValue.LoadBitmap;
		}
	}
	//读取完整图片路径，缓冲设置
	public static Bitmap LoadBitampAllPath(String FileName,BitmapFactory.Options BO){
		Bitmap tTemps=null;
		try{
           // Returns null when the file is missing, decoding fails or memory runs out; a null BO
           // decodes with default options.
           if(new File(FileName+endIndex).exists()){
        	  if(BO==null){
        		 tTemps= BitmapFactory.decodeFile(FileName+endIndex);
        	  }else{
        		 tTemps= BitmapFactory.decodeFile(FileName+endIndex,BO);
        	  }
           }
		}catch(java.lang.OutOfMemoryError err){
         	return null;
		}catch(Exception ex){
		}
		return tTemps;
	}
	public static Bitmap LoadBitmap( byte data[] ){//读取byte数组图片
		Bitmap tTemp = null;
		try{
			// A null array throws NullPointerException, which is caught below, so the result is
			// null then, just as for data BitmapFactory cannot decode.
			tTemp=BitmapFactory.decodeByteArray(data,0,data.length);
		}catch(OutOfMemoryError err){
		}catch(Exception ex){
			Log.e("WEB","资源文件已近损坏");
		}
		return tTemp;
	}
    //读取bitmap方法，多加文件头格式设置
	public static Bitmap LoadBitmap(Resources tResources,int name){//读取bitmap图片资源文件
		Bitmap tTemp = null;
	    try{
           // An empty string matches no extension in autoOptions, so no preferred config is set
           // and only the purgeable flags apply.
           tTemp= BitmapFactory.decodeResource(tResources, name,autoOptions(""));
	    }catch(Exception ex){
	    }
		return tTemp;
    }
	public static Bitmap LoadBitmapAssets(Resources tResources,String name){//读取assets图片资源文件
		Bitmap tTemp = null;
	     try
	      {
	    	// A missing asset name and running out of memory both give null.
	    	tTemp= BitmapFactory.decodeStream(tResources.getAssets().open(name));
	      }catch(Exception err){
	      }catch(OutOfMemoryError err){
	      }
	     return tTemp;
  }

	//图片缩放
    public static Bitmap Zoom(Bitmap source){
    	if(source==null)return null;
        int width=source.getWidth();
    	int height=source.getHeight();
        // Bitmaps one pixel or less on a side are returned unchanged and are not recycled.
        if(width<=1||height<=1)return source;
        Matrix matrix=new Matrix();
        matrix.postScale(XVal.SZoom,XVal.SZoom);
        // Output size is the source size times XVal.SZoom, truncated: a 200x100 source at SZoom
        // 1.5 gives 300x150.
        float rx=width*XVal.SZoom;
        float ry=height*XVal.SZoom;
        try{
        	Bitmap result=Bitmap.createBitmap((int)rx, (int)ry, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(result);
            Paint paint=new Paint();
            canvas.drawBitmap(source, matrix, paint);
            // The source is recycled once drawn, so callers must use only the returned bitmap; if
            // createBitmap throws an Exception, the source is kept and null is returned.
            source.recycle();
        	return result;
        }catch(Exception ex){
        	return null;
        }
    }
    //图片缩放
    public static Bitmap Zoom(Bitmap source,float setwidth,float setheight) {
    	// With no source, a blank transparent ARGB_8888 bitmap of the scaled target size is
    	// returned: a 100x50 target at SZoom 2 gives 200x100.
    	if(source==null)return Bitmap.createBitmap((int)(XVal.SZoom*setwidth), (int)(XVal.SZoom*setheight), Bitmap.Config.ARGB_8888);
    	
    	int width=source.getWidth();
    	int height=source.getHeight();
    	
    	if(width<=1||height<=1)return source;
        Matrix matrix=new Matrix();
        float nw=source.getWidth();
        float nh=source.getHeight();
        //画布与原图片的比例
        float cw=XVal.SZoom*setwidth/nw;
        float ch=XVal.SZoom*setheight/nh;
        // Separate x and y factors stretch the image to SZoom times the target size, ignoring
        // aspect ratio. A 100x50 source with a 200x200 target at SZoom 1 scales by 2 and 4, and
        // the source is not recycled.
        matrix.postScale(cw,ch );
        return Bitmap.createBitmap(source, 0, 0, (int)nw, (int)nh, matrix, true);
    } 
    
    //图片重叠
    public static Bitmap addBitmap(Bitmap bm,int newwidth){//前景
		int height = bm.getHeight();
    	try{
			//背景
    		Bitmap newbm = Bitmap.createBitmap(newwidth, height, bm.getConfig());
    		Canvas canvas = new Canvas(newbm);//画板
			//在给定的位置绘制位图
    		canvas.drawBitmap(bm, 0,0, null);
    		// The widened copy, with its extra width left empty, is returned only when bm is
    		// narrower than newwidth; otherwise the original bm comes back.
    		if(bm.getWidth()<newwidth){
    			bm=newbm;
    		}
    	}catch(Exception e) {
    	    e.printStackTrace();
    	}
		return bm;
	}
    
	/**
	 * 根据指定的最大尺寸计算出合适的比例
	 * @param options 参数
	 * @param maxNumOfPixels 最大像素
	 * @param minSideLength 最小边尺寸
	 * @return 比例
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels: a
		// 4000x3000 image with a limit of 1,000,000 gives ceil(sqrt(12)) = 4. upperBound is the
		// largest factor that keeps both sides at least minSideLength, and 128 is used when
		// minSideLength is -1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When both limits are given the upper bound is returned, and when only the pixel limit is
		// given the lower bound is; so the 4000x3000 example with minSideLength -1 returns 4.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	/**
     * 自动计算缩放倍数
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small factors are rounded up to a power of two (3 becomes 4, 5 becomes 8), and larger
        // ones up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    /**
	 * 根据指定的新图的宽和高，创建一个新的Bitmap对象<br>
	 * 如果原图的尺寸和新图的尺寸相同，则直接返回原图<br>
	 * 该方法会回收掉原图
	 * @param origin 原图
	 * @param newWidth 新图的宽
	 * @param newHeight 新图的高
	 * @return 新的Bitmap对象
	 */
    private static Bitmap createScaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        // filter is false, so scaling picks the nearest pixel with no smoothing.
        Bitmap result = Bitmap.createScaledBitmap(origin, newWidth, newHeight, false);
        if (result != origin) {     // 如果新的Bitmap对象不是原来的Bitmap对象，则回收原图
            origin.recycle();
        }
        return result;
    }
    /**
     * 将mast中不为0的像素覆盖到原图的副本上
     * @param Canvas
     * @param mast
     * @return 
     */
     public static Bitmap cutBimmaps(Bitmap Canvas,Bitmap mast) {
    	        int width=Canvas.getWidth();
            	int height=Canvas.getHeight();
            	
            	int maskWidth=mast.getWidth();
            	int maskHeight=mast.getHeight();
            	
     
                // Works on a mutable ARGB_8888 copy, so the input bitmap named Canvas stays
                // unchanged.
                Bitmap originalLogoBmp= Canvas.copy(Bitmap.Config.ARGB_8888, true);
           
                for (int xx = 0; xx<width  ; xx++) {
                        for (int yy = 0; yy<height; yy++) {
                        	// Only the area covered by both bitmaps is touched; a mask larger than
                        	// the base is clipped to the base size.
                        	if(xx<maskWidth&&yy<maskHeight){
                                int pixel = mast.getPixel(xx, yy);
                                //判断主题的不透明度
                                if (pixel!=0) {
                                	try{
                                        originalLogoBmp.setPixel(xx, yy, pixel);
                                	}catch(Exception ex){
                                		ex.printStackTrace();
                                	}
                                }
                        	}
                        }
                }
                return originalLogoBmp;
        }
	/**
	 * 按限制的宽和高采样读取图片文件，再拉伸到该尺寸
	 * @param pathname 图片路径
	 * @param reqWidth 新图的宽
	 * @param reqHeight 新图的高
	 * @return new Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromFd( String pathname,
			int reqWidth, int reqHeight) {
		// 获取Options
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置inJustDecodeBounds属性为true，系统不为创建Bitmap对象分配内存，但是其可以获取内容
		// 的尺寸
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
		// null.
		BitmapFactory.decodeFile(pathname, options);
		// 调用前面定义的方法计算inSampleSize的值
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
		// 使用前面计算好的inSampleSize的值再次解析图片
		options.inJustDecodeBounds = false;

		Bitmap img = BitmapFactory.decodeFile(pathname, options);
		if(img==null)return null;
		// The sampled image is then stretched to exactly reqWidth by reqHeight, ignoring aspect
		// ratio, and the intermediate bitmap is recycled; a missing or undecodable file gives
		// null.
		img=createScaleBitmap(img,reqWidth,reqHeight);
		return img;
	}
	/**
	 * 根据限制的宽和高来计算Bitmap的缩放比例
	 * @param options 选项
	 * @param reqWidth 限制的宽
	 * @param reqHeight 限制的高
	 * @return 缩放比例
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;


		// Example: a 2000x1000 image with a 300x300 limit has halves of 1000 and 500. Factor 1
		// passes since both are above 300, so it becomes 2. Then 500/2 = 250 is not above 300, so
		// 2 is returned and the decode is 1000x500.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

		}
		return inSampleSize;
	}
	public static int getColorAlpha(int color) {
		// The unsigned shift keeps the result in 0–255: 0x80FF0000 gives 128.
		return (color & 0xff000000) >>> 24;
    }

	public static Bitmap mergeBitmap(Bitmap topBit,Bitmap bottomBit[]){
		try{
			long ltime=System.currentTimeMillis();
			// topBit must be mutable; otherwise the Canvas constructor throws, the exception is
			// caught and topBit is returned as it was.
			Canvas canvas = new Canvas(topBit);
			int tCount=0;
			for(int i=0;i<bottomBit.length;i++){
				if(bottomBit[i]!=null){
					// Layers are drawn at the origin in array order, each over topBit and the
					// layers before it; null entries are skipped.
					canvas.drawBitmap(bottomBit[i], 0, 0, null);
					tCount++;
				}
			}
			// Logs the elapsed milliseconds and the number of layers drawn.
			Log.d("WEB", "时间差:"+(System.currentTimeMillis()-ltime)+"个数:"+tCount);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return topBit;
	}
	
	/**
     * 压缩图片，并且保存
     */
    
    public static void saveALLPathBmp(String path,Bitmap bmp,Bitmap.CompressFormat format){
    	//磁盘文件
    	try{

    		try{
    	        String tPathname=path;
    	        // Colons and question marks are removed from the whole path before the file is
    	        // created.
    	        tPathname=tPathname.replaceAll(":", "");
    	        tPathname=tPathname.replaceAll("\\?", "");
				File file =  new File(tPathname );

		        if(!file.exists()){
		        	file.createNewFile();
		        }

        		FileOutputStream fos = new FileOutputStream(file);
        		// Quality 100 matters only for lossy formats; PNG ignores it.
        		bmp.compress(format, 100,fos);
				//压缩位图bitmap到输出流FileOutputStream中
        		fos.close();
        		//关闭流
    		}catch(IOException e){
    			Log.d(null,e.getLocalizedMessage());
    			Log.d(null,e.getMessage());
    		 } 
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
      }
    public static void saveBmp(String path,Bitmap bmp,Bitmap.CompressFormat format){
    	//磁盘文件
    		try {
             // The path is relative to XGameValue.GamePath, and the colon and question-mark
             // removal runs on the combined path, GamePath part included.
             String fullPath=XGameValue.GamePath+path;
             fullPath=fullPath.replaceAll(":", "");
             fullPath=fullPath.replaceAll("\\?", "");
		        File file =  new File(fullPath );
		        if(!file.exists()){
		        	file.createNewFile();
		        }
        		FileOutputStream fos = new FileOutputStream(file);
        		bmp.compress(format, 100, fos); 
				//压缩位图bitmap到输出流FileOutputStream中
        		fos.close();
				//关闭流
     		} catch (IOException e) {
     			// Only IOException is caught here; other exceptions reach the caller.
     			Log.d(null,e.getLocalizedMessage());
     			Log.d(null,e.getMessage());
     		} 

      }

      /**
 	 * 将图片按左、上、右、下边距分割成多个块<br>
 	 * @param wLength 图片分成几列
 	 * @param hLength 图片分成几行
 	 * @return 
 	 */
      public static List<Bitmap> split(Bitmap origin, int wLength, int hLength,int left,int top,int right,int bottom) {
      		// Builds a nine-part grid: rows 0, 1 and 2 take the top, middle and bottom bands, and
      		// columns 0, 1 and 2 the left, middle and right, added row by row. For a 100x60 image
      		// with all margins 10, the center piece starts at (10,10) and is 80x40.
      		List<Bitmap> list = new ArrayList<Bitmap>(wLength * hLength);
      		int width = origin.getWidth();
      		int height = origin.getHeight();
  			int block_width=0;
  			int block_height=0;
      		int offset_x = 0;
      		int offset_y = 0;
      		// A row or column index above 2 keeps size 0, and so does a zero margin. createBitmap
      		// rejects a zero width or height with IllegalArgumentException, so wLength and hLength
      		// must be at most 3 and the margins in use positive.
      		for (int i = 0; i < hLength; i++) {
      			for (int j = 0; j < wLength; j++) {
      				block_width=0;
      				block_height=0;
      				offset_x=0;
      				offset_y=0;
      				//以y轴为单位判断
      				if(i==0){
      					offset_y=0;
      					block_height=top;
      				}else if(i==1){
      					offset_y=top;
      					block_height=height-(top+bottom);
      				}else if(i==2){
      					offset_y=height-(bottom);
      					block_height=bottom;
      				}
      				//以x轴为单位判断
      				if(j==0){
      					offset_x=0;
      					block_width=left;
      				}else if(j==1){
      					offset_x=left;
      					block_width=width-(left+right);
      				}else if(j==2){
      					offset_x=width-right;
      					block_width=right;
      				}
      				list.add( Bitmap.createBitmap(origin, offset_x, offset_y, block_width,block_height) );
      			}
      		}
	
      		return list;
      }
      	   
	public static Bitmap zoom(Bitmap bitmap,int x,int y){
		Matrix mt=new Matrix();
		// Scales to exactly x by y with filtering: a 100x50 bitmap with x=50 and y=50 uses factors
		// 0.5 and 1.0. The input is not recycled.
		mt.postScale((x*1.0f)/bitmap.getWidth()*1.0f, (y*1.0f)/bitmap.getHeight()*1.0f);
		return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), mt,true);
	}
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		float roundPx;
		float left=0,top=0,right=width,bottom=height;
		float dst_left=0,dst_top=0,dst_right=width,dst_bottom=height;
		// Tall or square images keep their top square and wider ones their centered square; for
		// example, 300x200 crops columns 50 to 250 into a 200x200 output with radius 100.
		if (width <= height) {
		// The halving is integer division, so an odd side such as 101 gives a radius of 50.
		roundPx = width / 2;
		bottom=width;
		right=width;
		height=width;
		dst_bottom = width;
		dst_right=width;
		} else {
		float clip = ( width- height)  / 2 ;
		left=clip;
		right = width - clip;
		bottom = height;
		width = height;
		dst_right = height;
		dst_bottom = height;
		roundPx = height / 2;
		}
		
		Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
		final RectF rectF = new RectF(dst);
		
		paint.setAntiAlias(true);
		
		// The output starts fully transparent, and the opaque rounded rect marks the area SRC_IN
		// keeps. So only bitmap pixels inside the circle remain, and the color 0xff424242 itself
		// never shows.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	static BitmapFactory.Options autoOptions(String Decode){
		BitmapFactory.Options ZLoadBitmap=new BitmapFactory.Options();
		// indexOf(...) > 0 needs the match after the first character, so a name starting with
		// "png" is not recognized. PNG names get ARGB_8888, JPG names get RGB_565 at half the
		// memory per pixel, and other names keep the default config.
		if(		Decode.indexOf("png")>0
			  ||Decode.indexOf("PNG")>0){
			ZLoadBitmap.inPreferredConfig=Bitmap.Config.ARGB_8888;//png加载
        }else if(Decode.indexOf("jpg")>0
        	  ||Decode.indexOf("JPG")>0
        	  ||Decode.indexOf("JPGE")>0){
        	ZLoadBitmap.inPreferredConfig=Bitmap.Config.RGB_565;//jpg 加载
        }
        // The purgeable and input-shareable flags are set for every name, matched or not.
        ZLoadBitmap.inPurgeable = true;
		
		
		
		ZLoadBitmap.inInputShareable = true;
		return ZLoadBitmap;
	}
}
