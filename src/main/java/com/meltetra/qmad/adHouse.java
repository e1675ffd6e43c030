package com.meltetra.qmad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.meltetra.qmad.adutil.adSize;
import com.meltetra.qmad.adutil.adUtil;

/**
 * House ad: shows, in a WebView, the page of the zip that adHouseManager unzipped. Each type has
 * its page in the zip: 1 banner.html, 2 square.html, 4 small.html, and a custom size custom.html
 * while isAdCustomOn (else banner.html).
 * It starts hidden; ahShowAd and ahHiddenAd show and hide the page, setVisibility the whole ad.
 */
public class adHouse extends qmAd implements adHouseManager.adHouseDelegate {
	
	public interface adHouseEventDelegate {
		public void ahOnReciveEvent(String event);
		public void ahOnLoadedHtml();
	}
	
	public int id;
	
	private Activity _ctx;
	private adHouseEventDelegate _delegate;
	private Point _pos;
	private adSize _size;
	private int _type;
	private boolean _custom;
	private volatile boolean _showing = false;
	private FrameLayout _layout;
	private WebView _webView;
	
	private adHouse(Activity ctx, Point pos, adSize size, int type, boolean custom, adHouseEventDelegate delegate) {
		super(ctx);
		_ctx = ctx;
		_pos = pos;
		_size = size;
		_type = type;
		_custom = custom;
		_delegate = delegate;
		
		_ctx.runOnUiThread(new Runnable() {
			public void run() {
				_webView = new WebView(_ctx);
				_webView.setVisibility(View.GONE);
				// a pagina vem do zip aberto no disco (file://)
				_webView.getSettings().setAllowFileAccess(true);
				_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// link ou esquema que a pagina abre: vira um evento
						if (_delegate != null)
							_delegate.ahOnReciveEvent(url);
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						if (_delegate != null)
							_delegate.ahOnLoadedHtml();
					}
				});
				// moldura propria (nao um adLayout): so o setPosition deste anuncio a move
				_layout = new FrameLayout(_ctx);
				_layout.addView(_webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				((ViewGroup) _ctx.getWindow().getDecorView().getRootView()).addView(_layout, new FrameLayout.LayoutParams(0, 0));
				ahLayout();
			}
		});
		
		adHouseManager.ahmSharedManager(_ctx).ahmPushTarget(this);
	}
	
	public static adHouse create(Activity ctx, Point pos, int type) {
		return create(ctx, pos, type, null);
	}
	
	public static adHouse create(Activity ctx, Point pos, int type, adHouseEventDelegate delegate) {
		// a ponte passa os codigos adUtil.AD_HOUSE_SQUARE e AD_HOUSE_BANNER, que sao os tipos 2 e 1
		if (type == adUtil.AD_HOUSE_SQUARE) type = 2;
		if (type == adUtil.AD_HOUSE_BANNER) type = 1;
		return new adHouse(ctx, pos, getAdSize(type, ctx), type, false, delegate);
	}
	
	// Os chamadores passam new Rect(x, y, largura, altura): right e bottom sao a largura e a altura.
	public static adHouse create(Activity ctx, Rect rect, adHouseEventDelegate delegate) {
		return new adHouse(ctx, new Point(rect.left, rect.top), new adSize(rect.right, rect.bottom), 0, true, delegate);
	}
	
	// Tamanho em px do anuncio do tipo: 1 banner, 2 square, 4 banner pequeno.
	public static adSize getAdSize(int type, Context ctx) {
		switch (type) {
		case 1:
			return adBanner.getAdSize(ctx);
		case 2:
			return adSquare.getAdSize(ctx);
		default:
			return adBannerSmall.getAdSize(ctx);
		}
	}
	
	public void setDelegate(adHouseEventDelegate delegate) {
		_delegate = delegate;
	}
	
	public void setPosition(int x, int y) {
		_pos = new Point(x, y);
		_ctx.runOnUiThread(new Runnable() {
			public void run() {
				ahLayout();
			}
		});
	}
	
	public void setAdCustomSize(int width, int height) {
		_size = new adSize(width, height);
		_ctx.runOnUiThread(new Runnable() {
			public void run() {
				ahLayout();
			}
		});
	}
	
	public boolean isCustomAd() {
		return _custom;
	}
	
	public boolean isShowing() {
		return _showing;
	}
	
	// Visibilidade do anuncio inteiro (amShowAd/amHiddenAd do dono); chamado na thread de UI.
	public void setVisibility(int visibility) {
		_layout.setVisibility(visibility);
	}
	
	public void ahShowAd() {
		ahSetShowing(true);
	}
	
	public void ahHiddenAd() {
		ahSetShowing(false);
	}
	
	private void ahSetShowing(final boolean showing) {
		_showing = showing;
		_ctx.runOnUiThread(new Runnable() {
			public void run() {
				_webView.setVisibility(showing ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private void ahLayout() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _layout.getLayoutParams();
		params.width = (int) _size.width;
		params.height = (int) _size.height;
		params.leftMargin = _pos.x;
		params.topMargin = _pos.y;
		_layout.setLayoutParams(params);
	}
	
	private String ahPage() {
		if (_custom && isAdCustomOn())
			return "custom.html";
		switch (_type) {
		case 2:
			return "square.html";
		case 4:
			return "small.html";
		default:
			return "banner.html";
		}
	}
	
	/*
	 * protocolo adHouseDelegate
	 */
	
	public void ahmOnAdAvailable(final String inPathToAd) {
		_ctx.runOnUiThread(new Runnable() {
			public void run() {
				_webView.loadUrl("file://" + inPathToAd + ahPage());
			}
		});
	}
	
	public void ahmOnHideHouseAd() {
		ahHiddenAd();
	}
}
