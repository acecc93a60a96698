package in.gov.selteza.dsc7.model;

/**
 * One language of application.properties: its display name and its code (e.g. en_in).
 */
public class LanguageModel {

	private String name;
	private String code;

	public LanguageModel(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getLanguageCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
