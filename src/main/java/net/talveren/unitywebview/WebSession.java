/*
 * Process-wide key-value store: getSession lazily creates one shared instance, and put, get,
 * remove and cleanUpSession all act on its single HashMap. Entries persist until they are removed
 * or cleared.
 */
package net.talveren.unitywebview;

import java.util.HashMap;
import java.util.Map;

public class WebSession {

 private static WebSession session;
 @SuppressWarnings("rawtypes")
private Map _objectContainer = new HashMap();

 private WebSession() {

 }

 public static WebSession getSession() {
     if (session == null) {
         session = new WebSession();
     }
     return session;
 }

 @SuppressWarnings("unchecked")
 public void put(Object key, Object value) {
     _objectContainer.put(key, value);
 }

 public Object get(Object key) {
     return _objectContainer.get(key);
 }

 public void cleanUpSession() {
     _objectContainer.clear();
 }

 public void remove(Object key) {
     _objectContainer.remove(key);
 }

}
