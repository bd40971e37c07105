/*
 * Base for interstitial-ad helpers: subclasses report availability, readiness and an
 * InterstitialState mode, and this class decides when a caller's action runs relative to the ad.
 * showAd stores the action and runs it at once in IMMEDIATE mode, in ON_SHOW mode, or when no ad
 * is ready. Otherwise the action waits for dismissAndNotify, which runs it in ON_DISMISS or ALWAYS
 * mode, or for handleDismissed, which runs it only in ALWAYS mode. Each path also tells AdLoader
 * the interstitial finished. Static audio fields are updated by AudioServiceReceiver.
 */
package com.mivorio.dev623845.app1068115;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	
	protected abstract boolean isAvailable();
	protected abstract boolean isAdReady();
	boolean isReady = true;
	protected abstract boolean canShowFrom(Activity activity);
	protected abstract int getState();
	protected abstract boolean isLoaded();
	
	protected void onHidden() {
	}
	
	protected abstract void loadAd();


	protected final void dismissAndNotify()
	{
		if( getState() == InterstitialState.ON_DISMISS || getState() == InterstitialState.ALWAYS) {
			runPendingAction();
		}	          
		AdLoader.onInterstitialFinished();

	}
	
	static AudioItem currentAudio;
	static boolean audioPending;
	
	static Context appContext;
	
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	
	static AudioServiceReceiver audioReceiver;
	
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ((intent != null) && ("".equals(intent.getAction())))
      {
        String state = intent.getStringExtra("");
        // valueOf throws IllegalArgumentException for a state name that is not a PlaybackState
        // constant.
        switch (PlaybackController.PlaybackState.valueOf(state))
        {
        case Paused: 
          if (InterstitialHelperBase.audioPending)
          {
            InterstitialHelperBase.currentAudio = intent.getParcelableExtra("");
            InterstitialHelperBase.audioPending = false;
          }
          break;
        default:
          break;
        }
      }
    }
  }

	
	protected final void handleDismissed() {
		if (getState() == InterstitialState.ALWAYS) {
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}
	
	/**
	 * The action is cleared after it runs, so a later dismissal callback does not repeat it.
	 */
	private void runPendingAction()
	{
		if(pendingAction != null) { 
			pendingAction.run();
			pendingAction = null;
		}

	}
	
	private Runnable pendingAction;
	
	
	
	public final boolean showAd(Runnable action)
	{
		
		pendingAction = action;
		// In IMMEDIATE mode the action runs before readiness is checked, and the second block
		// below is skipped.
		if(getState() == InterstitialState.IMMEDIATE) {
			
	    	runPendingAction();
	        AdLoader.onInterstitialFinished();
	        
		}
		boolean adReady = isAdReady();
		// Without a ready ad the action must not wait for it
		if(getState() != InterstitialState.IMMEDIATE && (!adReady || getState() == InterstitialState.ON_SHOW)) {
	        runPendingAction();
	        AdLoader.onInterstitialFinished();
	        		
		}
		
		// Tells the caller whether an ad is ready to be shown.
		return adReady;
		
	}

}
