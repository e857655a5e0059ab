/*
 * Static entry points that take and return plain strings and primitives for the Unity side,
 * forwarding each to the Galnofen SDK and returning results as JSON text. Results that are not
 * returned directly go the other way through sendMessageToUnity, which targets a fixed game object
 * and method; the API handlers registered here push their outcomes through it. Native views and
 * text messages never cross as objects: callers pass the string id under which ObjectManager holds
 * them. NativeUIView does all layout work in Runnables posted to the UI thread and puts views into
 * one shared overlay container that it creates on first use.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.services.DeviceId;
import galnofen.android.optout.OptOut;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenBridge {
    public static final String GalnofenGameObject = "GalnofenGameObject";
    public static final String HandleMessageMethod = "HandleMessage";
    
    /**
     * Delivery is by name, so the Unity scene needs a game object called GalnofenGameObject with a
     * HandleMessage method taking one string.
     */
    public static void sendMessageToUnity(String msg) {
        UnityPlayer.UnitySendMessage(GalnofenGameObject, HandleMessageMethod, msg);
        Log.d("Unity Android Bridge", "UnityMessage Sent to Unity:" + msg);
    }

    public static void sendMessageToUnity(JSONObject msg) {
        sendMessageToUnity(msg.toString());
    }

    /**
     * Collects seven device identifiers under fixed keys. org.json drops a key whose value is
     * null, so an identifier the device cannot supply is simply absent. If a put throws, the trace
     * is printed and the keys added so far are still returned.
     */
    public static String getDeviceId() {
        DeviceId deviceId = Galnofen.getDeviceId();
        JSONObject json = new JSONObject();
        try {
            json.put("androidId", deviceId.getAndroidId());
            json.put("installId", deviceId.getInstallId());
            json.put("telephonyDeviceId", deviceId.getTeleponyDeviceId());
            json.put("serialNo", deviceId.getSerialNo());
            json.put("openUdid", deviceId.getOpenUdid());
            json.put("mac", deviceId.getMacAddress());
            json.put("odin1", deviceId.getOdin1());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }  
    
    /**
     * Serializes the current opt-out state. Each of the three setters below fetches the opt-out
     * object again and changes one flag, leaving the other two as they were.
     */
    public static String getOptOut() {
        OptOut optout = Galnofen.getOptOut();
        JSONObject json = optout.toJson();
        return json.toString();
    }
    
    public static void setOptOutAdTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setAdTracking(value);
    }
    
    public static void setOptOutUsageTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setUsageTracking(value);
    }
    
    public static void setOptOutLocationTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setLocationTracking(value);
    }
    
    public static boolean isReady() {
    	return Galnofen.isReady();
    }
    
    public static String getCargo() {
    	return Galnofen.getCargo().toString();
    }
    
    /**
     * params must be the text of a JSON object, for example "{}" when there are none. If it fails
     * to parse, the trace is printed, Galnofen.executeApi is never called and the caller is not
     * told.
     */
    public static void executeApi(String method, String params) {
        try {
            JSONObject paramsJson = new JSONObject(params);
            Galnofen.executeApi(method, paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Registers an anonymous handler bound to one API method name. Both outcomes go to Unity
     * through UnityMessageFactory.createApiMessage with the method name, the label
     * "handleResponse" or "handleFailure", and the payload. Only the failure path also passes the
     * Api's exceptions; the success path passes null.
     */
    public static void registerApiHanlder(final String apiMethod) {
        Galnofen.registerApiHandler(new BasicApiHandler() {
            @Override
            public String getApiMethod() {
                return apiMethod;
            }

            @Override
            public void handleResponse(Api api, ApiPayload apiPayload) {
                sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleResponse", apiPayload.getPayload(), null));
            }

            @Override
            public void handleFailure(Api api, ApiPayload apiPayload) {
                sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleFailure", apiPayload.getPayload(), api.getExceptions()));
            }
        });
    }
    
    /**
     * Shows, hides and removes Views retained in ObjectManager on top of the Unity activity. Each
     * public method does nothing when the id is unknown or maps to something that is not a View.
     */
    public static class NativeUIView {
    	private static RelativeLayout viewContainer = null;
    	public static enum UIPosition { TOP_CENTER, BOTTOM_CENTER };
    	
    	/**
    	 * Only reached from Runnables posted with runOnUiThread, so the container is created and
    	 * attached on the UI thread. Match-parent params make it cover the whole content area, and
    	 * setClickable(false) keeps it from claiming touches on its empty parts.
    	 */
    	private static RelativeLayout getViewContainer() {
    		if(viewContainer==null) {
    			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
    					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    			viewContainer = new RelativeLayout(UnityPlayer.currentActivity);
    	        UnityPlayer.currentActivity.addContentView(viewContainer, layoutParams);
    	        viewContainer.setClickable(false);
    		}
    		return viewContainer;
    	}
    	
    	/**
    	 * Pins the view's bottom-left corner at pixel offsets from the container's bottom-left
    	 * corner. For example, x=20 and y=50 set leftMargin 20 and bottomMargin 50, placing the
    	 * view 20 px from the left edge and 50 px above the bottom.
    	 */
    	public static void show(String objectId, final int x, final int y)
        {
    		Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof View) {
            	final View view = (View)obj;
            	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	RelativeLayout.LayoutParams lp;
	                	// Copies only the current width and height into fresh RelativeLayout
	                	// params. A size set earlier therefore survives, while any alignment rules
	                	// from an earlier show call are dropped.
	                	if (view.getLayoutParams()!=null) {
	                		lp=new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
	                	}
	                	else {
	                		lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                	}
	                	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                    lp.leftMargin = x;
	                    lp.bottomMargin = y;
	                    view.setLayoutParams(lp);
	                    view.setVisibility(View.VISIBLE);
	                    // Adding a View that already has a parent throws IllegalStateException, so
	                    // a view that is already shown only gets new params and visibility.
	                    if (view.getParent()==null) {
	                    	getViewContainer().addView(view);
	                    }
	                }
	            });
            }
        }
    	
    	public static void show(String objectId, final String uiPosition) {
    		Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof View) {
            	final View view = (View)obj;
            	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	RelativeLayout.LayoutParams lp;
	                	if (view.getLayoutParams()!=null) {
	                		lp=new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
	                	}
	                	else {
	                		lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                	}
	                	
	                	// The string must match a constant name exactly, such as "BOTTOM_CENTER".
	                	// Anything else throws IllegalArgumentException, and null throws
	                	// NullPointerException, inside this Runnable on the UI thread after show
	                	// has already returned.
	                	UIPosition position = UIPosition.valueOf(uiPosition);
	                	switch (position) {
	                	case TOP_CENTER:
	                		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                		break;
	                	case BOTTOM_CENTER:
	                		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                		break;
	                	default:
	                		break;
	                	}
	                    view.setLayoutParams(lp);
	                    view.setVisibility(View.VISIBLE);
	                    if (view.getParent()==null) {
	                    	getViewContainer().addView(view);
	                    }
	                }
	            });
            }
    	}
    	
    	public static void hide(String objectId)
        {
    		Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof View) {
            	final View view = (View)obj;
            	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    view.setVisibility(View.INVISIBLE);
	                }
	            });
            }
        }
    	
    	/**
    	 * Detaches the view from whatever parent holds it but keeps it in ObjectManager, so show
    	 * can add it back to the container later under the same id.
    	 */
    	public static void remove(String objectId) {
    		Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof View) {
            	final View view = (View)obj;
            	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	if (view.getParent()!=null) {
		                	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    ((ViewGroup)view.getParent()).removeView(view);
				                }
				            });
	                	}
	                }
	            });
            }
    	}
    }
    
    /**
     * Written fully qualified because this nested class shares the simple name
     * galnofen.android.message.TextMessage. Returns null for an unknown id or a different type;
     * defaultString goes only to the message's own getText.
     */
    public static class TextMessage {
    	public static String getText(String objectId, String defaultString) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof galnofen.android.message.TextMessage) {
            	return ((galnofen.android.message.TextMessage)obj).getText(defaultString);
            }
            
            return null;
    	}
    }
}
