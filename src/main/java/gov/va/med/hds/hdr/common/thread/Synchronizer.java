/*
 * Hands out one lock object per distinct string key, reusing the first string instance seen for
 * that key while it stays reachable.
 */
package gov.va.med.hds.hdr.common.thread;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class Synchronizer
{
   private Map<String, WeakReference> inProcess = new WeakHashMap<String, WeakReference>();

   /**
    * Synchronized so the lookup and the insert happen as one step for concurrent callers.
    */
   public synchronized Object getSyncObject(String key)
   {
      Reference ref = inProcess.get(key);
      Object mutex = (null == ref ? key : ref.get());

      if (null == ref)
      {
         inProcess.put(key, new WeakReference<String>(key));
      }
      return mutex;
   }
}
