// Stand-in for the play-services library's API feature, not the real library: a named feature.
package common;

public final class ApiFeature {
	private final String name;

	public ApiFeature(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
