package com.meltetra.qmadc2x;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.meltetra.qmad.adBanner;
import com.meltetra.qmad.adBannerSmall;
import com.meltetra.qmad.adHouse;
import com.meltetra.qmad.adInterstitial;
import com.meltetra.qmad.adManager;
import com.meltetra.qmad.adSquare;
import com.meltetra.qmad.adutil.adUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;
import org.jraf.android.util.activitylifecyclecallbackscompat.MainLifecycleDispatcher;

/**
 * Activity que faz a gestão de todos os tipos de anuncios, chamada
 * através do C++ para efetuar a troca de dados
 */
public class adC2xActivity extends Cocos2dxActivity
{
    

    /**
     * Set in onCreate. Every bridge method uses it to reach the UI thread, and the size lookups
     * use it too.
     */
    protected static Activity _ctx;
    
    /**
     * Setters, show, hide and isShowing find an ad by its position in this list, while native
     * callbacks report the id field set at creation. The C++ side must therefore number ads 0, 1,
     * 2… in the order it creates them for both to name the same ad.
     */
    protected static Vector<Object> _ads;

    /**
     * Holds only the most recent interstitial. It is null until createAdInterstitial is first
     * called.
     */
    protected static adInterstitial _adI = null;
    
    /**
     * Obter a largura(px) de um tipo de anuncio
     * @param type identificador de tipo
     * @return inteiro (exemplo:320)
     */
    private static int getAdWidth(int type)
    {
    	switch(type)
    	{
    		// Type codes: 104 banner, 105 small banner, 103 square, 102 interstitial, 100 house
    		// size 2, 101 house size 1.
    		case adUtil.AD_BANNER:
    			return (int) adBanner.getAdSize(_ctx).width;
    			
    		case adUtil.AD_BANNER_SMALL:
    			return (int) adBannerSmall.getAdSize(_ctx).width;
    			
    		case adUtil.AD_SQUARE:
    			return (int) adSquare.getAdSize(_ctx).width;
    			
    		case adUtil.AD_INTERSTITIAL:
    			return  (int) adInterstitial.getAdSize(_ctx).width;
    			
    		case adUtil.AD_HOUSE_SQUARE:
    			return (int) adHouse.getAdSize(2, _ctx).width;
    			
    		case adUtil.AD_HOUSE_BANNER:
    			return (int) adHouse.getAdSize(1, _ctx).width;
    			
    	}
    		
        // An unknown type falls back to 320 px wide, paired with the 50 px height from
        // getAdHeight.
        return 320;
    }

    /**
     * Obter a altura(px) de um tipo de anuncio
     * @param type identificador de tipo
     * @return inteiro (exemplo:50)
     */
	private static int getAdHeight(int type)
	{
    	switch(type)
    	{
    		case adUtil.AD_BANNER:
    			return (int) adBanner.getAdSize(_ctx).height;
    			
    		case adUtil.AD_BANNER_SMALL:
    			return (int) adBannerSmall.getAdSize(_ctx).height;
    			
    		case adUtil.AD_SQUARE:
    			return (int) adSquare.getAdSize(_ctx).height;
    			
    		case adUtil.AD_INTERSTITIAL:
    			return (int) adInterstitial.getAdSize(_ctx).height;
    			
       		case adUtil.AD_HOUSE_SQUARE:
    			return (int) adHouse.getAdSize(2, _ctx).height;
    			
    		case adUtil.AD_HOUSE_BANNER:
    			return (int) adHouse.getAdSize(1, _ctx).height;
    	}
		
		// An unknown type falls back to 50 px high.
		return 50;
	}

    /**
     * Criar um banner da versão normal da meltetra
     * @param id de referencia para o c++ poder contactar este anuncio diretamente
     * @param x posição do X
     * @param y posição do Y
     */
    private static void createAdBanner(final int id, final int x, final int y)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdBanner:" + id + " x:"+ x + " y:" + y);
    	}
    	
    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  // Every add to _ads runs on the UI thread, so lastElement on the next line is always
    		  // the ad just added here.
    		  _ads.add( adBanner.create(_ctx, new Point(x, y)) );
        	  ((adBanner)_ads.lastElement()).id = id;
    	  }
    	});
    }

    /**
     * Criar um banner da versão pequena da meltetra
     * @param id de referencia para o c++ poder contactar este anuncio diretamente
     * @param x posição do X
     * @param y posição do Y
     */
    private static void createAdBannerSmall(final int id, final int x, final int y)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdBannerSmall:" + id + " x:"+ x + " y:" + y);
    	}
    	
    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  _ads.add( adBannerSmall.createBannerSmall(_ctx, new Point(x, y)) );
        	  ((adBannerSmall)_ads.lastElement()).id = id;
    	  }
    	});
    }

    /**
     * Criar um anuncio meltetra interticial
     * @param id de referencia para o c++ poder contactar este anuncio diretamente
     */
    private static void createAdInterstitial(final int id)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdInterstitial:" + id);
    	}

        // The interstitial is built on the calling thread, and only its addition to _ads is posted
        // to the UI thread. _adI keeps just the latest one, for the event counters.
        _adI = adInterstitial.create(_ctx, new adInterstitial.adInterstitialDelegate(){
			@Override
			public void onCloseAd()
			{
				new Timer().schedule
				(
			 		new TimerTask()
			 		{
			 			@Override
			          	public void run()
			 			{
							// The reported id is the one this interstitial was created with. The
							// native call runs on the Timer thread 500 ms after the close.
							adC2xActivity.onCloseAd(id);
			 			}
			 		},
			 		500
				);
			}
		});
        	
        // Set outside the posted task, so _adI.id is already in place for any call made after this
        // one. The posted task adds this interstitial, even if another one is created before it runs.
        _adI.id = id;
        final adInterstitial adI = _adI;
    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  _ads.add( adI );
    	  }
    	});
    }

    /**
     * Criar um anuncio meltetra house, neste casos existem dois tipos que condicionam a largura
     * e altura do proprio anuncio
     * @param id de referencia para o c++ poder contactar este anuncio diretamente
     * @param x posição do X
     * @param y posição do Y
     * @param type tipo de anuncio a criar
     */
    private static void createAdHouse(final int id, final int x, final int y, final int type)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdHouse:" + id + " "+ type + " x:"+ x + " y:" + y);
    	}
    	// The house ad, its delegate and its id are all set in one UI thread task, so a later call
    	// for this id sees them together.
    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  _ads.add( adHouse.create(_ctx, new Point(x, y), type, new adHouse.adHouseEventDelegate()
    		{

				@Override
				public void ahOnReciveEvent(final String param)
				{
					new Timer().schedule
					(
				 		new TimerTask()
				 		{
				 			@Override
				          	public void run()
				 			{
				 				// Every house ad in the list is notified with its own id, not only
				 				// the one that raised the event. This runs on the Timer thread 500
				 				// ms later and reads a copy of _ads outside the UI thread.
				 				for(Object o : _ads.toArray())
				 				{
				 					if(o instanceof adHouse)
				 					{
				 						onReciveEvent(((adHouse)o).id, param);
				 					}
				 				}
				 			}
				 		},
				 		500
					);
				}

				@Override
				public void ahOnLoadedHtml()
				{
					new Timer().schedule
					(
				 		new TimerTask()
				 		{
				 			@Override
				          	public void run()
				 			{
				 				// As above, every house ad reports a loaded page with its own id,
				 				// 500 ms after any one of them finishes loading.
				 				for(Object o : _ads.toArray())
				 				{
				 					if(o instanceof adHouse)
				 					{
				 						onLoadedHtml( ((adHouse)o).id );
				 					}
				 				}
				 			}
				 		},
				 		500
					);
				}
    			
    		}));
        	  
        	 ((adHouse)_ads.lastElement()).id = id;
    	  }
    	});
    }

    /**
     * Criar um anuncio meltetra house com tamanho customizado
     * @param id de referencia para o c++ poder contactar este anuncio diretamente
     * @param x posição do X
     * @param y posição do Y
     * @param width largura
     * @param height altura
     */
	private static void createAdHouse(final int id, final int x, final int y, final int width, final int height)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdHouse:" + id + " x:"+ x + " y:" + y + " w:" + width + " h:" + height);
    	}
		
		_ctx.runOnUiThread(new Runnable()
		{
		  public void run()
		  {
    		  _ads.add( adHouse.create(_ctx, new Rect(x, y, width, height),new adHouse.adHouseEventDelegate()
    		{

				@Override
				public void ahOnReciveEvent(final String param)
				{
					new Timer().schedule
					(
				 		new TimerTask()
				 		{
				 			@Override
				          	public void run()
				 			{
			    				// Same rule as the sized house ad: every house ad in the list gets
			    				// the event with its own id.
			    				for(Object o : _ads.toArray())
			    				{
			    					if(o instanceof adHouse)
			    					{
			    						onReciveEvent(((adHouse)o).id, param);
			    					}
			    				}
				 			}
				 		},
				 		500
					);
				}

				@Override
				public void ahOnLoadedHtml()
				{
					new Timer().schedule
					(
				 		new TimerTask()
				 		{
				 			@Override
				          	public void run()
				 			{
			    				// Every house ad reports the load, not only this custom-sized one.
			    				for(Object o : _ads.toArray())
			    				{
			    					if(o instanceof adHouse)
			    					{
			    						onLoadedHtml( ((adHouse)o).id );
			    					}
			    				}
				 			}
				 		},
				 		500
					);
				}
    			
    		}));
    		
        	 ((adHouse)_ads.lastElement()).id = id;

		  }});
	}
	
	/**
	 * Função para inicilizar o anuncio meltetra square
	 * @param id de referencia para o c++ poder contactar este anuncio diretamente
	 * @param x posição do X
	 * @param y posição do Y
	 */
    private static void createAdSquare(final int id, final int x, final int y)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "createAdSquare:" + id + " x:"+ x + " y:" + y);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  _ads.add( adSquare.create(_ctx, new Point(x, y)) );
        	  ((adSquare)_ads.lastElement()).id = id;
    	  }
    	});
    }

    /**
     * Saber o numero de eventos necessario para mostrar o anuncio
     * @return inteiro de total de eventos
     */
    private static int getEventsUtilShow()
    {
    	// Without an interstitial, both event counters report 0.
    	return _adI != null ? _adI.eventsUtilShow() : 0;
    }

    /**
     * Obter atual o numero de eventos completos.
     * @return retorna um inteiro com o total de eventos que ocurreram.
     */
    private static int getEventsCount()
    {
      return _adI != null ? _adI.eventsCount() : 0;
    }

    /**
     * Alterar a posição do seu anuncio
     * @param id
     * @param x
     * @param y
     */
    private static void setAdPostion(final int id, final int x, final int y)
    {
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setAdPostion:" + id + " x:"+ x + " y:" + y);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  // An id outside the list is ignored silently. Calls made from one thread reach the
    		  // UI thread in order, so an ad created by an earlier call is already in the list
    		  // here.
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setPosition(x, y);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setPosition(x, y);
    			  }
    		  }
    	  }
    	});
    }

	private static void setAdCustomSize(final int id, final int w, final int h)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setAdCustomSize:" + id + " w:"+ w + " h:" + h);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size() )
    		  {
    			  Object add = _ads.elementAt(id);
    			  // Only custom house ads accept a custom size. Any other ad, including a
    			  // non-custom house ad, only logs a message.
    			  if(add instanceof adHouse && ((adHouse)add).isCustomAd())
    			  {
    				  ((adHouse)add).setAdCustomSize(w, h);
    			  }
    			  else
    			  {
    				  Log.i("adC2x", "O add não é do tipo custom!");
    			  }
    		  }
    	  }
    	});
	}

	private static void setAdMobId(final int id, final String aid)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setAdMobId:" + id + " adMobId:"+ aid);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // Ad network ids apply to adManager ads only. House ads and others ignore them.
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setAdMobId(aid);
    			  }
    		  }
    	  }
    	});
	}

	private static void setInMobiId(final int id, final String aid)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setInMobiId:" + id + " inMobiId:"+ aid);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setInMobiId(aid);
    			  }
    		  }
    	  }
    	});
	}

	private static void setUbeeId(final int id, final String appId, final String appSecret, final String devId, final String devSecret)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	// The log line leaves out both secrets, even in debug mode.
        	Log.d("adC2x", "setUbeeId:" + id + " ubeeId:" + appId + " ubeeDevId:" + devId);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setUbeeId(appId, appSecret, devId, devSecret);
    			  }
    		  }
    	  }
    	});
	}

	private static void setQmAdVersion(final int id, final String qmAdVersion)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdVersion:" + id + " version:"+ qmAdVersion);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // The version reaches both adManager and house ads.
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdVersion(qmAdVersion);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdVersion(qmAdVersion);
    			  }
    		  }
    	  }
    	});
	}

	private static void setQmAdAppName(final int id, final String qmAdAppName)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdVersion:" + id + " appName:"+ qmAdAppName);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdAppName(qmAdAppName);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdAppName(qmAdAppName);
    			  }
    		  }
    	  }
    	});
	}

	private static void setQmAdBaseUrl(final int id, final String qmAdBaseUrl)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdBaseUrl:" + id + " url:"+ qmAdBaseUrl);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdBaseUrl(qmAdBaseUrl);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdBaseUrl(qmAdBaseUrl);
    			  }
    		  }
    	  }
    	});
	}

	/**
	 * Definir o nome do zip por omissão do anuncio
	 * @param id
	 * @param qmAdDefaultZipName
	 */
	private static void setQmAdDefaultZipName(final int id, final String qmAdDefaultZipName)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdDefaultZipName:" + id + " zipName:"+ qmAdDefaultZipName);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdDefaultZipName(qmAdDefaultZipName);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdDefaultZipName(qmAdDefaultZipName);
    			  }
    		  }
    	  }
    	});
	}

	/**
	 * Definir o nome do zip por omissão do anuncio para modo HD
	 * @param id
	 * @param qmAdDefaultHdZipName
	 */
	private static void setQmAdDefaultHdZipName(final int id, final String qmAdDefaultHdZipName)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdDefaultHdZipName:" + id + " zipName:"+ qmAdDefaultHdZipName);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdDefaultHdZipName(qmAdDefaultHdZipName);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdDefaultHdZipName(qmAdDefaultHdZipName);
    			  }
    		  }
    	  }
    	});
	}

	/**
	 * Definir a versão do seu anuncio
	 * @param id
	 * @param qmAdHouseAdVersion
	 */
	private static void setQmAdHouseAdVersion(final int id, final float qmAdHouseAdVersion)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdHouseAdVersion:" + id + " version:"+ qmAdHouseAdVersion);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setQmAdHouseAdVersion(qmAdHouseAdVersion);
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).setQmAdHouseAdVersion(qmAdHouseAdVersion);
    			  }
    		  }
    	  }
    	});
	}

	/**
	 * Definir o alinhamento do seu anuncio
	 * @param id
	 * @param type
	 */
	private static void setAdAlign(final int id, final int type)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setAdAlign:" + id + " align:"+ type);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // Alignment applies to adManager ads only. House ads ignore it.
    			  if(o instanceof adManager)
    			  {
    				  ((adManager)o).setAdAlign(type);
    			  }
    		  }
    	  }
    	});
	}

	private static void setQmAdCustom(final int id, final boolean value)
	{
    	if(adUtil.DEBUG(_ctx))
    	{
        	Log.d("adC2x", "setQmAdCustom:" + id + " on:"+ value);
    	}

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // Ignored without a message for non-custom house ads and for every other type.
    			  if(o instanceof adHouse && ((adHouse)o).isCustomAd())
    			  {
    				  ((adHouse)o).setQmAdCustom(value);
    			  }
    		  }
    	  }
    	});
	}

    /**
     * Mostrar um anuncio
     * @param id
     */
    private static void showAd(final int id)
    {
    	// Show, hide and isShowing always log, while the other calls log only in debug mode.
    	Log.d("adC2x", "showAd:" + id);

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // adInterstitial is tested before adManager, so an interstitial always takes the
    			  // first branch.
    			  if(o instanceof adInterstitial)
    			  {
    				  ((adInterstitial)o).amShowAd();
    			  }
    			  else if(o instanceof adManager)
    			  {
    				  ((adManager)o).amShowAd();
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).ahShowAd();
    			  }
    		  }
    	  }
    	});
    }

    /**
     * Esconder um anuncio
     * @param id
     */
    private static void hideAd(final int id)
    {
    	Log.d("adC2x", "hideAd:" + id);

    	_ctx.runOnUiThread(new Runnable()
    	{
    	  public void run()
    	  {
    		  if(id >= 0 && id < _ads.size())
    		  {
    			  Object o = _ads.elementAt(id);
    			  // Same order as showAd: an interstitial always takes the first branch.
    			  if(o instanceof adInterstitial)
    			  {
    				  ((adInterstitial)o).amHiddenAd();
    			  }
    			  else if(o instanceof adManager)
    			  {
    				  ((adManager)o).amHiddenAd();
    			  }
    			  else if(o instanceof adHouse)
    			  {
    				  ((adHouse)o).ahHiddenAd();
    			  }
    		  }
    	  }
    	});

    }
    
    /**
     * Saber se um anuncio (banner, square, interstitial ou house) esta a ser mostrado
     * @param id
     * @return false para um id fora da lista
     */
    private static boolean isShowing(final int id)
    {
    	boolean showing = false;
    	Log.d("adC2x", "isShowing:" + id);
    	
    	// _ads is null until the first onCreate, and this check lets an earlier call return false.
    	// Unlike the setters, this method runs on the calling thread and reads the list directly.
    	if(_ads != null)
    	{
	    	if(id >= 0 && id < _ads.size())
			{
				Object o = _ads.elementAt(id);
				if(o instanceof adInterstitial)
				{
					showing = ((adInterstitial)o).isShowing();
				}
				else if(o instanceof adBanner || o instanceof adBannerSmall)
				{
					showing = ((adBanner)o).isShowing();
				}
				else if(o instanceof adSquare)
				{
					showing = ((adSquare)o).isShowing();
				}
				else if(o instanceof adHouse)
				{
					showing = ((adHouse)o).isShowing();
				}
			}
    	}
    	return showing;
    }
    
    /**
     * Verificar de é considerado tablet ou não
     * @return
     */
    private static boolean isTablet()
    {
    	return adUtil.auIsTablet(_ctx);
    }
    
    /**
     * Implemented on the native side, and called here only from Timer threads, never from the UI
     * thread. The private static methods above are reached from native code through JNI, which
     * ignores Java visibility.
     */
    protected static native void onCloseAd(int id);
    protected static native void onLoadedHtml(int id);
    protected static native void onReciveEvent(int id, String param);
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        // Every bridge method except isShowing dereferences _ctx and _ads, so none of them may be
        // called before this runs.
        super.onCreate(savedInstanceState);

        _ctx = this;
        
        if( _ads == null )
        {
        	// The list is static and only created when null. Ads from an earlier instance of this
        	// activity keep their positions, and new ads are numbered after them.
        	_ads = new Vector<Object>();
        }
        
        // Before Ice Cream Sandwich the platform has no activity lifecycle callbacks, so each
        // lifecycle method forwards its event to the compat dispatcher itself. On later versions
        // the forwarding is skipped.
        if (ApplicationHelper.PRE_ICS) 
        {
			MainLifecycleDispatcher.get().onActivityCreated(this, savedInstanceState);
		}
        
    }
	
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivityStarted(this);
		 }
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivityResumed(this);
		 }
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivityPaused(this);
		 }
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivityStopped(this);
		 }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivitySaveInstanceState(this, outState);
		 }
    }
    
    @Override
    protected void onDestroy()
    {
       super.onDestroy();
       
		 if (ApplicationHelper.PRE_ICS)
		 {
			MainLifecycleDispatcher.get().onActivityDestroyed(this);
		 }
    }
}
