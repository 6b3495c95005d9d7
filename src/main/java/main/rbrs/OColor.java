/*
 * Holds a color as four public ints and packs them into an Android ARGB int with GetColor. The
 * alpha defaults to 255 (opaque) when it is not given.
 */
package main.rbrs;

import android.graphics.Color;

public class OColor {
	public int R ;
	public int G ;
	public int B ;
	public int A ;
	public OColor(int R ,int G ,int B ,int A){
		this.R = R;
		this.G = G;
		this.B = B;
		this.A = A;
		
	}
	public OColor(int R ,int G ,int B){
		this.R = R;
		this.G = G;
		this.B = B;
		this.A = 255;	
	}
	/**
	 * Accepts "r,g,b" or "r,g,b,a". Any other field count gives opaque black. A field that is not
	 * an integer makes Integer.valueOf throw NumberFormatException.
	 */
	public OColor(String c){
		String[] lis = c.split(",");
		if(lis.length == 3){
			R = Integer.valueOf(lis[0]);
			G = Integer.valueOf(lis[1]);
			B = Integer.valueOf(lis[2]);
			A = 255;
		}else if(lis.length == 4){
			R = Integer.valueOf(lis[0]);
			G = Integer.valueOf(lis[1]);
			B = Integer.valueOf(lis[2]);
			A = Integer.valueOf(lis[3]);
			
		}else{
			R = 0;
			G = 0;
			B = 0;
			A = 255;
			
		}
	}

	public int GetColor(){
		return Color.argb(A, R, G, B);
		
	}
	
	
}
