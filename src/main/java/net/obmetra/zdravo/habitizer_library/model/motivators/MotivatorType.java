package net.obmetra.zdravo.habitizer_library.model.motivators;

/**
 * Defines types of different motivators
 */
public enum MotivatorType {
	/**
	 * dbName returns these lowercase strings, not the constant names.
	 */
	PUBLIC_PROMISE("public_promise"),
	PRIVATE_PROMISE("private_promise"),
	BET("bet"),
	NONE("none");

	private final String name;
	private MotivatorType(String s) {
		name = s;
	}

	/**
	 * @return database name of current motivator
	 */
	public String dbName() {
		return name;
	}

}
