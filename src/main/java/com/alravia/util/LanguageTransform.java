/*
 * Exposes two strings from a native library, which is loaded once on class initialisation, through
 * a lazily created singleton. getKey drops the last character of the native sign key and passes
 * it, with the other native string, to SimpleCrypto.encrypt.
 */
package com.alravia.util;

/**
 * C语言代码访问类
 * 
 */
public class LanguageTransform {
	
	static {
		System.loadLibrary("ziroomK");
	}

	private LanguageTransform() {

	}
	
	private static LanguageTransform instance = null;

	/**
	 * 获取单例对象
	 * @return
	 */
	public static LanguageTransform getInstance() {
		if (instance == null) {
			synchronized (LanguageTransform.class) {
				if (instance == null) { 
					instance = new LanguageTransform(); 
				}
			}
		}
		return instance;
	}
	

	public static String getKey() {
		String data = getInstance().getSignKeyFromC();
		String k = null;
		try {
			// A null or empty sign key makes substring throw inside the try, so getKey returns
			// null.
			k = SimpleCrypto.encrypt(data.substring(0, data.length()-1), getInstance().getDataFromC());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return k;
	}
	
	public static String getSignKey() {
		return getInstance().getSignKeyFromC();
	}

	public native String getDataFromC();
	
	public native String getSignKeyFromC();
}
