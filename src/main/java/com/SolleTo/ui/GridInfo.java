package com.SolleTo.ui;

public class GridInfo {
 
    private int imageResID;
    private String imageURL;
    
    public GridInfo(int _res){
 
        this.imageResID = _res;
    }
    
    public GridInfo(String _url){
    	 
        this.imageURL = _url;
        this.imageResID = 321983281;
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
