package search.queryprocessing.global.resultmerging;

import contentmanagement.minervapi.MinFeatureGroup;

import indexing.minervapi.MinTargetObject;

import java.util.Vector;

import search.minervapi.MinQuery;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;
import search.queryprocessing.global.ResultListMergerInterface;
import search.queryprocessing.results.ResultControl;

/**
 * This simple MinervaResultMerger does the following: Documents from
 * different peers are returned just once, still the first instance 
 * is used, duplicates are deleted (based on URL-name comparison)!
 *
 */
public class PlainMerger implements ResultListMergerInterface
{
	private ResultControl resultControl = new ResultControl();

	/**
	 * Gets the name of this merging algorithm.
	 *
	 * @return The name of this merging algorithm
	 */
	public String getQueryResultListMergingAlgorithmName()
	{
		return "Flat merger";
	}

	/**
	 * Merges the result lists.
	 *
	 * @param resultVector The result list vector
	 * @param query        The query
	 * @return The merged query result object list (complete access)
	 */
	public MinResultList mergeQueryResultObjectLists(Vector resultVector, MinQuery query)
	{
		int size = resultVector.size();

		MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");
		MinResultList mergedList = new MinResultList(minervaFeatureGroups, null, null);

		// The result list vector is a list of result lists, in each of them
		// all entries have to checked if they are distinct to the merge list.

		for (int i = 0; i < size; i++)
		{

			MinResultList temp = (MinResultList) resultVector.get(i);

			for (int j = 0; j < temp.getEstimatedNumResults(); j++)
			{
				MinResultObject qro = (MinResultObject) temp.getResultObject(j);
				// Checking the size before the inner loop only avoids comparing the very first
				// entry against an empty list; the inner loop would find nothing anyway.
				if (mergedList.getEstimatedNumResults() != 0)
				//The first entry of the first list will already be added to the mergedList.
				{
					boolean duplicate = false;
					// Linear scan of the whole merged list for every incoming result, so merging n
					// results costs on the order of n squared URL comparisons.
					for (int k = 0; k < mergedList.getEstimatedNumResults(); k++)
					{
						//compare every entry with all possible previous entries:
						MinResultObject qro2 = (MinResultObject) mergedList.getResultObject(k);
						// URLs are matched exactly by equals, so URLs that differ only in case or
						// a trailing slash are kept as separate results.
						if (compare(((MinTargetObject) qro.getTargetObject()).getUrl(), ((MinTargetObject) qro2.getTargetObject()).getUrl()))
						{
							duplicate = true;
							break;
						}
					}//end for over all list entries
					if (!duplicate)
					{
						mergedList.add(qro);
					}

				}//end if
				else
				//the first entry is just added
				{
					mergedList.add(qro);
				}

			}//end for over all results of one result list

		}//end for over all different result lists


		// The sort runs after duplicate removal, so which copy of a URL is kept depends only on
		// the input order, not on its score.
		mergedList.sort();

		MinResultList normalizedResultList = resultControl.normalizeScores(mergedList);
		return normalizedResultList;
	}//end method merge


	/**
	 * Compares two objects.
	 */
	public boolean compare(Object o1, Object o2)
	{
		// Throws NullPointerException when the first argument is null.
		if (o1.equals(o2))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Extracts a page of a given size from the output of the query result object list merger
	 * (batched access).
	 *
	 * @param queryResultObjectList The query result object list
	 * @param from                  The start index in the list
	 * @param k                     The maximum number of objects that are requested
	 * @return A query result object list (batched access)
	 */
	public MinResultList batchedAccess(
			MinResultList queryResultObjectList,
			int from,
			int k)
	{
		MinFeatureGroup[] minervaFeatureGroups = new MinFeatureGroup[1];
		minervaFeatureGroups[0] = new MinFeatureGroup("text");

		MinResultList finalQueryResultObjectList = new MinResultList(minervaFeatureGroups, null, null);

		// Add all elements with a postionIndex >= from and < k to the
		// finalQueryResultObjectList
		for (int i = from; i < k && i < queryResultObjectList.getEstimatedNumResults(); i++)
		{
			finalQueryResultObjectList.add(queryResultObjectList.getResultObject(i));
		}
		return finalQueryResultObjectList;
	}
}
