package contentmanagement.minervapi;

import eu.sapir.contentmanagement.FeatureGroup;

/**
 * A feature group of Minerva, identified by its name (for example "text").
 */
public class MinFeatureGroup implements FeatureGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * A null name is kept and returned as it is.
	 */
	private String name;

	public MinFeatureGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
