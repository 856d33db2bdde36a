/*
 * Holds one grid image source: either a resource ID, or a URL with imageResID set to
 * ParamDefineClass.NULLINT to mark that no resource is used.
 */
package com.SolleTo.ui;

import com.SolleTo.kernel.ParamDefineClass;

public class GridInfo {
 
    private int imageResID;
    private String imageURL;
    
    public GridInfo(int _res){
 
        this.imageResID = _res;
    }
    
    public GridInfo(String _url){
    	 
        this.imageURL = _url;
        this.imageResID = ParamDefineClass.NULLINT;
    }

	public int getImageResID() {
		return imageResID;
	}
	
	public String getImageURL(){
		return imageURL;
	}
 

 
    public void setImageResID(int imageResID) {
        this.imageResID = imageResID;
    }
 

 
}
