/*
 * Builds a heat-map image of how many text lines reach each character column, row by row. addHot
 * strips control codes from a message, splits it on "\N" line breaks, and raises a counter for
 * every column each line covers. makeHotPath then paints those counters as 20-pixel colored cells
 * and saves the PNG. If the image already exists at construction it is loaded instead, and both
 * methods return at once. Font widths are tallied separately in fh, and GetMaxWidth copies the
 * most frequent one into OneWidth.
 */
package main.hot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.OColor;
import main.rbrs.XGameValue;

public class HotPath
{
	public String name="hotPath"+".png";
	/**
	 * One DataA per text row; its ha list holds per-column hit counts.
	 */
	public List<DataA> hha=new ArrayList<DataA>();
	public List<FontWidth> fh=new ArrayList<FontWidth>();
	public Bitmap bitmap;
	public boolean isBitmapExist;
	public int OneWidth = 1;
	public int OneHeight = 1;
	
	
	
	@SuppressWarnings("unused")
	public void ScaleHotPath(float HeighScale,float WidthScale,int InitHeigh,int fontHeigh)
	{
		
	
	}
	/**
	 * Counts the columns of a row whose hit count is above 5, the same threshold makeHotPath uses
	 * for painting.
	 */
	private int GetQueLen(List<Integer> heors)
	{
		int len=0;
		for(int id : heors)
			if(id>5) len++;
		return len;
	}
	public int getcolor(int value)
	{
		int color=new OColor(255,255,255).GetColor();
		// Ramps green for 0–254, blue for 255–509 (300 gives blue 45), red for 510–765, and solid
		// red above that.
		if(value>=0&&value<255)
			color=new OColor(0,value,0).GetColor();
		else if(value>=255&&value<510)
			color=new OColor(0,0,value-255).GetColor();
		else if(value-510<=255)
			color=new OColor(value-510,0,0).GetColor();
		else
			color=new OColor(255,0,0).GetColor();
		return color;
	}
	public String TextAnalysisNull(String string)
	{
		String newstring=string;
		// Removes backslash control codes such as \W[n], \C[r,g,b], \S[n], \V[n], \X[n], \T[n] and
		// \| \. \> \= so they do not count as visible characters.
		newstring=newstring.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
		newstring=newstring.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "");
		newstring=newstring.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");
		newstring=newstring.replaceAll("\\\\\\|", "");
		newstring=newstring.replaceAll("\\\\\\.", "");
		newstring=newstring.replaceAll("\\\\\\>", "");
		newstring=newstring.replaceAll("\\\\\\=", "");
		newstring=newstring.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "");
		newstring=newstring.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "");
		newstring=newstring.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");
		return newstring;
	}
	private int getLength(String str)
	{
		if(str.equals("")) return 0;
		// Each pair of ASCII letters, digits, whitespace or listed punctuation becomes one "□" and
		// a leftover single one is dropped, so "ab中" measures 2 and "abc" measures 1; every other
		// character counts as one.
		String s = str.replaceAll("[\\s|*!@#$%^&*()_\\-+=~`·,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]{2}", "□").replaceAll("[\\s|*!@#$%^&*()_\\-+=~`·,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]", "");
		return s.length();
	}
	public HotPath()
	{
		// The checked file name carries a trailing "0", matching the name makeHotPath passes to
		// saveBmp.
		String paths=XGameValue.GamePath+name+"0";
		File file=new File(paths);
		if(file.exists()) 
		{
			isBitmapExist=true;
			bitmap=OBitmap.LoadBitamp(name);
		}
		else isBitmapExist=false;
	}
	public class FontWidth
	{
		public int Width=0;
		public int Count=0;
		public FontWidth(int width,int count)
		{
			Width=width;
			Count=count;
		}
	}
	public class DataA
	{
		public List<Integer> ha=new ArrayList<Integer>();
	}
	public void Dispose()
	{
		if(bitmap!=null && !bitmap.isRecycled()) bitmap.recycle();
		bitmap=null;
		if(ofontBitmap!=null && !ofontBitmap.isRecycled()) ofontBitmap.recycle();
		ofontBitmap=null;
	}
	public void AddFontWidth(int width,int count)
	{
		fh.add(new FontWidth(width,count));
	}
	public void GetMaxWidth()
	{
		int len=0;
		for(int i=0;i<fh.size();i++)
		{
			if(i==0)
			{
				len=fh.get(i).Count;
				OneWidth=fh.get(i).Width;
			}
			else
			{
				// Strictly greater keeps the earliest width on ties; with no entries OneWidth
				// keeps its current value.
				if(fh.get(i).Count>len)
				{
					len=fh.get(i).Count;
					OneWidth=fh.get(i).Width;
				}
			}
		}
	}
	public void addHot(String str)
	{
		if(isBitmapExist) return;
		String string=new String(TextAnalysisNull(str));
		String[] strings=new String[10];
		for(int i=0;i<strings.length;i++) strings[i]="";
		// Splits on a backslash followed by N or n, giving one entry per text row.
		String[] alstr=string.split("\\\\[Nn]");
		int len=2;int p=0;
		for(int i=0;i<alstr.length;i++)
		{	
			len=getLength(alstr[i]);
			if(hha.size()<=i) 
			  hha.add(new DataA());
			for(int j=0;j<len;j++)
			{
				// Rows and columns grow on demand; the first hit on a column starts its counter at
				// 1.
				if(hha.get(i).ha.size()<=j)
					hha.get(i).ha.add(1);
				else
				{
					p=hha.get(i).ha.get(j)+1;
					hha.get(i).ha.set(j,p);
				}
			}
		}
	}
	public boolean existFontWidth(int width)
	{
		boolean isExist=false;
		for(FontWidth fontwidth:fh)
		{
			if(fontwidth.Width==width) 
			{
				isExist=true;
				// Besides testing, a match increments that width's Count; false means no entry
				// changed.
				fontwidth.Count++;
				break;
			}
		}
		return isExist;
	}
	public void printA()
	{
		 makeHotPath();
	}
	public Bitmap ofontBitmap;
	public int GetWidth(int w)
	{
		// Falls back to the given value while ofontBitmap is null.
		if(ofontBitmap!=null) w=ofontBitmap.getWidth();
		return w;
	}
	public int GetHeight(int h)
	{
		if(ofontBitmap!=null) h=ofontBitmap.getHeight();
		return h;
	}
	public void makeHotPath()
	{
		if(isBitmapExist) return;
		
		
		int len=0;
		int rowlen=0;
		for(int i=0;i<hha.size();i++)
			if(hha.get(i).ha.size()>len) 
				len=hha.get(i).ha.size();
		
		rowlen=hha.size();
		// The canvas is five cells wider and taller than the data; a longest row of 10 and 3 rows
		// give 300 x 160 pixels.
		bitmap = Bitmap.createBitmap((len+5)*20, (rowlen+5)*20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();//创建画笔
		p.setTextSize(10);//设置画笔的文字大小
		p.setColor(Color.RED);
		p.setAntiAlias(true);
		Paint p1 = new Paint();//创建画笔
		//白色背景
		p1.setColor(new OColor(255,255,255,255).GetColor());
		canvas.drawRect(new Rect(0,0,(len+5)*20, (rowlen+5)*20),p1);
		for(int i=0;i<hha.size();i++)
		{
			for(int j=0;j<hha.get(i).ha.size();j++)
			{
				p1.setColor(new OColor(255,255,255,255).GetColor());
		    	if(i==0) 
		    	{
		    		if(hha.get(i).ha.get(j)>5)
		    		{
		    			p1.setColor(getcolor(hha.get(i).ha.get(j)));
		    			canvas.drawRect(new Rect(j*20,i*20,j*20+20,i*20+20),p1);
		    		}
		    	}
		    	else 
		    	{
		    		// A row longer than the one above paints only columns 0 through the previous
		    		// row's count of cells above 5, and only where its own count exceeds 5; any
		    		// other row paints every nonzero cell.
		    		if(hha.get(i).ha.size()>hha.get(i-1).ha.size())
		    		{
		    			if(j<=GetQueLen(hha.get(i-1).ha))
		    				if(hha.get(i).ha.get(j)>5)
		    				{
		    					p1.setColor(getcolor(hha.get(i).ha.get(j)));
		    					canvas.drawRect(new Rect(j*20,i*20,j*20+20,i*20+20),p1);
		    				}
		    		}
		    		else 
		    		{
		    			if(hha.get(i).ha.get(j)>0)
	    				{
		    				p1.setColor(getcolor(hha.get(i).ha.get(j)));
	    					canvas.drawRect(new Rect(j*20,i*20,j*20+20,i*20+20),p1);
	    				}
		    		}
		    	}
			}
		}
	OBitmap.saveBmp(name+"0",bitmap,Bitmap.CompressFormat.PNG);
	}
}
