/* Stand-in for the eu.sapir framework interface that the Min* classes implement; written from how this code calls it. */
package eu.sapir.contentmanagement;

public interface FeatureGroup extends java.io.Serializable {
    String getName();
}
