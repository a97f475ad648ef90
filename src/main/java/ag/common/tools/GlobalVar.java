/*
 * Process-wide helpers: a lazily created singleton from GlobalVars holds the application and its
 * default SharedPreferences, while static methods handle text masking, key classification, screen
 * size, rating text and scaling. The preference methods share the prefs field, filling it from app
 * on first use; all of them except getPrefBoolean(String) return their default, or echo the value
 * being set, when neither app nor prefs is set, so nothing persists until setApp has run. The
 * boolean, int and string setters write with apply() and return the value read back through the
 * matching getter.
 */
package ag.common.tools;

import ag.a24h.a24hApplication;
import ag.common.models.JObject;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;

public class GlobalVar {
	private static final String TAG = "GlobalVar";
	
	private static GlobalVar self;
	protected DisplayMetrics metrics;

	private a24hApplication app;
	private SharedPreferences prefs;

	
	private static String applicationType = "";
	private static long currentScale;
	public static String getApplicationType() {
		return applicationType;
	}


	
	public static long getCurrentScale() {
		return currentScale;
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static GlobalVar GlobalVars() {
		if (self == null) {
			self = new GlobalVar();
		}
		return self;
	}
	
	/**
	 * Only the first character is upper-cased, and only for strings of two or more characters:
	 * "abc" becomes "Abc", while "a" and null come back unchanged.
	 */
	public static String showValue(String val) {
		if (val != null && val.length() > 1) {
			val = val.substring(0, 1).toUpperCase() + val.substring(1);
		}
		return val;
	}
	
	/**
	 * Each placeholder in template takes the next character of format, other characters are
	 * copied, and placeholders left after format runs out are dropped. For example,
	 * ("##-##", "123", '#') gives "12-3". A null format gives "".
	 */
	public static String maskedText(String template, String format, char placeholder) {
		StringBuilder builder = new StringBuilder();
		if (format != null) {
			for (int i = 0, j = 0; i < template.length(); i++) {
				if (template.charAt(i) == placeholder) {
					if (format.length() > j) {
						builder.append(format.charAt(j++));
					}
				} else {
					builder.append(template.charAt(i));
				}
			}
		}
		return builder.toString();
	}

	public static String maskedText2(String template, String format) {
		return maskedText2(template, format, '0');
	}

	/**
	 * Unlike maskedText, stops at the first placeholder met once format is used up, so later
	 * literal characters are dropped too: ("(00)", "1") gives "(1" here but "(1)" from maskedText
	 * with '0'.
	 */
	public static String maskedText2(String template, String format, char placeholder) {
		StringBuilder builder = new StringBuilder();
		if (format != null) {
			for (int i = 0, j = 0; i < template.length(); i++) {
				if (template.charAt(i) == placeholder) {
					if (format.length() <= j) {
						break;
					}
					builder.append(format.charAt(j++));
				} else {
					builder.append(template.charAt(i));
				}
			}
		}
		return builder.toString();
	}

	public static boolean isBack(KeyEvent event) {
		return (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE);
	}

	public static boolean isEnter(KeyEvent event) {
		return (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER);
	}

	
	public a24hApplication app() {
		return app;
	}

	/**
	 * Only this overload sets app.
	 */
	public void setApp(a24hApplication _app) {
		try {
			this.app = _app;
			// app is assigned before the lookup, so it stays set even if a linkage error skips
			// filling prefs.
			prefs = PreferenceManager.getDefaultSharedPreferences(app);
		} catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fills prefs but leaves app untouched, so app() keeps whatever was set before, possibly null.
	 */
	public void setApp(Application _app) {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(_app);
		} catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	protected static int widthSize;
	protected static int heightSize;
	protected int width;
	protected int height;
	public static int getWidthSize() { return widthSize; }
	public static int getHeightSize() { return heightSize;}
    public int getWidth() { return width; }
	public int getHeight() { return height;}

    /**
     * Real size of the current activity's default display; with no current activity the point
     * stays 0 by 0.
     */
    public static Point getPoint(){
		Point size = new Point();
		Activity activity = WinTools.CurrentActivity();
		if (activity != null)
			activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}
	public static void updateSize(){
		widthSize = getPoint().x;
		heightSize = getPoint().y;

		Log.i(TAG,"widthSize: "+widthSize+" heightSize: "+heightSize);

	}
	/**
	 * One decimal digit, with any comma turned into a dot so locales that write decimals with a
	 * comma still give e.g. "7.5" for 7.46.
	 */
	public static String rating(Double r) {
		return String.format("%.1f", r).replace(",", ".");
	}
	public static String rating(Float r) {
		return String.format("%.1f", r).replace(",", ".");
	}
	
	private static float defScale = 1.0f;
	private static float scale() {
		return defScale;

	}

	/**
	 * Multiplies by defScale (1.0 as declared) and rounds, so scaleVal(7) is 7 and scaleVal(7.6f)
	 * is 8.
	 */
	public static int scaleVal(int v) {
		return Math.round(v * scale());
	}
	/**
	 * Converts dp to pixels with the context's display metrics, e.g. 10 at density 2.0 gives 20.
	 */
	public static int scaleValMobile(int v) {
		Resources r = WinTools.getContext().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,v,r.getDisplayMetrics());
		return Math.round(px);
	}



	public static int scaleVal(float v) {
		return Math.round(v * scale());
	}

	public void action(String key, long value) { }

	public void action(String key, long value, JObject obj) { }
	
	public int getPrefInt(String key){
		  return getPrefInt( key, 0);
	  }
	
	  /**
	   * A stored value of another type raises ClassCastException; that case, and OutOfMemoryError,
	   * overwrite the key with defval and return defval. Example: a string stored under key makes
	   * getPrefInt(key, 7) store and return 7.
	   */
	  public int getPrefInt(String key, int defval) {
		  int value;
		  try {
			  	if (app == null && prefs == null) return defval;
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) return defval;
			  	else
			  		value = prefs.getInt(key, defval);
			  
		  } catch (ClassCastException ex) {
			  	setPrefInt(key, defval);
			  	value = defval;
			  
		  } catch (OutOfMemoryError me) {
		      setPrefInt(key, defval);
		      value = defval;
	
	  	}
	    return value;
	  }
	  
	  /**
	   * Lacks the guard for both app and prefs being null that the other getters have; a missing
	   * key reads as false.
	   */
	  public boolean getPrefBoolean(String key){
		  
		  
		  boolean value;
		  if(prefs ==null)
				prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  if(prefs ==null) value = false;
		  else
			  value = prefs.getBoolean(key, false);
	      return value;
	  }
	  
	  /**
	   * Reads the key with both defaults: only an absent key yields false then true, so this
	   * returns false; a stored true or false returns true. It also returns true when neither app
	   * nor prefs is set, and false on NoSuchMethodError or NoSuchFieldError.
	   */
	  public boolean isSetPrefBoolean(String key) {
	      boolean value = true;
	      try {
			  	if (app == null && prefs == null) return value;
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) return value;
			  	else
			  		if ( ! prefs.getBoolean(key, false) && prefs.getBoolean(key, true))
			  			value = false;

		  } catch (NoSuchMethodError e) {
			  	e.printStackTrace();
			  	value = false;

		  } catch (NoSuchFieldError e) {
			  	e.printStackTrace();
			  	value = false;
		  }
	    return value;
	  }


	
	  public boolean getPrefBoolean(String key, boolean defval){
		  
		  if (app == null && prefs == null) return defval;
		  if(prefs ==null)
			  prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  if(prefs ==null) return defval;
		  else
			  return prefs.getBoolean(key, defval);
	  }
	  
	  /**
	   * Returns the stored value read back with default false; without app and prefs it returns
	   * value without storing it, and a NoSuchMethodError also returns value.
	   */
	  public boolean setPrefBoolean(String key, boolean value){
		  boolean ret = false;
		  try {
			  	if (app == null && prefs == null) return value;
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) return value;
			  	else
			  		prefs.edit().putBoolean(key, value).apply(); 
			  		Log.i( TAG,"set bool: "+key+" value: "+value);
					ret  = getPrefBoolean(key);
			  
		  } catch (NoSuchMethodError e) {
			  	e.printStackTrace();
			  	ret = value;
		  }
	      return ret;
	  }
	  
	    /**
	     * Logs only writes to "stream_type" and returns the value read back through getPrefInt,
	     * default 0.
	     */
	    public int setPrefInt(String key, int value) {
	        int ret;
	        if (app == null && prefs == null) return value;

		  	if( "stream_type".equals(key) ){
		  		Log.i( TAG, "set Int:"+key+" value:"+value );	
		  	}
		  	if(prefs ==null)
				prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  	if(prefs ==null) return value;
		  	else
		  		prefs.edit().putInt(key, value).apply(); 
		  		ret  = getPrefInt(key);
	        return ret;
	    }
	    
	    /**
	     * Reads the value back after writing but discards it.
	     */
	    public void setPrefLong(String key, long value) {
	        if (app == null && prefs == null) return;
	        Log.i(TAG, "set Long: "+key+" value:"+value);
		  	if(prefs ==null)
				prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  	if(prefs ==null) return;
		  	else
		  		prefs.edit().putLong(key, value).apply(); 
		  		getPrefLong(key, 0);
	    }
	    
	  /**
	   * Unlike getPrefInt, a ClassCastException returns defval without overwriting the stored
	   * value.
	   */
	  public long getPrefLong(String key, long defval) {
		  long value;
		  try {
			  	if (app == null && prefs == null) return defval;
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) return defval;
			  	else
			  		value = prefs.getLong(key, defval);
			  	
		  } catch (ClassCastException ex) {
			  	ex.printStackTrace();
			  	value = defval;
		  }
	    return value;
	  }
	  
	  /**
	   * Missing key, missing prefs and linkage errors all give the empty string.
	   */
	  public String getPrefStr(String key) {
		  String s;
		  try {
			  	if (app == null && prefs == null) return "";
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) s = "";
			  	else
			  		s = prefs.getString(key, "");
			  	
		  } catch (NoSuchMethodError e) {
			  	e.printStackTrace();
			  	s = "";
	
		  } catch (NoSuchFieldError e) {
		    e.printStackTrace();
		    s  = "";
		  }  catch (NoClassDefFoundError e) {
			    e.printStackTrace();
			    s  = "";
			  }
		return s;
	  }
	  public String getPrefStr(String key, String def) {
		  if (app == null && prefs == null) return def;
		  if(prefs ==null)
			  prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  if(prefs ==null) return def;
		  else
			  return prefs.getString(key, def);
			  	
	  }
	  
	  /**
	   * Returns the string read back; after a NoSuchMethodError or NoSuchFieldError it tries
	   * reading the key again.
	   */
	  public String setPrefStr(String key, String value) {
		  String s = "";
		  try {
			  	if (app == null && prefs == null)  return value;
			  	if(prefs ==null)
					prefs = PreferenceManager.getDefaultSharedPreferences(app);

			  	if(prefs ==null) return value;
			  	else
			  		prefs.edit().putString(key, value).apply();
			  		Log.i(TAG, "save "+key+": "+value);
			  		s  = getPrefStr(key);
			  	
		  } catch (NoSuchMethodError e) {
			    e.printStackTrace();
			    s = getPrefStr(key);
		  } catch (NoSuchFieldError e) {
		    e.printStackTrace();
		    s = getPrefStr(key);
		  }
	      return s;
	  }
	  
	  /**
	   * Removes every key from the default preferences and uses commit(), which writes
	   * synchronously, unlike the apply() used by the setters.
	   */
	  public void clear() {
		  if (app == null && prefs == null) return;
		  if(prefs ==null)
			  prefs = PreferenceManager.getDefaultSharedPreferences(app);

		  if(prefs != null){
			  prefs.edit().clear().commit();
			  Log.i(TAG,"save  clear");
		  	}

	  }

}
