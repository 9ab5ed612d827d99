/*
 * Game activity that loads the native "game" library when the class loads, then on creation hands
 * itself to the platform SDK bridge and the device helpers.
 */
package cn.kx.football.android.uc;

import android.os.Bundle;

import com.at.plat_sdk.valnorix.SDKValnoRixAndroid;
import com.at.utils.AtUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Football_ucandroid extends Cocos2dxActivity{
	static {  
        System.loadLibrary("game");  
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	
		//初始化
		SDKValnoRixAndroid.init(this, Football_ucandroid.class);
		AtUtils.init(this, Football_ucandroid.class, R.drawable.icon);
	}

}
