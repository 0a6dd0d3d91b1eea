/* Stand-in for the eu.sapir framework interface that the Min* classes implement; written from how this code calls it. */
package eu.sapir.search;

import eu.sapir.contentmanagement.FeatureGroup;

public interface Query {
    enum QueryMode {}

    enum QueryType {}

    String getQueryString();

    FeatureGroup getFeatureGroup();

    QueryMode getMode();

    float getRange();

    QueryType getType();

    float getWeight();
}
