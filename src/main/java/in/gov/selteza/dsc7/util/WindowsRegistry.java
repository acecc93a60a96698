package in.gov.selteza.dsc7.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public class WindowsRegistry {

	public final static int HKEY_CURRENT_USER = 0x80000001;
	public final static int HKEY_LOCAL_MACHINE = 0x80000002;
	public final static int REG_NONE = 0; // No value type
	public final static int REG_EXPAND_SZ = 2; // Unicode null terminated string
	public final static int REG_DWORD_BIG_ENDIAN = 5; // 32-bit number
	private final static int KEY_ALL_ACCESS = 0xf003f;
	private final static int KEY_READ = 0x20019;
	private final static Preferences userRoot = Preferences.userRoot();
	private final static Preferences systemRoot = Preferences.systemRoot();
	private final static Class<? extends Preferences> preferencesImplClass = userRoot.getClass();
	private final static Method openKeyMethod;
	private final static Method closeKeyMethod;
	private final static Method queryValueMethod;
	private final static Method enumValueMethod;
	private final static Method queryInfoMethod;
	private final static Method enumKeyMethod;
	private final static Method createKeyMethod;
	private final static Method setValueMethod;
	private final static Method deleteKeyMethod;
	private final static Method deleteValueMethod;

	static {
		try {
			openKeyMethod = preferencesImplClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { int.class,
					byte[].class, int.class });
			openKeyMethod.setAccessible(true);

			closeKeyMethod = preferencesImplClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { int.class });
			closeKeyMethod.setAccessible(true);

			queryValueMethod = preferencesImplClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class,
					byte[].class });
			queryValueMethod.setAccessible(true);

			enumValueMethod = preferencesImplClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] { int.class,
					int.class, int.class });
			enumValueMethod.setAccessible(true);

			queryInfoMethod = preferencesImplClass.getDeclaredMethod("WindowsRegQueryInfoKey1",
					new Class[] { int.class });
			queryInfoMethod.setAccessible(true);

			enumKeyMethod = preferencesImplClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[] { int.class,
					int.class, int.class });
			enumKeyMethod.setAccessible(true);

			createKeyMethod = preferencesImplClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] { int.class,
					byte[].class });
			createKeyMethod.setAccessible(true);

			setValueMethod = preferencesImplClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] { int.class,
					byte[].class, byte[].class });
			setValueMethod.setAccessible(true);

			deleteValueMethod = preferencesImplClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] { int.class,
					byte[].class });
			deleteValueMethod.setAccessible(true);

			deleteKeyMethod = preferencesImplClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] { int.class,
					byte[].class });
			deleteKeyMethod.setAccessible(true);

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private WindowsRegistry() {
	}

	/**
	 * Read a value from key and value name.
	 * 
	 * @param hkey
	 *            HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key
	 * @param valueName
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 */
	public static String readValue(int hkey, String key, String valueName) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		if (hkey == HKEY_LOCAL_MACHINE)
			return readValueIn(systemRoot, hkey, key, valueName);
		else if (hkey == HKEY_CURRENT_USER)
			return readValueIn(userRoot, hkey, key, valueName);
		else
			throw new IllegalArgumentException("hkey=" + hkey);
	}

	/**
	 * Read value(s) and value name(s) from given key.
	 * 
	 * @param hkey
	 *            HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key
	 * @return the value name(s) plus the value(s)
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Map<String, String> readValues(int hkey, String key) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		if (hkey == HKEY_LOCAL_MACHINE)
			return readValuesIn(systemRoot, hkey, key);
		else if (hkey == HKEY_CURRENT_USER)
			return readValuesIn(userRoot, hkey, key);
		else
			throw new IllegalArgumentException("hkey=" + hkey);
	}

	/**
	 * Read the sub key names from given key.
	 * 
	 * @param hkey
	 *            HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key
	 * @return the key name(s).
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static List<String> listSubKeys(int hkey, String key) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		if (hkey == HKEY_LOCAL_MACHINE)
			return listSubKeysIn(systemRoot, hkey, key);
		else if (hkey == HKEY_CURRENT_USER)
			return listSubKeysIn(userRoot, hkey, key);
		else
			throw new IllegalArgumentException("hkey=" + hkey);
	}

	/**
	 * Create a key.
	 * 
	 * @param hkey
	 *            HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 */
	public static void createKey(int hkey, String key) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {

		int[] ret;
		if (hkey == HKEY_LOCAL_MACHINE) {
			ret = createKeyIn(systemRoot, hkey, key);
			closeKeyMethod.invoke(systemRoot, new Object[] { new Integer(ret[0]) });
		} else if (hkey == HKEY_CURRENT_USER) {
			ret = createKeyIn(userRoot, hkey, key);
			closeKeyMethod.invoke(userRoot, new Object[] { new Integer(ret[0]) });
		}

		else
			throw new IllegalArgumentException("hkey=" + hkey);

		if (ret[1] != 0)
			throw new IllegalArgumentException("rc=" + ret[1] + "  key=" + key);
	}

	/**
	 * Write a value in a given key/value name.
	 * 
	 * @param hkey
	 *            HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key
	 * @param valueName
	 * @param value
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void writeValue(int hkey, String key, String valueName, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		if (hkey == HKEY_LOCAL_MACHINE)
			writeValueIn(systemRoot, hkey, key, valueName, value);
		else if (hkey == HKEY_CURRENT_USER)
			writeValueIn(userRoot, hkey, key, valueName, value);
		else
			throw new IllegalArgumentException("hkey=" + hkey);
	}

	/**
	 * Delete a given key
	 * 
	 * @param hkey
	 * @param key
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void deleteKey(int hkey, String key) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {

		int rc = -1;
		if (hkey == HKEY_LOCAL_MACHINE)
			rc = deleteKeyIn(systemRoot, hkey, key);
		else if (hkey == HKEY_CURRENT_USER)
			rc = deleteKeyIn(userRoot, hkey, key);
		if (rc != 0)
			throw new IllegalArgumentException("rc=" + rc + "  key=" + key);
	}

	/**
	 * delete a value from a given key/value name
	 * 
	 * @param hkey
	 * @param key
	 * @param value
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 */
	public static void deleteValue(int hkey, String key, String value) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		int rc = -1;
		if (hkey == HKEY_LOCAL_MACHINE)
			rc = deleteValueIn(systemRoot, hkey, key, value);
		else if (hkey == HKEY_CURRENT_USER)
			rc = deleteValueIn(userRoot, hkey, key, value);
		if (rc != 0)
			throw new IllegalArgumentException("rc=" + rc + "  key=" + key + "  value=" + value);
	}

	/**
	 * delete a value from a given key/value name
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @param value
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 */
	private static int deleteValueIn(Preferences root, int hkey, String key, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		int ret = -1;
		int[] handles = (int[]) openKeyMethod.invoke(root, new Object[] { new Integer(hkey),
				toCStringBytes(key), new Integer(KEY_ALL_ACCESS) });
		if (handles[1] != 0)
			ret = handles[1];
		else {
			ret = ((Integer) deleteValueMethod.invoke(root, new Object[] { new Integer(handles[0]),
					toCStringBytes(value) })).intValue();
			closeKeyMethod.invoke(root, new Object[] { new Integer(handles[0]) });
		}

		return ret;
	}

	/**
	 * Delete a given key
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static int deleteKeyIn(Preferences root, int hkey, String key) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		return ((Integer) deleteKeyMethod.invoke(root, new Object[] { new Integer(hkey), toCStringBytes(key) }))
				.intValue();
	}

	/**
	 * Read a value from key and value name
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @param value
	 * @return the value
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static String readValueIn(Preferences root, int hkey, String key, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		byte[] valb = null;
		String vals = null;
		int[] handles = (int[]) openKeyMethod.invoke(root,
				new Object[] { new Integer(hkey), toCStringBytes(key), new Integer(KEY_READ) });
		if (handles[1] != 0)
			return null;

		valb = (byte[]) queryValueMethod.invoke(root, new Object[] { new Integer(handles[0]), toCStringBytes(value) });
		vals = (valb != null ? new String(valb).trim() : null);
		closeKeyMethod.invoke(root, new Object[] { new Integer(handles[0]) });

		return vals;
	}

	/**
	 * Read value(s) and value name(s) form given key
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @return the value name(s) plus the value(s)
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static Map<String, String> readValuesIn(Preferences root, int hkey, String key)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		Map<String, String> results = new HashMap<String, String>();
		int[] handles = (int[]) openKeyMethod.invoke(root,
				new Object[] { new Integer(hkey), toCStringBytes(key), new Integer(KEY_READ) });
		if (handles[1] != 0)
			return null;

		int[] info = (int[]) queryInfoMethod.invoke(root, new Object[] { new Integer(handles[0]) });

		int count = info[2]; // value count
		int maxlen = info[4]; // value name length max
		for (int index = 0; index < count; index++) {
			byte[] name = (byte[]) enumValueMethod.invoke(root, new Object[] { new Integer(handles[0]),
					new Integer(index), new Integer(maxlen + 1) });
			String value = readValue(hkey, key, new String(name));
			results.put(new String(name).trim(), value);
		}
		closeKeyMethod.invoke(root, new Object[] { new Integer(handles[0]) });
		return results;
	}

	/**
	 * Read the sub key names form given key
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @return the key names(s)
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static List<String> listSubKeysIn(Preferences root, int hkey, String key) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		List<String> results = new ArrayList<String>();
		int[] handles = (int[]) openKeyMethod.invoke(root,
				new Object[] { new Integer(hkey), toCStringBytes(key), new Integer(KEY_READ) });
		if (handles[1] != 0)
			return null;

		int[] info = (int[]) queryInfoMethod.invoke(root, new Object[] { new Integer(handles[0]) });

		int count = info[0]; // count
		int maxlen = info[3]; // value length max
		for (int index = 0; index < count; index++) {
			byte[] name = (byte[]) enumKeyMethod.invoke(root, new Object[] { new Integer(handles[0]),
					new Integer(index), new Integer(maxlen + 1) });
			results.add(new String(name).trim());
		}

		closeKeyMethod.invoke(root, new Object[] { new Integer(handles[0]) });
		return results;
	}

	/**
	 * Create a key.
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static int[] createKeyIn(Preferences root, int hkey, String key) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		return (int[]) createKeyMethod.invoke(root, new Object[] { new Integer(hkey), toCStringBytes(key) });
	}

	/**
	 * Write a value to a given key/value name
	 * 
	 * @param root
	 * @param hkey
	 * @param key
	 * @param valueName
	 * @param value
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static void writeValueIn(Preferences root, int hkey, String key, String valueName, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		int[] handles = (int[]) openKeyMethod.invoke(root,
				new Object[] { new Integer(hkey), toCStringBytes(key), new Integer(KEY_ALL_ACCESS) });
		if (handles[1] != 0)
			throw new IllegalArgumentException("rc=" + handles[1] + "  key=" + key);
		int rc = ((Integer) setValueMethod
				.invoke(root, new Object[] { new Integer(handles[0]), toCStringBytes(valueName), toCStringBytes(value) })).intValue();
		closeKeyMethod.invoke(root, new Object[] { new Integer(handles[0]) });
		if (rc != 0)
			throw new IllegalArgumentException("rc=" + rc + "  key=" + key + "  value=" + valueName);
	}

	/**
	 * Converts a string to a null-terminated byte array.
	 * 
	 * @param str
	 *            String
	 * @return byte[]
	 */
	private static byte[] toCStringBytes(String str) {
		byte[] result = new byte[str.length() + 1];
		for (int i = 0; i < str.length(); i++) {
			result[i] = (byte) str.charAt(i);
		}
		result[str.length()] = 0;
		return result;
	}
}
