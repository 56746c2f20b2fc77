/*
 * Holds one named, typed argument from a test suite definition, with its raw string value and a
 * tree of child Elements that carry Attributes, and turns it into a Java value. getArgumentValue
 * picks a parser from the type string. Scalar types parse the value string. Structured types walk
 * the element tree through getAttribute and getElement. getList reads device system properties
 * through ProDiagnosticsCore for ConditionalEntry children, so a list can differ from device to
 * device. The integer, long and millisecond parsers log bad input and return 0, while the float,
 * double and color-list parsers let exceptions propagate.
 */
package com.raltevex.prodiagnosticscore.framework.test.container.suite;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.log.Logger.Level;
import com.raltevex.prodiagnosticscore.utils.FillColor;
import com.raltevex.prodiagnosticscore.utils.GradientColor;
import com.raltevex.prodiagnosticscore.utils.LcdFillColor;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Argument
{
	private static final Logger logger = new Logger(Argument.class);
	
	private String name;
	private String type;
	private String value;
	/**
	 * Child element tree, empty after construction and filled through addElement; the structured
	 * parsers read only this list, never the value string.
	 */
	private List<Element> elements;
	
	public Argument(String nameIn, String typeIn, String valueIn)
	{
		setName(nameIn);
		setType(typeIn);
		setValue(valueIn);
		
		elements = new ArrayList<Element>();
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void addElement(Element element)
	{
		elements.add(element);
	}
	
	public List<Element> getElements()
	{
		return elements;
	}
	
	/**
	 * Matches the type string exactly and case-sensitively against simple class names such as
	 * "Integer" or "Color" and against fixed labels; an unknown type returns null, and a null type
	 * throws NullPointerException on the first equals call.
	 */
	public static Object getArgumentValue(Argument argument)
	{
		if(argument.getType().equals(Integer.class.getSimpleName()))
		{
			return getIntegerValue(argument.getValue());
		}

		if(argument.getType().equals(Double.class.getSimpleName()))
		{
			return getDoubleValue(argument.getValue());
		}
		
		if(argument.getType().equals(Float.class.getSimpleName()))
		{
			return getFloatValue(argument.getValue());
		}

		if(argument.getType().equals(Boolean.class.getSimpleName()))
		{
			return getBooleanValue(argument.getValue());
		}
		
		if(argument.getType().equals(Color.class.getSimpleName()))
		{
			return getColorValue(argument.getValue());
		}
		
		if(argument.getType().equals("Percent"))
		{
			return getPercentValue(argument.getValue());
		}

		if(argument.getType().equals("LocalizableString"))
		{
			return getLocalizableString(argument);
		}
		
		if(argument.getType().equals("BundledImage"))
		{
			return getBundledImage(argument.getValue());
		}
		
		if(argument.getType().equals("HashMap"))
		{
			return getHashMap(argument);
		}
		
		if(argument.getType().equals("AuditModes"))
		{
			return parseAuditModes(argument.getElements());
		}
		
		if(argument.getType().equals("List"))
		{
			return getList(argument.getElements());
		}
		
		if(argument.getType().equals(String.class.getSimpleName()))
		{
			// Returned unchanged, so a null value yields null.
			return (String)argument.getValue();
		}
		if(argument.getType().equals("ColorList"))
		{
			return parseColorList(argument.getElements());
		}
		if(argument.getType().equals("BluetoothDeviceList"))
		{
			return parseBluetoothDeviceList(argument.getElements());
		}
		if(argument.getType().equals("WiFiNetworkList"))
		{
			return parseWiFiNetworkList(argument.getElements());
		}

		return null;
	}

	public static Float getFloatValue(String value)
    {
	    // Unlike getIntegerValue, a malformed or null value throws here instead of becoming 0.
	    return Float.valueOf(value);
    }
	
	public static Integer getIntegerValue(String value)
    {
    	// Stays 0 when parsing fails, so bad input cannot be told apart from a literal "0".
    	int intValue = 0;
    	
    	try
    	{
    		// Values prefixed with 0x are parsed as hexadecimal.
    		if(value.length() >= 3 && value.startsWith("0x"))
    		{
    			// Parsing as long and then casting lets ARGB-style values above Integer.MAX_VALUE
    			// wrap instead of failing, e.g. "0xFFFFFFFF" gives 4294967295L, which casts to -1.
    			intValue = (int) Long.parseLong(value.substring(2), 16);
    		}
    		else
    		{
    			// A bare "0x" or an uppercase "0X10" falls through to decimal parsing, fails, and
    			// leaves 0.
    			intValue = Integer.valueOf(value);
    		}
    	}
    	catch(NumberFormatException nfex)
    	{
    		logger.log(Level.ERROR, nfex);
    	}
    	
    	return intValue;
    }
	
	public static Double getDoubleValue(String value)
    {
	    return Double.valueOf(value);
    }
	
	public static Boolean getBooleanValue(String value)
    {
	    return Boolean.valueOf(value);
    }
	
	@SuppressLint("DefaultLocale")
	public static Integer getColorValue(String color)
    {
	    // Only the last dot-separated token is used, so "Color.RED" becomes "red" before it is
	    // compared against the field names.
	    String[] toks = color.split("\\.");
	    
	    if(toks.length > 0)
	    {
	    	String colorName = toks[toks.length - 1].toLowerCase();
	    	
	    	for(Field field : Color.class.getDeclaredFields())
	    	{
	    		// Substring match: a name found in several fields, such as gray in DKGRAY, GRAY
	    		// and LTGRAY, returns whichever getDeclaredFields lists first, and that method
	    		// promises no order.
	    		if(field.getName().toLowerCase().contains(colorName))
	    		{
	    			try
	                {
	                    // The null receiver reads a static field; a field that cannot be read as
	                    // int throws, is logged, and the loop moves on to the next matching field.
	                    return field.getInt(null);
	                }
	                catch (IllegalArgumentException e)
	                {
	                	logger.log(Level.ERROR, e);
	                }
	                catch (IllegalAccessException e)
	                {
	                	logger.log(Level.ERROR, e);
	                }
	    		}
	    	}
	    }
	    else
	    {
	    	return null;
	    }
	    
	    // Reached when no field name contains the token.
	    return null;
    }
	
	/**
	 * Parses the value as an integer and clamps it to the range 0 to 100.
	 * @param value
	 * @return
	 */
	public static Integer getPercentValue(String value)
	{
		// Worked values: "150" gives 100, "-5" gives 0, and "abc" gives 0 through
		// getIntegerValue's fallback.
		Integer percent = Math.min(100, Math.max(0, getIntegerValue(value)));
		
		return percent;
		
	}
	
	public static LocalizableString getLocalizableString(Argument argument)
	{
		LocalizableString localizableString = new LocalizableString();
		
		// The value string becomes the fallback text used when no locale matches.
		localizableString.setDefaultString(argument.getValue());
		
		// The first Locales element found anywhere in the tree, depth first, is used; only its
		// direct Locale children that have both lang and text attributes are added.
		Element locales = getElement(argument, "Locales");
		if(locales != null)
		{
			for(Element locale : locales.getElements())
			{
				if(locale.getName().equals("Locale"))
				{
					String lang = getAttribute(locale, "lang");
					
					if(lang != null)
					{
						String localeValue = getAttribute(locale, Element.TEXT_ATTRIBUTE_NAME);
						
						if(localeValue != null)
						{
							localizableString.add(lang, localeValue);
						}
					}
				}
			}
		}
		
		return localizableString;
	}
	
	public static Map<String, Object> getHashMap(Argument argument)
	{
		return parseHashMap(argument.getElements());
	}
	
	/**
	 * The first element fixes the shape. A HashMapEntry with a value attribute makes every element
	 * a flat key/value pair. Otherwise each element's first child picks a nested map or a list.
	 * Empty element lists throw IndexOutOfBoundsException at get(0).
	 */
	private static Map<String, Object> parseHashMap(List<Element> elements)
    {
		Map<String, Object> hashMap = new HashMap<String, Object>();
		
		if(getAttribute(elements.get(0), "value") != null && elements.get(0).getName().equals("HashMapEntry"))
		{
			for(Element element : elements)
			{
				String key = getAttribute(element, "key");
				String value = getAttribute(element, "value");

				if(key != null && value != null)
				{
					// Flat entries keep their key case and store trimmed string values; entries
					// missing either attribute are skipped.
					hashMap.put(key.trim(), value.trim());
				}
			}
		}
		else
		{
			for(Element element : elements)
			{
				if(element.getElements().get(0).getName().equals("HashMapEntry"))
				{
					String key = getAttribute(element, "key");
					
					if(key != null)
					{
						// Nested keys are lowercased, unlike flat keys, so lookups on nested maps
						// must use lowercase names.
						hashMap.put(key.trim().toLowerCase(), parseHashMap(element.getElements()));
					}
				}
				else if(element.getElements().get(0).getName().equals("ListEntry") ||
						element.getElements().get(0).getName().equals("ConditionalEntry"))
				{
					String key = getAttribute(element, "key");
					
					if(key != null)
					{
						hashMap.put(key.trim().toLowerCase(), getList(element.getElements()));
					}
				}
			}
		}

		return hashMap;
    }
	
	private static Map<String, Boolean> parseAuditModes(List<Element> elements)
	{
		Map<String, Boolean> auditModes = new HashMap<String, Boolean>();
		
		for(Element element : elements)
		{
			// Boolean.valueOf returns false for a missing enabled attribute, and a missing mode
			// becomes a null key, which HashMap accepts.
			auditModes.put(getAttribute(element, "mode"), Boolean.valueOf(getAttribute(element, "enabled")));
		}
		
		return auditModes;
	}
	
	private static List<Map<String, String>> parseBluetoothDeviceList(List<Element> elements)
	{
		List<Map<String, String>> deviceList = new ArrayList<Map<String, String>>();
		
		for(Element element : elements)
		{
			Map<String, String> map = new HashMap<String, String>();
			// Each element becomes its own one-entry map from type to value; parseWiFiNetworkList
			// builds the same shape.
			map.put(getAttribute(element, "type"), getAttribute(element, "value"));
			
			deviceList.add(map);
		}
		
		return deviceList;
	}
	
	private static List<Map<String, String>> parseWiFiNetworkList(List<Element> elements)
	{
		List<Map<String, String>> networkList = new ArrayList<Map<String, String>>();
		
		for(Element element : elements)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(getAttribute(element, "type"), getAttribute(element, "value"));
			
			networkList.add(map);
		}
		
		return networkList;
	}
	
	private static List<LcdFillColor> parseColorList(List<Element> elements)
	{
		List<LcdFillColor> fillColors = new ArrayList<LcdFillColor>();
		
		// Elements named other than FillColor or GradientColor are ignored.
		for(Element element : elements)
		{
			// It can be either fill Color or gradient Color
			
			if(element.getName().equals("FillColor"))
			{
				String name = getAttribute(element, "name");
				
				String hexValue = getAttribute(element, "hexValue");
				// Prefixes "#" when absent, e.g. "FF0000" becomes "#FF0000"; a missing hexValue
				// attribute throws NullPointerException here.
				if(!hexValue.startsWith("#"))
				{
					hexValue = "#" + hexValue;
				}
				
				fillColors.add(new FillColor(name, hexValue));
			}
			
			if(element.getName().equals("GradientColor"))
			{
				String name = getAttribute(element, "name");				
				String direction = getAttribute(element, "direction");
				
				GradientColor gradientColor = new GradientColor(name, direction);
				
				for(Element gradient : element.getElements())
				{
					String gradientDirection = getAttribute(gradient, "direction");
					String percentage = getAttribute(gradient, "size");
					// Strips the percent sign, so "50%" gives 50; a missing or non-numeric size
					// throws.
					int percent = Integer.parseInt(percentage.replace("%", ""));
					
					// -1 is kept when a StartColor or EndColor child is absent; it is also the int
					// value of opaque white (0xFFFFFFFF).
					int startColor = -1;
					int endColor = -1;
					
					for(Element color : gradient.getElements())
					{
						// startColor
						if(color.getName().equals("StartColor"))
						{
							// Reads the first attribute whatever its name, which must hold RRGGBB
							// or AARRGGBB without "#"; Color.parseColor throws
							// IllegalArgumentException on anything else.
							startColor = Color.parseColor("#" + color.attributes.get(0).getValue());
						}
						// endColor
						if(color.getName().equals("EndColor"))
						{
							endColor = Color.parseColor("#" + color.attributes.get(0).getValue());
						}
					}
					
					GradientColor.Gradient aGradient = new GradientColor.Gradient(gradientDirection, percent, startColor, endColor);
					gradientColor.addGradient(aGradient);
				}
				fillColors.add(gradientColor);
			}
		}
		
		return fillColors;
	}

	/**
	 * Only top-level HashMapEntry children count; each key maps to the list getColorList builds
	 * from that entry's children.
	 */
	public static Map<String, List<Map<String, String>>> getLedColors(Argument argument)
	{
		Map<String, List<Map<String, String>>> ledColors = new HashMap<String, List<Map<String,String>>>();
		
		for(Element element : argument.getElements())
		{
			if(element.getName().equals("HashMapEntry"))
			{
				String key = getAttribute(element, "key");
				List<Map<String, String>> colorList = new ArrayList<Map<String,String>>();
				
				colorList = getColorList(element);
				
				ledColors.put(key, colorList);
			}
		}
		
		return ledColors;
	}
	
	/**
	 * Each ListEntry child becomes a one-entry map from its name attribute to its raw, untrimmed
	 * value; other children are skipped.
	 */
	public static List<Map<String, String>> getColorList(Element element)
	{
		List<Map<String, String>> colorList = new ArrayList<Map<String,String>>();
		
		for(Element listEntry : element.getElements())
		{
			if(listEntry.getName().equals("ListEntry"))
			{
				Map<String, String> color = new HashMap<String, String>();
				String name = getAttribute(listEntry, "name");
				String hexValue = getAttribute(listEntry, "value");
				
				color.put(name, hexValue);
				
				colorList.add(color);
			}
		}
		
		return colorList;
	}
	
	/**
	 * Plain entries are trimmed and lowercased. A ConditionalEntry splices in its own children,
	 * recursively, only when the device property named by key equals value ignoring case; a
	 * property reported as "YES" matches value "yes".
	 */
	public static List<String> getList(List<Element> elements)
	{
		List<String> list = new ArrayList<String>();
		
		for(Element listEntry : elements)
		{
			if(listEntry.getName().equals("ListEntry"))
			{
				String value = getAttribute(listEntry, "value");
				
				if(value != null)
				{
					list.add(value.trim().toLowerCase());
				}
			}
			else if(listEntry.getName().equals("ConditionalEntry"))
			{
				String key = getAttribute(listEntry, "key");
				String value = getAttribute(listEntry, "value");
				
				if(key != null && value != null)
				{
					String conditionValue = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(key, logger);
					// A null property reading counts as no match, so the entry's children are
					// dropped.
					if(conditionValue != null && conditionValue.equalsIgnoreCase(value.trim()))
					{
						list.addAll(getList(listEntry.getElements()));
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds two levels: outer HashMapEntry keys map to the inner key-to-list maps that
	 * getHashMapList produces.
	 */
	public static Map<String, Map<String, List<String>>> getHashMapOfHashMapList(Argument argument)
	{
		Map<String, Map<String, List<String>>> mapList = new HashMap<String, Map<String,List<String>>>();
		
		for(Element entry : argument.getElements())
		{
			if(entry.getName().equals("HashMapEntry"))
			{
				String name = getAttribute(entry, "key");
				Map<String, List<String>> entries = new HashMap<String, List<String>>();
				
				entries = getHashMapList(entry);
				
				mapList.put(name, entries);
			}
		}
		return mapList;
	}
	
	public static Map<String, List<String>> getHashMapList(Argument argument)
	{
		// Wraps the argument's children in an unnamed Element so the Element overload can do the
		// work.
		Element element = new Element();
		for(Element listEntry : argument.getElements())
			element.addElement(listEntry);
		
		return getHashMapList(element);
	}
	
	/**
	 * Keys are stored as written, without the trimming and lowercasing parseHashMap applies; for a
	 * duplicate key the later entry wins.
	 */
	public static Map<String, List<String>> getHashMapList(Element element)
	{
		Map<String, List<String>> mapList = new HashMap<String, List<String>>();
		
		for(Element entry : element.getElements())
		{
			if(entry.getName().equals("HashMapEntry"))
			{
				String name = getAttribute(entry, "key");
				List<String> entries = new ArrayList<String>();
				
				entries = getList(entry.getElements());
				
				mapList.put(name, entries);
			}
		}
		return mapList;
	}
	
	/**
	 * Depth-first, pre-order search that returns the first element with the name, or null when
	 * none exists.
	 */
	public static Element getElement(Argument argument, String name)
	{
		
		for(Element element : argument.getElements())
		{
			if(element.getName().equals(name))
			{
				return element;
			}
			else
			{
				Element e =getElement(element, name);
				if(e != null)
				{
					return e;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Checks the element itself before its descendants, so a search starting on a matching node
	 * returns that node.
	 */
	public static Element getElement(Element element, String name)
	{
		if(element.getName().equals(name))
		{
			return element;
		}
		else
		{
			for(Element ele : element.getElements())
			{
				if(ele.getName().equals(name))
				{
					return ele;
				}
				else
				{
					Element e =getElement(ele, name);
					if(e != null)
					{
						return e;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Exact, case-sensitive match on the first attribute with the name; null means absent, and
	 * callers treat it as a missing value.
	 */
	public static String getAttribute(Element element, String name)
	{
		for(Attribute attribute : element.attributes)
		{
			if(attribute.getName().equals(name))
			{
				return attribute.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Same hex rule as getIntegerValue without the int cast, so "0xFFFFFFFF" stays 4294967295.
	 */
	public static long getLongValue(String value)
    {
    	long intValue = 0;
    	
    	try
    	{
    		// Values prefixed with 0x are parsed as hexadecimal.
    		if(value.length() >= 3 && value.startsWith("0x"))
    		{
    			intValue = Long.parseLong(value.substring(2), 16);
    		}
    		else
    		{
    			intValue = Long.parseLong(value);
    		}
    	}
    	catch(NumberFormatException nfex)
    	{
    		logger.log(Level.ERROR, nfex);
    	}
    	
    	return intValue;
    }
	
	public static int getMiliSecondValue(String value)
    {
	    int milliSecondValue = 0;
		try
		{
			// Decimal only: a "0x" value fails here and yields 0.
			milliSecondValue = Integer.parseInt(value);
		}
		catch(NumberFormatException nfex)
		{
			logger.log(Level.ERROR, nfex);
		}
		
		return milliSecondValue;
    }
	
	// An argument also equals a String matching its name, ignoring case.
	@SuppressLint("DefaultLocale")
	@Override
    public boolean equals(Object obj)
    {
		// A String compares equal when it matches the name ignoring case; toLowerCase uses the
		// default locale, which the SuppressLint annotation permits.
		if(obj instanceof String)
		{
			String objName = (String)obj;
			if(name.toLowerCase().equals(objName.toLowerCase()))
			{
				return true;
			}
			else
				return false;
		}
		
	    return super.equals(obj);
    }

	@Override
    public int hashCode()
    {
	    // Lowercasing the name keeps equal hash codes for names that differ only in case; a null
	    // name throws.
	    return name.toLowerCase().hashCode();
    }
	
	public static String getBundledImage(String value)
	{
		// Returns the raw value string unchanged.
		return value;
	}
	
	public static class Element
	{
		/**
		 * Reserved attribute name that getLocalizableString reads to get a Locale element's
		 * string.
		 */
		public static final String TEXT_ATTRIBUTE_NAME = "__text__";
		
		/**
		 * Defaults to an empty string, so getName returns a non-null value unless setName is
		 * passed null.
		 */
		private String name = "";
		private List<Attribute> attributes;
		private List<Element> elements;
		
		public Element()
		{
			attributes = new ArrayList<Attribute>();
			elements = new ArrayList<Element>();
		}
		
		public String getName()
		{
			return name;
		}
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public List<Attribute> getAttributes()
		{
			return attributes;
		}
		
		public List<Element> getElements()
		{
			return elements;
		}
		
		public void addAttribute(Attribute attribute)
		{
			attributes.add(attribute);
		}
		
		/**
		 * Removes only the first attribute with the same name; the break also ends iteration
		 * before the list changes under the loop, which would otherwise throw
		 * ConcurrentModificationException.
		 */
		public void removeAttribute(Attribute attribute)
		{
			for(Attribute attr : attributes)
			{
				if(attr.getName().equals(attribute.getName()))
				{
					attributes.remove(attr);
					break;
				}
			}
		}
		
		public void removeAttribute(String name)
		{
			// The temporary Attribute only carries the name; its value is ignored by the match.
			Attribute attr = new Attribute(name, "");
			removeAttribute(attr);
		}
		
		public void addElement(Element element)
		{
			elements.add(element);
		}
	}
	
	/**
	 * Name/value pair read through getAttribute; the no-argument constructor starts both as empty
	 * strings.
	 */
	public static class Attribute
	{
		private String name;
		private String value;
		
		public Attribute()
		{
			name = "";
			value = "";
		}
		
		public Attribute(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
	}
	
}
