package net.obj;

/**
 * Consentimiento EURES de un demandante: "1" consiente, "0" no.
 */
public class InfoConsentimentEURES extends InfoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the consent was never set on this object.
	 */
	public String getConsentiment() {
		return (String) get("CAM_DEM_CON_EURES");
	}

	public void setConsentiment(String consentiment) {
		put("CAM_DEM_CON_EURES", consentiment);
	}
}
