/*
 * Looks up localized strings by key from a named resource bundle, and keeps static tables that
 * pair language tags with locales and charsets. Every instance shares one static current locale,
 * which the Locale constructor overwrites for all instances. Each instance has a bundle name that
 * falls back to its runtime class name. getLocalizedString loads the bundle on each call and
 * returns the key itself when the bundle or the key is not found. A synchronized static counter
 * hands out sequential instance ids.
 */
package unnamed;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedResources extends ListResourceBundle{
	
	public static final Locale LOCALE_US					= Locale.US;
	public static final Locale LOCALE_TRADITIONAL_CHINESE 	= Locale.TRADITIONAL_CHINESE;
	public static final Locale LOCALE_SIMPLIFIED_CHINESE 	= Locale.SIMPLIFIED_CHINESE;
	public static final Locale LOCALE_FRANCE 				= Locale.FRANCE;
	public static final Locale LOCALE_DUTCH					= new Locale("nl", "NL");
	public static final Locale LOCALE_DANISH 				= new Locale("da", "DK");
	public static final Locale LOCALE_GERMAN 				= Locale.GERMAN;
	public static final Locale LOCALE_ITALIAN 				= Locale.ITALIAN;
	public static final Locale LOCALE_SPANISH 				= new Locale("es", "ES");
	public static final Locale LOCALE_ICELANDIC				= new Locale("IS", "is");
	public static final Locale LOCALE_ROMANIAN 				= new Locale("ro", "RO");
	public static final Locale LOCALE_SWEDISH 				= new Locale("sv", "SE");
	public static final Locale LOCALE_CZECH 				= new Locale("cs", "CZ");
	public static final Locale LOCALE_NORWEGIAN				= new Locale("no", "NO");
	public static final Locale LOCALE_JAPANESE				= new Locale("ja", "JP");
	public static final Locale LOCALE_KOREAN 				= new Locale("ko", "KR");
	public static final Locale LOCALE_INDONESIAN 			= new Locale("id", "ID");
	public static final Locale LOCALE_MALAY 				= new Locale("ms", "MY");
	public static final Locale LOCALE_VIETNAMESE 			= new Locale("vi", "VI");
	
	public static final Locale LOCALE_THAI 					= new Locale("th", "TH");
	public static final Locale LOCALE_THAI_ALT 				= new Locale("th_TH", "TH");
	public static final Locale LOCALE_ARABIC 				= new Locale("ar", "SA");
	public static final Locale LOCALE_HEBREW 				= new Locale("he", "IL");
	public static final Locale LOCALE_HINDI 				= new Locale("hi", "IN");
	public static final Locale LOCALE_GREEK 				= new Locale("el", "GR");
	public static final Locale LOCALE_RUSSIAN 				= new Locale("ru", "RU");
	public static final Locale LOCALE_TURKISH 				= new Locale("tr", "TR");
	public static final Locale LOCALE_UKRAINIAN 			= new Locale("uk", "UA");
	public static final Locale LOCALE_SLOVENIAN 			= new Locale("sl", "SL");
	public static final Locale LOCALE_FINNISH 				= new Locale("fi", "FI");
	public static final Locale LOCALE_LITHUANIAN 			= new Locale("lt", "LT");
	public static final Locale LOCALE_PORTUGUESE 			= new Locale("pt", "PT");
	public static final Locale LOCALE_BRAZILIAN_PORTUGUESE 	= new Locale("pt", "BR");
	public static final Locale LOCALE_HUNGARIAN				= new Locale("hu", "HU");

	/**
	 * Static and shared: it starts as Locale.ENGLISH and is replaced by each call to the Locale
	 * constructor, so the latest such construction decides the locale for every instance's
	 * lookups.
	 */
	private static Locale currentLocale = Locale.ENGLISH;
	
	/**
	 * Stays null unless the String constructor sets it, in which case getBundleName substitutes
	 * the class name.
	 */
	private String bundleName = null;

	/**
	 * Language tags and charset.
	 * The corresponding charset of a language tag is placed in a same index.
	 */
	protected static final String[] languageTags = {
			"en"
			, "zh_TW"
			, "zh-tw"
			, "zh_CN"
			, "zh-cn"
			, "fr"
			, "nl"
			, "da"
			, "de"
			, "it"
			, "es"
			, "ro"
			, "is"
			, "sv"
			, "cs"
			, "no"
			, "ja"
			, "ko"
			, "id"
			, "ms"
			, "vi"
			, "th"
			, "th_TH"
			, "ar"
			, "he"
			, "hi"
			, "pt_BR"
			, "el"
			, "ru"
			, "tr"
			, "uk"
			, "sl"
			, "fi"
			, "lt"
			, "pt_PT"
			, "pt_BR"
			, "hu"
		};
	
	/**
	 * Holds 37 entries, index for index with languageTags: "zh_TW" and "zh-tw" at indexes 1 and 2
	 * both map to LOCALE_TRADITIONAL_CHINESE, and "pt_BR" at indexes 26 and 35 both map to
	 * LOCALE_BRAZILIAN_PORTUGUESE, so a new entry must go at the same position in all three
	 * arrays.
	 */
	protected static final Locale[] supportedLocales = {
			LOCALE_US
			, LOCALE_TRADITIONAL_CHINESE 
			, LOCALE_TRADITIONAL_CHINESE 
			, LOCALE_SIMPLIFIED_CHINESE 
			, LOCALE_SIMPLIFIED_CHINESE 
			, LOCALE_FRANCE
			, LOCALE_DUTCH
			, LOCALE_DANISH 
			, LOCALE_GERMAN
			, LOCALE_ITALIAN 
			, LOCALE_SPANISH 
			, LOCALE_ROMANIAN 
			, LOCALE_ICELANDIC 
			, LOCALE_SWEDISH 
			, LOCALE_CZECH
			, LOCALE_NORWEGIAN
			, LOCALE_JAPANESE
			, LOCALE_KOREAN 
			, LOCALE_INDONESIAN 
			, LOCALE_MALAY 
			, LOCALE_VIETNAMESE 
			, LOCALE_THAI 
			, LOCALE_THAI_ALT 
			, LOCALE_ARABIC 
			, LOCALE_HEBREW 
			, LOCALE_HINDI
			, LOCALE_BRAZILIAN_PORTUGUESE
			, LOCALE_GREEK
			, LOCALE_RUSSIAN
			, LOCALE_TURKISH
			, LOCALE_UKRAINIAN 
			, LOCALE_SLOVENIAN
			, LOCALE_FINNISH
			, LOCALE_LITHUANIAN
			, LOCALE_PORTUGUESE 
			, LOCALE_BRAZILIAN_PORTUGUESE
			, LOCALE_HUNGARIAN
	};
	
	/**
	 * The charset at index i belongs to languageTags[i] and supportedLocales[i]; for example,
	 * index 22 ("th_TH") gives "TIS620", while index 21 ("th") gives iso-8859-1.
	 */
	protected static final String[] charsetNames = {
			"iso-8859-1"
			, "big5"
			, "big5"
			, "gb2312"
			, "gb2312"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-2"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-2"
			, "iso-8859-1"
			, "iso-2022-jp"
			, "iso-2022-kr"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-1"
			, "TIS620"
			, "iso-8859-6"
			, "iso-8859-8"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-7"
			, "iso-8859-5"
			, "iso-8859-9"
			, "iso-8859-5"
			, "iso-8859-2"
			, "iso-8859-1"
			, "iso-8859-4"
			, "iso-8859-1"
			, "iso-8859-1"
			, "iso-8859-2"
	};
	
	// source of the values returned by nextInstanceId()
	private static int instanceCounter = 0;
	
	public LocalizedResources() {
		super();
	}
	
	public LocalizedResources(Locale locale) {
		super();
		currentLocale = locale;
	}
	
	public LocalizedResources(String bundleName) {
		super();
		this.bundleName = bundleName;
	}
		
    /**
     * An empty table, so this class adds no keys of its own; the strings come from the bundle that
     * getLocalizedString loads.
     */
    public Object [][] getContents() {
        return new Object [0][];
    }
    
	public final String getLocalizedString(String key) {
		
		String bundleName = this.getBundleName();
		
		try {	
			
			// The bundle is loaded again on every call with the static locale, so a locale change
			// applies to every later lookup.
			ResourceBundle rs = ResourceBundle.getBundle(bundleName, currentLocale);			
			if (rs == null) {
				return "Resourse '" + bundleName +" ' for " + currentLocale.toString() + " not found.";
			}
			else {
				return rs.getString(key);
			}
			
		}
		catch (MissingResourceException e) {
			// getBundle raises this when no bundle matches, and getString raises it when the key
			// is absent; in either case the caller gets the key back, so "title" yields "title".
			return key;
		}
	}
	
	/**
	 * Synchronized on the class so that concurrent callers get distinct ids; the post-increment
	 * gives "0" first, then "1", and so on.
	 */
	protected final static synchronized String nextInstanceId() {
		return Integer.toString(instanceCounter++);
	}
	
	private final String getBundleName() {
		if (bundleName != null) {
			return bundleName;
		}
		else {
			// A subclass a.b.Strings built without a name looks up the bundle "a.b.Strings".
			return this.getClass().getName();
		}
	}	

}
