/*
 * Merges a second list or set into a first one. Each incoming element is looked up in the first
 * collection by equals. A match must implement Mergeable and absorbs the incoming element through
 * merge; an unmatched element goes to the caller's callback, which decides where it is stored.
 * Both methods return their first argument and do nothing if either collection is null.
 */
package gov.va.med.hds.hdr.busobj.vhim.common.util;

import gov.va.med.hds.hdr.busobj.vhim.common.Mergeable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * CollectionMergeHelper allows for collection merging.  Items already present in the target
 * collection are merged into it; new items are added through the CollectionAdderMethodCallback
 * rather than the collection's add(object).
 */
public class CollectionMergeHelper 
{
	public static List<?> mergeLists(List l1, List l2, CollectionAdderMethodCallback addItemMethodCallback)
	{
		List mergedItems = new ArrayList();
		if(l1 != null && l2 != null)
		{
			for(int i = 0; i < l2.size(); i++)
			{
				Object obj = l2.get(i);
				// An element equal to one already handled is skipped, so a value repeated in l2 is
				// merged or added only once.
				if(mergedItems.contains(obj)) { continue; }

				int idx = l1.indexOf(obj);
				if(idx != -1) {
					Mergeable item1 = (Mergeable)l1.get(idx);
					item1.merge(obj);
				}
				else	{ addItemMethodCallback.doAdd(obj); }
				mergedItems.add(obj);
			}	
		}
		return l1;
	}

	public static Set mergeSets(Set<?> s1, Set<?> s2, CollectionAdderMethodCallback addItemMethodCallback)
	{
		List mergedItems = new ArrayList();
		if(s1 != null && s2 != null)
		{
			// Copied to a list because a Set has no indexOf, and the matching element itself is
			// needed to merge into.
			List l1 = new ArrayList(s1);
			for(Iterator it = s2.iterator(); it.hasNext();)
			{
				Object obj = it.next();
				if(mergedItems.contains(obj)) { continue; }

				int idx = l1.indexOf(obj);
				if(idx != -1) {
					Mergeable item1 = (Mergeable)l1.get(idx);
					item1.merge(obj);
				}
				else
				{ 
					addItemMethodCallback.doAdd(obj);
				}
			}	
		}
		return s1;
	}
}
