/* Stand-in for the eu.sapir framework interface that the Min* classes implement; written from how this code calls it. */
package eu.sapir.indexing;

public interface IndexingUnit {
}
