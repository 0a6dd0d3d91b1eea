/* Stand-in for the eu.sapir framework interface that the Min* classes implement; written from how this code calls it. */
package eu.sapir.search;

import java.util.Collection;

import eu.sapir.contentmanagement.FeatureGroup;

public interface ResultList {
    FeatureGroup[] getFeatureGroups();

    float[] getWeights();

    QueryAnalyser.AggregateFunction getAggregateFunction();

    Collection<ResultObject> getAllResults();

    int getEstimatedNumResults();

    ResultObject getResultObject(int index);
}
